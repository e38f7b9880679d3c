/*
 * Stand-in for FirebaseAnalytics of the Firebase Analytics SDK, which no registry here serves
 * (Google's repository only, and its jar holds no classes). Written from its caller: AnalyticsTracker
 * gets the instance, sets the user id, turns collection on, logs events and screens. Nothing is
 * sent anywhere; while collection is on, each event is written to the log with the user id.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public String userId;
    public boolean collectionEnabled;
    public String currentScreen;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            Log.i(TAG, userId + " " + name + (params != null ? " " + params : ""));
        }
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
        if (collectionEnabled) {
            Log.i(TAG, userId + " screen " + screenName + " ("
                    + (screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName()) + ")");
        }
    }
}
