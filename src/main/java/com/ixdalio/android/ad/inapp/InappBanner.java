/*
 * Shows a clickable in-app banner view that, when tapped, either runs a caller-supplied Runnable
 * or opens an InappBannerDialog built from the same Billing and the two product ids. The
 * constructor stores all its arguments before calling init, because init and the click listener it
 * creates read adUnitId, billing and the ids. init inflates the banner, wires one shared listener
 * and, when no layout resource is given, picks a background by ad unit id. load, pause, resume and
 * destroy do nothing beyond logging.
 */
package com.ixdalio.android.ad.inapp;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.common.AdNetwork;
import com.ixdalio.android.ad.common.BannerAdView;
import com.ixdalio.android.billing.Billing;

public class InappBanner extends BannerAdView {

	/**
	 * Public and mutable: the dialog reads this same flag, so setting it false silences logging in
	 * both classes.
	 */
	public static boolean LOG = true;

	private String adUnitId;
	private ViewGroup adView;
	private LinearLayout bannerInnerLayout;
    private Billing billing;
    private String inapp_noads;
    private String subs_noads;
    /**
     * Optional click override; while null, clicks open the purchase dialog instead.
     */
    private Runnable runnable;
    /**
     * Null selects the branch of init that wires the inner views and picks a background by ad unit
     * id; any non-null value takes the other branch.
     */
    private Integer layoutResId;

    /**
     * Delegates with a null layout resource, so the banner gets a background chosen by id and
     * clickable inner views.
     */
    public InappBanner(Activity activity, String adUnitId, Billing billing, String inapp_noads, String subs_noads) {
    	this(activity, adUnitId, billing, inapp_noads, subs_noads,null);
    }

    public InappBanner(final Activity activity, String adUnitId, Billing billing, String inapp_noads, String subs_noads, Integer layoutResId) {
        super(activity);
        this.adUnitId = adUnitId;
        this.billing = billing;
        this.inapp_noads = inapp_noads;
        this.subs_noads = subs_noads;
        this.layoutResId = layoutResId;

        if (LOG) Log.d("IDMOBILE", "InappBanner: new instance, id: "+adUnitId +" billing="+billing + " skus: "+inapp_noads +" "+subs_noads);

        init(activity);
    }

    private void init(final Context context) {
    	if (LOG) Log.d("IDMOBILE", "InappBanner.init context: "+context);

    	OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View view) {
				if (LOG) Log.d("IDMOBILE", "InappBanner clicked: billing: "+billing + " skus: "+inapp_noads +" "+subs_noads + " runnable="+runnable);
				// The Runnable is read at click time, so setting it after init still takes effect;
				// the cast assumes getContext() returns an Activity.
				if (runnable == null) {
    				new InappBannerDialog((Activity)getContext(),billing, inapp_noads, subs_noads).show();
				} else {
					runnable.run();
				}
			}
		};

    	LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	if ( layoutResId == null) {
    		// Inflated with attachToRoot false and then added with addView, so the inflated root
    		// becomes the single child of this view.
    		adView = (ViewGroup) mInflater.inflate(R.layout.inapp_banner, this, false);
	        View content = adView.findViewById(R.id.banner_content);
	        // The content area and the button share the banner's own listener, so a tap on any of
	        // them opens the dialog or runs the Runnable.
	        content.setOnClickListener(onClickListener);

			View button =  adView.findViewById(R.id.banner_button);
			button.setOnClickListener(onClickListener);

	        addView(adView);
			// Runs after the layout is inflated and only in this branch, since it looks up
			// banner_content and banner_inner_layout in that layout.
			selectBannerLayout(adUnitId);
		} else {
			// This branch sets no listeners on inner views and no background; only the listener
			// set on the banner itself handles clicks here.
			adView = (ViewGroup) mInflater.inflate(R.layout.inapp_banner, this, false);
			addView(adView);

		}

		setOnClickListener(onClickListener);

    }
    
    /**
     * May be called at any time; passing null restores the dialog behaviour on the next click.
     */
    public void setOnClickListenerRunnable(Runnable clickRunnable) {
    	this.runnable = clickRunnable;
    }

	public String getAdId() {
		return adUnitId;
	}

	public AdNetwork getAdNetwork() {
		return AdNetwork.INAPP;
	}

	public void load() {
        if (LOG) {
        	Log.d("IDMOBILE", "InappBanner.load ");
        }
	}

    @Override
    public void destroy() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

	/**
	 * The two ids named in the cases each get their own background and leave the inner layout as
	 * the XML defines it; any other id gets the purple background and forces banner_inner_layout
	 * visible.
	 */
	private void selectBannerLayout(String adUnitId) {
		int visibility = View.GONE;

		// change background image
		RelativeLayout content = (RelativeLayout) adView.findViewById(R.id.banner_content);

		switch (adUnitId) {
			case "women-horoscope": {
				adView.setBackgroundResource(R.drawable.womenhoroscope_inapp_banner);
				if(LOG) {
					Log.d("IDMOBILE", "InappBanner.selectBannerLayout: case women-horoscope, adUnitId: " + adUnitId);
				}

				break;
			}
			case "my-horoscope": {
				adView.setBackgroundResource(R.drawable.myhoroscope_inapp_banner);
				if(LOG) {
					Log.d("IDMOBILE", "InappBanner.selectBannerLayout: case my-horoscope, adUnitId: " + adUnitId);
				}

				break;
			}
			default: {
				bannerInnerLayout = (LinearLayout) adView.findViewById(R.id.banner_inner_layout);
				adView.setBackgroundResource(R.drawable.purple_horoscope_inapp_banner_background);
				visibility = View.VISIBLE;

				bannerInnerLayout.setVisibility(visibility);
				if(LOG) {
					Log.d("IDMOBILE", "InappBanner.selectBannerLayout: default case, layout file " + ", adUnitId: " + adUnitId);
				}
			}
		}
	}

}
