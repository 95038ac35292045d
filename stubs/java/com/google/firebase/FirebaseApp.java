/*
 * Stand-in for Firebase (FirebaseApp), which can't be had here: no Google services are reached.
 * Only the members the app calls.
 */
package com.google.firebase;

import android.content.Context;

/**
 * Stand-in: initialising keeps nothing but one shared instance.
 */
public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
