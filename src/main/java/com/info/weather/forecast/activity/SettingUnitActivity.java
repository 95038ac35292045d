/*
 * Shows the unit and notification settings screen in one of two modes: first-run setup, or a
 * units-only reset when the launching intent carries key_resetting_unit set to true. In first-run
 * mode, onCreate first checks the saved remember option and may jump straight to HomeActivity.
 * Otherwise it writes locale defaults (first run only), loads the stored preferences into the row
 * labels and a shared Config, and wires each row to a popup picker that edits that Config. Picker
 * and toggle choices stay in Config until the policy text is tapped. That tap persists every unit,
 * also schedules or cancels notifications in first-run mode, and finishes the screen.
 */
package com.info.weather.forecast.activity;

import app.weather.request.LocationDetector;
import app.weather.request.RequestType;
import manager.AdManager;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.Config;
import com.info.weather.forecast.model.LocationCode;
import com.info.weather.forecast.service.AlarmService;
import com.info.weather.forecast.service.NotifyService;
import com.info.weather.forecast.utility.NotificationHelper;
import com.info.weather.forecast.utility.Utils;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

/**
 * Acts as the click listener for every unit popup, so it can forget a popup the user tapped
 * directly.
 */
public class SettingUnitActivity extends BaseActivity implements ToolTipView.OnToolTipViewClickedListener {
    private NotificationHelper notification;
    ToggleButton dailyNotificationToggle, ongoingNotificationToggle;
    private LinearLayout temperatureLayout, formatTimeLayout, windSpeedLayout, pressureLayout;
    private TextView temperatureTextView, formatTimeTextView;
    private TextView windSpeedTextView, pressureTextView;
    /**
     * Text size in pixels for the options in every picker popup, read once in onCreate before any
     * picker can be built.
     */
    private int sizeXL;
    private TextView tvPolicy;
    /**
     * True only when the launching intent asks for a units-only reset. It decides whether the
     * remember check, the notification toggles, the default save and the policy activity are used.
     */
    private boolean resetunit = false;
    private LinearLayout content;
    private ScrollView scrollView;
    private Toolbar toolbar;
    /**
     * Each popup field is non-null exactly while that popup is showing. The row click handlers
     * test for null to decide between opening and closing.
     */
    private ToolTipView temperatureToolTip;
    private ToolTipView formatTimeToolTip;
    private ToolTipView windSpeedToolTip;
    private ToolTipView pressureToolTip;
    /**
     * Working copy of every setting on this screen. loadUnitSettings fills it, the pickers and
     * toggles edit it, and the policy tap writes it to preferences.
     */
    private Config config = new Config();
    private PrefHelper prefHelper = new PrefHelper();
    private ToolTipRelativeLayout toolTipFrameLayout;
    private ToolTipView precipitationToolTip;
    private LinearLayout precipitationLayout;
    private TextView precipitationTextView;

    /**
     * Runs the base class's own finish handling and then makes sure this activity is finished as
     * well.
     */
    @Override
    protected synchronized void safeFinish() {
        super.safeFinish();
        finish();
    }

