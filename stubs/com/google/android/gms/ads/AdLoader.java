// Stand-in for the ad service's SDK (not served here): native ads never load.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Unlike the SDK, loadAds requests nothing and never calls a listener.
 */
public class AdLoader {

    private AdLoader() {
    }

    public void loadAds(AdRequest request, int count) {
    }

    public boolean isLoading() {
        return false;
    }

    public static class Builder {

        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
