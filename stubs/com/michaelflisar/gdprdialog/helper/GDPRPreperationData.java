// Replacement for the consent dialog library (not served here): what the check found before
// asking.
package com.michaelflisar.gdprdialog.helper;

import com.michaelflisar.gdprdialog.GDPRLocation;

public class GDPRPreperationData {

    private final GDPRLocation location;

    public GDPRPreperationData(GDPRLocation location) {
        this.location = location;
    }

    public GDPRLocation getLocation() {
        return location;
    }
}
