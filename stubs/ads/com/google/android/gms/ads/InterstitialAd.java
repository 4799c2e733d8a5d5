// Stand-in for the Google Mobile Ads SDK (old, pre-v20 API), which no registry serves here. It
// never fills: no ad loads, as the real SDK answers without a network.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Always false here; the SDK's turns true once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    /** Shows nothing: an ad that never loaded can't be shown. */
    public void show() {
    }
}
