/*
 * Connects RadarActivity's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each view by id in source, stores it in the activity's package-private
 * fields, and gives five views a DebouncedClickListener that forwards to the activity's click
 * methods; unbind reverses all of it. ButterKnife.bind in onCreate reaches this class by its name,
 * so the ids and field names here must match both the layout and the activity's annotations.
 */
package com.info.weather.forecast.activity.radar;

import app.click.DebouncedClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.info.weather.forecast.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the bindings as already gone.
     */
    private RadarActivity target;

    /**
     * These views are kept so that unbind can remove their click listeners; btnMenuMain gets a
     * listener here but has no field in the activity.
     */
    private View backClick;
    private View btnRadarGiftClick;
    private View btnRadarReloadClick;
    private View ivDropMenuClick;
    private View ivCloseRadarClick;

    public RadarActivity_ViewBinding(final RadarActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the quoted field when the id is absent
        // or the view has another type, so a layout change fails at bind time instead of leaving a
        // null field.
        target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tvAddressRadar, "field 'tvAddressRadar'", TextView.class);
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tvTypeRadar, "field 'tvTypeRadar'", TextView.class);
        // The view is fetched once and then cast, because it serves both as the field and as the
        // click source.
        View view = Utils.findRequiredView(source, R.id.ivDropMenu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        target.ivDropMenu = Utils.castView(view, R.id.ivDropMenu, "field 'ivDropMenu'", ImageView.class);
        ivDropMenuClick = view;
        ivDropMenuClick.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                target.onShowMenuRadarOverlayType();
            }
        });

        // The close icon forwards to the same handler as the open icon, and that handler toggles,
        // so either icon can open or close the menu.
        view = Utils.findRequiredView(source, R.id.ivCloseRadar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.ivCloseRadar, "field 'ivCloseRadar'", ImageView.class);
        ivCloseRadarClick = view;
        ivCloseRadarClick.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                target.onShowMenuRadarOverlayType();
            }
        });

        target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.viewTitle, "field 'viewTitleRadar'", LinearLayout.class);
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.webViewRadar, "field 'webViewRadar'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rlProgress, "field 'rlProgress'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btnRadarRelad, "field 'btnRadarReload' and method 'onReload'");
        target.btnRadarReload = Utils.castView(view, R.id.btnRadarRelad, "field 'btnRadarReload'", ImageView.class);
        btnRadarReloadClick = view;
        btnRadarReloadClick.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                target.onReload();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnRadarGift, "field 'btnRadarGift' and method 'onShowGift'");
        target.btnRadarGift = Utils.castView(view, R.id.btnRadarGift, "field 'btnRadarGift'", ImageView.class);
        btnRadarGiftClick = view;
        btnRadarGiftClick.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                target.onShowGift();
            }
        });

        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.frMnStRadar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rlContentRadar, "field 'rlContentRadar'", RelativeLayout.class);
        target.llAdsRadar = Utils.findRequiredViewAsType(source, R.id.llAdsRadar, "field 'llAdsRadar'", LinearLayout.class);
        target.ivColorHelp = Utils.findRequiredViewAsType(source, R.id.ivColorHelp, "field 'ivColorHelp'", ImageView.class);

        // btnMenuMain is bound only for its click, which goes back through onBack.
        view = Utils.findRequiredView(source, R.id.btnMenuMain, "method 'onBack'");
        backClick = view;
        backClick.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                target.onBack();
            }
        });
    }

    @Override
    public void unbind() {
        RadarActivity target = this.target;
        // A second unbind throws IllegalStateException rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a repeat call is caught by the check above.
        this.target = null;

        target.tvAddressRadar = null;
        target.tvTypeRadar = null;
        target.ivDropMenu = null;
        target.ivCloseRadar = null;
        target.viewTitleRadar = null;
        target.webViewRadar = null;
        target.progressBar = null;
        target.tvProgress = null;
        target.rlProgress = null;
        target.btnRadarReload = null;
        target.btnRadarGift = null;
        target.frDropMenuRadar = null;
        target.rlContentRadar = null;
        target.llAdsRadar = null;
        target.ivColorHelp = null;

        // Removing the listeners before dropping the references means the views no longer hold the
        // anonymous listeners, each of which captures target.
        ivCloseRadarClick.setOnClickListener(null);
        ivCloseRadarClick = null;
        ivDropMenuClick.setOnClickListener(null);
        ivDropMenuClick = null;
        btnRadarReloadClick.setOnClickListener(null);
        btnRadarReloadClick = null;
        btnRadarGiftClick.setOnClickListener(null);
        btnRadarGiftClick = null;
        backClick.setOnClickListener(null);
        backClick = null;
    }
}
