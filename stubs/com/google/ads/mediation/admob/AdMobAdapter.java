// Stand-in for the ad service's mediation adapter (not served here): names the network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
