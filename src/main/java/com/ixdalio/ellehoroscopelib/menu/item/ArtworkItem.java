/*
 * Menu child row crediting the artwork. A click opens a fixed web address with ACTION_VIEW. The
 * row's icon depends on the current person, read from the sticky EventPersonChanged on the default
 * EventBus.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.database.Person;
import com.ixdalio.ellehoroscopelib.events.EventPersonChanged;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

import org.greenrobot.eventbus.EventBus;

public class ArtworkItem extends MenuListItem {

    public ArtworkItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // ACTION_VIEW with an http URI lets the system pick a handling app; startActivity throws
        // ActivityNotFoundException if none exists.
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setData(Uri.parse("http://artist-portfolio.example/")); //URL
        getContext().startActivity(myIntent);
        return true;
    }

    /* (non-Javadoc)
     * @see com.ixdalio.ellehoroscopelib.menu.MenuListItem#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.ixdalio.ellehoroscopelib.menu.MenuListItem#getChildView(int, int, boolean, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.hintTextView.setText("Artwork by Alex Sample");
        // A sticky event keeps the last posted person change, so it can be read even if it was
        // posted before this row was drawn; null means none has been posted.
        EventPersonChanged event = EventBus.getDefault().getStickyEvent(EventPersonChanged.class);
        // The female icon is the default. Only a known person whose sex is not FEMALE switches to
        // the other icon, so a missing event also gives the female icon.
        int resId = R.drawable.virgo_girl_mini;
        if (event != null && event.person.getSex() != Person.Sex.FEMALE) {
            resId = R.drawable.virgo_mini;
        }
        viewHolder.leftImageView.setImageResource(resId);
        return convertView;
    }

}
