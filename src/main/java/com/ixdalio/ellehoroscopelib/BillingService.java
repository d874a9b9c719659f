/*
 * Wraps an IabHelper in a process-wide singleton that tracks two paid features, ad removal and
 * daily notifications, each sold either as a one-time item or as a subscription. The constructor
 * starts asynchronous setup, and setup then queries the inventory. The inventory, purchase and
 * consume callbacks update in-memory flags and forward to one internal OnBillingEventListener.
 * That listener persists the outcome in the default SharedPreferences under "billingSupported",
 * "paid" and "dnpaid" and notifies registered observers. The query methods read those preferences
 * back, so their answers outlive the process but only change after a callback has written them;
 * activities must route their results through handleActivityResult for purchases to finish.
 */
package com.ixdalio.ellehoroscopelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixdalio.android.billing.IabHelper;
import com.ixdalio.android.billing.IabResult;
import com.ixdalio.android.billing.Inventory;
import com.ixdalio.android.billing.Purchase;
import com.ixdalio.android.util.AppUtil;
import com.ixdalio.android.util.LogC;

import java.util.HashSet;
import java.util.Set;

public class BillingService
{
	/**
	 * Product ids: the first two unlock daily notifications, the last two remove ads.
	 * launchPurchaseFlow matches them ignoring case, while the callbacks compare them exactly.
	 */
	public static final String SKU_DAILY_NOTIFICATION_OT = "dailynotificationot", SKU_DAILY_NOTIFICATION_SUB = "dailynotificationsub", SKU_ONETIME = "otadsfree", SKU_SUBSCRIBE = "subadsfree";
	
	static final int RC_REQUEST = 10001; // arbitrary request code for the purchase flow
	
	private static final String TAG = "BillingService";

	/**
	 * Created lazily by getInstance and reset to null by dispose, so the next getInstance after a
	 * dispose builds a fresh helper.
	 */
	private static BillingService INSTANCE = null;
	
	/**
	 * Null means no override; any non-null value is returned directly by userPaid and also makes
	 * billingSuported return true.
	 */
	public static final Boolean FORCE_PAID = null;
	/**
	 * Same override for userPaidDailyNotification; a non-null value here also forces
	 * billingSuported to true.
	 */
	public static final Boolean FORCE_PAID_NOTIFICATION = null;
	
	/**
	 * Also handed to the helper's debug logging once, in the constructor, so changing it later
	 * only affects this class's own Log calls.
	 */
	public static boolean LOG_BILLING = false;
	
	// The helper object
	private IabHelper mHelper;

	private String base64EncodedPublicKey = MainActivity.INAPP_BILLING_KEY;
	
	/**
	 * In-memory state from the last inventory query or purchase, never persisted; the paid queries
	 * read preferences instead, and this flag only stops buyApplicationForOneYear from starting a
	 * flow.
	 */
	private boolean m_IsSubscribed = false;
	private boolean m_validOneTime = false;

	/**
	 * Set only by the inventory query; it stops buyDailyNotificationForOneYear from starting a
	 * flow while a notification subscription is known.
	 */
	private boolean m_IsSubscribedDN = false;
	private boolean m_validOneTimeDN = false;
	
	private Context context;

	/**
	 * A HashSet, so registering the same observer twice still notifies it once per event.
	 */
	private Set<BillingServiceObserver> observers;
	private SharedPreferences preferences;

	public interface BillingServiceObserver {
		void removeAds();
		void enableNotifications();
	}
	
	public interface OnBillingEventListener
	{
		void OnQueryInventoryFinished(boolean boughtOneMonthDN, boolean boughtSubscriptionDN, boolean boughtOneYear, boolean boughtSubscription, boolean successfullRequest);
		void OnPurchase(String sku, boolean success);
		void OnConsumeFinished(String sku, boolean success);
		void OnError(String error);
	}

	/**
	 * Stays null when the constructor returns early because setup is skipped, which is why most
	 * callbacks check it before use.
	 */
	private OnBillingEventListener m_billingEventListner = null;
	
	/**
	 * Only the first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static synchronized BillingService getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new BillingService(context);
		}
		return INSTANCE;
	}

	/**
	 * Registers the observer on every call, including when the instance already exists.
	 */
	public static synchronized BillingService getInstance(Context context, BillingServiceObserver observer) {
		if (INSTANCE == null) {
			INSTANCE = new BillingService(context);
		}
		INSTANCE.registerObserver(observer);
		return INSTANCE;
	}

