/*
 * Builds and immediately shows a purchase dialog offering a one-time product and a subscription,
 * with prices taken from Billing. The constructor looks up both prices, formats them into the two
 * cost labels, and wires each button to start the purchase for its product id through
 * launchPurchaseFlow and then dismiss the dialog. The prices looked up last are also kept in
 * static fields shared by all instances.
 */
package com.ixdalio.android.ad.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.billing.Billing;

public class InappBannerDialog extends Dialog {

	private Activity activity;
	private Billing billing;
    private String inapp_noads;
    private String subs_noads;

    /**
     * Overwritten by each new dialog, and null when the dialog was built without billing.
     */
    public static String purchasePrice;
    public static String subscriptionPrice;

	public InappBannerDialog(Activity activity,  Billing billing, String inapp_noads, String subs_noads) {
		super(activity);
		
		this.activity = activity;
		this.billing = billing;
		this.inapp_noads = inapp_noads;
		this.subs_noads = subs_noads;
		
		if (InappBanner.LOG) Log.d("IDMOBILE", "InappBannerDialog: activity: "+activity + " billing: "+billing + " skus: "+inapp_noads +" "+subs_noads);
		
		setCancelable(true);

		final View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_purchase, null, false);

		TextView cost1 = (TextView)v.findViewById(R.id.cost1);  
		TextView cost2 = (TextView)v.findViewById(R.id.cost2);  

		purchasePrice =  getPrice(activity, inapp_noads);
		subscriptionPrice =getPrice(activity, subs_noads);

		if (InappBanner.LOG) Log.d("IDMOBILE", "InappBannerDialog.getPrice purchasePrice" + purchasePrice);

		if (InappBanner.LOG) Log.d("IDMOBILE", "InappBannerDialog.getPrice subscriptionPrice" + subscriptionPrice);

		String formattedPrice = activity.getString(R.string.purchase_price_s, purchasePrice); 
		cost1.setText(formattedPrice);

		formattedPrice = activity.getString(R.string.purchase_price_s_per_year, subscriptionPrice); 
		cost2.setText(formattedPrice);
		
		Button oneYear = (Button)v.findViewById(R.id.button_oneyear);
		Button subscribe = (Button)v.findViewById(R.id.button_subscribe);

		oneYear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchPurchaseFlow(inapp_noads);
				// Dismissed right after starting the purchase, whether or not billing was present.
				dismiss();
			}
		});

		subscribe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				launchPurchaseFlow(subs_noads);
				dismiss();
			}
		});

		// supprime le titre de la fenetre
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Set after requestWindowFeature, which Android requires to be called before any content
		// is added.
		setContentView(v);

		// The dialog shows itself at construction, so creating it is enough to display it.
		this.create();
		this.show();
	}
	
	private void launchPurchaseFlow(String sku) {
		if (InappBanner.LOG) Log.d("IDMOBILE", "InappBannerDialog.launchPurchaseFlow: sku="+sku + " billing="+billing);
		// Without billing a tap only logs, and the caller still dismisses the dialog.
		if (billing == null) return;
		billing.purchase(activity, sku);            
	}
	
	/**
	 * Returns billing's price for the sku, or null when the dialog has no billing.
	 */
	public String getPrice(Activity activity,String sku) {
		if (null != billing) {
			return  (billing.getPrice(sku));
		}
		return null;
	}

	
}
