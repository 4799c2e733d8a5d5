// Stand-in for the Google Mobile Ads SDK (old, pre-v20 API), which no registry serves here. It
// never fills: no ad loads, as the real SDK answers without a network.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