	private BillingService(Context context) {
		if (LOG_BILLING) Log.i(TAG, "new BillingService");
		this.context = context;
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		observers = new HashSet<BillingServiceObserver>();

		m_billingEventListner = null;
		
		/* base64EncodedPublicKey should be YOUR APPLICATION'S PUBLIC KEY
		 * (that you got from the Google Play developer console). This is not your
		 * developer public key, it's the *app-specific* public key.
		 *
		 * Instead of just storing the entire literal string here embedded in the
		 * program,  construct the key at runtime from pieces or
		 * use bit manipulation (for example, XOR with some other string) to hide
		 * the actual key.  The key itself is not secret information, but we don't
		 * want to make it easy for an attacker to replace the public key with one
		 * of their own and then fake messages from the server.
		 */

		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(context, base64EncodedPublicKey);
		LogC.w(TAG, "new BillingService: mHelper="+mHelper);
		
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(LOG_BILLING);

		// With a nonzero MainActivity.STORE or without the billing permission, neither setup nor
		// the internal event listener is installed, and billingSuported reports false by the same
		// two checks.
		if(MainActivity.STORE!=0 || !AppUtil.hasPermission(context, "com.android.vending.BILLING")) return;
		
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				LogC.i(TAG, "onIabSetupFinished: Setup finished, mHelper="+mHelper);

				// A failed setup runs no inventory query, so the stored "billingSupported" value
				// keeps whatever an earlier run wrote.
				if (!result.isSuccess()) {
					return;
				}
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				LogC.d(TAG, "Setup successful. Querying inventory.");
				// The inventory result reaches mGotInventoryListener, which drives the preference
				// updates below.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
		
		// The single internal sink for billing events; it turns each event into committed
		// preference writes and observer notifications.
		setBillingEventListener(new OnBillingEventListener()
		{
			
			@Override
			public void OnQueryInventoryFinished(boolean boughtOneMonthDN, boolean boughtSubscriptionDN, boolean boughtOneYear, boolean boughtSubscription, boolean successfullRequest) {
				if(LOG_BILLING) Log.i(TAG, "OnQueryInventoryFinished: successfullRequest="+successfullRequest+" mHelper="+mHelper);
				// An unsuccessful query writes nothing, so the last stored answers stay in effect.
				if(successfullRequest) {
					preferences.edit().putBoolean("billingSupported", true).commit();
					
					// Either ad product counts; observers are told to remove ads on every
					// successful query that finds one, not only when the state changes.
					if(boughtOneYear || boughtSubscription) {
						preferences.edit().putBoolean("paid", true).commit();
						notifyRemoveAds();
					}
					else {
						preferences.edit().putBoolean("paid", false).commit();
					}
					
					// The notification flags are handled separately, so one successful query can
					// grant both features, one or neither.
					if(boughtOneMonthDN || boughtSubscriptionDN) {
						preferences.edit().putBoolean("dnpaid", true).commit();
						notifyEnableNotifications();
					}
					else {
						preferences.edit().putBoolean("dnpaid", false).commit();
					}
					
				}
			}
			
			@Override
			public void OnPurchase(String sku, boolean success) {
				if(LOG_BILLING) Log.i(TAG, "OnPurchase: sku="+sku+" success="+success+" mHelper="+mHelper);
				// On a failed purchase the sku is null; calling equals on the constant keeps that
				// case from throwing and simply matches nothing.
				if(success && (SKU_ONETIME.equals(sku) || SKU_SUBSCRIBE.equals(sku))) {
					preferences.edit().putBoolean("paid", true).commit();
					notifyRemoveAds();
				}
				if(success && (SKU_DAILY_NOTIFICATION_OT.equals(sku) || SKU_DAILY_NOTIFICATION_SUB.equals(sku))) {
					preferences.edit().putBoolean("dnpaid", true).commit();
					notifyEnableNotifications();
				}
			}

			@Override
			public void OnConsumeFinished(String sku, boolean success) {
				if(LOG_BILLING) Log.i(TAG, "OnConsumeFinished: sku="+sku+" success="+success+" mHelper="+mHelper);
				// Only the two one-time products are ever consumed, so only they clear their
				// preference here; subscriptions are never reset by this method.
				if(success && BillingService.SKU_ONETIME.equals(sku))
				{
					preferences.edit().putBoolean("paid", false).commit();
				}
				if(success && BillingService.SKU_DAILY_NOTIFICATION_OT.equals(sku))
				{
					preferences.edit().putBoolean("dnpaid", false).commit();
				}
			}

			@Override
			public void OnError(String error) {
				if(LOG_BILLING) Log.e(TAG, "OnError: error="+error+" mHelper="+mHelper);
				// Any reported error marks billing unsupported until a later successful inventory
				// query sets it back to true.
				preferences.edit().putBoolean("billingSupported", false).commit();
			}
		});
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogC.d(TAG, "Query inventory finished.");
            // A callback arriving after dispose has set mHelper to null is dropped.
            if (mHelper == null) return;
            // Is it a failure?
            if (result.isFailure()) {
                if (m_billingEventListner != null) {
                    // On failure the cached flags are passed along with successfullRequest false,
                    // which the internal listener ignores, so stored state is kept.
                    m_billingEventListner.OnQueryInventoryFinished(m_validOneTimeDN, m_IsSubscribedDN, m_validOneTime, m_IsSubscribed, false);
                }
            }
            else {
                LogC.d(TAG, "Query inventory was successful.");

                /*
                 * Check for items we own. Each purchase goes through
                 * verifyDeveloperPayload().
                 */

                // Do we have the subscription ?
                Purchase subscriptionPurchase = inventory.getPurchase(BillingService.SKU_SUBSCRIBE);
                // A subscription present in the inventory counts as active with no date check.
                m_IsSubscribed = (subscriptionPurchase != null && verifyDeveloperPayload(subscriptionPurchase));
                LogC.d(TAG, "User " + (m_IsSubscribed ? "bought" : "did't buy") + " the subscription.");

                // Do we have the one time purchase ?
                Purchase oneTimePurchase = inventory.getPurchase(BillingService.SKU_ONETIME);
                if (oneTimePurchase != null && verifyDeveloperPayload(oneTimePurchase)) {
                    long purchaseTime = oneTimePurchase.getPurchaseTime();
                    LogC.d(TAG, "We have oneTimePurchase.");
                    // about one year in milliseconds
                    if (System.currentTimeMillis() - purchaseTime > 3.156E10) {
                        LogC.d(TAG, "oneTimePurchase has been bought more than 1 year ago, consume it");
                        // Consumption finishes later in mConsumeFinishedListener; the flag is
                        // cleared right away so the report below already excludes this purchase.
                        mHelper.consumeAsync(inventory.getPurchase(BillingService.SKU_ONETIME), mConsumeFinishedListener);
                        m_validOneTime = false;
                    } else {
                        m_validOneTime = true;
                    }
                } else {
                    LogC.d(TAG, "We do not have oneTimePurchase.");
                    m_validOneTime = false;
                }

                //Daily notification checks

                // Do we have the one time purchase for daily notification ?
                Purchase oneTimePurchaseDN = inventory.getPurchase(BillingService.SKU_DAILY_NOTIFICATION_OT);
                if (oneTimePurchaseDN != null && verifyDeveloperPayload(oneTimePurchaseDN)) {
                    long purchaseTime = oneTimePurchaseDN.getPurchaseTime();
                    // about one month in milliseconds
                    if (System.currentTimeMillis() - purchaseTime > 2.62974E09) {
                        LogC.d(TAG, "oneTimePurchase daily notification has been bought more than 1 month ago, consume it");
                        mHelper.consumeAsync(inventory.getPurchase(BillingService.SKU_DAILY_NOTIFICATION_OT), mConsumeFinishedListener);
                        m_validOneTimeDN = false;
                    } else {
                        m_validOneTimeDN = true;
                    }
                } else {
                    m_validOneTimeDN = false;
                }

                // Do we have the subscription for daily notification ?
                Purchase subscriptionPurchaseDN = inventory.getPurchase(BillingService.SKU_DAILY_NOTIFICATION_SUB);
                m_IsSubscribedDN = (subscriptionPurchaseDN != null && verifyDeveloperPayload(subscriptionPurchaseDN));
				
                if (m_billingEventListner != null) {
                    // Arguments follow the interface order: notification one-time, notification
                    // subscription, ad one-time, ad subscription.
                    m_billingEventListner.OnQueryInventoryFinished(m_validOneTimeDN, m_IsSubscribedDN, m_validOneTime, m_IsSubscribed, true);
                }
				
                LogC.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };
    
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
    	public void onConsumeFinished(Purchase purchase, IabResult result) {
    		LogC.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
        if (mHelper == null) return;
		
    		// A successful consume of either one-time product clears m_validOneTime.
    		if (result.isSuccess()) {
    			m_validOneTime = false;
                LogC.d(TAG, "Consumption successful.");
            }
            LogC.d(TAG, "End consumption flow.");
            // Forwards the consumed sku so the internal listener can clear the matching
            // preference.
            m_billingEventListner.OnConsumeFinished(purchase.getSku(), result.isSuccess());
    	}
	};

	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if(LOG_BILLING) Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        if (mHelper == null) return;
			
