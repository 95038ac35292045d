/*
 * Shows the current weather for the first saved address in a window added straight to the
 * WindowManager, so it floats over other apps and the lock screen. onCreate inflates dlg_news,
 * adds it only when overlay drawing is allowed, and binds views and click handlers. It also builds
 * the settings link text, shows or hides the turn-off row from FeatureToggle, and starts loading a
 * banner. onResume fills the views through refreshWeather, which finishes the activity when there
 * is no address or any step throws. A loaded ad grows the background through adjustHeight, and
 * onDestroy removes the overlay window.
 */
package com.info.weather.forecast.infodaily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.customview.IosTextView;
import com.info.weather.forecast.data.AppModule;
import com.info.weather.forecast.model.loc.Address;
import com.info.weather.forecast.model.weather.CurrentlyData;
import com.info.weather.forecast.model.weather.DayData;
import com.info.weather.forecast.model.weather.WeatherObj;
import com.info.weather.forecast.utility.AdUtils;
import com.info.weather.forecast.utility.Utils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.settings.DateTimeUtils;
import lib.text.html.builder.SpanBuilder;

public class InfoDlgActivity extends Activity {
	private static ArrayList<Activity> activities = new ArrayList<>();
	View rootView;
	WindowManager windowManager;
	/**
	 * True when the view was handed to the WindowManager; false means nothing is drawn on screen.
	 */
	boolean overlayGranted;

	AdView adView;

	ImageView ivRootBackground,ivPrecipUnit;
	TextView tvSummary,tvDate,tvHour,tvHourMode,tvTemperatureUnit,tvWind,tvRainProbability,tvMaxTemperature,tvMinTemperature,
	tvAddressName,tvLinkToAppSettings,tvBtnGotIt,tvBtnMoreDetails;
	IosTextView tvTemperature;
	LinearLayout llAdsContainer,llTurnOffFeature,llContentNews;

	Context context;
	private Address address;
	private WeatherObj weatherObj;
	private CurrentlyData currently;

	/**
	 * Milliseconds added to the current time so that date and clock text show the address's local
	 * time, not the device's.
	 */
	private int timeOffset=0;

	final int maxContentHeightDp=326,heightWithFeatureDp=285,heightNoFeatureDp=255,newsLayoutDp=160,bannerMarginDp=180,adHeightDp=103;

	int statusBarHeight=0;

