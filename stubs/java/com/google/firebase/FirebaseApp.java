/*
 * Stand-in for Firebase (FirebaseApp), which can't be had here: no Google services are reached.
 * Only the members the app calls.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in: initialising keeps one shared instance and the application context, where Remote
 * Config keeps its defaults.
 */
public class FirebaseApp {
    private static FirebaseApp instance;
    private Context context;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The application context given at initialisation, or null before it. */
    public static synchronized Context getContext() {
        return instance == null ? null : instance.context;
    }
}
