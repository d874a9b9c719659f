/*
 * Menu entry that lets the user pick a text size with a seek bar in a dialog. A click reads the
 * stored size under "state_size_text" and opens DialogTextSize, where moving the seek bar previews
 * the size on a sample TextView and keeps it only in the dialog. OK writes the chosen size back
 * under the same key, posts an EventNotifyAction, then posts a sticky EventTextSizeChanged
 * carrying the size, and dismisses. Cancel dismisses without saving anything.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.events.EventTextSizeChanged;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

import org.greenrobot.eventbus.EventBus;

public class TextSizeItem extends MenuListItem {

    public TextSizeItem(Context context) {
        super(context);
    }

    /**
     * The same default as both preference reads below.
     */
    int selectedSize = MainActivity.DEFAULT_SIZE_TEXT;

    /**
     * Returns false so a long press is left to other handlers.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return false;
    }

    /**
     * Returns true to mark the click as handled once the dialog has been shown.
     */
    @Override
    public boolean onItemClick(ExpandableListView parent, View view,
                               int groupPosition, int childPosition, long id) {
        selectedSize = PreferencesUtil.getPreferences(getContext()).getInt("state_size_text", MainActivity.DEFAULT_SIZE_TEXT);
        DialogTextSize dia = DialogTextSize.newInstance(selectedSize);
        // The item's context must be an AppCompatActivity; any other context makes this cast
        // throw.
        dia.showDialog(((AppCompatActivity) getContext()).getSupportFragmentManager());
        return true;
    }

    /**
     * Expects convertView to be a row already tagged with a ViewHolder; only its hint text and
     * left icon are set here.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.hintTextView.setText(R.string.text_size);
        viewHolder.leftImageView.setImageResource(R.drawable.bt_menu_fontsize);
        return convertView;
    }

    /**
     * Keeps the chosen size in selectedSize while the dialog is open; nothing is written to
     * preferences until OK is pressed.
     */
    public static class DialogTextSize extends DialogFragment {

        private int selectedSize;

        /**
         * Passing the size through the arguments Bundle lets it survive fragment recreation, which
         * a constructor argument would not.
         */
        static DialogTextSize newInstance(int sizeText) {
            DialogTextSize f = new DialogTextSize();

            Bundle args = new Bundle();
            args.putInt("sizeText", sizeText);
            f.setArguments(args);

            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            selectedSize = getArguments().getInt("sizeText");
            // Style 0 is DialogFragment.STYLE_NORMAL, so only the theme differs from the default.
            setStyle(0, R.style.dialog_light_fragment);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final View v = inflater.inflate(R.layout.text_size_dialog, container);
            ((Button) v.findViewById(R.id.ok_text))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This event is posted before the preference is written, so its
                            // subscribers cannot rely on the new value being stored yet.
                            EventBus.getDefault().post(new EventNotifyAction());
                            SharedPreferences.Editor ed = PreferencesUtil
                                    .getPreferences(getActivity()).edit()
                                    .putInt("state_size_text", selectedSize);
                            // commit writes synchronously and returns false on failure; apply then
                            // queues the same edit asynchronously and reports no result.
                            if (!ed.commit()) {
                                // SharedPreferences.Editor not committed. Try to reapply the changes...
                                Log.e("IDMOBILE", "onClick: Editor not committed. Calling apply...");
                                ed.apply();
                            }
                            // A sticky post keeps the last EventTextSizeChanged on the bus, so
                            // subscribers that register later still receive the current size.
                            EventBus.getDefault().postSticky(
                                    new EventTextSizeChanged(selectedSize));
                            dismiss();
                        }
                    });
            ((Button) v.findViewById(R.id.cancel_text))
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }

                    });
            // The stored preference, not the argument read in onCreate, sets the starting
            // position, so the seek bar opens at the saved size.
            selectedSize=PreferencesUtil.getPreferences(getActivity()).getInt("state_size_text", MainActivity.DEFAULT_SIZE_TEXT);
            ((SeekBar)v.findViewById(R.id.seekBar1)).setProgress(selectedSize);
            ((TextView)v.findViewById(R.id.textLanguage)).setTextSize(selectedSize);
            ((SeekBar)v.findViewById(R.id.seekBar1)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    ((TextView)v.findViewById(R.id.textLanguage)).setTextSize(progress);
                    // The seek bar progress is used directly as the size in sp; for example,
                    // progress 18 previews 18sp text and saves 18 if OK is pressed.
                    selectedSize=progress;

                }
            });
            getDialog().setTitle(getString(R.string.settings));
            return v;
        }

        /**
         * Removing any fragment already tagged "dia_text" in the same transaction stops a repeated
         * click from stacking another copy; show() then adds this dialog and commits.
         */
        void showDialog(FragmentManager manager) {
            FragmentTransaction ft = manager.beginTransaction();
            Fragment prev = manager.findFragmentByTag("dia_text");
            if (prev != null) {
                ft.remove(prev);
            }
            show(ft, "dia_text");
        }

    }

}
