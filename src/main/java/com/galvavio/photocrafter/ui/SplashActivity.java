package com.galvavio.photocrafter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvavio.photocrafter.AppSingleton;
import com.galvavio.photocrafter.tool.AdTools;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class SplashActivity extends AppCompatActivity implements GDPR.IGDPRCallback {
    private GDPRSetup gdprSetup;
    public static final String userAgeKey = "userAge";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onAttachFragment( Fragment fragment ) {
        super.onAttachFragment( fragment );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 0 means no age is stored yet. The first run stores 20, so every later start reads the
        // same value.
        int age = getSharedPreferences(userAgeKey, MODE_PRIVATE).getInt(userAgeKey, 0);
        if(age == 0){
            age = 20;
            getSharedPreferences(userAgeKey, MODE_PRIVATE).edit().putInt(userAgeKey, age).apply();
        }
        AppSingleton.setAge(age);
        requestConsentIfNeeded();
    }

    private void requestConsentIfNeeded() {
        // Only users older than 16 go through the consent flow. Everyone else proceeds with
        // analytics collection disabled.
        if(AppSingleton.getAge() > 16) {
            gdprSetup = new GDPRSetup(GDPRDefinitions.ADMOB, GDPRDefinitions.FIREBASE_ANALYTICS);
            String policyUrl = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";
            gdprSetup.withPrivacyPolicy(policyUrl);
            gdprSetup.withCheckRequestLocation(GDPRLocationCheck.DEFAULT_WITH_FALLBACKS);
            GDPR.getInstance().checkIfNeedsToBeShown(this, gdprSetup);
        }else{
            proceedWithoutConsent();
        }
    }

    private void proceedWithoutConsent(){
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        AdTools.getInstance().init(this);
        toMain();
    }

    private void proceedWithConsent(){
        AppSingleton.openCrashlytics();
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        AdTools.getInstance().init(this);
        toMain();
    }

    private void toMain(){
        // Waits one second before opening MainActivity. finish removes the splash screen from the
        // back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(intent);

                SplashActivity.this.finish();
            }
        }, 1000);
    }

    @Override
    public void onConsentNeedsToBeRequested(final GDPRPreperationData preperationData) {
        // gdprSetup is assigned only in the over-16 branch, so a callback without it is ignored.
        if(gdprSetup == null) return;

        GDPR.getInstance().showDialog(this, gdprSetup, preperationData.getLocation());
    }

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean userChangeable) {
        // Non-personal consent or no consent disables analytics collection, and other known states
        // enable it. Either way, ads are initialised and MainActivity opens.
        if ( (consentState.getConsent() == GDPRConsent.NON_PERSONAL_CONSENT_ONLY || consentState.getConsent() == GDPRConsent.NO_CONSENT) ) {
            proceedWithoutConsent();
        } else if (consentState.getConsent().isPersonalConsent() || consentState.getConsent() != GDPRConsent.UNKNOWN) {
            proceedWithConsent();
        }
    }
}
