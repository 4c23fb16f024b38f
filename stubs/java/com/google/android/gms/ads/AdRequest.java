// Stand-in for Google Mobile Ads' AdRequest (play-services-ads), which is not served here. Called
// members only; a request carries nothing, since no ad network answers it.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
