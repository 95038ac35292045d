/*
 * Connects RemoveAdsActivity's annotated fields and its pay-button handler to views in the bound
 * layout, and reverses that on unbind. The constructor finds each required view and throws if one
 * is missing; unbind clears the references and the click listener.
 */
package com.info.weather.forecast.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.info.weather.forecast.R;

public class RemoveAdsActivity_ViewBinding implements Unbinder {
    private RemoveAdsActivity target;

    private View payButton;

    public RemoveAdsActivity_ViewBinding(final RemoveAdsActivity target, View source) {
        this.target = target;

        target.tvBtVideo = Utils.findRequiredViewAsType(source, R.id.tv_bt_video, "field 'tvBtVideo'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        // The description string appears in the error thrown when the view is not found.
        payButton = Utils.findRequiredView(source, R.id.pay_button, "method 'onChoicePay'");
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap does not call onChoicePay twice.
        payButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onChoicePay();
            }
        });
    }

    @Override
    public void unbind() {
        RemoveAdsActivity target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target first makes a second unbind call return early instead of failing on the
        // already-nulled payButton.
        this.target = null;
        target.tvBtVideo = null;
        target.tvPrice = null;
        payButton.setOnClickListener(null);
        payButton = null;
    }

}
