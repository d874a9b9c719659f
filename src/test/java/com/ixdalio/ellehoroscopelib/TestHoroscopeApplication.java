package com.ixdalio.ellehoroscopelib;

import android.provider.Settings;

/**
 * The app under Robolectric, which takes this "Test" class in place of HoroscopeApplication: it
 * first gives the device the Android id that every phone has and Robolectric's lacks.
 */
public class TestHoroscopeApplication extends HoroscopeApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e7d1b4a68");
        super.onCreate();
    }
}
