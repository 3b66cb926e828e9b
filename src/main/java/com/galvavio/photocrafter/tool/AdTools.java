/*
 * Singleton that drives AdMob ads: two interstitial slots, a queue of native ads and banner
 * loading, all skipped when the is_pro string resource reads "true". init must run first; once the
 * SDK finishes initialising it creates both interstitials and starts the native loader, and each
 * slot reloads itself after closing or failing. Every request is built by getAdRequest from the
 * age in AppSingleton, so setAge should run before ads load. Callers either show an interstitial
 * with a close callback or pull native ads wrapped in BaseModel subclasses.
 */
package com.galvavio.photocrafter.tool;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.galvavio.photocrafter.AppSingleton;
import com.galvavio.photocrafter.R;
import com.galvavio.photocrafter.mode.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class AdTools {

    private static final AdTools adTools = new AdTools();
    private InterstitialAd mInterstitialAd1;
    private InterstitialAd mInterstitialAd2;

    /**
     * Static and set only by init; until init runs it stays false, so the other methods act as in
     * a non-pro build.
     */
    private static boolean PRO;
    private List<UnifiedNativeAd> adNativeList;
    private AdLoader adNativeLoader;
    /**
     * Counts native retries after failed batches; reset to 0 when an ad arrives and the loader has
     * finished its batch.
     */
    private int reloadNativeAdNum = 0;

    private AdTools() {
    }

    public static synchronized AdTools getInstance() {
        return adTools;
    }

    public void init(Context ctx) {
        PRO = ctx.getResources().getString(R.string.is_pro).equals("true");
        if (PRO) {
            return;
        }
        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("initializationStatus", initializationStatus.toString());
                initInterstitial1(ctx);
                initInterstitial2(ctx);
                initAdMobNative(ctx);
            }
        });
    }

    private void initInterstitial1(final Context ctx) {
        mInterstitialAd1 = new InterstitialAd(ctx);
        mInterstitialAd1.setAdUnitId(ctx.getResources().getString(R.string.ads_in1));
        // Reloading on close and on failure keeps a fresh ad ready; failures retry with no limit
        // or delay.
        mInterstitialAd1.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial1();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                loadInterstitial1();
            }
        });
        loadInterstitial1();
    }

    private void initInterstitial2(final Context ctx) {
        mInterstitialAd2 = new InterstitialAd(ctx);
        mInterstitialAd2.setAdUnitId(ctx.getResources().getString(R.string.ads_in1));
        mInterstitialAd2.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial2();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                loadInterstitial2();
            }
        });
        loadInterstitial2();
    }

    private void loadInterstitial1() {
        if (mInterstitialAd1 == null) {
            return;
        }
        mInterstitialAd1.loadAd(getAdRequest());
    }

    private void loadInterstitial2() {
        if (mInterstitialAd2 == null) {
            return;
        }
        mInterstitialAd2.loadAd(getAdRequest());
    }

    /**
     * Unlike slot 2, this leaves the callback uncalled when nothing is shown, because
     * showInterstitialAd then falls through to slot 2, which calls it.
     */
    private int showInterstitialAd1(final AdsShowCallback callback) {
        if (mInterstitialAd1 == null) {
            return ShowInitializeTypeNone;
        }
        if (mInterstitialAd1.isLoaded()) {
            mInterstitialAd1.show();
            // The listener is replaced after show so that closing this ad runs the caller's
            // callback before loading the next one.
            mInterstitialAd1.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (callback != null) {
                        callback.onClose();
                    }
                    loadInterstitial1();
                }
            });
            return ShowInitializeTypeSuccess;
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        return ShowInitializeTypeUnLoad;
    }

    /**
     * Calls the callback on each path, at once when nothing is shown or on close otherwise, so the
     * caller's flow continues once per request.
     */
    private int showInterstitialAd2(final AdsShowCallback callback) {

        if (mInterstitialAd2 == null) {
            if (callback != null) {
                callback.onClose();
            }
            return ShowInitializeTypeNone;
        }

        if (mInterstitialAd2.isLoaded()) {
            mInterstitialAd2.show();
            mInterstitialAd2.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    if (callback != null) {
                        callback.onClose();
                    }
                    loadInterstitial2();
                }
            });
            return ShowInitializeTypeSuccess;
        } else {
            if (callback != null) {
                callback.onClose();
            }
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        return ShowInitializeTypeUnLoad;
    }

    public static final int ShowInitializeTypeNone = 0;
    /**
     * t sets the frequency: r is 0 to 100 inclusive and an ad is tried only when r is a multiple
     * of t, so t=1 always tries and t=3 tries for 34 of the 101 values. t=0 throws
     * ArithmeticException.
     */
    public int showInterstitialAd(int t, final AdsShowCallback callback) {
        if (PRO) {
            if (callback != null) {
                callback.onClose();
            }
            return ShowInitializeTypeNone;
        }
        int r = AdTools.getRandom(0, 100);
        if ((r % t) != 0) {
            if (callback != null) {
                callback.onClose();
            }
            return ShowInitializeTypeNone;
        }
        // Slot 1 is tried first; only when it is missing or not loaded does slot 2 get a turn, and
        // that call settles the callback.
        int d1 = showInterstitialAd1(callback);
        if (d1 == ShowInitializeTypeSuccess) {
            return d1;
        } else {
            return showInterstitialAd2(callback);
        }
    }

    public static final int ShowInitializeTypeSuccess = 1;
    public static final int ShowInitializeTypeUnLoad = 2;

    //---------------------------------ADMOB-NATIVE---------------------------------
    public void initAdMobNative(final Context ctx) {
        if (PRO) {
            return;
        }
        if (adNativeList == null) {
            adNativeList = new ArrayList<>();
        }

        AdLoader.Builder builder = new AdLoader.Builder(ctx, ctx.getResources().getString(R.string.ads_n1));

        // Each loaded ad is appended to the queue; isLoading turns false once the requested batch
        // of 5 is done.
        adNativeLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                adNativeList.add(unifiedNativeAd);
                if (!adNativeLoader.isLoading()) {
                    reloadNativeAdNum = 0;
                }
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Acts only once the whole batch has ended: it empties the queue and re-requests 5
                // ads, giving up after 5 failed batches with no ad in between.
                if (!adNativeLoader.isLoading()) {
                    adNativeList.clear();
                    if (reloadNativeAdNum < 5) {
                        reloadNativeAdNum++;
                        adNativeLoader.loadAds(getAdRequest(), 5);
                    }
                }
            }
        }).build();

        adNativeLoader.loadAds(getAdRequest(), 5);
    }

    /**
     * Takes the oldest queued ad and refills when fewer than 5 remain. Returns null in pro mode,
     * on an empty queue, or if modelClass lacks an accessible no-arg constructor. In that last case
     * the ad stays queued.
     */
    public <T extends BaseModel> T getAdNativeModel(Class<T> modelClass) {
        if (PRO) {
            return null;
        }
        if (adNativeList != null && adNativeList.size() != 0) {
            T model = null;
            try {
                model = modelClass.newInstance();
                model.setUnifiedNativeAd(adNativeList.remove(0));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            // Example: taking from a queue of 5 leaves 4, so a fresh batch of 5 is requested.
            if (adNativeList.size() < 5) {
                adNativeLoader.loadAds(getAdRequest(), 5);
            }
            return model;
        } else {
            return null;
        }
    }

    public AdRequest getAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle extras = new Bundle();
        // The extras bundle is new, so npa is always absent here and under-13 users always get
        // npa=1, which asks for non-personalised ads.
        if (AppSingleton.isBefore13()) {
            String npa = extras.getString("npa");
            if (null == npa) {
                extras.putString("npa", "1");
            }
        }
        int age = AppSingleton.getAge();
        // Age maps to a content cap: 0-6 G, 7-11 PG, 12-17 T, 18 and up MA; age 12, for example,
        // gives T and is also tagged child-directed.
        extras.putString("max_ad_content_rating", age < 7 ? "G" : age < 12 ? "PG" : age < 18 ? "T" : "MA");
        if (age < 18) {
            builder.tagForChildDirectedTreatment(true);
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    public void showBanner(AdView adView) {
        if (PRO) {
            adView.setVisibility(View.GONE);
            return;
        }
        adView.loadAd(getAdRequest());
    }


    public static int getRandom(int min, int max) {
        // Math.random is in [0,1), so rounding gives integers from min to max inclusive; with 0
        // and 100 the two ends get half the chance of the other values.
        return (int) (Math.round(Math.random() * (max - min) + min));
    }

    public interface AdsShowCallback {
        void onClose();
    }

}
