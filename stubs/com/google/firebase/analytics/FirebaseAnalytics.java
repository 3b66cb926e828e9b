// Stand-in for the analytics service (not served here): while collection is enabled, an event
// goes to logcat with its name. The setting is kept across starts, as the service keeps it.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context application;
    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context application) {
        this.application = application;
        preferences = application.getSharedPreferences("analytics", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        preferences.edit().putBoolean("collectionEnabled", enabled).apply();
    }

    public void logEvent(String name, Bundle params) {
        if (preferences.getBoolean("collectionEnabled", true)) {
            Log.i("FirebaseAnalytics", "event " + name + " " + params);
        }
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
    }
}
