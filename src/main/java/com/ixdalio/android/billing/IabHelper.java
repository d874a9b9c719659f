/*
 * Wraps the store's in-app billing service so the app can check which items the user owns, read
 * their prices, buy items and consume one-time items. startSetup binds the service and fills
 * mService and mSubscriptionsSupported; every later call reads a local copy of mService and
 * reports BILLING_UNAVAILABLE while it is null, so setup has to finish successfully first. Queries
 * and consumes run on a new thread each, and their results, like every failure, go through post()
 * to the main thread, which drops them once dispose() has run. A purchase keeps its request code,
 * item type and listener in fields until handleActivityResult matches the store screen's result to
 * it.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API version 3): binds it, lists the owned items
 * and their prices, buys and consumes items. The store signs each purchase; only purchases whose
 * signature the app's public key verifies are taken. Listeners are called on the main thread,
 * after the call that started the operation has returned (the purchase result comes through
 * handleActivityResult).
 */
public class IabHelper {
    /**
     * Tag of every log line; lines are written only after enableDebugLogging(true).
     */
    public static final String TAG = "IDMOBILE";

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Store response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Store code 1; handleActivityResult turns it into IABHELPER_USER_CANCELLED.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Store code 3, which the helper also returns itself whenever no service is bound.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // Helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * The helper's own codes are negative, apart from the store codes 0, 1 and 3 used here.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed as the API version to every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Key of the response code in each service reply Bundle and in the purchase result Intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Tied to the main looper, so each listener call that goes through post() runs on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;

    /**
     * Written by the connection callbacks and read from worker threads, hence volatile; each
     * method copies it to a local before use so it can't turn null between the check and the call.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set during setup; queries skip the subscription type and subscription purchases fail unless
     * it is true.
     */
    private volatile boolean mSubscriptionsSupported = false;
    /**
     * Read by post() when a posted result runs, not when it is posted.
     */
    private volatile boolean mDisposed = false;

