/*
 * Menu child row that restarts the in-app help hints. A click moves the list back to its top and
 * asks the popup manager from the sticky EventNewPopupManager event to reset the listed hint
 * popups. getChildView sets the row's label and icon.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.events.EventNewPopupManager;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

import org.greenrobot.eventbus.EventBus;

public class HelpItem extends MenuListItem {

    public HelpItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Selects the first item after any header view, which brings the menu back to its top.
        parent.setSelectionAfterHeaderView();

        // reset popup
        EventNewPopupManager event = EventBus.getDefault().getStickyEvent(EventNewPopupManager.class);
        Resources res = getContext().getResources();
        // The ids come from integer resources, and the add-profile id is the one GroupPeopleItem
        // registers its popup under. A hint left out of this array is not reset.
        event.managerViewPopup.resetHelpPopups(new int[] {res.getInteger(R.integer.id_add_profile),
                res.getInteger(R.integer.id_switch_annual),
                res.getInteger(R.integer.id_change_decan),
                res.getInteger(R.integer.id_swipe_horo),
                res.getInteger(R.integer.id_change_sign)});
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.hintTextView.setText(R.string.help);
        viewHolder.leftImageView.setImageResource(R.drawable.bt_menu_help);
        return convertView;
    }

}
