/*
 * Runs the app's navigation drawer, a panel of settings toggles plus rows that open other screens,
 * send email, share or rate the app, or pick a navigation item. setupViews finds the views and
 * fills each toggle from stored preferences, or from a stored Config object when the remember
 * option is off. It then attaches listeners that save changes and either notify listeners
 * registered in AdManager or reschedule alarms and notifications. Navigation choices go through
 * selectItem to the host activity, which must implement NavigationDrawerCallbacks. Until the host
 * calls setupDrawer with the DrawerLayout, closeDrawer and selectItem leave the drawer alone.
 */
package com.info.weather.forecast.fragment;

import listener.EmptyStateListener;
import listener.LoadStateListener;
import manager.AdManager;
import manager.OnNavigationListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.reflect.TypeToken;
import com.info.weather.forecast.HomeActivity;
import com.info.weather.forecast.R;
import com.info.weather.forecast.activity.NotifySettingActivity;
import com.info.weather.forecast.activity.SettingUnitActivity;
import com.info.weather.forecast.atom.WeatherForecastFragment;
import com.info.weather.forecast.data.PrefHelper;
import com.info.weather.forecast.model.Config;
import com.info.weather.forecast.service.AlarmService;
import com.info.weather.forecast.service.NotifyService;
import com.info.weather.forecast.utility.AdUtils;
import com.info.weather.forecast.utility.NotificationHelper;
import com.info.weather.forecast.utility.ShareUtils;
import com.info.weather.forecast.utility.StatusBarUtils;
import com.info.weather.forecast.utility.Utils;

public class NavigationFrag extends WeatherForecastFragment implements View.OnClickListener, OnNavigationListener {

    /**
     * Static, so it is shared by every instance; it is created in setupDrawer and read by
     * onOptionsItemSelected and by the posted sync step.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Set by setupDrawer; closeDrawer and selectItem check it for null, so they do nothing before
     * that call.
     */
    public static DrawerLayout drawerLayout;
    /**
     * The drawer panel that setupDrawer looks up in the activity by id; closing the drawer needs
     * this exact view.
     */
    public static View drawerView;
    private LinearLayout radarRow;
    private View radarRowDivider;
    private View containerDivider;
    private ViewGroup drawerContainer;
    private TextView viewModeText;
    /**
     * setupViews sets this to 0 when ads are shown; a click on the container selects item 100 for
     * mode 0 and item 101 for any other value.
     */
    private int viewMode;
    private HomeActivity homeActivity;
    private LinearLayout notifySettingRow;
    private LinearLayout unitSettingRow;
    private ToggleButton notifyToggle;
    private ToggleButton format12hToggle;
    private ToggleButton dailyNotifyToggle;
    private ToggleButton autoBgToggle;
    private ToggleButton kmToggle;
    private ToggleButton fahrenheitToggle;
    private TextView headerTitle;
    private NotificationHelper permissionHelper;
    /**
     * Read from default shared preferences in onCreate; it becomes true and is persisted the first
     * time the drawer opens.
     */
    private boolean drawerLearned;
    private NavigationDrawerCallbacks callbacks;
    /**
     * Starts at 1, is overwritten from saved state in onCreate and is written back in
     * onSaveInstanceState.
     */
    private int selectedPosition = 1;
    private OnNavigationListener navigationListener;
    /**
     * True only while onResume reloads stored values; the notify and daily toggle listeners return
     * early while it is set, so the reload saves and reschedules nothing.
     */
    private boolean restoringState = false;
    /**
     * Used for the boolean preferences; the string preferences go through PrefHelper's static
     * methods instead.
     */
    private PrefHelper prefHelper = new PrefHelper();

