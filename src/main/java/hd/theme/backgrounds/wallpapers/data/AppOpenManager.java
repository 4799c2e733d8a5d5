/*
 * Wraps one interstitial that starts loading in the constructor. A caller can poll possibleShowAd
 * until it is ready, or call showAdIfAvailable to show it and have openMainScreen run when the
 * user closes it.
 */
package hd.theme.backgrounds.wallpapers.data;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hd.theme.backgrounds.wallpapers.App;
import hd.theme.backgrounds.wallpapers.BuildConfig;

/**
 * The splash screen's ad: an interstitial that starts loading when the manager is made.
 */
public class AppOpenManager {

    private final InterstitialAd interstitialAd;

    public AppOpenManager(App app) {
        interstitialAd = new InterstitialAd(app);
        interstitialAd.setAdUnitId(BuildConfig.ADMOB_KYE_INTERST_SPLASH);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public boolean possibleShowAd() {
        return interstitialAd.isLoaded();
    }

    /**
     * Shows the ad when it has loaded and calls openMainScreen once it is closed. Otherwise does
     * nothing: the splash screen's polling opens the main screen.
     */
    public void showAdIfAvailable(OpenMainCallback callback) {
        if (possibleShowAd()) {
            // The listener is attached only here, so the callback runs only for an ad this method
            // showed. Each call replaces the previous listener.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    callback.openMainScreen();
                }
            });
            interstitialAd.show();
        }
    }
}
