/*
 * Tracks ad-free purchases through BillingService in two separate modes. The Activity and Billable
 * constructor wires a listener that, once the store answers, marks the Billable paid or unpaid and
 * removes ads. The Context constructor waits for setup, whose listener keeps the paid SKUs in
 * shared preferences and reports them to a BillingListener on the main thread. In both modes
 * purchase, getPrice, the subscription check and activity results work only while a BillingService
 * exists. dispose releases it and resets readiness, and hasInappBilling gates setup on the store,
 * the license key and the billing permission.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Wraps BillingService and reports ownership of SKU_ONETIME or SKU_SUBSCRIBE to the Billable.
 * Either product counts as paid.
 * Through Billing(Context) and setup, the paid SKUs are saved in the preferences and reported to a
 * BillingListener; hasPaid and getPaidSkus read the saved SKUs, so they work without setup.
 */
public class Billing {
    /**
     * Gates only the Log calls; billing behaves the same either way.
     */
    public static boolean LOG = false;
    public static final String TAG = "IDMOBILE";

    private Billable billable = null;
    private Activity activity = null;

    private BillingService m_billingService;
    /**
     * True only after an inventory query succeeded on the current service; dispose sets it back to
     * false.
     */
    private boolean isReady = false;

    public static final String SKU_ONETIME     = "otadsfree";   // One time paid for in-app items
    public static final String SKU_SUBSCRIBE   = "subadsfree";  // Subscription

    /**
     * Preferences key of the string set of paid SKUs, read by getPaidSkus and written by
     * savePaidSkus.
     */
    private static final String PREF_PAID_SKUS = "billing_paid_skus";

    private Context context = null;
    private BillingListener listener = null;
    /**
     * Bound to the main looper, so setup results posted through it run on the UI thread whatever
     * thread the service calls back on.
     */
    private final Handler handler = new Handler( Looper.getMainLooper() );

    public interface Billable {
        void savePaid(boolean paid);

        boolean userPaid();

        boolean userPaid(String sku);

        void removeAds();
    }

    /**
     * Creates the service and its Billable-reporting listener immediately; this mode needs no
     * setup call.
     */
    public Billing(Activity activity, Billable billable) {
        this.activity = activity;
        this.billable = billable;

        setupBillingListener();
    }

    /**
     * Keeps only the context used for the saved SKUs; no service exists until setup passes its
     * store check.
     */
    public Billing(Context context) {
        this.context = context;
    }

    /**
     * Connects to the store when hasInappBilling allows it. The listener then gets, once, the
     * paid SKUs among those given: the store's answer, or the saved SKUs when the store could not
     * answer. It is always called later on the main thread, never from within setup.
     */
    public void setup(Activity activity, final List<String> inappSkus, final List<String> subsSkus, BillingListener listener) {
        // Stored before the store check so that the unavailable path below can still report the
        // saved SKUs.
        this.listener = listener;

        if (!hasInappBilling( activity, AppUtil.GOOGLE_STORE )) {
            if (LOG) Log.i( TAG, "Billing.setup: in-app billing unavailable" );
            // Returns before any BillingService is created, so getPrice, purchase and activity
            // results stay unavailable on this instance.
            notifyBillingSetup();
            return;
        }

        m_billingService = new BillingService( activity, activity.getString( R.string.google_licence_key ) );
        m_billingService.setBillingEventListener( new OnBillingEventListener() {
            @Override
            public void onQueryInventoryFinished(boolean hasOneTime,
                                                 boolean hasSubscription,
                                                 boolean requestSucceeded) {

                if (LOG) Log.i( TAG, "Billing.setup: successfullRequest=" + requestSucceeded + " boughtOneYear=" + hasOneTime + " boughtSubscription=" + hasSubscription );

                // A failed request keeps the saved SKUs.
                if (requestSucceeded) {
                    // Only SKUs the caller asked about are saved; e.g. owning both products with
                    // inappSkus holding SKU_ONETIME and subsSkus empty saves just SKU_ONETIME.
                    List<String> paidSkus = new ArrayList<String>();
                    if (hasOneTime && inappSkus.contains( SKU_ONETIME ))
                        paidSkus.add( SKU_ONETIME );
                    if (hasSubscription && subsSkus.contains( SKU_SUBSCRIBE ))
                        paidSkus.add( SKU_SUBSCRIBE );
                    // The store's answer replaces the saved set entirely, so a product no longer
                    // owned drops out.
                    savePaidSkus( paidSkus );
                    isReady = true;
                }
                // Posted on success and on failure alike; only whether the saved set was replaced
                // differs.
                notifyBillingSetup();
            }

            @Override
            public void onPurchase(String productId, boolean isSuccessful) {

                if (LOG) Log.i( TAG, "Billing.onPurchase: success=" + isSuccessful + " sku=" + productId );

                // BillingService has already told the user why a purchase failed.
                if (!isSuccessful)
                    return;

                // getPaidSkus returns a new list, so adding to it does not change the stored set
                // until savePaidSkus writes it.
                List<String> paidSkus = getPaidSkus();
                // A repeat purchase of an already saved SKU skips the write but still reaches the
                // listener.
                if (!paidSkus.contains( productId )) {
                    paidSkus.add( productId );
                    savePaidSkus( paidSkus );
                }
                if (Billing.this.listener != null)
                    Billing.this.listener.onPurchase( productId );
            }

            @Override
            public void onConsumeFinished(String productId, boolean isSuccessful) {

                if (LOG) Log.i( TAG, "Billing.onConsumeFinished: success=" + isSuccessful + " sku=" + productId );

                // A consumed item is no longer owned.
                if (isSuccessful) {
                    List<String> paidSkus = getPaidSkus();
                    // Removing a SKU that was not saved leaves the set unchanged, and it is still
                    // written back.
                    paidSkus.remove( productId );
                    savePaidSkus( paidSkus );
                }
            }
        });
    }

