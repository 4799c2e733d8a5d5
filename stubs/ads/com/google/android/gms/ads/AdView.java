// Stand-in for the Google Mobile Ads SDK (old, pre-v20 API), which no registry serves here. It
// never fills: no ad loads, as the real SDK answers without a network.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain, empty view where the banner would be: it holds no ad, so it takes no room. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Does nothing here; the SDK's requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
