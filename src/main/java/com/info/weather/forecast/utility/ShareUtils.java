/*
 * Opens store pages and shares the app. shareApp finds the activities that accept ACTION_SEND for
 * any type and builds one targeted intent per app key through createShareIntentFor. It then shows
 * a chooser with the first intent as the main target and the rest as extra choices. Both store
 * openers try the market: scheme first and fall back to the web page when no activity handles it.
 * openRemoveAds routes through the host's drawer callback.
 */
package com.info.weather.forecast.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.info.weather.forecast.fragment.NavigationFrag;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareUtils {
    /**
     * Returns an intent bound to the first resolved activity whose lowercased package or class
     * name contains the key, or null when none does.
     */
    private static Intent createShareIntentFor(Context context, String app, List<ResolveInfo> resInfo) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (app.equals("gmail")) {
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        for (ResolveInfo resolveInfo : resInfo) {
            if (resolveInfo.activityInfo.packageName.toLowerCase().contains(app)
                    || resolveInfo.activityInfo.name.toLowerCase().contains(app)) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather Forecast app");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.info.weather.forecast");
                shareIntent.setPackage(resolveInfo.activityInfo.packageName);
                return shareIntent;
            }
        }
        return null;
    }

    public static void openDeveloperPage(Context context) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an activity.
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            viewIntent.setData(Uri.parse("market://developer?id=Example+Developer"));
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            try {
                viewIntent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
                context.startActivity(viewIntent);
            } catch (Exception ign) {
                // nothing
            }
        }
    }

    /**
     * Opens RemoveAdsActivity the way the drawer's remove-ads row does: the host's drawer callback
     * with position 100, which HomeActivity answers with the INTENT_PARAM_PRICE extra and request
     * code 123.
     */
    public static void openRemoveAds(FragmentActivity activity) {
        // A host that does not implement the callback gets no action.
        if (activity instanceof NavigationFrag.NavigationDrawerCallbacks) {
            ((NavigationFrag.NavigationDrawerCallbacks) activity).onNavigationDrawerItemSelected(100);
        }
    }

    public static void openAppStorePage(Context context) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            viewIntent.setData(Uri.parse("market://details?id=com.info.weather.forecast"));
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            try {
                viewIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.info.weather.forecast"));
                context.startActivity(viewIntent);
            } catch (Exception ign) {
                // nothing
            }
        }
    }

    public static void shareApp(Context context) {
        if (context == null) {
            return;
        }
        List<Intent> targetedShareIntents = new ArrayList<>();
        // Each key adds at most one intent, in this order, so the chooser's main target comes from
        // the first key that matches.
        String[] interestedApps = new String[]{"facebook", "twitter", "plus", "line", "zalo", "gmail"};
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);
        if (resInfo != null && resInfo.size() > 0) {
            for (String app : interestedApps) {
                Intent intent = createShareIntentFor(context, app, resInfo);
                if (intent != null) {
                    targetedShareIntents.add(intent);
                }
            }
        }

        // When no key matches, nothing is shown.
        if (!targetedShareIntents.isEmpty()) {
            try {
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share app");
                chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The remaining intents join the chooser's list; any failure to start it is
                // swallowed.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
                context.startActivity(chooserIntent);
            } catch (Exception ign) {
                // nothing
            }
        }
    }
}
