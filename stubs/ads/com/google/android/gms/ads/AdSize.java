// Stand-in for the Google Mobile Ads SDK (old, pre-v20 API), which no registry serves here. It
// never fills: no ad loads, as the real SDK answers without a network.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * No dimensions here, unlike the SDK's 320x50 BANNER.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
