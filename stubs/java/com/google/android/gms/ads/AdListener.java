// Stand-in for Google Mobile Ads' AdListener (play-services-ads), which is not served here.
// Called members only; the stand-in AdView never loads an ad, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
