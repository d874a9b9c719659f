/*
 * Shares the current horoscope text from the menu and offers static helpers for sharing straight
 * to specific social apps. Each path reads the static content field, appends a download link
 * chosen by package name, and sends a plain-text ACTION_SEND. The menu click uses the system
 * chooser over any app, while the targeted helpers query the installed text/plain share
 * activities. They keep those whose class name is in the matching list and start a chooser limited
 * to them for a result. The *Available checks run the same query to tell whether a target is
 * installed.
 */
package com.ixdalio.ellehoroscopelib.menu.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.ixdalio.ellehoroscopelib.HoroscopeApplication;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.menu.MenuListItem;

import java.util.ArrayList;
import java.util.List;

public class ShareItem extends MenuListItem {

    /**
     * These are static and mutable: each share method reads whatever text was last assigned here,
     * so it must be set before sharing.
     */
    public static String title;
    public static String content;
    // The annual horoscope shown last (AnnualHoroscopeFragment)
    public static String titleAnnual;
    public static String contentAnnual;
    /**
     * Request codes handed to startActivityForResult by the targeted share helpers.
     */
    public static final short CODE_SHARE_FB = 12474;
    public static final short CODE_SHARE_TWITTER = 21474;
    /**
     * Lists hold activity class names, not package names; checkActivities and shareWithActivities
     * match them against ResolveInfo.activityInfo.name.
     */
    public static final ArrayList<String> activitiesFacebook = new ArrayList<String>();
    public static final ArrayList<String> activitiesTwitter = new ArrayList<String>();
    public static final ArrayList<String> activitiesVK = new ArrayList<String>();
    public static final ArrayList<String> activitiesWhatsapp = new ArrayList<String>();

    static {
        // Filled once at class load; a target with several share activities lists each of them.
        activitiesWhatsapp.add("com.whatsapp.ContactPicker");
        activitiesFacebook.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        activitiesFacebook.add("com.facebook.messenger.intents.ShareIntentHandler");
        activitiesTwitter.add("com.twitter.android.composer.ComposerActivity");
        activitiesVK.add("com.vkontakte.android.SendActivity");
    }


    public ShareItem(Context context) {
        super(context);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public boolean onItemClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        shareHoroscope(getContext());
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.hintTextView.setText(R.string.share);
        holder.leftImageView.setImageResource(R.drawable.bt_menu_share);

        return convertView;
    }


    public static boolean facebookAvailable(Activity activity) {
        return checkActivities(activity, activitiesFacebook);
    }

    public static boolean twitterAvailable(Activity activity) {
        return checkActivities(activity, activitiesTwitter);
    }

    public static boolean vkAvailable(Activity activity) {
        return checkActivities(activity, activitiesVK);
    }

    public static boolean whatsappAvailable(Activity activity) {
        return checkActivities(activity, activitiesWhatsapp);
    }

    /**
     * Unlike the targeted helpers, this sends through the system chooser over any text/plain
     * handler and starts no activity for result.
     */
    public static void shareHoroscope(Context context) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        String url = context.getPackageName()
                .equals("com.ixdalio.horoscope") ? "http://dl.vendor.example/horoscope"
                : "http://dl.vendor.example/elle";
        share.putExtra(Intent.EXTRA_TEXT, content + "\n" + url);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.setType("text/plain");
        context.startActivity(Intent.createChooser(share, null));
    }

    public static void shareVKpHoroscope(Activity activity) {
        String url = activity.getPackageName().equals("com.ixdalio.horoscope") ? "http://dl.vendor.example/horoscope"
                : "http://dl.vendor.example/elle";
        // Same content-plus-link text as shareHoroscope, offered only to the listed activities.
        shareWithActivities(activity, activitiesVK, content + "\n" + url, CODE_SHARE_FB);
    }

    public static void shareWhatsappHoroscope(Activity activity) {
        String url = activity.getPackageName()
                .equals("com.ixdalio.horoscope") ? "http://dl.vendor.example/horoscope"
                : "http://dl.vendor.example/elle";
        shareWithActivities(activity, activitiesWhatsapp, content + "\n" + url, CODE_SHARE_FB);
    }

    public static void shareFBHoroscope(Activity activity) {
        String url = activity.getPackageName().equals("com.ixdalio.horoscope") ? "http://dl.vendor.example/horoscope"
                : "http://dl.vendor.example/elle";
        shareWithActivities(activity, activitiesFacebook, content + "\n" + url, CODE_SHARE_FB);
    }

    public static void tweetHoroscope(Activity activity) {
        boolean isHoroscopeApp = activity.getPackageName().equals(
                "com.ixdalio.horoscope");
        String url = isHoroscopeApp ? "http://dl.vendor.example/horoscope" : "http://dl.vendor.example/elle";
        String hashTag = isHoroscopeApp ? "#myhoroscope" : "#ellehoroscope";

        // tweetUrl is the fixed tail: newline, hashtag, the mention and the link.
        String tweetUrl = new StringBuffer("\n").append(hashTag)
                .append(" via @vendor_app ").append(url).toString();

        StringBuffer buffer = new StringBuffer();
        // Content is cut so that content, "..." and the tail fit in 140 characters. For example,
        // with a 60-character tail, at most 140 - 63 = 77 characters of content are kept. With no
        // content, the tweet is just "..." and the tail.
        String tweet = content != null ? buffer.append(content.substring(0,
                Math.min(
                        140 - (tweetUrl.length() + 3), // -3 for "..."
                        content.length())))
                .append("...").append(tweetUrl).toString() : buffer.append(
                "...").append(tweetUrl).toString();

        shareWithActivities(activity, activitiesTwitter, tweet, CODE_SHARE_TWITTER);
    }


    public static boolean checkActivities(Activity activity, ArrayList<String> list) {
        Intent shareIntent = new Intent("android.intent.action.SEND")
                .setType("text/plain");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resInfos = packageManager
                .queryIntentActivities(shareIntent, 0);
        // Returns true at the first installed activity whose class name is in the list; the debug
        // log runs only when HoroscopeApplication.LOG is set.
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                if (list.contains(resInfo.activityInfo.name)) {
                    if ( HoroscopeApplication.LOG ) Log.d("IDMOBILE",
                            "ShareItem.checkActivities: found "
                                    + resInfo.activityInfo.name);
                    return true;
                }
            }
        }
        if ( HoroscopeApplication.LOG ) Log.d("IDMOBILE",
                "ShareItem.checkActivities: not found, packages=" + list);
        return false;
    }

    public static void shareWithActivities(Activity activity, ArrayList<String> packages, String messageBody, int code) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resInfos = packageManager.queryIntentActivities(shareIntent,
                0);
        if (!resInfos.isEmpty()) {
            for (ResolveInfo resInfo : resInfos) {
                // Each matching activity gets its own explicit intent aimed at its package and
                // class, all carrying the same text.
                if (packages.contains(resInfo.activityInfo.name)) {
                    Intent targetedShareIntent = new Intent(Intent.ACTION_SEND);
                    targetedShareIntent.setType("text/plain");
                    targetedShareIntent.putExtra(Intent.EXTRA_TEXT, messageBody);
                    targetedShareIntent.setClassName(resInfo.activityInfo.packageName,
                            resInfo.activityInfo.name);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }
            // If no activity matched, nothing is started and the caller gets no feedback.
            if (targetedShareIntents.size() > 0) {
                // The chooser needs one base intent, so the first match is removed from the list
                // to serve as it and the rest are offered as extra initial intents; with a single
                // match the extra array is empty.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0),
                        activity.getString(R.string.share));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                activity.startActivityForResult(chooserIntent, code);
            }
        }
    }
}
