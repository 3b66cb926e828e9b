/*
 * Application subclass that sets up image loading, the GDPR dialog, Firebase Analytics and default
 * SharedPreferences at startup, and holds static user-age state. setAge fixes before13, which
 * analyticsLog and other classes read to choose between logcat-only logging and Firebase events.
 * The static analytics and preferences fields are filled in onCreate, so reads before the
 * Application starts see null.
 */
package com.galvavio.photocrafter;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.michaelflisar.gdprdialog.GDPR;

public class AppSingleton extends Application {
    private static FirebaseAnalytics analytics;
    /**
     * Starts at 0 while before13 starts false; only setAge brings the two into line, so until it
     * runs an age of 0 does not count as under 13.
     */
    private static int age = 0;
    private static boolean before13;
    private static boolean useCrashlytics;

    public static SharedPreferences preferences;

    public static int getAge() {
        return age;
    }

    public static void setAge(int age) {
        AppSingleton.age = age;
        if (age < 13) {
            before13 = true;
        } else {
            before13 = false;
        }
    }

    /**
     * Events are named by s and tagged with content type "event"; under-13 users only get a debug
     * log line and nothing goes to Firebase.
     */
    public static void analyticsLog(String s) {
        if (before13) {
            Log.d("tester", s);
        } else {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "event");
                analytics.logEvent(s, bundle);
            } else {
                Log.e("tester", "firebase is null on event");
            }
        }
    }

    public static void setCrash(Throwable e) {

    }

    public static void openCrashlytics() {
        useCrashlytics = true;
    }

    public static boolean isBefore13() {
        return before13;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        GDPR.getInstance().init(this);

            analytics = FirebaseAnalytics.getInstance(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }
}
