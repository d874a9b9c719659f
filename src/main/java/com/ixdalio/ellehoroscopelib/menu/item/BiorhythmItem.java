/*
 * Menu child row that switches the main screen to the biorhythm view. Clicks act only when the
 * item's context is a MainActivity, and each path writes a debug trace while
 * HoroscopeApplication.LOG is set. getChildView checks for a missing or untagged recycled view
 * before it sets the icon and label.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

public class BiorhythmItem extends MenuListItem
{
    /**
     * constructor
     *
     * @param context
     */
    public BiorhythmItem( Context context )
    {
        super( context );
        // Logging runs only while the static LOG flag is true, here and in every handler below.
        if( HoroscopeApplication.LOG )
        {
            Log.d( "IDMOBILE", "BiorhythmItem/void" );
        }
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        Context context = getContext();
        // Any other context, such as an application context, cannot switch screens, so the click
        // is reported as unhandled by returning false.
        if( context instanceof MainActivity == false )
        {
            if( HoroscopeApplication.LOG )
            {
                Log.d( "IDMOBILE", "BiorhythmItem.onItemClick/false" );
            }
            return false;
        }

        ( (MainActivity)context ).switchBiorhythm();

        if( HoroscopeApplication.LOG )
        {
            Log.d( "IDMOBILE", "BiorhythmItem.onItemClick/true" );
        }
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        if( HoroscopeApplication.LOG )
        {
            Log.d( "IDMOBILE", "BiorhythmItem.onItemLongClick/false" );
        }
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Returns null instead of casting when there is no tagged view to reuse, so callers must
        // cope with a null row.
        if( convertView == null || convertView.getTag() == null )
        {
            return null;
        }

        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.leftImageView.setImageResource(R.drawable.ic_menu_biorythm);
        viewHolder.hintTextView.setText(parent.getContext().getString(R.string.biorhythm));
        // Visibility is set explicitly because a recycled view keeps whatever visibility it last
        // had.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }
}
