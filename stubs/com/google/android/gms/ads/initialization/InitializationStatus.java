// Stand-in for the ad service's SDK (not served here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    @Override
    public String toString() {
        return "ad stand-in: no ad network";
    }
}
