/*
 * Stand-in for Firebase Remote Config, which can't be had here: there is no server to fetch from.
 * It keeps the defaults the app registers and answers from them; a fetch completes with nothing
 * new. Only the members the app calls.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in: values are the registered defaults, kept as text as Remote Config does, and kept on
 * disk as the library does, so a later process (an alarm, a widget) reads them before the app
 * registers them again. A key with no default reads as "", 0 or false.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        SharedPreferences stored = storedDefaults();
        if (stored != null) {
            SharedPreferences.Editor editor = stored.edit();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
        return Tasks.forResult(null);
    }

    /**
     * Completes at once with false: nothing new was fetched or activated.
     */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        SharedPreferences stored = storedDefaults();
        if (value == null && stored != null) {
            value = stored.getString(key, null);
        }
        return value == null ? "" : value;
    }

    private static SharedPreferences storedDefaults() {
        Context context = FirebaseApp.getContext();
        return context == null ? null : context.getSharedPreferences("firebase_remote_config_defaults", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
