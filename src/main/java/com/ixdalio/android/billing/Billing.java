package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdalio.android.R;
import com.ixdalio.android.util.AppUtil;

/**
 * Wraps BillingService and reports ownership of SKU_ONETIME or SKU_SUBSCRIBE to the Billable.
 * Either product counts as paid.
 */
public class Billing {
    public static boolean LOG = false;
    public static final String TAG = "IDMOBILE";

    private Billable billable = null;
    private Activity activity = null;

    private BillingService m_billingService;
    private boolean isReady = false;

    public static final String SKU_ONETIME     = "otadsfree";   // One time paid for in-app items
    public static final String SKU_SUBSCRIBE   = "subadsfree";  // Subscription

    public interface Billable {
        void savePaid(boolean paid);

        boolean userPaid();

        boolean userPaid(String sku);

        void removeAds();
    }

    public Billing(Activity activity, Billable billable) {
        this.activity = activity;
        this.billable = billable;

        setupBillingListener();
    }

    private void setupBillingListener (){
        if (LOG) Log.i( TAG, "Billing.onQueryInventoryFinished: google_licence_key=" + activity.getString( R.string.google_licence_key ) );

        // The licence key from resources is handed to BillingService. hasInappBilling requires
        // this key to be non-empty.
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

                // Owning either product counts as paid. A successful query that finds neither
                // resets paid to false.
                if( hasOneTime || hasSubscription){

                    if (LOG) Log.i( TAG, "Billing.onQueryInventoryFinished: paid" );

                    billable.savePaid(true);
                    billable.removeAds();
                }
                else
                {

                    if (LOG) Log.i( TAG, "Billing.onQueryInventoryFinished: not paid" );

                    billable.savePaid(false);
                }
                // Set only after a successful query. A failed query leaves isReady unchanged.
                isReady = true;
            }

            @Override
            public void onPurchase(String productId, boolean isSuccessful) {

                if (LOG) Log.i( TAG, "Billing.onPurchase: success=" + isSuccessful + " sku=" + productId );

                //purchase failed
                if (!isSuccessful)
                    return;


                // Successful purchases of any other product id are ignored.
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

                // Only consuming the one-time item clears the paid flag. Consuming any other
                // product leaves it as it is.
                if(isSuccessful && Billing.SKU_ONETIME.equals(productId)) {

                    if (LOG) Log.i( TAG, "Billing.onConsumeFinished: not paid" );

                    billable.savePaid(false);
                }
            }
        });
    }

    public static boolean hasInappBilling(Context context, int iStore) {

        if (LOG) Log.i( TAG, "Billing.hasInappBilling: store=" + iStore );

        // in-app billing is only available for store 0
        if (iStore != 0)
            return false;

        boolean result = false;
        String key = context.getString(R.string.google_licence_key);

        if (LOG) Log.i( TAG, "Billing.hasInappBilling: key=" + key );

        // Both a non-empty licence key and the com.android.vending.BILLING permission are
        // required.
        if (key != null && !"".equals(key) && AppUtil.hasPermission(context, "com.android.vending.BILLING"))
            result = true;
        return result;
    }

    public boolean userPaid()
    {
        // Only valid before dispose, which sets billable to null.
        return billable.userPaid();
    }

    public boolean userPaid(String sku)
    {
        return billable.userPaid(sku);
    }

    public void dispose() {
        // A second call does nothing, since m_billingService is already null.
        if (m_billingService != null) {

            if (LOG) Log.i( TAG, "Billing.onDestroy: dispose for billing service" );

            m_billingService.dispose();
            m_billingService = null;
            isReady = false;
            billable = null;
            activity = null;
        }
    }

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
        // Needs a live service, because dispose sets m_billingService to null.
        m_billingService.subscribe();
    }

    public void buyApplicationForOneYear() {
        m_billingService.buyApplicationForOneYear();
    }

    public boolean isReady() {
        return isReady;
    }
}
