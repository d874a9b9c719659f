package com.ixdalio.horoscopelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixdalio.android.billing.IabHelper;
import com.ixdalio.android.billing.IabResult;
import com.ixdalio.android.billing.Inventory;
import com.ixdalio.android.billing.Purchase;

public class BillingService 
{
	private Activity m_activity = null;	
	
	final static int RC_REQUEST = 10001; 
	
	private String base64EncodedPublicKey = MyHoroscopeActivity.INAPP_BILLING_KEY;
	/*
	 * Billing SKU:	
	 *   otadsfree: one time purchase ad free 1 year
	 *   subadsfree: subscribe to remove ads 
	 *   dailynotificationot: one time purchase to unlock daily feature for about 1 month
	 *   dailynotificationsub: subscribe to unlock daily feature 
	 */

	public static final String SKU_ONETIME = "otadsfree";
	public static final String SKU_SUBSCRIBE = "subadsfree";	
	public static final String SKU_DAILY_NOTIFICATION_OT = "dailynotificationot";
	public static final String SKU_DAILY_NOTIFICATION_SUB = "dailynotificationsub";
	
	private boolean m_IsSubscribed = false;
	private boolean m_validOneTime = false;
	
	private boolean m_IsSubscribedDN = false;
	private boolean m_validOneTimeDN = false;
	
    private OnBillingEventListener m_billingEventListner;
    public interface OnBillingEventListener {
	    void OnError(String aErrorMessage);
	    
	    /**
	     * 
	     * @param isValidOneTimeDN: active daily notification product (One Time)
	     * @param isSubDN: active daily notification product (Subscription)
	     * @param isValidOneTime: active ad free product (One Time)
	     * @param isSubADS: active ad free product (Subscription)
	     * @param result: whether the inventory query succeeded
	     */	    
	    void OnQueryInventoryFinished(boolean isValidOneTimeDN, 
	    		boolean isSubDN, 
	    		boolean isValidOneTime, 
	    		boolean isSubADS, 
	    		boolean result);
	    
   	    void OnPurchase(final String itemName, boolean isValidPurchase);
   	    void OnConsumeFinished(final String itemName, boolean isValidPurchase);
   	}
	
	private static final String TAG = "BillingService";

	// The helper object
	private IabHelper mHelper;
	
