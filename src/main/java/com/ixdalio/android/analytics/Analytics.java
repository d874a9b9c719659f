/*
 * Sends app events to Firebase Analytics and, when a Facebook app id has been registered, to
 * Facebook app events. A single lazily created instance holds the context. The Facebook id, store
 * number and collection choice are static, so they can be set before getInstance and are shared by
 * every caller. Each onEvent call, also reached through onPageView and onError, tags the event
 * with the store name and sends it to Firebase and, when allowed, to Facebook. The Facebook SDK is
 * initialized lazily on the first session start or event that finds an id set and collection
 * enabled.
 */
package com.ixdalio.android.analytics;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdalio.android.util.AppUtil;

public class Analytics {

    /**
     * Gates only the Log.i calls in this class; events are sent whether it is on or off.
     */
    public static boolean LOG = false;

    private static Analytics instance;
    /**
     * Store number handed to AppUtil.getStoreName to form each event's category; setAppStore and
     * setStore both write this same field.
     */
    private static int store = 0;

    // Analytics
    public enum AnalyticsNetwork {
        FLURRY, GOOGLE, FACEBOOK, IDMOBILE, FIREBASE
    }

    private Context context = null;

    // Firebase Analytics
    private static FirebaseAnalytics mFirebaseAnalytics;

    // The user's choice; null (not chosen yet) allows collection
    private static boolean analyticsCollectionEnabled = true;

    // Facebook Analytics
    private static String facebookAppId = null;
    private AppEventsLogger logger;
    private Bundle parameters;
    private boolean isFacebookInitialized = false;

    private Analytics()
    {
    }

    /**
     * Only the first call creates the instance, keeps its context and creates Firebase with the
     * current collection choice; later calls return that instance and ignore the context they
     * pass.
     */
    public static Analytics getInstance( Context context )
    {
        if (instance == null) {
            instance = new Analytics();
            instance.context = context;

            // Firebase
            mFirebaseAnalytics = FirebaseAnalytics.getInstance( context );
            mFirebaseAnalytics.setAnalyticsCollectionEnabled( analyticsCollectionEnabled );
        }
        return instance;
    }

    /**
     * Only the Facebook id is kept; ids for any other network are ignored, and a null Facebook id
     * leaves Facebook sending off.
     */
    public static void addId( AnalyticsNetwork network, String id )
    {
        if (network == AnalyticsNetwork.FACEBOOK) {
            facebookAppId = id;
        }
    }

    /**
     * The flag is set before the SDK calls, so any later call returns at once without initializing
     * again.
     */
    private void initializeFacebook( Context context, String facebookAppId )
    {
        if (isFacebookInitialized == false) {
            isFacebookInitialized = true;

            FacebookSdk.setApplicationId( facebookAppId );
            FacebookSdk.sdkInitialize( context );
        }
    }

    public static String getId()
    {
        return null;
    }

