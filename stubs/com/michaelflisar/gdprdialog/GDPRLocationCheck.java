// Replacement for the consent dialog library (not served here): the ways to find the user's
// country, tried in order.
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.telephony.TelephonyManager;

public enum GDPRLocationCheck {
    TELEPHONY_MANAGER,
    LOCALE;

    /** The mobile network's country first, then the locale's. */
    public static final GDPRLocationCheck[] DEFAULT_WITH_FALLBACKS = {TELEPHONY_MANAGER, LOCALE};

    String findCountry(Context context) {
        if (this == LOCALE) {
            return context.getResources().getConfiguration().locale.getCountry();
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null ? null : telephony.getNetworkCountryIso();
    }
}
