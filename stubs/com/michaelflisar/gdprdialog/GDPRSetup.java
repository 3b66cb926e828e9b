// Replacement for the consent dialog library (not served here): what the consent dialog names
// and how the location is found.
package com.michaelflisar.gdprdialog;

public class GDPRSetup {

    private final String[] networks;
    private String privacyPolicy = "";
    private GDPRLocationCheck[] locationChecks = new GDPRLocationCheck[0];

    public GDPRSetup(String... networks) {
        this.networks = networks;
    }

    public GDPRSetup withPrivacyPolicy(String url) {
        privacyPolicy = url;
        return this;
    }

    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck... checks) {
        locationChecks = checks;
        return this;
    }

    String[] getNetworks() {
        return networks;
    }

    String getPrivacyPolicy() {
        return privacyPolicy;
    }

    GDPRLocationCheck[] getLocationChecks() {
        return locationChecks;
    }
}
