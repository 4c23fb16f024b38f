/*
 * The constructor writes the screen into a static field that all instances share, and the static
 * loadADAudiounce reads it, so a constructor call must come before the first load, and the most
 * recent one decides which screen the ad uses. Each load builds a new interstitial.
 */
package com.lorranor.trainlivepnrstatus.Utils;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/** Loads the Audience Network interstitial for the last screen that was handed in and shows it once loaded. */
public class AddOptimization {
    private static Activity activity;

    public AddOptimization(Activity activity) {
        AddOptimization.activity = activity;
    }

    public static void loadADAudiounce() {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, CommonUtilities.FB_INTERSTITIAL);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // The ad shows only from this load callback. If loading never completes, nothing
                // shows, because the other callbacks are empty.
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
