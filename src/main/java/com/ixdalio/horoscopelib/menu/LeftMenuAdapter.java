/*
 * Builds the rows of the left slide menu and expands or collapses two groups inside it. The first
 * group is the saved people, read as JSON from shared preferences. The second is the activity's
 * localized app list. The constructor adds the fixed rows in order (people, more apps, language,
 * share, bug report, rate, help, then up to two purchase rows) and ends by opening both groups.
 * Child rows are found only by their position between anchor rows: people sit between peopleItem
 * and moreItem, and apps sit between moreItem and languageItem. The open and close methods rely on
 * that layout and on the boolean flags that record which group is expanded.
 */
package com.ixdalio.horoscopelib.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.ixdalio.android.AppUtil;
import com.ixdalio.horoscopelib.ListLang;
import com.ixdalio.horoscopelib.MyHoroscopeActivity;
import com.ixdalio.horoscopelib.R;
import com.ixdalio.horoscopelib.SignPicker;
import com.ixdalio.horoscopelib.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LeftMenuAdapter extends MenuListAdapter {

    private MyHoroscopeActivity activity;
    private boolean isOptionsOpened = false;
    private boolean isMoreOpened = false;
    private boolean isLanguagesOpened = false;
    private boolean isPeopleOpened = false;
    /**
     * Cached app rows taken from the activity on the first openMore call; if this stays null or
     * empty, the more group never expands.
     */
    private List<MenuListItem> localizedItems;

    /**
     * Anchor for the people group: person rows are inserted at its index plus one, and its index
     * is the lower bound for closePeople.
     */
    private ActionItem peopleItem;

    /**
     * Anchor between the two groups: the upper bound when people rows are removed and the lower
     * bound for app rows.
     */
    private ActionItem moreItem;

    /**
     * Upper bound for closeMore, which removes app rows from just above this row down to just
     * after moreItem.
     */
    private ActionItem languageItem;

    private MenuListItem shareItem;

    public LeftMenuAdapter(final MyHoroscopeActivity activity) {
        // The superclass keeps the activity's SlideHolder, which the row actions below use to
        // close the menu.
        super(activity.getSlideHolder());
        this.activity = activity;
        System.out.println("left");
        // A tap on the main part toggles the person rows. The second drawable and runnable pair
        // opens SignPicker with request code 2, the same code PeopleItem uses for editing, but
        // without a position extra.
        peopleItem = new ActionItem(activity, R.drawable.bt_menu_user, R.string.people, R.drawable.bt_menu_down, new Runnable() {
            @Override
            public void run() {
                togglePeople();
                /** Send Analytics call */
                Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_toggle_people", null);
            }
        }, activity.getResources()
                .getColor(R.color.menu_item_background), R.drawable.bt_menu_adduser, new Runnable() {
            @Override
            public void run() {

                activity.startActivityForResult(new Intent(activity.getBaseContext(), SignPicker.class), 2);
                /** Send Analytics call */
                Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_add_user", null);

            }
        });
        add(peopleItem);

        moreItem = new ActionItem(activity, R.drawable.bt_menu_moreapps, R.string.our_applications, R.drawable.bt_menu_down, new Runnable() {
            @Override
            public void run() {
                toggleMore();
                /** Send Analytics call */
                Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_our_application", null);
            }
        }, activity.getResources()
                .getColor(R.color.menu_item_background));
        add(moreItem);

        languageItem = new ActionItem(activity, R.drawable.bt_options_lang, R.string.option_language, null, new Runnable() {
            @Override
            public void run() {
                // Request code 5 identifies this result in the activity's result callback.
                activity.startActivityForResult(new Intent(activity.getBaseContext(), ListLang.class), 5);
                slideHolder.close();
                /** Send Analytics call */
                Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_language", null);
            }
        }, activity.getResources()
                .getColor(R.color.menu_item_background));
        add(languageItem);

        shareItem = new ActionItem(activity, R.drawable.bt_menu_share, R.string.option_share, null, new Runnable() {
            @Override
            public void run() {
                share();
                /** Send Analytics call */
                Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_share", null);
            }
        }, activity.getResources()
                .getColor(R.color.menu_item_background));
        add(shareItem);

        add(new ActionItem(activity, R.drawable.bt_menu_signalbug, R.string.option_send_bug, null, new Runnable() {
            @Override
            public void run() {
                bugReport();
                /** Send Analytics call */
                Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_bug_report", null);
            }
        }, activity.getResources()
                .getColor(R.color.menu_item_background)));

        add(new ActionItem(activity, R.drawable.bt_menu_rate, R.string.rating_text, null, new Runnable() {
            @Override
            public void run() {
                activity.rate("menu");

            }
        }, activity.getResources()
                .getColor(R.color.menu_item_background)));

        add(new ActionItem(activity, R.drawable.bt_menu_help, R.string.help, null, new Runnable() {
            @Override
            public void run() {
                slideHolder.close();
                activity.showHelpDial();

                /** send analytics */

                Utils.sendActionToAnalytics(activity, "ui_action", "button_press", "button_help", null);

            }
        }, activity.getResources()
                .getColor(R.color.menu_item_background)));

        /******************
         * Daily notification purchase is offered only outside the Amazon and Samsung versions.
         ***/
        if (!activity.isAmazonVersion() && !activity.isSamsungVersion() && !activity.userPaidDailyNotification() && activity.billingSuported()) {
            // These purchase conditions are checked only while the adapter is built, so this
            // instance keeps or lacks the row whatever billing state changes later.
            add(new ActionItem(activity, R.drawable.bt_menu_notifications, R.string.daily_notification, null, new Runnable() {
                @Override
                public void run() {
                    activity.showDailyNotificationPurchaseDialog();
                }
            }, activity.getResources()
                    .getColor(R.color.menu_item_background)));
        }

        /** Ad removal purchase is offered only outside the Amazon and Samsung versions. */
        if (!activity.isAmazonVersion() && !activity.isSamsungVersion() && !activity.userPaid() && activity.billingSuported()) {
            add(new ActionItem(activity, R.drawable.ic_menu_inappurchase, R.string.option_remove_ads, null, new Runnable() {
                @Override
                public void run() {
                    // The positive button starts the purchase flow for the one-year product id and
                    // the negative button for the subscription id; dismissing the dialog starts
                    // neither.
                    new AlertDialog.Builder(activity).setTitle(R.string.buy_horoscopes)
                            .setMessage(R.string.buy_horoscope_popup_content)
                            .setPositiveButton(R.string.one_year, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    activity.launchPurchaseFlow("otadsfree");
                                }
                            })
                            .setNegativeButton(
                                    R.string.subscribe, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            activity.launchPurchaseFlow("subadsfree");
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            }, activity.getResources()
                    .getColor(R.color.menu_item_background)));
        }
        // Both groups start expanded, and each open call also switches its anchor row's arrow to
        // the up drawable.
        openMore(true);

        openPeople();

    }

    /**
     * Closes the menu and offers a plain-text email through the system chooser. The email is
     * prefilled with the support recipient and a subject naming the app. Its body starts with
     * blank lines, then a separator and the device details.
     */
    private void bugReport() {
        getSlideHolder().close();

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"appsupport@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "bug report: " + activity.getString(R.string.app_name));
        StringBuffer txt = new StringBuffer();
        txt.append("\n\n");
        txt.append("-----------------");
        txt.append("\n");
        txt.append(activity.getString(R.string.app_name))
                .append(" version: ")
                .append(AppUtil.readVersionCode(activity, activity.getPackageName()));
        txt.append("\n");
        txt.append("locale: ")
                .append(activity.getResources()
                        .getConfiguration()
                        .locale.toString());
        txt.append("\n");
        txt.append("MODEL: ")
                .append(Build.MODEL);
        txt.append("\n");
        txt.append("OS: ")
                .append(Build.VERSION.RELEASE);
        txt.append("\n");
        txt.append("BUILD: ")
                .append(Build.DISPLAY);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt.toString());

        // createChooser asks the user to pick the mail app instead of relying on a default
        // handler.
        activity.startActivity(Intent.createChooser(emailIntent, "Mail"));
    }

    /**
     * Closes the menu before handing sharing to the activity.
     */
    private void share() {
        getSlideHolder().close();
        activity.share();
    }


    /**
     * Opening from a tap always goes through insert(), the same path the constructor uses.
     */
    private void toggleMore() {
        if (isMoreOpened) {
            closeMore();
        } else {
            openMore(true);
        }
    }


    private void togglePeople(){
        if(isPeopleOpened){
            closePeople();
        } else {
            openPeople();
        }
    }


    /**
     * Inserts one PeopleItem per stored entry just below peopleItem, reading the JSON array under
     * "picker_data" in the package-named preferences. A missing preference gives an empty array,
     * so the group opens with no children. An unparseable string leaves picker_data null and also
     * inserts nothing, yet the group is still marked open.
     */
    public void openPeople(){
        if(!isPeopleOpened){
            int peoplePosition = items.indexOf(peopleItem) + 1;
            peopleItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
            String pickerData_string = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getString("picker_data", null);
            JSONArray picker_data = null;
            PeopleItem itemPeopleChild;
            try {
                if (pickerData_string == null) {
                    picker_data = new JSONArray();
                }else{
                    picker_data = new JSONArray(pickerData_string);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (picker_data!= null){
                int add=0;
                for (int i=0;i<picker_data.length();i++){
                    try {
                        // Each element is turned back into text and parsed again, which accepts
                        // both a nested array and a string holding one; an element that fails is
                        // skipped.
                        JSONArray item = new JSONArray(picker_data.get(i).toString());
                        String[] infoPeople = new String[6];
                        // Only the first six values are copied, and a missing index is stored as
                        // an empty string instead of dropping the row.
                        for (int j=0;j<6;j++) {
                            try {
                                infoPeople[j] = item.get(j).toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                infoPeople[j] = "";
                            }
                        }
                        // i is passed rather than add, so the item keeps its index in the stored
                        // array even after skipped entries; deleteUser and the edit action depend
                        // on that index.
                        itemPeopleChild = new PeopleItem(activity,null,infoPeople,i);
                        insert(itemPeopleChild, peoplePosition+add);
                        // add counts only rows actually inserted: with entries 0 and 2 valid and
                        // entry 1 malformed, they land at peoplePosition and peoplePosition+1.
                        add ++;
                    }catch (JSONException e1){
                        e1.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged();
            isPeopleOpened = true;
        }
    }

    /**
     * Removes every row strictly between peopleItem and moreItem.
     */
    public void closePeople(){
        if(isPeopleOpened){
            peopleItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            // Walks downward so each removal leaves the positions still to visit unchanged; the
            // start index is computed once. With [people, p0, p1, more] the loop starts at 2,
            // removes 2 then 1, and stops at 0.
            for(int i = items.indexOf(moreItem)-1; i > items.indexOf(peopleItem); i--){
                remove(i);
            }
            notifyDataSetChanged();
            isPeopleOpened=false;
        }
    }

    /**
     * Places the localized app rows after moreItem in list order; animate chooses insert() over
     * add(index, item).
     */
    private void openMore(boolean animate) {
        if (localizedItems == null) {
            localizedItems = activity.getLocalizedMenuItems();
        }
        if (localizedItems != null && localizedItems.size() > 0 && !isMoreOpened) {
            moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_up);
            // The i-th localized item lands at moreIndex+1+i, so the whole block stays before
            // languageItem.
            int positionforMoreOffer = items.indexOf(moreItem) + 1;
            for (int i = 0; i < localizedItems.size(); i++) {
                if (animate) {
                    insert(localizedItems.get(i), positionforMoreOffer + i);
                } else {
                    add(positionforMoreOffer + i, localizedItems.get(i));
                }
            }
            isMoreOpened = true;
            notifyDataSetChanged();
        }
    }

    private void closeMore() {
        if (isMoreOpened) {
            moreItem.setExtraIconBackgroundResource(R.drawable.bt_menu_down);
            // Same backward walk as closePeople, bounded by languageItem above and moreItem below.
            for (int i = items.indexOf(languageItem) - 1; i > items.indexOf(moreItem); i--) {
                remove(i);
            }
            isMoreOpened = false;
            notifyDataSetChanged();
        }
    }

}