    @Override
    public void onClick(View v) {
        // Handles clicks from the rows that setupViews registers with this fragment; most cases
        // close the drawer before acting.
        switch (v.getId()) {
            case R.id.btnReportNav: {
                closeDrawer();
                // The subject is the localized report title plus a fixed suffix, and the mail goes
                // to AdManager.contactEmail.
                String subjectEmail = getString(R.string.subject_email_report) + " (wtr-4.6)";
                String message = getString(R.string.content_email_report);
                Utils.sendEmail(getContext(), AdManager.contactEmail, subjectEmail, message);
                break;
            }
            // Locking the drawer closed stops it being swiped open again; selectItem with true
            // then closes it and passes 100 or 101 to the host.
            case R.id.llContainer:
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                if (viewMode == 0) {
                    selectItem(100, true);
                } else {
                    selectItem(101, true);
                }
                break;
            case R.id.btnMainNav:
                selectItem(1, true);
                closeDrawer();
                break;
            // This id belongs to the radar row kept in radarRow; the radar opens only when the
            // context is a HomeActivity.
            case R.id.llRemoveAds:
                closeDrawer();
                if (getContext() instanceof HomeActivity) {
                    ((HomeActivity) getContext()).openRadar();
                }
                break;
            case R.id.btnShareNav:
                closeDrawer();
                ShareUtils.shareApp(getContext());
                break;
            case R.id.buttonRateUs:
                closeDrawer();
                ShareUtils.openAppStorePage(getContext());
                break;
            case R.id.btnFeedbackNav: {
                closeDrawer();
                String subjectEmail = getString(R.string.feedback) + " " + getString(R.string.app_name) + " (wtr-4.6)";
                String message = getString(R.string.content_email_contact_us);
                Utils.sendEmail(getContext(), AdManager.contactEmail, subjectEmail, message);
                break;
            }
            case R.id.btnRemoveAds:
                closeDrawer();
                ShareUtils.openRemoveAds(getActivity());
                break;
            // The drawer is locked closed before item 0 is sent to the host, so it cannot be
            // reopened while the host handles that choice.
            case R.id.btnExitNav:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement NavigationDrawerCallbacks fails here at attach time, with
        // a message naming the required interface.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new NotificationHelper(getContext());
        // Whether the user has already opened the drawer once; it is false until onDrawerOpened
        // stores true.
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        
        // A fresh start keeps the default position 1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        // The host is assumed to be a HomeActivity; onCreateView relies on this field, and any
        // other host throws ClassCastException here.
        homeActivity = (HomeActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Top padding equal to the status bar height keeps the drawer content below the status
        // bar.
        rootView.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        setHasOptionsMenu(true);
        setupViews();
        // Registers this fragment with the activity; it implements OnNavigationListener, whose
        // three callbacks sit at the end of the class.
        homeActivity.setCallback(this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the menu item first; the default handling runs only when the
        // toggle does not consume it.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The null check makes this a no-op before setupViews has found the container and divider.
     */
    public void hideBanner() {
        if (drawerContainer != null && containerDivider != null) {
            drawerContainer.setVisibility(View.GONE);
            containerDivider.setVisibility(View.GONE);
        }
    }

    public void setupViews() {
        TextView versionName = rootView.findViewById(R.id.versionName);
        // If the package lookup fails, the exception is swallowed and the label keeps its layout
        // text.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            versionName.setText(getResources().getString(R.string.version) + " " + pInfo.versionName);
        } catch (Exception e) {
        }

        LinearLayout headerLayout = rootView.findViewById(R.id.llNavHeader);
        LinearLayout btnMainNav = rootView.findViewById(R.id.btnMainNav);
        LinearLayout btnRemoveAds = rootView.findViewById(R.id.btnRemoveAds);
        LinearLayout btnReportNav = rootView.findViewById(R.id.btnReportNav);
        LinearLayout btnFeedbackNav = rootView.findViewById(R.id.btnFeedbackNav);
        LinearLayout buttonRateUs = rootView.findViewById(R.id.buttonRateUs);
        LinearLayout btnShareNav = rootView.findViewById(R.id.btnShareNav);
        LinearLayout btnExitNav = rootView.findViewById(R.id.btnExitNav);
        // The radar row uses the llRemoveAds id and its divider uses llBtnRemoveAds;
        // setRadarRowHidden toggles these two views.
        radarRow = rootView.findViewById(R.id.llRemoveAds);
        radarRowDivider = rootView.findViewById(R.id.llBtnRemoveAds);
        LinearLayout btnWebsiteNav = rootView.findViewById(R.id.btnWebsiteNav);

        drawerContainer = rootView.findViewById(R.id.llContainer);
        drawerContainer.setOnClickListener(this);
        containerDivider = rootView.findViewById(R.id.container_divider);
        viewModeText = rootView.findViewById(R.id.tvViewMode);
        // When AdUtils says ads are not shown, the container and its divider are hidden; otherwise
        // viewMode is reset to 0.
        if (!AdUtils.shouldShowAds(getContext())) {
            drawerContainer.setVisibility(View.GONE);
            containerDivider.setVisibility(View.GONE);
        } else {
            viewMode = 0;
        }
        fahrenheitToggle = rootView.findViewById(R.id.toggleTemperatureF);
        kmToggle = rootView.findViewById(R.id.toggleDistanceKm);
        format12hToggle = rootView.findViewById(R.id.toggleFormattime12h);
        dailyNotifyToggle = rootView.findViewById(R.id.toggleDailyNotify);
        notifyToggle = rootView.findViewById(R.id.toggleNotify);
        headerTitle = rootView.findViewById(R.id.tvHeaderTitle);
        // Selected state lets the title scroll as a marquee when the layout sets marquee
        // ellipsizing.
        headerTitle.setSelected(true);

        autoBgToggle = rootView.findViewById(R.id.toggleAutoChangeBg);
        // This listener is attached before the toggles are filled, so the setChecked call in the
        // remember branch can fire it. If the stored value differs from the current state, true
        // saves the flag and refreshes the background button, and false goes through
        // disableAutoChangeBgFlag.
        autoBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean enabled) {
                if (enabled) {
                    try {
                        HomeActivity homeAct = (HomeActivity) getActivity();
                        // With no activity attached, the flag is not saved at all.
                        if (homeAct == null) return;

                        NavigationFrag.this.prefHelper.saveBooleanSPR("key_weather_auto_change_bg_flag", true, homeAct);
                        homeAct.refreshBackgroundButton();
                    } catch (Exception e) {
                    }
                } else {
                    disableAutoChangeBgFlag();
                }
            }
        });

        // Each settings row closes the drawer before starting its activity, so the drawer is shut
        // when the user comes back.
        notifySettingRow = rootView.findViewById(R.id.notifi_setting);
        notifySettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                Intent intent = new Intent(NavigationFrag.this.getActivity(), NotifySettingActivity.class);
                NavigationFrag.this.getActivity().startActivity(intent);
            }
        });
        unitSettingRow = rootView.findViewById(R.id.unit_setting);
        unitSettingRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                Intent intent = new Intent(NavigationFrag.this.getActivity(), SettingUnitActivity.class);
                // Starts the unit screen with key_resetting_unit set to true.
                intent.putExtra("key_resetting_unit", true);
                NavigationFrag.this.getActivity().startActivity(intent);
            }
        });
        btnWebsiteNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                Utils.openWebsite(getContext());
            }
        });

        // The remaining rows share this fragment's onClick switch.
        btnExitNav.setOnClickListener(this);
        btnMainNav.setOnClickListener(this);
        btnRemoveAds.setOnClickListener(this);
        btnReportNav.setOnClickListener(this);
        btnFeedbackNav.setOnClickListener(this);
        buttonRateUs.setOnClickListener(this);
        btnShareNav.setOnClickListener(this);
        radarRow.setOnClickListener(this);

        // The stored Config is read by type; when it is missing, a new Config with its default
        // fields is used.
        Config appSettings = (Config) PrefHelper.getObjectSPR("key_weather_settings", new TypeToken<Config>() {
        }.getType(), getContext());
        if (appSettings == null) {
            appSettings = new Config();
        }

        // Boolean.parseBoolean returns false for a missing or non-"true" string, so an unset
        // remember option selects the Config branch. The listeners below capture hasRemember and
        // save nothing in that case.
        boolean hasRemember = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_remember_option", getActivity()));
        if (hasRemember) {
            boolean format12h = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_format_time_12h_option", getActivity()));
            format12hToggle.setChecked(format12h);
            boolean temperF = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_fahrenheit_temperature", getActivity()));
            fahrenheitToggle.setChecked(temperF);
            boolean distanceKm = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_distance_km", getActivity()));
            kmToggle.setChecked(distanceKm);
            boolean dailyNotifyOn = Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", getActivity()));
            dailyNotifyToggle.setChecked(dailyNotifyOn);
            boolean notifyOn = prefHelper.getBooleanSPR("key_weather_notification_onoff", getActivity());
            notifyToggle.setChecked(notifyOn);
            // The auto-change flag defaults to true when it has never been stored.
            boolean autoChangeBg = prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", getActivity(), true);
            autoBgToggle.setChecked(autoChangeBg);
        } else {
            // This branch does not set autoBgToggle; it keeps its layout state.
            format12hToggle.setChecked(appSettings.isTimeFormat12);
            fahrenheitToggle.setChecked(appSettings.isTemperatureF);
            kmToggle.setChecked(appSettings.isDistanceKm);
            dailyNotifyToggle.setChecked(appSettings.isDailyNotification);
            notifyToggle.setChecked(appSettings.isOngoingNotification);
        }

        // These listeners are attached only after the initial values are set, so filling the
        // toggles does not save anything back.
        kmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With the remember option off, a change here is shown but neither saved nor
                // announced; with it on, the string "true" or "false" is stored and
                // AdManager.settingsListener is told.
                if (hasRemember) {
                    if (isChecked) {
                        PrefHelper.saveStringSPR("key_weather_distance_km", "true", getActivity());
                    } else {
                        PrefHelper.saveStringSPR("key_weather_distance_km", "false", getActivity());
                    }
                    AdManager.settingsListener.onSettingsChanged();
                }
            }
        });

        // As with km: the pages registered in AdManager redraw their temperatures (page
        // listeners) or their times (load listeners).
        fahrenheitToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (hasRemember) {
                // Concatenating with an empty string stores "true" or "false", the same strings
                // Boolean.parseBoolean reads back in setupViews and onResume.
                PrefHelper.saveStringSPR("key_weather_fahrenheit_temperature", "" + isChecked, getActivity());
                for (EmptyStateListener listener : AdManager.pageListeners) {
                    listener.onEmptyStateShown();
                }
            }
        });
        format12hToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (hasRemember) {
                PrefHelper.saveStringSPR("key_weather_format_time_12h_option", "" + isChecked, getActivity());
                for (LoadStateListener listener : AdManager.loadListeners) {
                    listener.onLoadStarted();
                }
            }
        });
        // As in NotifySettingActivity: the option is stored as a string and the morning alarm follows it.
        dailyNotifyToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // onResume only shows the saved value again; nothing is saved or rescheduled then.
            if (hasRemember && !restoringState) {
                PrefHelper.saveStringSPR("key_weather_daily_notification_option", "" + isChecked, getActivity());
                // The alarm is always cancelled first, so switching off leaves it cancelled and
                // switching on replaces it with a new morning alarm.
                AlarmService.cancelDailyAlarm(getContext());
                if (isChecked) {
                    AlarmService.scheduleMorningAlarm(getContext());
                }
                AlarmService.setDailyAlarmEnabled(getContext(), isChecked);
            }
        });

        notifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the other toggles, this one does not depend on the remember option; only
                // the onResume reload skips it.
                if (restoringState) {
                    return;
                }
                if (isChecked) {
                    // With permission granted, the stored flag is set on, then the alarm is
                    // cancelled and the schedule rebuilt.
                    if (permissionHelper.hasNotificationPermission()) {
                        prefHelper.saveBooleanSPR("key_weather_notification_onoff", true, getActivity());
                        NotifyService.cancelAlarm(getContext());
                        NotifyService.refreshSchedule(getContext(), true, true);
                    } else {
                        // On Android 13 and later, the runtime permission is requested with code
                        // 1992 and the toggle stays checked until the result arrives. On older
                        // versions, a toast is shown and the toggle is unchecked, which re-enters
                        // this listener with false and saves the flag off.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            NotificationHelper.requestNotificationPermissionFromFragment(NavigationFrag.this, 1992);
                        } else {
                            NotificationHelper.showToastMessage(getContext());
                            notifyToggle.setChecked(false);
                            prefHelper.saveBooleanSPR("key_weather_notification_onoff", false, getActivity());
                            NotifyService.resetNotification(getContext());
                        }
                    }
                } else {
                    // Switching off stores false and resets the notification.
                    prefHelper.saveBooleanSPR("key_weather_notification_onoff", false, getActivity());
                    NotifyService.resetNotification(getContext());
                }
            }
        });
    }

    /**
     * Records the position, closes the drawer only when asked and when the drawer is known, and
     * then forwards the position to the host unless onDetach has cleared callbacks.
     */
    public void selectItem(int position, boolean shouldClose) {
        selectedPosition = position;
        if (drawerLayout != null && shouldClose) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Acts only when notifications are stored as on but the permission is missing. On Android 13
     * and later it requests the permission; below that it shows a toast and unchecks the toggle,
     * whose listener then saves the flag off.
     */
    private void requestNotificationPermission() {
        if (getContext() == null) {
            return;
        }

        if (prefHelper.getBooleanSPR("key_weather_notification_onoff", getContext())) {
            if (!permissionHelper.hasNotificationPermission()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    NotificationHelper.requestNotificationPermissionFromFragment(this, 1992);
                } else {
                    NotificationHelper.showToastMessage(getContext());
                    notifyToggle.setChecked(false);
                }
            }
        }
    }

    /**
     * Saves false, then reads the flag back with default true to set the toggle, which yields
     * false. Unchecking a toggle that is already unchecked does not fire its listener again.
     */
    private void disableAutoChangeBgFlag() {
        prefHelper.saveBooleanSPR("key_weather_auto_change_bg_flag", false, getActivity());
        autoBgToggle.setChecked(this.prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", getActivity(), true));
        ((HomeActivity) getActivity()).refreshBackgroundButton();
    }

    public void setNavigationListener(OnNavigationListener listener) {
        this.navigationListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The daily and notify listeners see restoringState and skip their side effects;
        // refreshAutoChangeBg detaches its own listener instead. The flag has to be cleared
        // afterward, or later user changes would be ignored.
        restoringState = true;
        dailyNotifyToggle.setChecked(Boolean.parseBoolean(PrefHelper.getStringKey("key_weather_daily_notification_option", getActivity())));
        notifyToggle.setChecked(prefHelper.getBooleanSPR("key_weather_notification_onoff", getActivity()));
        refreshAutoChangeBg();
        restoringState = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 6688 is handled here, and it acts only when NotificationHelper reports
        // request 1992 as pending. On a grant, notifications are stored as on and rescheduled; on
        // a denial, the toggle is unchecked, so its listener saves off, and a toast is shown.
        // Pending requests are cleared in both cases.
        if (requestCode == 6688) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (NotificationHelper.isPending(1992)) {
                    prefHelper.saveBooleanSPR("key_weather_notification_onoff", true, getContext());
                    NotifyService.cancelAlarm(getContext());
                    NotifyService.refreshSchedule(getContext(), true, true);
                }
            } else {
                if (NotificationHelper.isPending(1992)) {
                    notifyToggle.setChecked(false);
                    NotificationHelper.showToastMessage(getContext());
                }
            }
            NotificationHelper.clearPendingRequests();
        } else {
            // Any other request code goes to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads this value back when the fragment is recreated.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * Called by the host after the views exist; it stores the drawer view and layout in the static
     * fields and builds the toggle that drives the toolbar button.
     */
    public void setupDrawer(int drawLayoutId, DrawerLayout layout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(drawLayoutId);
        drawerLayout = layout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment is removed, when getActivity would
                // be null, so both callbacks return early then.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The learned flag is written only on the first open and skipped after that.
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                // Invalidating on both open and close rebuilds the options menu for the new drawer
                // state.
                getActivity().supportInvalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);

        // Posting defers the sync until after the current layout pass; the drawer indicator is
        // turned off, so the toolbar does not show the toggle's hamburger icon.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the host reference means selectItem after detach updates only the position and
        // does not call the old activity.
        callbacks = null;
    }

    /**
     * True hides the radar row and its divider, false shows them. It does nothing
     * before setupViews has run.
     */
    public void setRadarRowHidden(boolean hidden) {
        // Only radarRow is null-checked, because setupViews assigns the row and its divider
        // together.
        if (radarRow != null) {
            if (hidden) {
                radarRow.setVisibility(View.GONE);
                radarRowDivider.setVisibility(View.GONE);
            } else {
                radarRow.setVisibility(View.VISIBLE);
                radarRowDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called from onResume; it returns early when the fragment has no context.
     */
    public void refreshAutoChangeBg() {
        Context safeContext = getContext();
        if (safeContext == null) return;

        // Detach the listener so restoring the saved state does not write it back
        autoBgToggle.setOnCheckedChangeListener(null);
        // Default true matches the value setupViews uses when the flag was never stored.
        autoBgToggle.setChecked(prefHelper.getBooleanSPR("key_weather_auto_change_bg_flag", safeContext, true));
        // The listener put back here replaces the one set in setupViews and behaves the same way,
        // except that it has no null-activity check.
        autoBgToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NavigationFrag.this.prefHelper.saveBooleanSPR("key_weather_auto_change_bg_flag", true, getActivity());
                    ((HomeActivity) getActivity()).refreshBackgroundButton();
                } else {
                    disableAutoChangeBgFlag();
                }
            }
        });
    }

    public void postNotificationCheck() {
        // Posting to the main looper runs the check on the UI thread after the current message,
        // where the toggle and a permission request can be used.
        new Handler(Looper.getMainLooper()).post(() -> requestNotificationPermission());
    }

    /**
     * The host receives positions 0, 1, 100 and 101 from this fragment through selectItem.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }
    @Override
    public void onFragmentShown() {
        // Each of these three callbacks only delegates to the interface's default method and adds
        // no behaviour of its own.
        OnNavigationListener.super.onFragmentShown();
    }
    @Override
    public void onWeatherUpdated() {
        OnNavigationListener.super.onWeatherUpdated();
    }

    @Override
    public void onFragmentHidden() {
        OnNavigationListener.super.onFragmentHidden();
    }
}
