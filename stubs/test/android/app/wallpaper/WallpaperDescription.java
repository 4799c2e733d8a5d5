// Stand-in for the Android SDK 36 class that Robolectric 4.18.1's WallpaperManager shadow names at
// SDK 35, where android-all lacks it (test class path only).
package android.app.wallpaper;

import android.util.SparseArray;
import android.graphics.Rect;

public final class WallpaperDescription {
    /**
     * Always empty here, unlike the platform class.
     */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