    private void notifyBillingSetup() {
        // The SKUs are read when the runnable runs, not when it is posted, so any save made in
        // between is included.
        handler.post( new Runnable() {
            @Override
            public void run() {
                // Nothing is reported after destroy.
                if (listener != null)
                    listener.onBillingSetup( getPaidSkus() );
            }
        });
    }

    /** The paid SKUs saved by the last setup or purchase. */
    public List<String> getPaidSkus() {
        // Copies the stored set into a new, modifiable list; an absent key gives an empty list,
        // and the order is not defined.
        return new ArrayList<String>( PreferencesUtil.getPreferences( context ).getStringSet( PREF_PAID_SKUS, Collections.<String>emptySet() ) );
    }

    private void savePaidSkus(List<String> paidSkus) {
        // Stored as a HashSet, so duplicates collapse; apply updates the in-memory preferences at
        // once and writes to disk in the background.
        PreferencesUtil.getPreferences( context ).edit().putStringSet( PREF_PAID_SKUS, new HashSet<String>( paidSkus ) ).apply();
    }

    public boolean hasPaid(String sku) {
        // Any sku string may be asked about; one that was never saved gives false.
        return getPaidSkus().contains( sku );
    }

    /** The store's price of the sku, or null while the store has not given it. */
    public String getPrice(String sku) {
        return (m_billingService == null) ? null : m_billingService.getPrice( sku );
    }

    public boolean areSubscriptionsSupported() {
        // False before a service exists and after dispose.
        return m_billingService != null && m_billingService.subscriptionsSupported();
    }

    /**
     * Starts the store's purchase flow for SKU_ONETIME or SKU_SUBSCRIBE. Without a store
     * connection (or for another sku) the user is told at once; a failure in the flow is told by
     * BillingService.
     */
    public void purchase(Activity activity, String sku) {

        if (LOG) Log.i( TAG, "Billing.purchase: sku=" + sku + " billingService=" + m_billingService );

        // Both branches need a live service; without one, as for any other sku, the dialog below
        // is shown.
        if (m_billingService != null && SKU_SUBSCRIBE.equals( sku )) {
            subscribe();
        }
        else if (m_billingService != null && SKU_ONETIME.equals( sku )) {
            buyApplicationForOneYear();
        }
        else {
            new AlertDialog.Builder( activity )
                    .setMessage( "Error: in-app billing is not available for " + sku )
                    .setNeutralButton( "OK", null )
                    .show();
        }
    }

