/*
 * Holds process-wide state. On creation it records itself in instance and starts Flurry analytics
 * with the key from Constants. It keeps a static visibility flag that only activityResumed and
 * activityPaused change.
 */
package hd.theme.backgrounds.wallpapers;

import android.app.Application;

import com.flurry.android.FlurryAgent;

import hd.theme.backgrounds.wallpapers.data.AppOpenManager;
import hd.theme.backgrounds.wallpapers.data.Constants;

public class App extends Application {

    /**
     * Set in onCreate, which Android runs before any activity, so it is null only before the
     * application is created.
     */
    public static App instance;
    /**
     * Created by SplashScreenActivity, which polls it for the app-open ad.
     */
    public static AppOpenManager appOpenManager;
    /**
     * Kept by GalleryActivity's onResume and onPause, read before an ad is shown.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new FlurryAgent.Builder().build(this, Constants.FLURRY_API_KEY);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
