// Replacement for the consent dialog library (not served here).
package com.michaelflisar.gdprdialog;

public enum GDPRLocation {
    IN_EEA_OR_UNKNOWN,
    NOT_IN_EEA
}
