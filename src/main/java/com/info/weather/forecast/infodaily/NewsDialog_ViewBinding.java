/*
 * Binds a NewsDialog to views inside a source view. The constructor finds each id as a required
 * view, casts it to the field's type and stores it in the target. It also attaches debounced
 * listeners that call the target's four handler methods, keeping those four views in fields.
 * unbind clears all target fields and listeners; a second call throws IllegalStateException.
 */
package com.info.weather.forecast.infodaily;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.info.weather.forecast.R;
import com.info.weather.forecast.customview.IosTextView;

public class NewsDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already released.
   */
  private NewsDialog target;

  /**
   * The clicked views are kept only so unbind can detach their listeners.
   */
  private View ivRootBackgroundView;

  private View tvLinkToAppSettingsView;

  private View tvBtnGotItView;

  private View tvBtnMoreDetailsView;

  @UiThread
  public NewsDialog_ViewBinding(final NewsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the source; the description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_root_background, "field 'ivBackgroundWeatherNews' and method 'onClickContainer'");
    target.ivBackgroundWeatherNews = Utils.castView(view, R.id.iv_root_background, "field 'ivBackgroundWeatherNews'", ImageView.class);
    ivRootBackgroundView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // re-enabled on the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContainer();
      }
    });
    // Lookup and cast happen in one step; a missing id or a view of another type throws.
    target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvHour = Utils.findRequiredViewAsType(source, R.id.tv_hour, "field 'tvHour'", TextView.class);
    target.tvHourType = Utils.findRequiredViewAsType(source, R.id.tv_hour_mode, "field 'tvHourType'", TextView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.iostv_temperature, "field 'tvTemperature'", IosTextView.class);
    target.tvTypeTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature_unit, "field 'tvTypeTemperature'", TextView.class);
    target.ivSummary = Utils.findRequiredViewAsType(source, R.id.iv_precip_unit, "field 'ivSummary'", ImageView.class);
    target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tv_summary, "field 'tvSummary'", TextView.class);
    target.tvWind = Utils.findRequiredViewAsType(source, R.id.tv_wind, "field 'tvWind'", TextView.class);
    target.tvRainProbability = Utils.findRequiredViewAsType(source, R.id.tv_rain_probability, "field 'tvRainProbability'", TextView.class);
    target.tvMaxTemperature = Utils.findRequiredViewAsType(source, R.id.tv_max_temperature, "field 'tvMaxTemperature'", TextView.class);
    target.tvMinTemperature = Utils.findRequiredViewAsType(source, R.id.tv_min_temperature, "field 'tvMinTemperature'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings' and method 'onOpenAppSettings'");
    target.tvLinkToAppSettings = Utils.castView(view, R.id.tv_link_app_settings, "field 'tvLinkToAppSettings'", TextView.class);
    tvLinkToAppSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOpenAppSettings();
      }
    });
    target.llAdsWeatherNews = Utils.findRequiredViewAsType(source, R.id.ll_ads_container, "field 'llAdsWeatherNews'", LinearLayout.class);
    target.llTurnOffFeature = Utils.findRequiredViewAsType(source, R.id.ll_turn_off_feature, "field 'llTurnOffFeature'", LinearLayout.class);
    target.llContentNews = Utils.findRequiredViewAsType(source, R.id.ll_content_news, "field 'llContentNews'", LinearLayout.class);
    // cv_root_container must be a CardView, or the cast throws.
    target.containerWeatherNews = Utils.findRequiredViewAsType(source, R.id.cv_root_container, "field 'containerWeatherNews'", CardView.class);
    // The two buttons get click handlers only; no target field receives them.
    view = Utils.findRequiredView(source, R.id.tv_btn_got_it, "method 'onGotIt'");
    tvBtnGotItView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGotIt();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_btn_more_details, "method 'onMoreDetails'");
    tvBtnMoreDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreDetails();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind call fails at the guard above.
    this.target = null;

    target.ivBackgroundWeatherNews = null;
    target.tvAddressName = null;
    target.tvDate = null;
    target.tvHour = null;
    target.tvHourType = null;
    target.tvTemperature = null;
    target.tvTypeTemperature = null;
    target.ivSummary = null;
    target.tvSummary = null;
    target.tvWind = null;
    target.tvRainProbability = null;
    target.tvMaxTemperature = null;
    target.tvMinTemperature = null;
    target.tvLinkToAppSettings = null;
    target.llAdsWeatherNews = null;
    target.llTurnOffFeature = null;
    target.llContentNews = null;
    target.containerWeatherNews = null;

    // Detaching the listeners means the views no longer hold a path back to the target's handlers.
    ivRootBackgroundView.setOnClickListener(null);
    ivRootBackgroundView = null;
    tvLinkToAppSettingsView.setOnClickListener(null);
    tvLinkToAppSettingsView = null;
    tvBtnGotItView.setOnClickListener(null);
    tvBtnGotItView = null;
    tvBtnMoreDetailsView.setOnClickListener(null);
    tvBtnMoreDetailsView = null;
  }
}
