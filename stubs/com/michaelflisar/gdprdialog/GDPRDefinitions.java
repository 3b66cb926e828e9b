// Replacement for the consent dialog library (not served here): the networks a setup names.
package com.michaelflisar.gdprdialog;

public class GDPRDefinitions {
    public static final String ADMOB = "AdMob";
    public static final String FIREBASE_ANALYTICS = "Firebase Analytics";
}
