/*
 * Group header for the people section, with an add-person button on its right. Each getGroupView
 * call registers a help popup anchored to that button with the popup manager from a sticky
 * EventBus event, and animates the button until its first use is recorded. Pressing the button
 * offers a choice between manual entry and social network import, or goes straight to manual entry
 * when the privacy setting is explicitly false. Expanding or collapsing stores the group's open
 * state in shared preferences.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdalio.android.userhelp.HelpPopup;
import com.ixdalio.android.util.PreferencesUtil;
import com.ixdalio.android.util.PrivacyDao;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.events.EventNewPopupManager;
import com.ixdalio.ellehoroscopelib.menu.MenuListItemGroup;
import com.ixdalio.ellehoroscopelib.profile.FragmentAddProfile;
import com.ixdalio.ellehoroscopelib.socialnetwork.FacebookImport;
import com.ixdalio.ellehoroscopelib.socialnetwork.VKImport;
import com.ixdalio.ellehoroscopelib.util.FirstEncounterManager;

import org.greenrobot.eventbus.EventBus;

public class GroupPeopleItem extends MenuListItemGroup {

    /**
     * Set from FirstEncounterManager each time the header is drawn and read by the button listener
     * to decide whether to record the press and stop the animation.
     */
    private boolean firstEncounter = false;

    /**
     * constructor
     *
     * @param context
     */
    public GroupPeopleItem( Context context, int position )
    {
        super( context );
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        return false;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.leftImageView.setImageResource(R.drawable.bt_menu_user);
        viewHolder.titleTextView.setText(R.string.people);

        // Help Popup
        EventNewPopupManager event = EventBus.getDefault().getStickyEvent(EventNewPopupManager.class);
        // The popup id comes from the same integer resource that HelpItem resets, which links this
        // hint to the help reset. It shows the profile help layout below the right-hand button.
        HelpPopup helpPopup = new HelpPopup((Activity) getContext(), getContext().getResources().getInteger(R.integer.id_add_profile),
                viewHolder.rightImageView, R.layout.help_popup_profile, HelpPopup.PopupRelativePosition.BOTTOM);
        // Expects the sticky EventNewPopupManager event to be posted already, since its manager is
        // used without a null check.
        event.managerViewPopup.addPopup(helpPopup);

        viewHolder.rightImageView.setImageResource(R.drawable.bt_menu_adduser);
        viewHolder.rightImageView.setVisibility(View.VISIBLE);
        // True until the add-profile button has been acknowledged; while it is true the button
        // plays the click-me animation.
        firstEncounter = FirstEncounterManager.firstEncounterWithButtonAddProfil(getContext());
        if (firstEncounter) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_click_me);
            viewHolder.rightImageView.startAnimation(animation);
        }
        viewHolder.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a first-encounter press this records the encounter so later draws skip the
                // animation, and stops the animation on the pressed view now.
                if (firstEncounter) {
                    FirstEncounterManager.checkEncounterWithAddProfil(getContext());
                    v.clearAnimation();
                }

                // getUseBirthday returns a nullable Boolean, and null is treated like true, so
                // only an explicit false skips the choice dialog.
                Boolean useBirthday = new PrivacyDao(GroupPeopleItem.this.getContext()).getUseBirthday();
                if (useBirthday == null || useBirthday) {
                    // Order matters: the dialog's which index maps 0 to manual entry and 1 to
                    // social import in the switch below.
                    final CharSequence[] choices = {GroupPeopleItem.this.getContext().getResources().getString(R.string.add_manually),
                            GroupPeopleItem.this.getContext().getResources().getString(R.string.add_from_social_network)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupPeopleItem.this.getContext(), R.style.alert_dialog_light_fragment);
                    builder.setTitle(R.string.add_somebody);
                    builder.setItems(choices, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any index other than 0 or 1 is ignored.
                            switch (which) {
                                case 0: // manually
                                    openAddProfileManuallyDialog();
                                    break;
                                case 1: // social networks
                                    openFromSocialNetwork();
                                    break;
                            }
                        }
                    });
                    builder.show();
                } else {
                    openAddProfileManuallyDialog();
                }
            }
        });
        return convertView;
    }

    private void openAddProfileManuallyDialog() {
        // Requires the context to be an AppCompatActivity; the add-profile dialog comes from
        // FragmentAddProfile.getInstance() and is shown through its support fragment manager.
        FragmentAddProfile.getInstance().showDialog(((AppCompatActivity) getContext()).getSupportFragmentManager());
    }

    @Override
    public void onExpanded() {
        Context context = getContext();
        SharedPreferences preferences = PreferencesUtil.getPreferences( context );
        // Writes true under the profile key when the group opens; onCollapsed writes false to the
        // same key.
        SharedPreferences.Editor editor = preferences.edit().putBoolean("p_s_m_profil", true);
        // If the synchronous commit fails, the same edit is queued again with apply, which returns
        // no result.
        if (!editor.commit())
        {
            Log.e("IDMOBILE", "onExpanded: Error committing editor. Calling apply");
            editor.apply();
        }
    }

    @Override
    public void onCollapsed() {
        Context context = getContext();
        SharedPreferences preferences = PreferencesUtil.getPreferences( context );
        // Same key as onExpanded, now set to false.
        SharedPreferences.Editor editor = preferences.edit().putBoolean("p_s_m_profil", false);
        if (!editor.commit())
        {
            Log.e("IDMOBILE", "onCollapsed: Error committing editor. Calling apply");
            editor.apply();
        }
    }

    private void openFromSocialNetwork()
    {
        // Choices come from a string array resource, and the switch below reads index 0 as VK and
        // 1 as Facebook, so the array order must match.
        final String[] choices = getContext().getResources().getStringArray(R.array.social_network_array);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.choose_social_network);
        builder.setItems(choices, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                // Each import runs as its own activity started for result with
                // ADD_SOMEONE_REQUEST, so the result comes back to MainActivity under that request
                // code. The context must be a MainActivity for the cast.
                switch (which) {
                case 0: // VK
                    intent = new Intent(getContext(), VKImport.class);
                    ((MainActivity)getContext()).startActivityForResult(intent, MainActivity.ADD_SOMEONE_REQUEST);
                    break;
                case 1: // Facebook
                    intent = new Intent(getContext(), FacebookImport.class);
                    ((MainActivity)getContext()).startActivityForResult(intent, MainActivity.ADD_SOMEONE_REQUEST);
                    break;
                }
            }
        });
        builder.show();
    }

}