	BillingService(Activity act)
	{
		m_activity = act;
		
		m_billingEventListner = null;
		// Create the helper, passing it our context and the public key to verify signatures with
		mHelper = new IabHelper(m_activity, base64EncodedPublicKey);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) return;
				
				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}
	
	public void setBillingEventListener(OnBillingEventListener lst){
		m_billingEventListner = lst;
	}
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	public void buyDailyNotificationForOneYear(){
		if (!m_IsSubscribedDN){
			String payload = "";
			mHelper.launchPurchaseFlow(m_activity, SKU_DAILY_NOTIFICATION_OT, RC_REQUEST, mPurchaseFinishedListener, payload);
		}
	}
	
	public void subscribeDailyNotification(){
        if (mHelper.subscriptionsSupported()) {
            String payload = "";
			mHelper.launchPurchaseFlow(m_activity, SKU_DAILY_NOTIFICATION_SUB, "subs",
                    RC_REQUEST, mPurchaseFinishedListener, payload);
        }
	}
	
	public void buyApplicationForOneYear(){
		if (!m_IsSubscribed){
			String payload = "";
			mHelper.launchPurchaseFlow(m_activity, SKU_ONETIME, RC_REQUEST, mPurchaseFinishedListener, payload);
		}
	}
	
	public void subscribe(){
        if (mHelper.subscriptionsSupported()) {
            String payload = "";
			mHelper.launchPurchaseFlow(m_activity, SKU_SUBSCRIBE, "subs",
                    RC_REQUEST, mPurchaseFinishedListener, payload);
        }
	}
	
	/**
	 * Listener that's called when we finish querying the items and subscriptions we own
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	    {
			if (mHelper == null){
				return;
			}
				
			if (result.isFailure()) 
			{
		    	if ( m_billingEventListner != null )
		    		m_billingEventListner.OnQueryInventoryFinished(m_validOneTimeDN, m_IsSubscribedDN,
						 m_validOneTime, m_IsSubscribed, false);	        	
				return;
			}

			/*
			 *   check for items we own. Notice that for each purchase, we check the developer payload
			 *   to see if it's correct! See verifyDeveloperPayload().
			 */

			// Do we have the ad free subscription
			Purchase adSubPurchase = inventory.getPurchase(SKU_SUBSCRIBE);			
			m_IsSubscribed = (adSubPurchase != null && verifyDeveloperPayload(adSubPurchase));

			// Do we have premium / single purchase
			Purchase adOneTimePurchase = inventory.getPurchase(SKU_ONETIME);
			if (adOneTimePurchase != null && verifyDeveloperPayload(adOneTimePurchase))
			{
				long timeFromPurchased = adOneTimePurchase.getPurchaseTime();
				final long currentTime = System.currentTimeMillis();
				long timeDiff = currentTime - timeFromPurchased;
				if (timeDiff > 3.156E10) //1 year
				{
					mHelper.consumeAsync(inventory.getPurchase(SKU_ONETIME), mConsumeFinishedListener);
					m_validOneTime = false;
				}else
					m_validOneTime = true;
			}
			else
				m_validOneTime = false;
			
			// Do we have premium / single purchase
			Purchase dailyNotificationOneTimePurchase = inventory.getPurchase(SKU_DAILY_NOTIFICATION_OT);
			if (dailyNotificationOneTimePurchase != null && verifyDeveloperPayload(dailyNotificationOneTimePurchase))
			{
				long timeFromPurchased = dailyNotificationOneTimePurchase.getPurchaseTime();
				final long currentTime = System.currentTimeMillis();
				long timeDiff = currentTime - timeFromPurchased;
				final double ONE_MONTH = 2.62974E9;
				if (timeDiff > ONE_MONTH)
				{
					mHelper.consumeAsync(inventory.getPurchase(SKU_DAILY_NOTIFICATION_OT), mConsumeFinishedListener);
					m_validOneTimeDN = false;
				}else
					m_validOneTimeDN = true;
			}
			else
				m_validOneTimeDN = false;
			
			Purchase dailyNotificationSubscribePurchase = inventory.getPurchase(SKU_DAILY_NOTIFICATION_SUB);			
			m_IsSubscribedDN = ((dailyNotificationSubscribePurchase != null) && verifyDeveloperPayload(dailyNotificationSubscribePurchase));
			
	    	if ( m_billingEventListner != null ){
	    		m_billingEventListner.OnQueryInventoryFinished(m_validOneTimeDN, 
	    				m_IsSubscribedDN,
	    				m_validOneTime, 
	    				m_IsSubscribed , 
	    				true);
	    	}
		}
	};
	
	// Called when consumption is complete
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result){

		    // if we were associated to an helper then 
		    if ( mHelper == null ){
		        return;
		    }

		    if (result.isSuccess()) 
			{
		    	m_validOneTime = false;					
			}
	    	
	    	if ( m_billingEventListner != null )
	    		m_billingEventListner.OnConsumeFinished(purchase.getSku(), result.isSuccess());
		}
	};
	
	// Callback for when a purchase is finished
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if ( mHelper == null ){
			    return;
			}
		    
			if (result.isFailure()) {
		    	if ( m_billingEventListner != null )
		    		m_billingEventListner.OnPurchase(null, false);		        	
				return;
			}
			
			if (!verifyDeveloperPayload(purchase)) {
		    	if ( m_billingEventListner != null )
		    		m_billingEventListner.OnPurchase(purchase.getSku(), false);	        	
				return;
			}

			if (purchase.getSku().equals(SKU_ONETIME)) 
			{
				m_validOneTime = true;
			} else if (purchase.getSku().equals(SKU_SUBSCRIBE))
			{
				alert("Thank you for the subscription");
				m_IsSubscribed = true;
			}
					
	    	if ( m_billingEventListner != null )
	    		m_billingEventListner.OnPurchase(purchase.getSku(), true);	
		}
	};

	/** Reads the developer payload of a purchase; every purchase is accepted. */
	private boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		return true;
	}
	
	private void complain(String message) {
		alert("Error: " + message);
	}
	
	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	public void dispose()
	{
		if ( mHelper != null ){
		   mHelper.dispose(); // to prevent any memory leaks        
		   mHelper = null;
		}
	}

	public static boolean userPaidDailyNotification(SharedPreferences prefs) {
		return prefs.getBoolean("dnpaid", false);
	}
	
}