    /**
     * The order matters: the mode is read first, then the remember check may finish the activity
     * before any layout is inflated, and only then are views looked up and listeners attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the intent has no extras, getExtras returns null. The resulting exception is
            // caught and resetunit stays false, so the screen runs in first-run mode.
            resetunit = getIntent().getExtras().getBoolean("key_resetting_unit");
        } catch (Exception ex) {

        }

        // Because of the short-circuit, reset mode never runs openHomeIfRemembered, so it neither
        // redirects to home nor refreshes widgets. In first-run mode, a remembered option returns
        // false here and the whole setup is skipped because the activity is already finishing.
        if (resetunit || openHomeIfRemembered()) {

            sizeXL = getResources().getDimensionPixelSize(R.dimen.secondTextSize);

            setContentView(R.layout.activity_set_units);

            setupWindowInsets();

            notification = new NotificationHelper(getActivityContext());
            tvPolicy = findViewById(R.id.tvPolicy1);
            temperatureLayout = findViewById(R.id.ll_temperature);
            formatTimeLayout = findViewById(R.id.ll_time_format);
            precipitationLayout = findViewById(R.id.ll_distance);
            windSpeedLayout = findViewById(R.id.ll_wind_speed);
            pressureLayout = findViewById(R.id.ll_wxUnit);
            dailyNotificationToggle = findViewById(R.id.cbEnableSchedule);
            ongoingNotificationToggle = findViewById(R.id.cbEnableConstant);
            temperatureTextView = findViewById(R.id.txt_temperature);
            formatTimeTextView = findViewById(R.id.txt_format_time);
            precipitationTextView = findViewById(R.id.txt_distance);
            windSpeedTextView = findViewById(R.id.txt_wind_speed);
            pressureTextView = findViewById(R.id.txt_wxUnit);
            scrollView = findViewById(R.id.scroll_view);
            toolbar = findViewById(R.id.tool_bar);
            content = findViewById(R.id.content);
            // Listeners are attached only in first-run mode. In reset mode the notification group
            // is hidden by loadUnitSettings and its toggles are never read.
            if (!resetunit) {
                dailyNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dismissTooltips();

                        // Turning the toggle on sets config only when permission is already held.
                        // On API 33 and above, a request is made and config waits for
                        // onRequestPermissionsResult, with tag 1883 marking this toggle as
                        // pending. Older versions show a toast and force the toggle back off.
                        if (isChecked) {
                            if (notification.hasNotificationPermission()) {
                                config.isDailyNotification = isChecked;
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    NotificationHelper.requestNotificationPermission(SettingUnitActivity.this, 1883);
                                } else {
                                    NotificationHelper.showToastMessage(SettingUnitActivity.this);
                                    // Unchecking here re-enters this listener with isChecked
                                    // false, which only sets the flag false again.
                                    dailyNotificationToggle.setChecked(false);
                                    config.isDailyNotification = false;
                                }
                            }
                        } else {
                            config.isDailyNotification = false;
                        }
                    }
                });
                // Mirrors the daily toggle but drives isOngoingNotification and marks its pending
                // request with tag 1882, which onRequestPermissionsResult checks separately.
                ongoingNotificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        dismissTooltips();
                        if (isChecked) {
                            if (notification.hasNotificationPermission()) {
                                config.isOngoingNotification = isChecked;
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    NotificationHelper.requestNotificationPermission(SettingUnitActivity.this, 1882);
                                } else {
                                    NotificationHelper.showToastMessage(SettingUnitActivity.this);
                                    ongoingNotificationToggle.setChecked(false);
                                    config.isOngoingNotification = false;
                                }
                            }
                        } else {
                            config.isOngoingNotification = isChecked;
                        }
                    }
                });
            }

            // Tapping the policy text is the only place the edited Config reaches preferences.
            // Backing out of the screen any other way leaves picker changes unsaved.
            tvPolicy.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // First-run only: opens the policy screen and stores the remember option as
                    // the string "true". On the next launch, openHomeIfRemembered parses that
                    // string and goes straight to HomeActivity.
                    if (!resetunit) {
                        Intent intent = new Intent(getActivityContext(), ShowPolicyActivity.class);
                        startActivity(intent);
                        //save current location
                        prefHelper.saveBooleanSPR("key_weather_current_loc", true, getActivityContext());
                        //save flag, mark this is first on config
                        prefHelper.saveBooleanSPR("key_weather_flag_config_firsttime", true, getActivityContext());
                        PrefHelper.saveStringSPR("key_weather_remember_option", "true", BaseActivity.getCurrentInstance());
                    }
                    //set unit for weather
                    PrefHelper.saveObjectSPR(config, "key_weather_settings", getActivityContext());
                    // Besides the whole Config object, each unit is also stored under its own key,
                    // with the same string or int form that saveUnitPrefs writes and
                    // loadUnitSettings reads. Changing the type used for one of these keys breaks
                    // that round trip.
                    PrefHelper.saveStringSPR("key_weather_format_time_12h_option", "" + config.isTimeFormat12, BaseActivity.getCurrentInstance());
                    PrefHelper.saveStringSPR("key_weather_distance_km", "" + config.isDistanceKm, BaseActivity.getCurrentInstance());
                    PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature", "" + config.isTemperatureF, BaseActivity.getCurrentInstance());
                    prefHelper.saveBooleanSPR("key_weather_lock_screen_option", config.isLockScreen, getActivityContext());
                    PrefHelper.saveIntSPR("key_weather_precipitation_unit", config.precipitationUnit, SettingUnitActivity.this);
                    PrefHelper.saveIntSPR("key_weather_wind_speed_unit", config.windSpeedUnit, SettingUnitActivity.this);
                    PrefHelper.saveIntSPR("key_weather_pressure_unit", config.pressureUnit, SettingUnitActivity.this);
                    // Notification options are saved only in first-run mode, because reset mode
                    // never showed or edited the toggles.
                    if (!resetunit) {
                        PrefHelper.saveStringSPR("key_weather_daily_notification_option", "" + config.isDailyNotification, getActivityContext());
                        prefHelper.saveBooleanSPR("key_weather_notification_onoff", config.isOngoingNotification, getActivityContext());
                        //schedule or cancel the notifications
                        if (notification.hasNotificationPermission()) {
                            if (config.isDailyNotification) {
                                AlarmService.scheduleMorningAlarm(SettingUnitActivity.this);
                                AlarmService.setDailyAlarmEnabled(SettingUnitActivity.this, true);
                            } else {
                                AlarmService.cancelDailyAlarm(SettingUnitActivity.this);
                                AlarmService.setDailyAlarmEnabled(SettingUnitActivity.this, false);
                            }
                            if (config.isOngoingNotification) {
                                NotifyService.refreshSchedule(SettingUnitActivity.this, false, true);
                            } else {
                                NotifyService.resetNotification(SettingUnitActivity.this);
                            }
                        }

                    }

                    // All three ad slots are reset before the settings listener is notified and
                    // the screen closes.
                    AdManager.primarySlot.reset();
                    AdManager.secondarySlot.reset();
                    AdManager.tertiarySlot.reset();
                    // The open pages redraw in the units just saved.
                    AdManager.settingsListener.onSettingsChanged();

                    finish();
                }
            });
            // Host layout that every picker popup is attached to. It is made visible here so the
            // popups can be shown over the form.
            toolTipFrameLayout = findViewById(R.id.main_frame_v2);
            toolTipFrameLayout.setVisibility(View.VISIBLE);
            // Each row toggles its own popup: a first tap closes any other open popup and builds
            // this one, and a second tap removes it. This keeps at most one popup open at a time.
            temperatureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (temperatureToolTip == null) {
                        dismissTooltips();
                        buildTemperaturePicker();
                    } else {
                        temperatureToolTip.remove();
                        temperatureToolTip = null;
                    }
                }
            });
            formatTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (formatTimeToolTip == null) {
                        dismissTooltips();
                        buildTimeFormatPicker();
                    } else {
                        formatTimeToolTip.remove();
                        formatTimeToolTip = null;
                    }
                }
            });
            precipitationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (precipitationToolTip == null) {
                        dismissTooltips();
                        buildPrecipitationPicker();
                    } else {
                        precipitationToolTip.remove();
                        precipitationToolTip = null;
                    }
                }
            });
            windSpeedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (windSpeedToolTip == null) {
                        dismissTooltips();
                        buildWindSpeedPicker();
                    } else {
                        windSpeedToolTip.remove();
                        windSpeedToolTip = null;
                    }
                }
            });
            pressureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pressureToolTip == null) {
                        dismissTooltips();
                        buildPressurePicker();
                    } else {
                        pressureToolTip.remove();
                        pressureToolTip = null;
                    }
                }
            });

            // Tapping anywhere on the form background closes whichever popup is open.
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissTooltips();
                }
            });
            // Any scroll of the form closes the open popup, so a popup is never left showing while
            // the form scrolls beneath it.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    dismissTooltips();
                }
            });

            // In first-run mode the locale defaults overwrite any stored unit values right before
            // they are loaded. That means the labels start from the locale, while reset mode
            // starts from what the user saved before.
            if (!resetunit) {
                //save unit default.
                saveUnitPrefs();
            }
            //load unit
            loadUnitSettings();
        }

    }

    /**
     * Dismiss all open tooltips.
     */
    private void dismissTooltips() {
        if (temperatureToolTip != null) {
            temperatureToolTip.remove();
            temperatureToolTip = null;
        }
        if (formatTimeToolTip != null) {
            formatTimeToolTip.remove();
            formatTimeToolTip = null;
        }
        if (precipitationToolTip != null) {
            precipitationToolTip.remove();
            precipitationToolTip = null;
        }
        if (windSpeedToolTip != null) {
            windSpeedToolTip.remove();
            windSpeedToolTip = null;
        }
        if (pressureToolTip != null) {
            pressureToolTip.remove();
            pressureToolTip = null;
        }
    }