    /**
     * May run before getInstance: the choice is kept and handed to Firebase once it is created.
     * Facebook events and sessions are not sent while collection is off.
     */
    public static void setAnalyticsCollectionEnabled( Boolean enabled )
    {
        // A null choice counts as enabled: null gives true, true gives true, false gives false.
        analyticsCollectionEnabled = enabled == null || enabled;
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setAnalyticsCollectionEnabled( analyticsCollectionEnabled );
        }
    }

    /**
     * Google Analytics is no longer used: the id is dropped like the other non-Facebook ids.
     */
    public static void setGoogleAnalyticsTrackingID( String id )
    {
        addId( AnalyticsNetwork.GOOGLE, id );
    }

    public static void setAppStore( int store )
    {
        Analytics.store = store;
    }

    public static void setLogLevel( int level )
    {
    }

    public void onPageView( String pageTitle )
    {
        if (LOG) Log.i( "IDMOBILE", "Analytics.onPageView: " + pageTitle );

        // Page views are sent as ordinary events, e.g. title "settings" becomes action
        // "pageview-settings".
        onEvent( "pageview-" + pageTitle );
    }

    public void onStartSession()
    {
        onStartSession( "home" );
    }

    public void onStartSession( Uri location )
    {
        onStartSession( "start", location );
    }

    public void onStartSession( String activityName )
    {
        onStartSession( activityName, null );
    }

    /**
     * activityName and location are only logged; the Facebook session starts through activateApp
     * after lazy initialization, and only while an id is set and collection is enabled.
     */
    public void onStartSession( String activityName, Uri location )
    {
        if (LOG) Log.i( "IDMOBILE", "Analytics.onStartSession: " + activityName );

        if (facebookAppId != null && analyticsCollectionEnabled) {
            if (isFacebookInitialized == false) {
                initializeFacebook( context, facebookAppId );
            }
            AppEventsLogger.activateApp( context, facebookAppId );
        }
    }

    public void onEndSession()
    {
        if (LOG) Log.i( "IDMOBILE", "Analytics.onEndSession" );

        // Uses the same condition as the session start, so a session is only deactivated under the
        // conditions in which it could have been activated.
        if (facebookAppId != null && analyticsCollectionEnabled) {
            AppEventsLogger.deactivateApp( context, facebookAppId );
        }
    }

    /**
     * Log an event using store name as category
     */
    public void onEvent( String action )
    {
        onEvent( action, null );
    }

    public void onEvent( String action, String label )
    {
        onEvent( action, label, null );
    }

    public void onEvent( String action, String label, Integer iValue )
    {
        // The category is the store name, so every event sent from one store setting shares one
        // category.
        String category = AppUtil.getStoreName( store );

        if (LOG) Log.i( "IDMOBILE", "Analytics.onEvent: category=" + category );

        // Firebase is called regardless of the Facebook condition; its collection is governed by
        // the flag handed to Firebase.
        sendFirebaseAnalyticsEvent( category, action, label, iValue );
        sendFacebookAnalyticsEvent( category, action, label, iValue );
    }

    private void sendFirebaseAnalyticsEvent( String category, String action, String label, Integer iValue )
    {
        if (LOG) Log.i( "IDMOBILE", "Analytics.sendFirebaseAnalyticsEvent: " + category + "/" + action + "/" + label + "/" + iValue );

        // Only category and action are put into the Firebase bundle, under the fixed event name
        // "event"; label and value are not added.
        Bundle bundle = new Bundle();
        bundle.putString( "category", category );
        bundle.putString( "action", action );
        mFirebaseAnalytics.logEvent( "event", bundle );
    }

    private void sendFacebookAnalyticsEvent( String category, String action, String label, Integer iValue )
    {
        if (facebookAppId != null && analyticsCollectionEnabled) {
            if (LOG)
                Log.i( "IDMOBILE", "Analytics.sendFacebookAnalyticsEvent: " + category + "/" + action + "/" + label + "/" + iValue );

            if (isFacebookInitialized == false) {
                initializeFacebook( context, facebookAppId );
            }
            if( logger == null )
                logger = AppEventsLogger.newLogger(context);

            // A fresh bundle per event keeps a label or value from an earlier event from carrying
            // over into this one.
            parameters = new Bundle();
            parameters.putString( "store", AppUtil.getStoreName( store ));
            parameters.putString( "action", action );

            // An empty label is treated like a missing one and left out of the parameters.
            if( label != null && !label.equals( "" ))
                parameters.putString( "label", label );
            if( iValue != null )
                parameters.putInt( "value", iValue );

            // The action itself is the Facebook event name, with the store name and the action
            // repeated as parameters.
            logger.logEvent(action, parameters);
        }
    }

    public void onError( String error )
    {
        if (LOG) Log.i( "IDMOBILE", "Analytics.onError: error=" + error );

        // Errors become events too, e.g. "timeout" is sent as action "error-timeout".
        onEvent( "error-" + error );
    }

    public void setStore( int store )
    {
        Analytics.store = store;
    }
}
