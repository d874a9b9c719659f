/*
 * Menu row for one saved person, built from a six-string entry of the stored "picker_data" array
 * and that entry's index in the array. Index 3 is the displayed name and indexes 0 to 2 form the
 * date line. Index 4 selects one of three decan labels, and index 5 divided by 3 selects one of
 * twelve sign labels. Index 5 is also passed with index 4 to the activity and compared with the
 * daily notification settings. Deleting rewrites the stored array, may clear the notification,
 * then closes and reopens the people group so every row is rebuilt.
 */
package com.ixdalio.horoscopelib.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixdalio.horoscopelib.DailyNotificationManager;
import com.ixdalio.horoscopelib.DailyNotificationSettings;
import com.ixdalio.horoscopelib.MyHoroscopeActivity;
import com.ixdalio.horoscopelib.R;
import com.ixdalio.horoscopelib.SignPicker;
import com.ixdalio.horoscopelib.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class PeopleItem extends MenuListItem {

    private MyHoroscopeActivity activity;
    private Integer iconDrawable;
    private String[] infoPeople;
    /**
     * Index of this person in the stored array; deleteUser uses it, and editing passes it as the
     * "position" extra.
     */
    private int arrayPos;
    private String mDecanName;
    private String mSigntxt;


    public PeopleItem(MyHoroscopeActivity activity, Integer iconDrawable, String[] infoPeople, int arrayPosition){
        super(activity);
        this.activity = activity;
        this.iconDrawable = iconDrawable; // not used by this item
        this.infoPeople = infoPeople;
        this.arrayPos = arrayPosition;

        // Integer.valueOf throws NumberFormatException for a non-numeric value; values outside 0
        // to 2 leave mDecanName null, which then shows as "null" in the date line.
        switch (Integer.valueOf((infoPeople[4]))) {
            case 0:
                mDecanName = activity.getResources().getString(R.string.decan_1);
                break;
            case 1:
                mDecanName = activity.getResources().getString(R.string.decan_2);
                break;
            case 2:
                mDecanName = activity.getResources().getString(R.string.decan_3);
                break;
        }

        // Integer division maps index 5 onto a sign: 0 to 2 give sign0, and 7 gives 7 / 3 = 2,
        // sign2; results outside 0 to 11 leave mSigntxt null.
        switch (Integer.valueOf((infoPeople[5])) / 3) {
            case 0:
                mSigntxt = activity.getResources().getString(R.string.sign0);
                break;
            case 1:
                mSigntxt = activity.getResources().getString(R.string.sign1);
                break;
            case 2:
                mSigntxt = activity.getResources().getString(R.string.sign2);
                break;
            case 3:
                mSigntxt = activity.getResources().getString(R.string.sign3);
                break;
            case 4:
                mSigntxt = activity.getResources().getString(R.string.sign4);
                break;
            case 5:
                mSigntxt = activity.getResources().getString(R.string.sign5);
                break;
            case 6:
                mSigntxt = activity.getResources().getString(R.string.sign6);
                break;
            case 7:
                mSigntxt = activity.getResources().getString(R.string.sign7);
                break;
            case 8:
                mSigntxt = activity.getResources().getString(R.string.sign8);
                break;
            case 9:
                mSigntxt = activity.getResources().getString(R.string.sign9);
                break;
            case 10:
                mSigntxt = activity.getResources().getString(R.string.sign10);
                break;
            case 11:
                mSigntxt = activity.getResources().getString(R.string.sign11);
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(R.layout.menuitem_people, parent, false);
        }
        TextView textView = (TextView)convertView.findViewById(R.id.text);
        textView.setText(infoPeople[3]);
        // Indexes 2, 1 and 0 are joined with dashes, the first two through Utils.leftPad, and
        // index 1 is shown plus one, so a stored 0 appears as 1.
        String birthDate = Utils.leftPad(Integer.parseInt(infoPeople[2])) + "-" + Utils.leftPad(Integer.parseInt(infoPeople[1])+1)+"-"+infoPeople[0];
        TextView birthView=(TextView)convertView.findViewById(R.id.birth_date);
        birthView.setText(birthDate+", "+mDecanName+", "+mSigntxt);
        View extraIconView = convertView.findViewById(R.id.extra_icon);
        // Views are recycled, so the listener is set on every bind to replace any listener left
        // from another person's row.
        extraIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.popup_title_remove_somebody)
                        .setMessage(activity.getResources().getString(R.string.popup_content_remove_somebody, infoPeople[3]))
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteUser();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
        return convertView;
    }

    @Override
    protected int getViewType(int position) {
        return APP_VIEW_TYPE;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        activity.onPersonSelected(Integer.valueOf(infoPeople[4]),Integer.valueOf(infoPeople[5]));
        System.out.println(infoPeople[5]);
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // A long press offers View, Edit and Delete; View does the same as a normal tap, and
        // Delete skips the confirmation dialog used by the extra icon.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(infoPeople[3]);
        String[] items = {activity.getResources().getString(R.string.view),activity.getResources().getString(R.string.edit),activity.getResources().getString(R.string.delete)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        activity.onPersonSelected(Integer.valueOf(infoPeople[4]),Integer.valueOf(infoPeople[5]));
                        break;
                    case 1:
                        // Edit opens SignPicker with request code 2 plus this person's array index
                        // as "position", which the add action in LeftMenuAdapter does not send.
                        Intent intent = new Intent(activity.getBaseContext(), SignPicker.class);
                        intent.putExtra("position", arrayPos);
                        activity.startActivityForResult(intent, 2);

                        break;
                    case 2:
                        deleteUser();
                        break;
                    default:
                        // Any index beyond the three listed items throws IllegalStateException.
                        throw new IllegalStateException("illegal which index : "+which );
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Returning true consumes the long press, so the list does not also report it as a tap.
        return true;
    }
    /**
     * Removes this person by copying every other stored element into a new array and committing
     * it. If the deleted entry's index 5 value equals the current notification settings'
     * decanIndex, and no remaining entry shares that value, the settings are cleared. Example:
     * entries with index 5 values 4, 7, 4 and arrayPos 0 keep the notification, because entry 2
     * still has 4.
     */
    public void deleteUser() {
        SharedPreferences mPrefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String pickerData_string = mPrefs.getString("picker_data", null);
        JSONArray picker_data = null;
        JSONArray picker_dataNewData = null;
        try {
            if (pickerData_string == null) {
                picker_data = new JSONArray();
            }else{
                picker_data = new JSONArray(pickerData_string);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean personHasNotifications = false;

        int deletedDecanIndex = -1;
        boolean isTherePersonWithSameDecanIndex = false;
        try {
            // Any failure here, such as arrayPos beyond the array, leaves deletedDecanIndex at -1.
            deletedDecanIndex = ((JSONArray) picker_data.get(arrayPos)).getInt(5);
        } catch (Exception e) {
            // person wasn't found..
        }
        DailyNotificationSettings notification = DailyNotificationManager.getInstance(activity).getNotificationSettings();
        if (notification != null && notification.decanIndex == deletedDecanIndex) {
            personHasNotifications = true;
        }

        for (int i =0;i<picker_data.length();i++) {
            // The new array is created only at the first kept element, so it stays null when
            // nothing remains.
            if (picker_dataNewData == null && !(i == arrayPos)) {
                picker_dataNewData = new JSONArray();
            }
            // Kept elements stay in order, so with three entries and arrayPos 1 the old entry 2
            // becomes entry 1, and the rows rebuilt afterwards get that new index.
            if (!(i == arrayPos)) {
                try {
                    // Entries are scanned for a shared value only when the deleted person matched
                    // the notification.
                    if (personHasNotifications) {
                        int decanIndex = ((JSONArray) picker_data.get(i)).getInt(5);
                        if (deletedDecanIndex == decanIndex) {
                            isTherePersonWithSameDecanIndex = true;
                        }

                    }
                    picker_dataNewData.put(picker_data.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no remaining entries the preference is set to null, which openPeople reads as
        // missing and shows as an empty group.
        if (picker_data != null && picker_dataNewData != null){
            mPrefs.edit().putString("picker_data", picker_dataNewData.toString()).commit();
        } else {
            mPrefs.edit().putString("picker_data", null).commit();
        }

        // drop the notification only when no remaining person shares the deleted person's decan
        if (personHasNotifications && !isTherePersonWithSameDecanIndex){
            DailyNotificationManager.getInstance(activity).setNotificationSettings(null);
        }
        ((LeftMenuAdapter) (activity.getLeftMenuAdapter())).closePeople();
        ((LeftMenuAdapter) (activity.getLeftMenuAdapter())).openPeople();

    }

}
