package com.ixdalio.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;

public class BillingService {
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	public static final String SKU_ONETIME = "otadsfree";
	public static final String SKU_SUBSCRIBE = "subadsfree";

		
	// The helper object
	private IabHelper mHelper;
	private Activity m_activity;
	
	private OnBillingEventListener m_billingEventListner;
	private String base64EncodedPublicKey;
	private boolean m_IsSubscribed = false;
	private boolean m_validOneTime = false;
	private Inventory m_inventory = null;

	// Listener that's called when we finish querying the items and subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(Billing.LOG) Log.d("APPBILLING", "BillingService: Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				if(m_billingEventListner != null) {
					m_billingEventListner.onQueryInventoryFinished(m_validOneTime, m_IsSubscribed, false);
				}
				return;
			}

			if(Billing.LOG) Log.d("APPBILLING", "BillingService: Query inventory was successful.");
			m_inventory = inventory;

			// Check if we own subscription
			Purchase subscriptionPurchase = inventory.getPurchase(SKU_SUBSCRIBE);
			if(Billing.LOG) Log.v("APPBILLING", "BillingService.onQueryInventoryFinished: subscriptionPurchase=" + subscriptionPurchase);
			m_IsSubscribed = (subscriptionPurchase != null && verifyDeveloperPayload(subscriptionPurchase));
			if(Billing.LOG) Log.d("APPBILLING", "BillingService: User " + (m_IsSubscribed ? "bought" : "did't buy") + " the subscription.");			
		
			// Do we have the premium upgrade == one year
			Purchase oneTimePurchase = inventory.getPurchase(SKU_ONETIME);
			if(Billing.LOG) Log.v("APPBILLING", "BillingService.onQueryInventoryFinished: oneTimePurchase=" + oneTimePurchase);
			if(oneTimePurchase != null && verifyDeveloperPayload(oneTimePurchase)) {
				long time = oneTimePurchase.getPurchaseTime();
				if(Billing.LOG) Log.d("APPBILLING", "BillingService: We have oneTimePurchase.");				
				
				// 1 year = 3.15569E10 
				if (System.currentTimeMillis() - time > 3.15569E10){
					if(Billing.LOG) Log.d("APPBILLING", "BillingService: oneTimePurchase has been bought more than 1 year ago, consume it");
					
					mHelper.consumeAsync(inventory.getPurchase(SKU_ONETIME), mConsumeFinishedListener);
					
					m_validOneTime = false;
				}
				else {
					m_validOneTime = true;
				}
			}
			else {        
				if(Billing.LOG) Log.d("APPBILLING", "BillingService: We do not have oneTimePurchase.");

				m_validOneTime = false;
			}

			if(Billing.LOG) Log.d("APPBILLING", "BillingService: Initial inventory query finished, calling onQueryInventoryFinished on listener");
			if(m_billingEventListner != null) {
				m_billingEventListner.onQueryInventoryFinished(m_validOneTime, m_IsSubscribed, true);
			}
		}
	};
	
	// Callback for when a consumption is finished
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if(Billing.LOG) Log.d("APPBILLING", "BillingService: Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			// Only the one-time item is ever consumed, so the consumed sku is not checked.
			if (result.isSuccess()) {
				m_validOneTime = false;
				if(Billing.LOG) Log.d("APPBILLING", "BillingService: Consumption successful.");
			}
			else {
				complain("Error while consuming: " + result);
			}

			if(Billing.LOG) Log.d("APPBILLING", "BillingService: End consumption flow.");

			if(m_billingEventListner != null) {
				m_billingEventListner.onConsumeFinished(purchase.getSku(),
						result.isSuccess());
			}
		}
	};
	
	
    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
			if(Billing.LOG) Log.d("APPBILLING", "BillingService: Purchase finished: " + result + ", purchase: " + purchase);
        	
    		// if we were disposed of in the meantime, quit.
    		if (mHelper == null)
    			return;

            // Purchase flow cancelled
            if (result.getResponse() == -1005) {
            	
            	if(m_billingEventListner != null) m_billingEventListner.onPurchase(null, false);
                
                return;
            }            
            if (result.isFailure()) {
                complain("Error purchasing: " + result);
            	if(m_billingEventListner != null) m_billingEventListner.onPurchase(null, false);
                return;
            }            
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
            	if(m_billingEventListner != null) m_billingEventListner.onPurchase(purchase.getSku(), false);
                return;
            }

            if(Billing.LOG) Log.d("APPBILLING", "BillingService: Purchase successful.");
            
            // Purchase IDs
            if (purchase.getSku().equals(SKU_ONETIME)) {

            	if(Billing.LOG) Log.d("APPBILLING", "BillingService: Purchase is one year.");
                alert("Thank you");
                m_validOneTime = true;
            }
            else if (purchase.getSku().equals(SKU_SUBSCRIBE)) {
				if(Billing.LOG) Log.d("APPBILLING", "BillingService: Purchase is subscription. Congratulating user.");
                alert("Thank you for the subscription");
                m_IsSubscribed = true;
            }
            
            if(m_billingEventListner != null) m_billingEventListner.onPurchase(purchase.getSku(), true);            
        }
    };
    		
	
	// The :
	//  	activity
	//  	base64EncodedPublicKey
	public BillingService(Activity act, String inappBillingKey){
		
		m_activity = act;
		base64EncodedPublicKey = inappBillingKey;
	
		m_billingEventListner = null;
		
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(m_activity, base64EncodedPublicKey);		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) 
			{
				if(Billing.LOG) Log.d("APPBILLING", "BillingService: Setup finished.");
	
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					if(m_billingEventListner != null) {
						m_billingEventListner.onQueryInventoryFinished(m_validOneTime, m_IsSubscribed, false);
					}
					return;
				}
	
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
	
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				if(Billing.LOG) Log.d("APPBILLING", "BillingService: Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(Arrays.asList(SKU_ONETIME, SKU_SUBSCRIBE), mGotInventoryListener);
			}
		});
	}	

	public void setBillingEventListener(OnBillingEventListener lst) {
		m_billingEventListner = lst;
	}
	
	// Called from onActivityResult to let the helper handle the result
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	// Purchase for 1 year
	public void buyApplicationForOneYear() {
		if(Billing.LOG) Log.d("APPBILLING", "BillingService: Buy for on year.");

		if (m_IsSubscribed) {
			complain("No need! You're subscribed. Isn't that awesome?");
			return;
		}

		if(Billing.LOG) Log.d("APPBILLING", "BillingService: Launching purchase flow for one year payment.");
		mHelper.launchPurchaseFlow(m_activity, SKU_ONETIME, RC_REQUEST,
				mPurchaseFinishedListener, "");
	}	
	
	public void subscribe() {
		if (!mHelper.subscriptionsSupported()) {
			complain("Subscriptions not supported on your device yet. Sorry!");
			return;
		}		
				
        // launch the subscription purchase flow
		if(Billing.LOG) Log.d("APPBILLING", "BillingService: Launching purchase flow for subscription.");
		mHelper.launchPurchaseFlow(m_activity, SKU_SUBSCRIBE, "subs",
				RC_REQUEST, mPurchaseFinishedListener, "");
	}	
	
	/** Verifies the developer payload of a purchase. */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		if(Billing.LOG) Log.v("APPBILLING", "BillingService.verifyDeveloperPayload: payload=" + payload);
	
		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 *
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 *
		 * So a good developer payload has these characteristics:
		 *
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 *
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 *
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */
	
		return true;
	}

	// The store's price of a sku, known once the inventory query succeeded
	public String getPrice(String sku) {
		return (m_inventory == null) ? null : m_inventory.getPrice(sku);
	}

	public boolean subscriptionsSupported() {
		return mHelper != null && mHelper.subscriptionsSupported();
	}

	public boolean isSubscribed() {
		return m_IsSubscribed;
	}
	
	public boolean oneTimePaid() {
		return m_validOneTime;
	}
	
	private void complain(String message) {
		if(Billing.LOG) Log.e("APPBILLING", "BillingService: **** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	private void alert(final String message) {

		if (m_activity.isFinishing()) {
			if(Billing.LOG) Log.e("APPBILLING", "BillingService: activity is finishing, not showing alert dialog: " + message);
			return;
		}
		
		final AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		if(Billing.LOG) Log.d("APPBILLING", "BillingService: Showing alert dialog: " + message);

		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(m_activity != null && !m_activity.isFinishing()) {
					bld.create().show();
				}
			}
		});
	}
	
	// We're being destroyed. It's important to dispose of the helper here!
	public void dispose() {
	  // very important:
	  if(Billing.LOG) Log.d("APPBILLING", "BillingService: Destroying helper.");
	  if (mHelper != null) {
		  mHelper.dispose();
		  mHelper = null;
	  }
	}
	
		
}
