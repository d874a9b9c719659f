/*
 * A fragment that shows nothing: onCreateView returns null, so no view hierarchy is created for
 * it.
 */
package com.ixdalio.ellehoroscopelib;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A placeholder fragment without a view.
 */
public class PlaceholderFragment extends Fragment {

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }
}