    // purchase in progress, until its activity result arrives
    private int mRequestCode;
    /**
     * Kept so the Purchase built in handleActivityResult carries the type the flow was started
     * with.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only while a purchase awaits its result; handleActivityResult claims a result only
     * then.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's public key (base64 X.509), the one purchase signatures are
     *                        verified with
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context both binds and unbinds the service, so the helper holds no
        // activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and checks that it supports in-app items (and whether it
     * supports subscriptions). Without a store the result is BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // An explicit package, so only the store's own service can answer the bind.
        intent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose() is ignored, and the listener is not
                // called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = (mService == null) ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        // Subscriptions are checked only once in-app items are supported; a
                        // failure here only leaves subscriptions off.
                        mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
                                ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        // Clearing the service makes every later call report BILLING_UNAVAILABLE.
                        mService = null;
                        result = new IabResult(response, "In-app billing not supported.");
                    }
                } catch (RemoteException e) {
                    mService = null;
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                if (mDebugLog) Log.d(TAG, "IabHelper.startSetup: " + result);
                // Android delivers ServiceConnection callbacks on the main thread, so the listener
                // is called directly, not through post().
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Calls made after a disconnect find no service and report BILLING_UNAVAILABLE.
                mService = null;
            }
        };
        // Two ways to fail: no service answers the intent, or bindService returns false. The
        // connection is dropped so dispose() won't unbind it.
        if (mContext.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            // Posted, so the listener still runs after startSetup has returned, as it does on
            // success.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            });
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Passing no skus means only owned items are listed, with no prices.
        queryInventoryAsync(null, listener);
    }

    /**
     * Lists the owned items, and the prices of the given skus (none when null), on a background
     * thread.
     */
    public void queryInventoryAsync(final List<String> skus, final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled step by step and handed to the listener even when a step fails, so it may
                // hold only part of the data.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    // Each step runs only when the one before returned OK, and the first other
                    // code becomes the result; with no service, queryPurchases returns 3 and
                    // nothing else is asked.
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    // The same sku list is sent once for each item type.
                    if (response == BILLING_RESPONSE_RESULT_OK && skus != null) {
                        response = queryPrices(inventory, ITEM_TYPE_INAPP, skus);
                        if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                            response = queryPrices(inventory, ITEM_TYPE_SUBS, skus);
                        }
                    }
                    result = new IabResult(response, "Inventory query.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying the inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory data from the store.");
                }
                // A final copy, so the posted Runnable can read it.
                final IabResult finalResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(Inventory inventory, String itemType) throws RemoteException, JSONException {
        IInAppBillingService service = mService;
        if (service == null) return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), itemType, null);
        int response = owned.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        // Data and signatures pair by index, so lists of different lengths, or a missing list, are
        // a bad response.
        if (data == null || signatures == null || data.size() != signatures.size()) return IABHELPER_BAD_RESPONSE;
        for (int i = 0; i < data.size(); i++) {
            // A purchase whose signature fails is dropped and the query still returns OK.
            if (verifyPurchase(data.get(i), signatures.get(i))) {
                Purchase purchase = new Purchase(itemType, data.get(i));
                // Keyed by sku, so a later entry for the same sku replaces an earlier one.
                inventory.purchases.put(purchase.getSku(), purchase);
            } else if (mDebugLog) {
                Log.w(TAG, "IabHelper.queryPurchases: signature verification failed, purchase ignored");
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int queryPrices(Inventory inventory, String itemType, List<String> skus) throws RemoteException, JSONException {
        IInAppBillingService service = mService;
        if (service == null) return BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
        Bundle query = new Bundle();
        // The Bundle takes an ArrayList, so the caller's list is copied into one.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = details.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) return response;
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list == null) return IABHELPER_BAD_RESPONSE;
        for (String json : list) {
            // Unparsable JSON or a missing productId throws JSONException, which
            // queryInventoryAsync reports as IABHELPER_BAD_RESPONSE; a missing price is stored as
            // null.
            JSONObject o = new JSONObject(json);
            inventory.prices.put(o.getString("productId"), o.optString("price", null));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Buys a one-time in-app item.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    /**
     * Opens the store's purchase screen for the sku; its result comes back through the activity's
     * onActivityResult, which hands it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult failure;
        IInAppBillingService service = mService;
        // A subscription can be bought only when setup found subscriptions supported.
        if (service == null || (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported)) {
            failure = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing unavailable.");
        } else {
            try {
                Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
                int response = buy.getInt(RESPONSE_CODE);
                PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
                if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                    failure = new IabResult(response, "Unable to buy item.");
                } else {
                    // Saved before the store screen opens, so handleActivityResult can match its
                    // result to this purchase.
                    mRequestCode = requestCode;
                    mPurchasingItemType = itemType;
                    mPurchaseListener = listener;
                    // On success the method returns here and the listener is called later, from
                    // handleActivityResult.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
            } catch (RemoteException e) {
                failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while starting the purchase.");
            } catch (IntentSender.SendIntentException e) {
                // The fields were already set, so clearing the listener keeps handleActivityResult
                // from claiming a later result with this code.
                mPurchaseListener = null;
                failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent.");
            }
        }
        final IabResult result = failure;
        if (mDebugLog) Log.d(TAG, "IabHelper.launchPurchaseFlow: sku=" + sku + " " + result);
        // Posted, so even an immediate failure reaches the listener after this call has returned.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, null);
            }
        });
    }

    /**
     * Ends the purchase in progress with the store screen's result.
     *
     * @return true when the result belonged to that purchase
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or no purchase pending, gives false so the caller can handle the
        // result itself.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any outcome, so a result is handled only once.
        mPurchaseListener = null;

        // No data counts as a user cancel; data without a RESPONSE_CODE extra reads as 0, that is
        // OK.
        int response = (data == null) ? BILLING_RESPONSE_RESULT_USER_CANCELED : data.getIntExtra(RESPONSE_CODE, 0);
        // Example: resultCode RESULT_CANCELED, or a response of 1, both end as
        // IABHELPER_USER_CANCELLED with no purchase.
        if (resultCode != Activity.RESULT_OK || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
            return true;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase failed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        // The signature is checked before a Purchase is built from the data.
        if (!verifyPurchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
            return true;
        }
        try {
            // Called directly on the thread that gave the result, not through post().
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."),
                    new Purchase(mPurchasingItemType, purchaseData));
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data from the store."), null);
        }
        return true;
    }

    /** Consumes a one-time item, so that it is no longer owned and can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                IInAppBillingService service = mService;
                try {
                    int response = (service == null) ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : service.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.token);
                    result = new IabResult(response, "Consume " + purchase.getSku() + ".");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming.");
                }
                final IabResult finalResult = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** Unbinds the store's service; later results are no longer delivered. */
    public void dispose() {
        // Set first, so results already queued through post() are dropped as well.
        mDisposed = true;
        if (mServiceConn != null) {
            // Only a connection whose bind succeeded is still kept here, so only that one is
            // unbound.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /** True when the purchase data carries a valid signature by the app's public key. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // A missing key, data or signature never verifies.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The public key is decoded and parsed again on each call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature is checked over the bytes of the purchase string in the platform's
            // default charset.
            verifier.update(purchaseData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private void post(final Runnable runnable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The disposed check runs when the Runnable runs, so it also covers results posted
                // before dispose().
                if (!mDisposed) runnable.run();
            }
        });
    }
}