	/**
	 * Reads the first address and its cached weather from AppModule, then sets timeOffset and
	 * writes every weather view. Any exception ends the overlay, such as a null weather object or
	 * an empty daily list (get(0) throws).
	 */
	private void refreshWeather() {
		List<Address> addresses = AppModule.getAddressList(context);
		// With no saved address there is nothing to show, so the activity ends before touching any
		// view.
		if (addresses == null || addresses.isEmpty()) {
			this.finish();
			return;
		}
		try {
			address =  addresses.get(0);
			String key = address.getLocationKey();
            weatherObj = AppModule.getInstants().getWeatherData(context,key);
			currently = weatherObj.getCurrently();

			DayData daily = weatherObj.getDaily().getData().get(0);
			try {
				// The offset string is in hours, so "5.5" becomes 5.5 × 3,600,000 = 19,800,000 ms.
				// An unparsable value leaves the earlier value, 0 at first. Both branches below
				// then replace it.
				timeOffset = (int) (Float.parseFloat(weatherObj.getOffset()) * 60 * 60 * 1000);
			}catch (NumberFormatException e){
				// Nothing
			}

			// Fix Daylight time value
			if(address.isCurrentAddress){
				// For the device's own location, the default zone is used: raw offset plus DST
				// savings if daylight time is in effect now. For example, a raw offset of
				// 3,600,000 ms in summer gives 7,200,000 ms.
				TimeZone tz = TimeZone.getDefault();
				int offset = tz.getRawOffset();
				if(tz.inDaylightTime(Calendar.getInstance().getTime())){
					offset += tz.getDSTSavings();
				}
				if(timeOffset != offset)
					timeOffset = offset;
			}else {
				// Other addresses use the zone named in the weather data; TimeZone.getTimeZone
				// falls back to GMT (offset 0) for an unknown ID.
				TimeZone tz = TimeZone.getTimeZone(weatherObj.getTimezone());
				int offset = tz.getRawOffset();
				if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
					offset += tz.getDSTSavings();
				}
				if (timeOffset != offset)
					timeOffset = offset;
			}

			int resId = Utils.getWeatherIconId(currently.getIcon());

			// A summary containing "Humid" (case-sensitive) overrides the icon-based image; the
			// background still follows the icon.
			if (currently.getSummary().contains("Humid")) resId = R.drawable.humid;

			ivRootBackground.setImageResource(Utils.getWidgetBackgroundId(currently.getIcon()));
			ivPrecipUnit.setImageResource(resId);
			tvDate.setText(DateTimeUtils.formatLongDate(System.currentTimeMillis(), timeOffset, context));
			// Defaults to 24-hour text with an empty AM/PM field; the 12-hour branch overwrites
			// both.
			tvHour.setText(DateTimeUtils.formatCurrentTime(timeOffset, "HH:mm"));
			tvHourMode.setText("");
			// The 12-hour setting switches to "hh:mm" plus the AM/PM marker.
			if (Utils.is12HourFormat(context)) {
				tvHour.setText(DateTimeUtils.formatCurrentTime(timeOffset, "hh:mm"));
				tvHourMode.setText(DateTimeUtils.formatCurrentTime(timeOffset, "a"));
			}
			tvSummary.setText(Utils.translateTextOrTrim(currently.getSummary(), context));
			tvAddressName.setText(address.getFormatted_address());
			// Values are shown raw for Fahrenheit and converted otherwise, so the data is taken to
			// be Fahrenheit. For example, 68.4 shows "68" in F, or rounds 20.2 to "20" in C.
			if (Utils.isFahrenheit(context)) {
				tvTemperature.setText("" + Math.round(currently.getTemperature()));
				tvMinTemperature.setText("" + Math.round(daily.getTemperatureMin()));
				tvMaxTemperature.setText("" + Math.round(daily.getTemperatureMax()));
				tvTemperatureUnit.setText("F");
			} else {
				tvTemperature.setText("" + Math.round(Utils.fahrenheitToCelsius(currently.getTemperature())));
				tvMinTemperature.setText("" + Math.round(Utils.fahrenheitToCelsius(daily.getTemperatureMin())));
				tvMaxTemperature.setText("" + Math.round(Utils.fahrenheitToCelsius(daily.getTemperatureMax())));
				tvTemperatureUnit.setText("C");
			}

			// Produces text such as "<speed>, <direction>", with both parts formatted and
			// localized by Utils.
			String windSpeed = Utils.formatWindSpeed(context, currently.getWindSpeed());
			String windDir = Utils.getCompassDirectionLocalized(currently.getWindBearing(), context);
			tvWind.setText(windSpeed + ", " + windDir);

			// For example "Rain 40%": the label (rain or snow) follows the precipitation icon rule,
			// the probability (0..1) is shown in percent.
			int precipLabel = Utils.getCurrentPrecipIconId(currently) == R.drawable.ic_snow_clear ? R.string.snow : R.string.rain;
			tvRainProbability.setText(context.getString(precipLabel) + " " + Math.round(currently.getPrecipProbability() * 100) + "%");

		}catch (Exception e){
			// Views already written keep their values, but the activity finishes instead of
			// showing a half-filled card.
			this.finish();
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		Log.d("CheckAct","finish");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CheckAct","onCreate "+ HomeActivity.isForeground);
		// While HomeActivity is in the foreground the overlay is skipped, and the activity ends
		// before any window or view exists.
		if (HomeActivity.isForeground) {
			finish();
			return;
		}
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// context must be set here, because the click handlers, loadAd, adjustHeight and
		// refreshWeather all read it.
		context=this;
		// There is no parent, because the view becomes the root of its own overlay window.
		rootView = inflater.inflate(R.layout.dlg_news, null);
		int windowType;

		// From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; earlier versions use
		// TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowType=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}else{
			windowType=WindowManager.LayoutParams.TYPE_PHONE;
		}
		// The window wraps its content and takes no key focus. Touches outside it pass to what
		// lies beneath while outside touches are still reported, and it can appear on the lock
		// screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				windowType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
				PixelFormat.TRANSLUCENT);
		// Before Android M, overlay drawing needs no runtime grant, so it is treated as held.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			overlayGranted = Settings.canDrawOverlays(this);
		} else {
			overlayGranted = true;
		}
		// Without the permission the view is still bound and filled below, but it never reaches
		// the screen.
		if (overlayGranted)
			windowManager.addView(rootView, params);
		// bindViews reads rootView, so it must run after inflation.
		bindViews();

		// Builds HTML: the guide text in white, a space, a line break, then the app-settings label
		// in #42A8D0.
		SpanBuilder spanBuilder = new SpanBuilder();
		SpanBuilder.Span spanText = spanBuilder.span();
		spanText.color(Color.WHITE);
		spanText.text(context.getString(R.string.text_lbl_guide_turn_off_feature));
		spanText.close().append(" ");
		spanBuilder.lineBreak();
		spanText = spanBuilder.span();
		spanText.color(Color.parseColor("#42A8D0"));
		spanText.text(context.getString(R.string.text_lbl_app_settings));
		spanText.close();
		// From Android N, fromHtml takes a mode flag; older versions use the single-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			tvLinkToAppSettings.setText(Html.fromHtml(spanBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
		} else {
			tvLinkToAppSettings.setText(Html.fromHtml(spanBuilder.toString()));
		}
		// The same FeatureToggle flag also picks the content height in adjustHeight.
		if(FeatureToggle.isEnabled(context)){
			llTurnOffFeature.setVisibility(View.VISIBLE);
		}else{
			llTurnOffFeature.setVisibility(View.GONE);
		}

		// Loading is asynchronous; the banner only joins the layout in onAdLoaded, through
		// showAdView.
		loadAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An exception from removal is caught and printed, for example when the view was never
		// added because overlay permission was missing.
		try {
			windowManager.removeView(rootView);
			windowManager.removeViewImmediate(rootView);
			rootView = null;
		} catch (Exception e) {
			try{
				e.printStackTrace();
			}catch (Exception ignored){}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The views are refilled on every resume, so the overlay shows the latest cached weather
		// each time it returns.
		refreshWeather();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the overlay is shown
	}
	/**
	 * Requests a 320×100 banner only when AdUtils allows ads and the network is connected;
	 * otherwise the height stays unchanged.
	 */
	private void loadAd() {
		if (AdUtils.shouldShowAds(this) && UtilsLib.isNetworkConnect(context)) {
			adView = new AdView(context);
			adView.setAdSize(new AdSize(320, 100));
			adView.setAdUnitId(context.getString(R.string.admob_banner_home));
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					showAdView(adView);
				}
			});
			adView.loadAd(AdUtils.adRequest);
		}
	}

	/**
	 * NEW_TASK together with CLEAR_TASK starts HomeActivity as the root of a fresh task, clearing
	 * any activities already in that task.
	 */
	final void openHome(){
		Intent intent = new Intent(context, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * Places the loaded banner in llAdsContainer, then grows the background by adHeightDp to make
	 * room for it.
	 */
	public void showAdView(AdView adView) {
		if (adView != null) {
			AdUtils.showAdIn(this, llAdsContainer, adView);
			adjustHeight(adHeightDp);
		}
	}

	/**
	 * The background height is the content height plus the ad height in dp, converted to pixels.
	 * With the feature on, that is 285 + 103 = 388 dp; with it off, 255 + 103 = 358 dp. The cast
	 * requires ivRootBackground's parent to be a FrameLayout.
	 */
	public void adjustHeight(int heightAdsDp) {
		FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) ivRootBackground.getLayoutParams());
		int contentHeight;
		if(! FeatureToggle.isEnabled(context)) {
			contentHeight = heightNoFeatureDp;
		}else{
			contentHeight = heightWithFeatureDp;
		}
		layoutParams.height = UtilsLib.convertDPtoPixel(context, contentHeight + heightAdsDp);
		ivRootBackground.setLayoutParams(layoutParams);
	}

	public void bindViews(){
		ivRootBackground=rootView.findViewById(R.id.iv_root_background);
		tvAddressName=rootView.findViewById(R.id.tv_address_name);
		tvDate=rootView.findViewById(R.id.tv_date);
		tvHour=rootView.findViewById(R.id.tv_hour);
		tvHourMode=rootView.findViewById(R.id.tv_hour_mode);
		tvTemperature=rootView.findViewById(R.id.iostv_temperature);
		tvTemperatureUnit=rootView.findViewById(R.id.tv_temperature_unit);
		ivPrecipUnit=rootView.findViewById(R.id.iv_precip_unit);
		tvSummary=rootView.findViewById(R.id.tv_summary);
		tvWind=rootView.findViewById(R.id.tv_wind);
		tvRainProbability=rootView.findViewById(R.id.tv_rain_probability);
		tvMaxTemperature=rootView.findViewById(R.id.tv_max_temperature);
		tvMinTemperature=rootView.findViewById(R.id.tv_min_temperature);
		tvLinkToAppSettings=rootView.findViewById(R.id.tv_link_app_settings);
		llAdsContainer=rootView.findViewById(R.id.ll_ads_container);
		llTurnOffFeature=rootView.findViewById(R.id.ll_turn_off_feature);
		llContentNews=rootView.findViewById(R.id.ll_content_news);
		tvBtnGotIt=rootView.findViewById(R.id.tv_btn_got_it);
		tvBtnMoreDetails=rootView.findViewById(R.id.tv_btn_more_details);

		// The card and "more details" open the main screen, "got it" closes the overlay, and the
		// settings link turns the feature off (the guide text says where to turn it off).
		ivRootBackground.setOnClickListener(v -> { openHome(); finish(); });
		tvLinkToAppSettings.setOnClickListener(v -> { FeatureToggle.setEnabled(context, false); finish(); });
		tvBtnGotIt.setOnClickListener(v -> finish());
		tvBtnMoreDetails.setOnClickListener(v -> { openHome(); finish(); });
	}
}
