/*
 * Builds the ad-removal purchase dialog using the activity's billing helper. It offers a one-year
 * purchase button, plus a subscription button only when billing reports that subscriptions are
 * supported. Cancelling the dialog posts an EventNotifyAction on the default event bus.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.R;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;

import org.greenrobot.eventbus.EventBus;

public class RemoveAdsDialogBuilder extends AlertDialog.Builder {

	public RemoveAdsDialogBuilder(final MainActivity activity) {
		super(activity);
        setTitle(R.string.buy_horoscopes);
		setMessage(R.string.buy_horoscope_popup_content);
		this.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Fires only on cancel, such as a back press, not when a button dismisses the
				// dialog.
				EventBus.getDefault().post(new EventNotifyAction());
			}
		});
        setPositiveButton(R.string.one_year, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                // Buys the one-time product with the activity as host.
                activity.getBilling().purchase(activity, "otadsfree");
            }
        });
        setIcon(R.drawable.icon);
        // Checked once when the builder is created. Without subscription support, no negative
        // button is added.
        if (activity.getBilling().areSubscriptionsSupported()) {
            setNegativeButton(R.string.subscribe, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    activity.getBilling().purchase(activity, "subadsfree");
                }
            });
        }
	}
	
}