    /**
     * Billable mode: results go to the Billable instead of the preferences and a BillingListener.
     */
    private void setupBillingListener (){
        if (LOG) Log.i( TAG, "Billing.onQueryInventoryFinished: google_licence_key=" + activity.getString( R.string.google_licence_key ) );

        m_billingService = new BillingService( activity, activity.getString( R.string.google_licence_key ) );
        m_billingService.setBillingEventListener( new OnBillingEventListener() {
            @Override
            public void onQueryInventoryFinished(boolean hasOneTime,
                                                 boolean hasSubscription,
                                                 boolean requestSucceeded) {

                if (LOG) Log.e( TAG, "Billing.OnQueryInventoryFinished: successfullRequest=" + requestSucceeded + " boughtOneYear=" + hasOneTime + " boughtSubscription=" + hasSubscription );

                //request failed
                if( !requestSucceeded )
                    return;

                // Either product counts as paid here, with no list of asked SKUs to filter by as
                // in setup.
                if( hasOneTime || hasSubscription){

                    if (LOG) Log.i( TAG, "Billing.onQueryInventoryFinished: paid" );

                    billable.savePaid(true);
                    billable.removeAds();
                }
                else
                {

                    if (LOG) Log.i( TAG, "Billing.onQueryInventoryFinished: not paid" );

                    // The Billable is told unpaid only after a successful query; a failed query
                    // returns earlier, leaving its saved state alone and isReady false.
                    billable.savePaid(false);
                }
                isReady = true;
            }

            @Override
            public void onPurchase(String productId, boolean isSuccessful) {

                if (LOG) Log.i( TAG, "Billing.onPurchase: success=" + isSuccessful + " sku=" + productId );

                //purchase failed
                if (!isSuccessful)
                    return;


                // Only the two ad-free SKUs mark the user paid; a successful purchase of any other
                // product changes nothing.
                if (isSuccessful &&
                        (Billing.SKU_ONETIME.equals(productId) ||
                                Billing.SKU_SUBSCRIBE.equals(productId))) {

                    if (LOG) Log.i( TAG, "Billing.onPurchase: paid" );

                    billable.savePaid(true);
                    billable.removeAds();
                }
            }

            @Override
            public void onConsumeFinished(String productId, boolean isSuccessful) {

                if (LOG) Log.i( TAG, "Billing.onConsumeFinished: success=" + isSuccessful + " sku=" + productId );

                //consume failed
                if( !isSuccessful )
                    return;

                // Only consuming the one-time item marks the user unpaid; consuming any other SKU
                // changes nothing.
                if(isSuccessful && Billing.SKU_ONETIME.equals(productId)) {

                    if (LOG) Log.i( TAG, "Billing.onConsumeFinished: not paid" );

                    billable.savePaid(false);
                }
            }
        });
    }

    /**
     * Needs store number 0, a non-null and non-empty license key resource, and the billing
     * permission; e.g. store 0 with an empty key gives false.
     */
    public static boolean hasInappBilling(Context context, int iStore) {

        if (LOG) Log.i( TAG, "Billing.hasInappBilling: store=" + iStore );

        // in-app billing is only available for store 0
        if (iStore != 0)
            return false;

        boolean result = false;
        String key = context.getString(R.string.google_licence_key);

        if (LOG) Log.i( TAG, "Billing.hasInappBilling: key=" + key );

        if (key != null && !"".equals(key) && AppUtil.hasPermission(context, "com.android.vending.BILLING"))
            result = true;
        return result;
    }

    /**
     * Delegates to the Billable, so it answers only for an instance built with one.
     */
    public boolean userPaid()
    {
        return billable.userPaid();
    }

    public boolean userPaid(String sku)
    {
        return billable.userPaid(sku);
    }

    /**
     * The listener is dropped even when no service exists, since dispose alone acts only on a live
     * service.
     */
    public void destroy() {
        listener = null;
        dispose();
    }

    public void dispose() {
        // The fields are cleared only when a service exists; with none, the Billable and Activity
        // are kept.
        if (m_billingService != null) {

            if (LOG) Log.i( TAG, "Billing.onDestroy: dispose for billing service" );

            m_billingService.dispose();
            m_billingService = null;
            isReady = false;
            billable = null;
            activity = null;
        }
    }

    /**
     * Returns the service's answer, or false when there is no service or the service throws
     * IllegalStateException.
     */
    public boolean handleActivityResult(int requestCode, int responseCode, Intent data) {
        boolean result = false;
        if (m_billingService != null) {
            try{
                result = m_billingService.handleActivityResult(requestCode, responseCode, data);

            }catch(IllegalStateException illegaexc){
                if (LOG) Log.i( TAG, "Billing.handleActivityResult: IllegalStateException handling ActivityResult" );
            }
        }
        return result;
    }

    public void subscribe() {
        // Calls the service directly; purchase checks that the service exists before getting here.
        m_billingService.subscribe();
    }

    public void buyApplicationForOneYear() {
        m_billingService.buyApplicationForOneYear();
    }

    /**
     * True once an inventory query has succeeded, meaning the owned state came from the store
     * rather than only from saved data.
     */
    public boolean isReady() {
        return isReady;
    }
}