    /**
     * Persist the default unit preferences for temperature, time format, precipitation, wind speed and pressure.
     */
    private void saveUnitPrefs() {
        // Writes the temperature and time format as strings "true"/"false" and the other units as
        // int codes, matching how loadUnitSettings reads them back.
        LocaleConfig localeConfig = LocaleConfig.getInstance();
        PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature", "" + localeConfig.isFahrenheit(), this);
        PrefHelper.saveStringSPR("key_weather_format_time_12h_option", "" + localeConfig.isTimeFormat12(), this);
        PrefHelper.saveIntSPR("key_weather_precipitation_unit", localeConfig.getPrecipitationUnit(), this);
        PrefHelper.saveIntSPR("key_weather_wind_speed_unit", localeConfig.getWindSpeedUnit(), this);
        PrefHelper.saveIntSPR("key_weather_pressure_unit", localeConfig.getPressureUnit(), this);
    }

    /**
     * If the remember option is set, open HomeActivity and finish; otherwise update the widgets.
     * @return true if the caller should continue initialization, false if home was opened and the activity finished.
     */
    private boolean openHomeIfRemembered() {
        // parseBoolean gives false for a missing (null) value or any text other than "true"
        // ignoring case, so a never-saved option counts as not remembered.
        boolean isRemembered = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_remember_option", this));
        if (isRemembered) {
            Intent main = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with NEW_TASK plus NO_ANIMATION opens home as the entry point, and finish
            // removes this screen so back does not return to it.
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            //pass the widget location on to the main activity
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("key_weather_location_widget")) {
                main.putExtra("key_weather_location_widget", getIntent().getExtras().getString("key_weather_location_widget"));
                main.putExtra("key_weather_flag_has_widget", true);
            }
            main.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(main);
            finish();
        } else {
            // When no option is remembered, setup continues and widgets are refreshed first.
            Utils.updateWidgetsOnMain(getActivityContext());
        }
        // Inverted so the caller continues setup only when home was not opened.
        return !isRemembered;
    }

    /**
     * Load saved unit settings into the UI and the local config, and configure UI for reset mode if needed.
     */
    private void loadUnitSettings() {
        // Update text view
        boolean isFTemp = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_fahrenheit_temperature", this));
        // A missing value parses as false, so the label and config fall back to Celsius and 24h.
        temperatureTextView.setText(isFTemp ? getString(R.string.set_temperature_fahrenheit) : getString(R.string.set_temperature_celsius));
        config.isTemperatureF = isFTemp;
        boolean is12h = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", this));
        formatTimeTextView.setText(is12h ? getString(R.string.set_format_12h) : getString(R.string.set_format_24h));
        config.isTimeFormat12 = is12h;
        // Defaults to 0 (mm). Any stored value other than 0 shows the inch label, but config keeps
        // the raw number.
        int unit = PrefHelper.getIntSPR("key_weather_precipitation_unit", this, 0);
        precipitationTextView.setText(unit == 0 ? getString(R.string.lang_mm) : getString(R.string.lang_in));
        config.precipitationUnit = unit;
        // Codes 1 and 2 show mph and m/s, and everything else shows km/h, including the default 0.
        // Config keeps the raw code.
        unit = PrefHelper.getIntSPR("key_weather_wind_speed_unit", this, 0);
        String str;
        if (unit == 1) {
            str = getString(R.string.lang_miles_hr);
        } else if (unit == 2) {
            str = getString(R.string.lang_meter_sec);
        } else {
            str = getString(R.string.lang_km_h);
        }
        windSpeedTextView.setText(str);
        config.windSpeedUnit = unit;
        // Pressure defaults to 1 (inHg) when nothing is stored. Codes 0 to 3 have their own
        // labels, and every other value shows mbar. For example, a stored 4 (the mbar picker
        // choice) falls through to the last branch, and config.pressureUnit stays 4.
        unit = PrefHelper.getIntSPR("key_weather_pressure_unit", this, 1);
        if (unit == 0) {
            str = getString(R.string.lang_kpa);
        } else if (unit == 1) {
            str = getString(R.string.lang_inhg);
        } else if (unit == 2) {
            str = getString(R.string.lang_kg_m2);
        } else if (unit == 3) {
            str = getString(R.string.lang_psi);
        } else {
            str = getString(R.string.lang_mbar);
        }
        pressureTextView.setText(str);
        config.pressureUnit = unit;
        // The notification and lock screen flags are loaded into config even though this screen
        // has no lock screen control, so the policy tap writes back the same lock screen value it
        // read.
        boolean isDaily = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", this));
        config.isDailyNotification = isDaily;
        boolean isNotification = prefHelper.getBooleanSPR("key_weather_notification_onoff", this);
        config.isOngoingNotification = isNotification;
        boolean isLockedScreen = prefHelper.getBooleanSPR("key_weather_lock_screen_option", this);
        config.isLockScreen = isLockedScreen;
        // Reset mode hides the ad area and the notification controls, and shows the toolbar whose
        // navigation button acts like back, leaving without saving.
        if (resetunit) {
            //hide the views not needed when only the units are reset
            View adLayout = findViewById(R.id.AdLayout);
            adLayout.setVisibility(View.GONE);
            View notificationGroup = findViewById(R.id.notification_group);
            notificationGroup.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {
            //set state notification (on/off)
            ongoingNotificationToggle.setChecked(isNotification);
            //set state notification (on/off)
            dailyNotificationToggle.setChecked(isDaily);
        }
    }

    /**
     * Build and show the precipitation unit picker.
     */
    private void buildPrecipitationPicker() {
        // Every picker builds the same shape: a vertical list of tappable labels. A tap copies the
        // label text to the row, stores the matching code in config and removes the popup. Here
        // the codes are 0 for mm and 1 for inches, matching loadUnitSettings.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.lang_mm));
        tv.setTextColor(Color.parseColor("#E91E63"));
        // Padding is in pixels: 50 on the sides and 10 above and below each option.
        tv.setPadding(50, 10, 50, 10);
        tv.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label object is copied, so the row shows exactly the localized string of the
                // chosen option.
                precipitationTextView.setText(tv.getText());
                config.precipitationUnit = 0;
                // The popup may already have been cleared by dismissTooltips or
                // onToolTipViewClicked, so the null check avoids removing it twice.
                if (precipitationToolTip != null) {
                    precipitationToolTip.remove();
                    precipitationToolTip = null;
                }
            }
        });
        TextView tv1 = new TextView(this);
        tv1.setText(getString(R.string.lang_in));
        tv1.setTextColor(Color.parseColor("#E91E63"));
        tv1.setPadding(50, 10, 50, 10);
        tv1.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv1);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                precipitationTextView.setText(tv1.getText());
                config.precipitationUnit = 1;
                if (precipitationToolTip != null) {
                    precipitationToolTip.remove();
                    precipitationToolTip = null;
                }
            }
        });
        ToolTip builder = new ToolTip().withContentView(ll);
        precipitationToolTip = toolTipFrameLayout.showToolTipForView(builder, findViewById(2131362176));
        // With this activity registered, onToolTipViewClicked clears the field when the popup itself
        // is tapped.
        precipitationToolTip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Build and show the pressure unit picker.
     */
    private void buildPressurePicker() {
        // Pressure codes here are 0 kPa, 1 inHg, 2 kg/m², 3 psi and 4 mbar, in the same order
        // loadUnitSettings decodes them. Adding or reordering an option must keep both places in
        // step.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.lang_kpa));
        tv.setTextColor(Color.parseColor("#E91E63"));
        tv.setPadding(50, 10, 50, 10);
        tv.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureTextView.setText(tv.getText());
                config.pressureUnit = 0;
                if (pressureToolTip != null) {
                    pressureToolTip.remove();
                    pressureToolTip = null;
                }
            }
        });
        TextView tv1 = new TextView(this);
        tv1.setText(getString(R.string.lang_inhg));
        tv1.setTextColor(Color.parseColor("#E91E63"));
        tv1.setPadding(50, 10, 50, 10);
        tv1.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv1);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureTextView.setText(tv1.getText());
                config.pressureUnit = 1;
                if (pressureToolTip != null) {
                    pressureToolTip.remove();
                    pressureToolTip = null;
                }
            }
        });
        TextView tv2 = new TextView(this);
        tv2.setText(getString(R.string.lang_kg_m2));
        tv2.setTextColor(Color.parseColor("#E91E63"));
        tv2.setPadding(50, 10, 50, 10);
        tv2.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv2);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureTextView.setText(tv2.getText());
                config.pressureUnit = 2;
                if (pressureToolTip != null) {
                    pressureToolTip.remove();
                    pressureToolTip = null;
                }
            }
        });
        TextView tv3 = new TextView(this);
        tv3.setText(getString(R.string.lang_psi));
        tv3.setTextColor(Color.parseColor("#E91E63"));
        tv3.setPadding(50, 10, 50, 10);
        tv3.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv3);
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureTextView.setText(tv3.getText());
                config.pressureUnit = 3;
                if (pressureToolTip != null) {
                    pressureToolTip.remove();
                    pressureToolTip = null;
                }
            }
        });
        TextView tv4 = new TextView(this);
        tv4.setText(getString(R.string.lang_mbar));
        tv4.setTextColor(Color.parseColor("#E91E63"));
        tv4.setPadding(50, 10, 50, 10);
        tv4.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv4);
        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressureTextView.setText(tv4.getText());
                config.pressureUnit = 4;
                if (pressureToolTip != null) {
                    pressureToolTip.remove();
                    pressureToolTip = null;
                }
            }
        });
        // The popup is anchored to a view looked up by numeric id, and this activity is registered
        // so a tap on the popup clears pressureToolTip.
        ToolTip builder = new ToolTip().withContentView(ll);
        pressureToolTip = toolTipFrameLayout.showToolTipForView(builder, findViewById(2131362177));
        pressureToolTip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Build and show the wind speed unit picker.
     */
    private void buildWindSpeedPicker() {
        // Wind speed codes are 0 km/h, 1 mph and 2 m/s, matching the branches in loadUnitSettings,
        // where any other code also shows km/h.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.lang_km_h));
        tv.setTextColor(Color.parseColor("#E91E63"));
        tv.setPadding(50, 10, 50, 10);
        tv.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedTextView.setText(tv.getText());
                config.windSpeedUnit = 0;
                if (windSpeedToolTip != null) {
                    windSpeedToolTip.remove();
                    windSpeedToolTip = null;
                }
            }
        });
        TextView tv1 = new TextView(this);
        tv1.setText(getString(R.string.lang_miles_hr));
        tv1.setTextColor(Color.parseColor("#E91E63"));
        tv1.setPadding(50, 10, 50, 10);
        tv1.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv1);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedTextView.setText(tv1.getText());
                config.windSpeedUnit = 1;
                if (windSpeedToolTip != null) {
                    windSpeedToolTip.remove();
                    windSpeedToolTip = null;
                }
            }
        });
        TextView tv2 = new TextView(this);
        tv2.setText(getString(R.string.lang_meter_sec));
        tv2.setTextColor(Color.parseColor("#E91E63"));
        tv2.setPadding(50, 10, 50, 10);
        tv2.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv2);
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windSpeedTextView.setText(tv2.getText());
                config.windSpeedUnit = 2;
                if (windSpeedToolTip != null) {
                    windSpeedToolTip.remove();
                    windSpeedToolTip = null;
                }
            }
        });
        ToolTip builder = new ToolTip().withContentView(ll);
        windSpeedToolTip = toolTipFrameLayout.showToolTipForView(builder, findViewById(2131362196));
        windSpeedToolTip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Build and show the time format picker (12h / 24h).
     */
    private void buildTimeFormatPicker() {
        // The time format is stored as a boolean rather than a code: true for the 12h option and
        // false for 24h.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.set_format_12h));
        tv.setTextColor(Color.parseColor("#E91E63"));
        tv.setPadding(50, 10, 50, 10);
        tv.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatTimeTextView.setText(tv.getText());
                config.isTimeFormat12 = true;
                if (formatTimeToolTip != null) {
                    formatTimeToolTip.remove();
                    formatTimeToolTip = null;
                }
            }
        });
        TextView tv1 = new TextView(this);
        tv1.setText(getString(R.string.set_format_24h));
        tv1.setTextColor(Color.parseColor("#E91E63"));
        tv1.setPadding(50, 10, 50, 10);
        tv1.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv1);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatTimeTextView.setText(tv1.getText());
                config.isTimeFormat12 = false;
                if (formatTimeToolTip != null) {
                    formatTimeToolTip.remove();
                    formatTimeToolTip = null;
                }
            }
        });
        ToolTip builder = new ToolTip().withContentView(ll);
        formatTimeToolTip = toolTipFrameLayout.showToolTipForView(builder, findViewById(2131362192));
        formatTimeToolTip.setOnToolTipViewClickedListener(this);
    }

    /**
     * Build and show the temperature unit picker (Celsius / Fahrenheit).
     */
    private void buildTemperaturePicker() {
        // Temperature is stored as a boolean: false for Celsius and true for Fahrenheit. The
        // Fahrenheit label is added to the list before its padding and size are set, which has the
        // same effect because both are applied before the popup is shown.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(this);
        tv.setText(getString(R.string.set_temperature_celsius));
        tv.setTextColor(Color.parseColor("#E91E63"));
        tv.setPadding(50, 10, 50, 10);
        tv.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        ll.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureTextView.setText(tv.getText());
                config.isTemperatureF = false;
                if (temperatureToolTip != null) {
                    temperatureToolTip.remove();
                    temperatureToolTip = null;
                }
            }
        });
        TextView tv1 = new TextView(this);
        tv1.setText(getString(R.string.set_temperature_fahrenheit));
        tv1.setTextColor(Color.parseColor("#E91E63"));
        ll.addView(tv1);
        tv1.setPadding(50, 10, 50, 10);
        tv1.setTextSize(COMPLEX_UNIT_PX, sizeXL);
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureTextView.setText(tv1.getText());
                config.isTemperatureF = true;
                if (temperatureToolTip != null) {
                    temperatureToolTip.remove();
                    temperatureToolTip = null;
                }
            }
        });
        ToolTip builder = new ToolTip().withContentView(ll);
        temperatureToolTip = toolTipFrameLayout.showToolTipForView(builder, findViewById(2131362191));
        temperatureToolTip.setOnToolTipViewClickedListener(this);
    }


    /**
     * Only clears the field that refers to the tapped popup, compared by reference, so the next
     * tap on that row builds a new popup. A view that matches no field is ignored.
     */
    @Override
    public void onToolTipViewClicked(ToolTipView tooltipView) {
        if (temperatureToolTip == tooltipView) {
            temperatureToolTip = null;
        } else if (formatTimeToolTip == tooltipView) {
            formatTimeToolTip = null;
        } else if (precipitationToolTip == tooltipView) {
            precipitationToolTip = null;
        } else if (windSpeedToolTip == tooltipView) {
            windSpeedToolTip = null;
        } else if (pressureToolTip == tooltipView) {
            pressureToolTip = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The base class handles the response first. This screen then looks only at IP-based location
     * replies.
     */
    @Override
    public void onSuccess(RequestType requestType, String response, String zipcode) {
        super.onSuccess(requestType, response, zipcode);
        if (requestType.equals(RequestType.CURRENT_LOCATION_IP)) {
            // The substring check skips replies without a country code before parsing. Any Gson
            // parse error is caught and ignored.
            if (response.contains("country_code")) {
                try {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
                    LocationCode locationCode = gson.fromJson(jsonObject, new TypeToken<LocationCode>() {
                    }.getType());
                    String country_code = locationCode.country_code;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Request code 6688 is handled here. Every other code goes to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 6688) {

            // Records whether the denial toast has already been shown, so one toast appears even
            // when both toggles were waiting.
            boolean permission = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, each toggle that asked, marked by its pending tag, is switched on in
                // config. Its switch is already checked from the user's tap.
                if (NotificationHelper.isPending(1883)) {
                    config.isDailyNotification = true;
                }
                if (NotificationHelper.isPending(1882)) {
                    config.isOngoingNotification = true;
                }
            } else {
                // Worked case: both tags pending and permission denied. The daily block unchecks
                // its toggle, shows the toast and sets permission to true, so the ongoing block
                // unchecks its toggle without a second toast.
                if (NotificationHelper.isPending(1883)) {
                    config.isDailyNotification = false;
                    dailyNotificationToggle.setChecked(false);
                    NotificationHelper.showToastMessage(SettingUnitActivity.this);
                    permission = true;
                }
                if (NotificationHelper.isPending(1882)) {
                    config.isOngoingNotification = false;
                    ongoingNotificationToggle.setChecked(false);
                    if (!permission) {
                        NotificationHelper.showToastMessage(SettingUnitActivity.this);
                    }
                }
            }
            // Pending tags are cleared after a grant or a denial, so a later result cannot act on
            // an old request.
            NotificationHelper.clearPendingRequests();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        // Starts location detection on every resume, passing this activity to the detector.
        super.onResume();
        LocationDetector detector = new LocationDetector(this);
        detector.detectLocation(this);
    }
}
