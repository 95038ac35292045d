/*
 * Handles a broadcast by possibly showing the InfoDlgActivity weather overlay. Nothing happens
 * when ads are removed, or when the stored flag "com.utilitySHOW_WEATHER_NEWS_ENABLE" is true.
 * Otherwise the overlay starts in a new task if overlay permission is held, and FeatureToggle is
 * switched off if it is not. The action and the "seAlarmClock" extra are only logged.
 */
package com.info.weather.forecast.infodaily;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.info.weather.forecast.data.PrefHelper;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;

public class GetStatusScreenReceiver extends BroadcastReceiver {

    public void showNewsDialog(Context context) {
        if (RuntimePermissions.checkOverlayPermission(context)) {
            Intent intent = new Intent(context, InfoDlgActivity.class);
            // The receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            // Without overlay permission no overlay is attempted; only the feature flag is
            // cleared.
            FeatureToggle.setEnabled(context,false);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String strCheck = intent.getStringExtra("seAlarmClock");
        DebugLog.loge("action: " + action);
        DebugLog.loge("strCheck: " + strCheck);
        boolean isScreenOn;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        if(! PrefHelper.isRemoveAds(context)){
            PrefHelper prefHelper = new PrefHelper();
            // The default is false, so with nothing stored the dialog is shown; only a stored true
            // ends the broadcast here.
            boolean newsTurnedOff = prefHelper.getBooleanSPR("com.utilitySHOW_WEATHER_NEWS_ENABLE",context,false);
            if(newsTurnedOff) return;
            showNewsDialog(context);
        }
    }
}
