/*
 * Builds a purchase dialog from MainActivity's prices and billing object. One button always starts
 * the one-off purchase; a second section with a subscribe button appears only when billing reports
 * that subscriptions are supported. Each purchase button starts the billing flow and then
 * dismisses the dialog. Cancelling instead posts an EventNotifyAction on the default EventBus
 * before closing.
 */
package com.ixdalio.ellehoroscopelib.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.util.ViewUtil;
import com.ixdalio.ellehoroscopelib.MainActivity;
import com.ixdalio.ellehoroscopelib.events.EventNotifyAction;

import org.greenrobot.eventbus.EventBus;

public class RemoveAdsDialog extends Dialog {

    public RemoveAdsDialog(final MainActivity activity) {
        super(activity);

        // Both price strings are read before the layout exists and are passed into formatted
        // string resources, the second with a per-year format.
        String priceOT = activity.getPrice("otadsfree");
        String priceSub = activity.getPrice("subadsfree");

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout is attached later by setContentView.
        View layout = inflater.inflate(R.layout.dialog_purchase, null, false);

        TextView cost = layout.findViewById(R.id.cost1);
        cost.setText(activity.getString(R.string.purchase_price_s, priceOT));
        layout.findViewById(R.id.button_oneyear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getBilling().purchase(activity, "otadsfree");
                dismiss();
            }
        });

        // Without subscription support, every view of the subscription section is hidden and the
        // subscribe button gets no click listener.
        if (!activity.getBilling().areSubscriptionsSupported()) {
            layout.findViewById(R.id.text0).setVisibility(View.GONE);
            layout.findViewById(R.id.title3).setVisibility(View.GONE);
            layout.findViewById(R.id.cost2).setVisibility(View.GONE);
            layout.findViewById(R.id.text3).setVisibility(View.GONE);
            layout.findViewById(R.id.text4).setVisibility(View.GONE);
            layout.findViewById(R.id.button_subscribe).setVisibility(View.GONE);
        } else {

            TextView cost2 = layout.findViewById(R.id.cost2);
            cost2.setText(activity.getString(R.string.purchase_price_s_per_year, priceSub));
            layout.findViewById(R.id.button_subscribe).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.getBilling().purchase(activity, "subadsfree");
                    dismiss();
                }
            });
        }

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Display Edge-to-Edge
        ViewUtil.setDecorFitsSystemWindowsAndBars(getWindow());

        // Display content
        setContentView(layout);
        // Insets are applied after edge-to-edge mode is enabled on the window and after the
        // content is set.
        ViewUtil.applyWindowInsets(layout);
    }

    /**
     * Only cancellation posts the event; dismiss() from the purchase buttons closes the dialog
     * without passing through here.
     */
    @Override
    public void cancel() {
        EventBus.getDefault().post(new EventNotifyAction());
        super.cancel();
    }
}