			if (result.isFailure()) {
				if(m_billingEventListner != null) {
					// A failed flow reports a null sku, which matches no product in OnPurchase.
					m_billingEventListner.OnPurchase(null,false);
				}
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				if(m_billingEventListner!=null) m_billingEventListner.OnPurchase(purchase.getSku(),false);
				return;
			}

			if(LOG_BILLING) Log.d(TAG, "Purchase successful.");

			// Only the ad products update in-memory flags; a notification purchase is recorded
			// only through the listener's preference write.
			if (purchase.getSku().equals(BillingService.SKU_ONETIME)) {
				// bought one time subscription
				if(LOG_BILLING) Log.d(TAG, "Purchase is one year.");
				m_validOneTime = true;
			}
			else if (purchase.getSku().equals(BillingService.SKU_SUBSCRIBE)) {
				// bought the subscription
				if(LOG_BILLING) Log.d(TAG, "Purchase is subscription. Congratulating user.");
				m_IsSubscribed = true;
			}

			if(m_billingEventListner!=null) m_billingEventListner.OnPurchase(purchase.getSku(),true);
		}
	};
	
	public void launchPurchaseFlow(Activity activity, String item_id)
	{
		if(LOG_BILLING) Log.i(TAG, "launchPurchaseFlow: item_id="+item_id+" mHelper="+mHelper);
		// An id that matches none of the four products does nothing, and no callback fires.
		if(item_id.equalsIgnoreCase(BillingService.SKU_SUBSCRIBE))
		{
			subscribe(activity);
		}
		else if(item_id.equalsIgnoreCase(BillingService.SKU_ONETIME))
		{
			buyApplicationForOneYear(activity);
		}
		else if(item_id.equalsIgnoreCase(BillingService.SKU_DAILY_NOTIFICATION_SUB))
		{
			subscribeDailyNotification(activity);
		}
		else if(item_id.equalsIgnoreCase(BillingService.SKU_DAILY_NOTIFICATION_OT))
		{
			buyDailyNotificationForOneYear(activity);
		}
	}
	
	/**
	 * Checks run in this order: a force override wins, then the store and permission checks, and
	 * last the stored result of the most recent inventory query or error.
	 */
	public boolean billingSuported()
	{
		LogC.i(TAG, "billingSuported: mHelper="+mHelper);
		if(FORCE_PAID != null || FORCE_PAID_NOTIFICATION != null) {
			LogC.w(TAG, "new BillingService: returns true cause FORCE_PAID or FORCE_PAID_NOTIFICATION");
			return true;
		} else if(MainActivity.STORE != 0) {
			LogC.d(TAG, "billingSuported: returns false cause not Google Play Store");
			return false;
		} else if (!AppUtil.hasPermission(context, "com.android.vending.BILLING")) {
            LogC.d(TAG, "billingSuported: returns false cause no billing permissing");
            return false;
		} else {
			LogC.d(TAG, "billingSuported: returns "+preferences.getBoolean("billingSupported", false));
			return preferences.getBoolean("billingSupported", false);
		}
	}
	
	/**
	 * Both overrides and the stored value are consulted; without an override, an unsupported
	 * billing state hides any stored "paid" value.
	 */
	public boolean userPaid()
	{
		LogC.i(TAG, "userPaid: mHelper="+mHelper);
			if(FORCE_PAID != null) {
			LogC.w(TAG, "new BillingService: returns FORCE_PAID=" + FORCE_PAID);
			return FORCE_PAID;
		} else if(!billingSuported()) {
			LogC.v(TAG, "userPaid: returns false cause billing not supported");
			return false;
		} else {
			LogC.v(TAG, "userPaid: returns "+preferences.getBoolean("paid", false));
			return preferences.getBoolean("paid", false);
		}
	}
	
	/**
	 * Works like userPaid but reads "dnpaid" and the notification override.
	 */
	public boolean userPaidDailyNotification()
	{
		LogC.i(TAG, "userPaidDailyNotification: mHelper="+mHelper);
		if(FORCE_PAID_NOTIFICATION != null) {
			LogC.w(TAG, "userPaidDailyNotification: returns FORCE_PAID_NOTIFICATION=" + FORCE_PAID_NOTIFICATION);
			return FORCE_PAID_NOTIFICATION;
		} else if(!billingSuported()) {
			LogC.v(TAG, "userPaidDailyNotification: returns false cause billing not supported");
			return false;
		} else {
			LogC.v(TAG, "userPaidDailyNotification: returns "+preferences.getBoolean("dnpaid", false));
			return preferences.getBoolean("dnpaid", false);
		}
	}

	public void registerObserver(BillingServiceObserver observer) {
		observers.add(observer);
	}

	public void unregisterObserver(BillingServiceObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Called from successful inventory queries and purchases of the ad products.
	 */
	private void notifyRemoveAds() {
		LogC.i(TAG, "notifyRemoveAds: mHelper="+mHelper);
		for (BillingServiceObserver observer : observers) {
			LogC.d(TAG, "notifyRemoveAds: notifying observer " + observer);
			observer.removeAds();
		}
	}

	private void notifyEnableNotifications() {
		if(LOG_BILLING) Log.i(TAG, "notifyEnableNotifications: mHelper="+mHelper);
		for (BillingServiceObserver observer : observers) {
			if(LOG_BILLING) Log.d(TAG, "notifyEnableNotifications: notifying observer " + observer);
			observer.enableNotifications();
		}
	}

	private void setBillingEventListener(OnBillingEventListener lst)
	{
		m_billingEventListner = lst;
	}
	
	/**
	 * Activities must forward every result here for purchase flows to complete; after dispose this
	 * returns false without touching the helper.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogC.i(TAG, "handleActivityResult: requestCode="+requestCode+" resultCode="+resultCode);
		return (mHelper == null) ? false : mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void buyDailyNotificationForOneYear(Activity m_activity)
	{
		LogC.d(TAG, "Buy daily notification for on year.");
		// Only the inventory query sets this flag, so before the first query completes the flow
		// always launches.
		if(!m_IsSubscribedDN)
		{
			LogC.d(TAG, "Launching purchase flow for one year payment.");
			String payload = "";
        	// The flow uses an empty developer payload and no item-type argument, and its result
        	// arrives in mPurchaseFinishedListener.
        	mHelper.launchPurchaseFlow(m_activity, BillingService.SKU_DAILY_NOTIFICATION_OT, RC_REQUEST,
        		mPurchaseFinishedListener, payload);
		}
	}
	
	public void subscribeDailyNotification(Activity m_activity)
	{
		// When subscriptions are unsupported the call does nothing and no callback reports it.
		if(mHelper.subscriptionsSupported()) {
        	String payload = "";
			if(LOG_BILLING) Log.d(TAG, "Launching purchase flow for subscription.");
	        mHelper.launchPurchaseFlow(m_activity, BillingService.SKU_DAILY_NOTIFICATION_SUB, IabHelper.ITEM_TYPE_SUBS,
				       RC_REQUEST, mPurchaseFinishedListener, payload);
		}
	}
	
	public void buyApplicationForOneYear(Activity m_activity)
	{
		if(LOG_BILLING) Log.d(TAG, "Buy for on year.");
		// Skipped when the ad subscription is known to be active, so the user is not charged twice
		// for ad removal.
		if(!m_IsSubscribed)
		{
			if(LOG_BILLING) Log.d(TAG, "Launching purchase flow for one year payment.");
			String payload = "";
        	mHelper.launchPurchaseFlow(m_activity, BillingService.SKU_ONETIME, RC_REQUEST,
        		mPurchaseFinishedListener, payload);
		}
	}
	
	public void subscribe(Activity m_activity)
	{
		// Same guard as subscribeDailyNotification, for the ad-removal subscription.
		if (mHelper.subscriptionsSupported()) {
        	String payload = "";
			if(LOG_BILLING) Log.d(TAG, "Launching purchase flow for subscription.");
	        mHelper.launchPurchaseFlow(m_activity, BillingService.SKU_SUBSCRIBE, IabHelper.ITEM_TYPE_SUBS,
				       RC_REQUEST, mPurchaseFinishedListener, payload);
		}
	}
	
	/** Accepts every purchase; the developer payload is not checked. */
    private boolean verifyDeveloperPayload(Purchase p)
    {
        /*
         * TODO: verify that the developer payload of the purchase is correct.
         * It will be the same one that you sent when initiating the purchase.
         */
        return true;
    }
    
    /**
     * Disposes the helper and clears the singleton instance.
     */
    public synchronized void dispose() {
       	// Safe to call twice: the second call finds mHelper null and does nothing.
       	if(LOG_BILLING) Log.w(TAG, "dispose: destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;

			// The singleton is cleared only when a helper was actually disposed, and callbacks
			// still pending afterwards return early on the null mHelper.
			INSTANCE = null;
		}
	}
}
