/*
 * Represents one saved person as a menu row and handles what happens when that row is used. A tap
 * makes this person current by posting a sticky EventPersonChanged; a long press offers edit or
 * delete, and the row's delete button leads to the same confirmation. Deleting removes the person
 * from the database and picks the first remaining person, or a fallback built from the deleted
 * one, as the new current person. It then rebuilds the left menu through MainActivity.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;
import com.ixdalio.ellehoroscopelib.profile.FragmentAddProfile;
import com.ixdalio.ellehoroscopelib.util.BitmapWorkerTask;
import com.ixdalio.ellehoroscopelib.util.Util;
import com.ixdalio.ellehoroscopelib.widget.SpinnerAstrologicalSign;

import org.greenrobot.eventbus.EventBus;

public class PeopleItem extends MenuListItem {
    private final String PREF_PERSON_ID = "pref_person_id";
    /**
     * The person this row shows and acts on; edit, delete and select all use its id or fields.
     */
    private Person currentPerson;

    public PeopleItem(Context context, Person currentPerson) {
        super(context);
        this.currentPerson = currentPerson;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-click id is a packed position. Only child rows, the person entries, open the
        // action dialog; group headers get nothing, yet the event is still consumed by returning
        // true.
        int itemType = ExpandableListView.getPackedPositionType(id);
        if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            CharSequence[] items = new CharSequence[]{
                    getContext().getString(R.string.choose_action_edit),
                    getContext().getString(R.string.choose_action_delete)};

            final AlertDialog.Builder choiceDialogBuilder = new AlertDialog.Builder(getContext(), R.style.alert_dialog_light_fragment);
            choiceDialogBuilder.setTitle(R.string.choose_action);
            choiceDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Indices follow the items array. 0 is edit, which reopens the profile form
                    // for this person's id; 1 is delete, which asks for confirmation first.
                    switch (item) {
                        case 0:
                            FragmentAddProfile.getInstance(currentPerson.getId())
                                    .showDialog(((AppCompatActivity) getContext())
                                            .getSupportFragmentManager());
                            break;
                        case 1:
                            showDeleteConfirmDialog();
                            break;
                    }
                }
            });
            choiceDialogBuilder.show();
        }
        return true;
    }

    private void showDeleteConfirmDialog() {
        new AlertDialog.Builder(getContext(), R.style.alert_dialog_light_fragment)
                .setTitle(R.string.popup_title_remove_somebody)
                .setMessage(
                        getContext()
                                .getResources()
                                .getString(R.string.popup_content_remove_somebody,
                                        currentPerson.getName()))
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Listeners are notified first, then the person is deleted and the
                                // new current person is posted. Only after that is the menu
                                // rebuilt, so it no longer lists the removed entry.
                                EventBus.getDefault().post(new EventNotifyAction());
                                deletePerson();
                                ((MainActivity) getContext()).populateLeftMenu();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }

    private void deletePerson() {
        DatabaseHandler db = new DatabaseHandler(getContext());
        db.deletePerson(currentPerson.getId());
        // This local shadows the field; this.currentPerson below still means the person just
        // deleted.
        Person currentPerson = db.getFirstPerson();
        if (currentPerson == null) {
            // With no one left, a new Person is built from the deleted one's sex, sign and decan,
            // each passed through its ordinal, so the app still has a current person to show.
            currentPerson = new Person(Person.Sex.parse(this.currentPerson.getSex()
                    .ordinal()), SpinnerAstrologicalSign
                    .getSignForSpinnerSelectedPosition(
                            this.currentPerson.getSign().ordinal()),
                    Person.AstrologicalDecan.parse(this.currentPerson
                            .getDecan().ordinal()));
        }
        // Posted sticky so the event stays in EventBus and also reaches subscribers that register
        // after it was sent.
        EventBus.getDefault().postSticky(new EventPersonChanged(currentPerson, true));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Both views are shown explicitly because a recycled convertView may come in with them
        // hidden.
        holder.titleTextView.setVisibility(View.VISIBLE);
        holder.rightImageView.setVisibility(View.VISIBLE);

        holder.titleTextView.setText(currentPerson.getName());
        holder.hintTextView.setText(Util
                .dateToString(currentPerson.getBirthday(),
                        parent.getContext()));
        holder.rightImageView.setImageResource(R.drawable.bt_menu_deluser);
        holder.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });

        // load horoscope image
        holder.leftImageView.setImageResource(0);
        // Only the com.ixdalio.horoscope package loads the sign image asynchronously; other
        // editions show a static icon chosen by sex. The image was cleared first so a recycled row
        // doesn't show the previous picture while the load runs.
        if (parent.getContext().getPackageName()
                .equals("com.ixdalio.horoscope")) {
            new BitmapWorkerTask(holder.leftImageView, getContext()).execute(currentPerson);
        } else {
            // Any sex other than MALE falls back to the female icon.
            holder.leftImageView.setImageResource((currentPerson.getSex() == Person.Sex.MALE) ? R.drawable.ic_menu_male : R.drawable.ic_menu_female);
        }
        return convertView;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Selecting a row makes its person current; the sticky post lets screens that register
        // later still read the choice.
        EventBus.getDefault().post(new EventNotifyAction());
        EventBus.getDefault().postSticky(new EventPersonChanged(currentPerson, true));
        return true;
    }
}
