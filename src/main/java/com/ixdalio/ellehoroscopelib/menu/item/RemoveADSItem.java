/*
 * Menu row for removing ads through in-app billing. Both the click handler and the row view ask
 * MainActivity's billing object about two product ids, a one-time purchase and a subscription; a
 * null billing object counts as nothing paid. A buyer is sent to a web page through ACTION_VIEW,
 * and anyone else gets the RemoveAdsDialog.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;
import com.ixdalio.ellehoroscopelib.widget.RemoveAdsDialog;

public class RemoveADSItem extends MenuListItem {

    public static String title;
    public static String content;
    private Context context;
    private boolean alreadybuy;

    public RemoveADSItem(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        MainActivity mainActivity = (MainActivity) getContext();
        // Paid if either product is owned; checking getBilling() for null first keeps the hasPaid
        // calls from running on a missing billing object.
        boolean alreadybuy = mainActivity.getBilling() != null
                && (mainActivity.getBilling().hasPaid("otadsfree")
                || mainActivity.getBilling().hasPaid("subadsfree"));
        if (alreadybuy) {
            String url = "http://support.google.com/googleplay?p=cancelsubsawf";
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            getContext().startActivity(i);
        } else {

            new RemoveAdsDialog(mainActivity).show();
        }
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MainActivity mainActivity = (MainActivity) getContext();
        alreadybuy = mainActivity.getBilling() != null
                && (mainActivity.getBilling().hasPaid("otadsfree")
                || mainActivity.getBilling().hasPaid("subadsfree"));
        boolean isOTAPaid = mainActivity.getBilling() != null
                && mainActivity.getBilling().hasPaid("otadsfree");

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Label choice, traced: the one-time product owned gives null and an empty hint; only the
        // subscription owned gives option_already_ads; neither owned, or no billing, gives
        // option_remove_ads.
        Integer textMessage = isOTAPaid ? null : alreadybuy ? R.string.option_already_ads
                : R.string.option_remove_ads;

        // A null id maps to an empty string because getString needs a real resource id.
        holder.hintTextView.setText(textMessage == null ? "" : getContext().getString(textMessage));
        holder.leftImageView.setImageResource(R.drawable.ic_menu_inappurchase);

        return convertView;
    }
}
