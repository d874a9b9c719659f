/*
 * Adds a language entry to the menu list: the row shows a fixed label and icon, and a click opens
 * a dialog listing language names. Picking a name looks up the code at the same index, hands it to
 * MainActivity.updateLocale, then closes the dialog. The item's context must be the hosting
 * activity, because both the fragment manager and the locale update are reached by casting it.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class LanguageItem extends MenuListItem {

    public LanguageItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The cast assumes the item was built with an AppCompatActivity context; any other Context
        // would throw ClassCastException here.
        new DialogLanguage().showDialog(((AppCompatActivity) getContext()).getSupportFragmentManager());
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView must already carry a ViewHolder tag; a null view or a missing tag fails
        // here.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.hintTextView.setText(R.string.language);
        holder.leftImageView.setImageResource(R.drawable.bt_options_lang);
        holder.hintTextView.setContentDescription("descriLanguage");

        return convertView;
    }

    /**
     * The dialog's whole content is a plain ListView of language names.
     */
    public static class DialogLanguage extends DialogFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            int style = DialogFragment.STYLE_NORMAL;
            int theme = R.style.dialog_light_fragment;
            setStyle(style, theme);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            ListView lv = new ListView(getActivity());

            String[] langs = getResources().getStringArray(R.array.lang_name);

            lv.setAdapter(new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, langs));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // lang_code is indexed by the position clicked in lang_name, so both arrays
                    // must list languages in the same order; a shorter lang_code would throw
                    // ArrayIndexOutOfBoundsException.
                    String langCode = getActivity().getResources().getStringArray(R.array.lang_code)[position];
                    MainActivity activity = (MainActivity) getActivity();
                    activity.updateLocale(langCode);
                    dismiss();
                }
            });

            // getDialog() is available here because the fragment is shown as a dialog through
            // show(); embedding it as an ordinary fragment would leave it null.
            getDialog().setTitle(getString(R.string.choose_language));
            return lv;
        }

        public void showDialog(FragmentManager manager) {
            FragmentTransaction ft = manager.beginTransaction();
            // Any earlier instance under the same tag is removed in the same transaction that show
            // commits, so at most one language dialog stays attached.
            Fragment prev = manager.findFragmentByTag("dia_lang");
            if (prev != null) {
                ft.remove(prev);
            }
            show(ft, "dia_lang");
        }
    }

}
