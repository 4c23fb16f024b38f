// Stand-in for Google Mobile Ads' AdSize (play-services-ads), which is not served here. Called
// members only.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
