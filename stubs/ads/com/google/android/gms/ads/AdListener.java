// Stand-in for the Google Mobile Ads SDK (old, pre-v20 API), which no registry serves here. It
// never fills: no ad loads, as the real SDK answers without a network.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
