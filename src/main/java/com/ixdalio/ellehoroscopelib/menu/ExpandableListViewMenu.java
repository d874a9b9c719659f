/*
 * Builds and wires the app's side-drawer menu: an expandable list whose groups and rows are
 * MenuListItem objects held by a LeftMenuAdapter. Construction creates the adapter and fills it
 * through populateListView. It then routes group clicks, long clicks and child clicks back to the
 * adapter, which hands each one to the item at that position. populateListView can be called again
 * later to rebuild every group from the current database, billing state and activity. The hosting
 * context must be a MainActivity, and setDrawerLayout must be called before the first child click.
 */
package com.ixdalio.ellehoroscopelib.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixdalio.android.util.AppUtil;
import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.DatabaseHandler;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.menu.item.ArtworkItem;
import com.ixdalio.ellehoroscopelib.menu.item.BiorhythmItem;
import com.ixdalio.ellehoroscopelib.menu.item.DailyNotificationItem;
import com.ixdalio.ellehoroscopelib.menu.item.GroupAppItem;
import com.ixdalio.ellehoroscopelib.menu.item.GroupFeaturesItem;
import com.ixdalio.ellehoroscopelib.menu.item.GroupPeopleItem;
import com.ixdalio.ellehoroscopelib.menu.item.GroupSettingsItem;
import com.ixdalio.ellehoroscopelib.menu.item.HelpItem;
import com.ixdalio.ellehoroscopelib.menu.item.HoroscopeItem;
import com.ixdalio.ellehoroscopelib.menu.item.LanguageItem;
import com.ixdalio.ellehoroscopelib.menu.item.PeopleItem;
import com.ixdalio.ellehoroscopelib.menu.item.PrivacyItem;
import com.ixdalio.ellehoroscopelib.menu.item.ProblemItem;
import com.ixdalio.ellehoroscopelib.menu.item.RateItem;
import com.ixdalio.ellehoroscopelib.menu.item.RemoveADSItem;
import com.ixdalio.ellehoroscopelib.menu.item.ShareItem;
import com.ixdalio.ellehoroscopelib.menu.item.TextSizeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExpandableListViewMenu extends ExpandableListView {

    public enum CLICK_TYPE {LONG_CLICK, REGULAR_CLICK}

    /**
     * Drawer that holds this menu; null until setDrawerLayout runs, yet dereferenced on every
     * child click.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Created first in init, so populateListView always finds it non-null when the constructors
     * call it.
     */
    private LeftMenuAdapter m_adapter;

    /**
     * Every constructor ends in init, so the menu is filled and wired whichever way the view is
     * created or inflated.
     */
    public ExpandableListViewMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ExpandableListViewMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExpandableListViewMenu(Context context) {
        super(context);
        init();
    }

    /**
     * Order matters: the adapter must exist and hold data before setAdapter. The adapter reads its
     * groups list with no null check, and that list would still be null when the view first asks
     * for the group count.
     */
    private void init() {
        m_adapter = new LeftMenuAdapter(getContext());
        // Left and right bounds are both 60 px, so the expand indicator gets a zero-width area.
        setIndicatorBounds(60, 60);
        populateListView(null);
        setAdapter(m_adapter);
        setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A childPosition of -1 tells the adapter this is a group row. Returning false
                // lets the list still expand or collapse the group by default.
                m_adapter.onItemClick(parent, v, groupPosition, -1, id);
                return false;
            }

        });
        setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter decodes the id as a packed group/child position, and its return
                // value decides whether the long press is consumed.
                return m_adapter.onItemLongClick(parent, view, position, id);
            }
        });
        setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The drawer is closed before the item acts. This throws if setDrawerLayout has
                // not been called yet.
                mDrawerLayout.closeDrawer(ExpandableListViewMenu.this);
                return m_adapter.onItemClick(parent, view, groupPosition, childPosition, id);

            }
        });
        // Lets long presses reach the OnItemLongClickListener set above.
        setLongClickable(true);

    }

    /**
     * Keeps the drawer used to close the menu after a child click and sets its shadow drawable on
     * the start edge.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
    }

    /**
     * Rebuilds every group from scratch, in this order: features (only for the package
     * "com.ixdalio.horoscope"), people, apps, settings. The context must be a MainActivity, or
     * the casts throw ClassCastException.
     */
    public void populateListView(Locale newLocale) {
        List<MenuListItemGroup> data = new ArrayList<>();
        // The package name picks the variant: the horoscope app gets the features group and may
        // get the remove-ads entry, while other builds get the artwork entry instead.
        boolean isHoroscopeApp = getContext().getPackageName().equals("com.ixdalio.horoscope");
        if (isHoroscopeApp) {

            GroupFeaturesItem featureGroup = new GroupFeaturesItem(getContext());
            DailyNotificationItem dailyNotif = new DailyNotificationItem(getContext());
            featureGroup.add(dailyNotif);
            // Exactly one of the two items is added: the horoscope item when biorhythm is active,
            // otherwise the biorhythm item, so this group always holds two rows.
            boolean isBiorythmActive = ((MainActivity) getContext()).isBiorhythmActive();
            if (HoroscopeApplication.LOG) Log.d("IDMOBILE", "ExpandableListViewMenu.populateListView: isBiorythmActive=" + isBiorythmActive);
            if (isBiorythmActive) {
                HoroscopeItem horoItem = new HoroscopeItem(getContext());
                featureGroup.add(horoItem);
            } else {
                BiorhythmItem biorhythmItem = new BiorhythmItem(getContext());
                featureGroup.add(biorhythmItem);
            }

            data.add(featureGroup);
        }
        GroupPeopleItem peopleGroup = new GroupPeopleItem(getContext(), R.string.people);
        DatabaseHandler dh = new DatabaseHandler(getContext());
        // Adds one PeopleItem per stored person, in the order getAllPeople returns them. An empty
        // database still adds the people group, with no rows.
        List<Person> persons = dh.getAllPeople();
        for (Person person : persons) {
            if (HoroscopeApplication.LOG) Log.v("ExpandableListViewMenu", "populateListView: p=" + person);
            peopleGroup.add(new PeopleItem(getContext(), person));
        }
        data.add(peopleGroup);

        GroupAppItem groupApp = new GroupAppItem(getContext(), R.string.our_applications);
        // The activity's app items are added as the same instances, not rebuilt, so this group
        // shares them with MainActivity.
        List<MenuListItem> appItems = ((MainActivity) getContext()).getAppItems();
        for (int i = 0; i < appItems.size(); i++) {
            groupApp.add(appItems.get(i));
        }

        data.add(groupApp);

        GroupSettingsItem settingsItem = new GroupSettingsItem(getContext());
        boolean billingAvailable = AppUtil.hasManifestPermission(getContext(), "com.android.vending.BILLING");
        if (HoroscopeApplication.LOG) Log.d("idmobile", "ExpandableListViewMenu - StoreType: 0");

        // With no billing object, hasPaid stays false and the user is treated as not having paid.
        boolean hasPaid = false;
        MainActivity mainActivity = (MainActivity) getContext();
        if (mainActivity.getBilling() != null) {
            hasPaid = mainActivity.getBilling().hasPaid("otadsfree");
        }

        // Example: horoscope app, permission declared and nothing paid puts RemoveADSItem first.
        // If any of these is false, the settings group starts at LanguageItem.
        if (isHoroscopeApp && billingAvailable && (!hasPaid)) {
            settingsItem.add(new RemoveADSItem(getContext()));
        }
        settingsItem.add(new LanguageItem(getContext()));
        settingsItem.add(new TextSizeItem(getContext()));
        settingsItem.add(new ShareItem(getContext()));
        settingsItem.add(new ProblemItem(getContext()));
        settingsItem.add(new RateItem(getContext()));
        settingsItem.add(new HelpItem(getContext()));
        settingsItem.add(new PrivacyItem(getContext()));
        // Non-horoscope builds end with the artwork entry, giving eight settings rows. The
        // horoscope app gets seven or eight, depending on remove-ads.
        if (!isHoroscopeApp) {
        settingsItem.add(new ArtworkItem(getContext()));
        }
        data.add(settingsItem);
        // A new list replaces the old one. notifyDataSetChanged and invalidateViews then make the
        // list redraw rows that may now map to different items.
        if (m_adapter != null) {
            m_adapter.setData(data);
            m_adapter.notifyDataSetChanged();
            invalidateViews();
        }
    }


}
