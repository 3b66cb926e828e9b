// Replacement for the consent dialog library (not served here): keeps the chosen consent in
// SharedPreferences, finds whether the user is in the EEA and asks there, or where unknown.
package com.michaelflisar.gdprdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Consent is kept in the SharedPreferences file gdpr, so init must run before any check. A check
 * reports a kept consent as not new. With none kept, it tries the location checks in order. An EEA
 * or unknown country leads to a request, and any other country is stored as automatic personal
 * consent and reported as new. Each dialog button stores and reports its consent the same way.
 */
public class GDPR {

    private static final GDPR INSTANCE = new GDPR();
    private static final String KEY_CONSENT = "consent";
    private static final Set<String> EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    private SharedPreferences preferences;

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences("gdpr", Context.MODE_PRIVATE);
    }

    /**
     * Reports a kept consent; with none kept, asks for one inside the EEA or where the location
     * is unknown, and reports an automatic personal consent outside it.
     */
    public <T extends Activity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        GDPRConsent kept = GDPRConsent.valueOf(preferences.getString(KEY_CONSENT, GDPRConsent.UNKNOWN.name()));
        if (kept != GDPRConsent.UNKNOWN) {
            activity.onConsentInfoUpdate(new GDPRConsentState(kept), false);
            return;
        }
        GDPRLocation location = findLocation(activity, setup.getLocationChecks());
        if (location == GDPRLocation.IN_EEA_OR_UNKNOWN) {
            activity.onConsentNeedsToBeRequested(new GDPRPreperationData(location));
        } else {
            keep(activity, GDPRConsent.AUTOMATIC_PERSONAL_CONSENT);
        }
    }

    public <T extends Activity & IGDPRCallback> void showDialog(final T activity, GDPRSetup setup, GDPRLocation location) {
        String message = "We and our partners (" + TextUtils.join(", ", setup.getNetworks())
                + ") use data about your use of the app to measure it and to show ads. You can choose personalised ads,"
                + " non-personalised ads, or give no consent.\n\nPrivacy policy: " + setup.getPrivacyPolicy();
        new AlertDialog.Builder(activity)
                .setTitle("Your data")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Personalised ads", answer(activity, GDPRConsent.PERSONAL_CONSENT))
                .setNeutralButton("Non-personalised ads", answer(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY))
                .setNegativeButton("No consent", answer(activity, GDPRConsent.NO_CONSENT))
                .show();
    }

    private <T extends Activity & IGDPRCallback> DialogInterface.OnClickListener answer(final T activity, final GDPRConsent consent) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                keep(activity, consent);
            }
        };
    }

    private <T extends Activity & IGDPRCallback> void keep(T activity, GDPRConsent consent) {
        preferences.edit().putString(KEY_CONSENT, consent.name()).apply();
        activity.onConsentInfoUpdate(new GDPRConsentState(consent), true);
    }

    /** The first check that finds a country decides; with none, the location is unknown. */
    private static GDPRLocation findLocation(Context context, GDPRLocationCheck[] checks) {
        for (GDPRLocationCheck check : checks) {
            String country = check.findCountry(context);
            if (country != null && !country.isEmpty()) {
                return EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT))
                        ? GDPRLocation.IN_EEA_OR_UNKNOWN : GDPRLocation.NOT_IN_EEA;
            }
        }
        return GDPRLocation.IN_EEA_OR_UNKNOWN;
    }

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }
}
