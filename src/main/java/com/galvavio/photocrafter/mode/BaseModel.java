/*
 * Base for list items that may carry a native ad instead of content; setting the ad also flips
 * isAd to true, and nothing clears it.
 */
package com.galvavio.photocrafter.mode;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class BaseModel {
    private boolean ad;
    private UnifiedNativeAd unifiedNativeAd;

    public boolean isAd() {
        return ad;
    }

    public UnifiedNativeAd getUnifiedNativeAd() {
        return unifiedNativeAd;
    }

    public void setUnifiedNativeAd(UnifiedNativeAd unifiedNativeAd) {
        this.ad = true;
        this.unifiedNativeAd = unifiedNativeAd;
    }
}
