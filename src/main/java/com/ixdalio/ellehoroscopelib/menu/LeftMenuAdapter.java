/*
 * Feeds the drawer's expandable list from a list of MenuListItemGroup objects and delegates
 * drawing and clicks to them. It inflates row layouts once, caches their views in a ViewHolder tag
 * and resets the shared parts of each recycled row. The group or child item then fills in the
 * rest. Click handling picks the group or the child from the positions and forwards the event
 * unchanged. setData must run before the list asks for any count or view, since every method reads
 * the stored groups without a null check.
 */
package com.ixdalio.ellehoroscopelib.menu;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdalio.android.analytics.Analytics;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.menu.item.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LeftMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the list passed to setData, not a copy, so later changes the caller makes to it show
     * up here.
     */
    private List<MenuListItemGroup> items;
    private Context context;

    public LeftMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Indexes into the group's live child list; an out-of-range position throws rather than
     * returning null.
     */
    public MenuListItem getChild(int groupPosition, int childPosition) {
        MenuListItemGroup group = items.get(groupPosition);
        return group.getChild().get(childPosition);
    }

    /**
     * Passes the list's collapse and expand notifications on to the group at that position.
     */
    public void onGroupCollapsed(int groupPosition) {
        items.get(groupPosition).onCollapsed();
    }

    public void onGroupExpanded(int groupPosition) {
        items.get(groupPosition).onExpanded();
    }

    public MenuListItemGroup getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    public int getGroupCount() {
        return items.size();
    }

    /**
     * Ids are the positions themselves. With hasStableIds true, the list treats the row at the
     * same position as the same item after a rebuild.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        // Inflates and builds the ViewHolder only for a new row; recycled rows keep their tag.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.group_default_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.rightImageView = (ImageView) convertView
                    .findViewById(R.id.rightImageViewGroup);

            holder.leftImageView = (ImageView) convertView
                    .findViewById(R.id.leftImageViewGroup);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.textTitleGroup);
            convertView.setTag(holder);
        }
        // Reads the person from the sticky EventPersonChanged event. That event must be posted
        // before the first group header is drawn, even in the horoscope app where the person goes
        // unused, or this line throws NullPointerException.
        Person person = EventBus.getDefault().getStickyEvent(EventPersonChanged.class).person;

        // The horoscope app uses one fixed color for every group header. Other builds use blue for
        // a male person and pink for any other sex value.
        if (context.getPackageName().equals("com.ixdalio.horoscope")) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.blue_my));
        } else {
            if (person.getSex() == Person.Sex.MALE) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.blue));
            } else {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.pink));
            }
        }


        // Visibility and the right icon are reset on every call because a recycled row may still
        // carry what another group set. The group then decides again what to show.
        convertView.setVisibility(View.VISIBLE);

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.rightImageView.setVisibility(View.GONE);

        MenuListItemGroup group = getGroup(groupPosition);
        return group.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    /**
     * Example: a long press on a group row decodes to child -1 and goes to the group. A press on a
     * child row decodes to its group and child index and goes to that item.
     */
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int group = ExpandableListView.getPackedPositionGroup(id);
        int child = ExpandableListView.getPackedPositionChild(id);
        if (child == -1) {
            return items.get(group).onItemLongClick(parent, view, position, id);
        } else {
            return items.get(group).getChild().get(child).onItemLongClick(parent, view, position, id);
        }
    }

    public boolean onItemClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // A childPosition of -1 is the marker sent by the menu's group click listener.
        if (childPosition == -1) {
            return items.get(groupPosition).onItemClick(parent, view, groupPosition, childPosition, id);
        } else {
            return items.get(groupPosition).getChild().get(childPosition).onItemClick(parent, view, groupPosition, childPosition, id);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Guards a group position past the end of the list. Instead of throwing, it logs, reports
        // an analytics error naming both numbers and returns 0. Example: position 4 with 4 groups
        // reports menu-indexoutofbounds-4-4.
        if (groupPosition < items.size()) {
            return items.get(groupPosition).countChild();
        }
        Log.e("IDMOBILE", "LeftMenuAdapter.getChildrenCount: index out of bounds, groupPosition=" + groupPosition + " size=" + items.size());
        Analytics.getInstance(context).onError("menu-indexoutofbounds-" + groupPosition + "-" + items.size());
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder = new ViewHolder();

            convertView = infalInflater
                    .inflate(R.layout.child_default_menu_item, parent, false);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.textViewTitleGeneral);
            holder.hintTextView = (TextView) convertView.findViewById(R.id.textViewHint);
            holder.rightImageView = (ImageView) convertView.findViewById(R.id.imageViewRight);
            holder.leftImageView = (ImageView) convertView.findViewById(R.id.imageViewLeft);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Title, right icon and hint content description are cleared on each call, so a recycled
        // child row keeps no values from another item. The child item then sets only what it uses.
        holder.titleTextView.setVisibility(View.GONE);
        holder.rightImageView.setVisibility(View.GONE);
        holder.hintTextView.setContentDescription(null);


        // The MenuListItem at that position draws its own row content into the prepared view.
        return getChild(groupPosition, childPosition).getChildView(groupPosition, childPosition, isLastChild, convertView, parent);

    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every child row is selectable, so child clicks reach the list's OnChildClickListener.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only swaps the reference; the caller must notify the list afterwards for the views to
     * update.
     */
    public void setData(List<MenuListItemGroup> data) {
        items = data;
    }
}
