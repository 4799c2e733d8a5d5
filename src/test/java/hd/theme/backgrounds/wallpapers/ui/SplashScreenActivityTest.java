/*
 * Checks the launch path when no ad is shown. The splash screen creates App.appOpenManager, and
 * since InterstitialAd.isLoaded is always false here, its polling alone starts GalleryActivity and
 * finishes the splash screen. The started intent then builds a gallery that has its pager.
 */
package hd.theme.backgrounds.wallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hd.theme.backgrounds.wallpapers.App;
import hd.theme.backgrounds.wallpapers.R;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void opensTheGalleryAfterItsPollsWithoutAnAd() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertNotNull(App.appOpenManager);

        // Idles the main looper until the splash screen starts the next activity; peek leaves the
        // intent in place for getNextStartedActivity.
        Wallpapers.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
        assertNotNull(gallery.findViewById(R.id.viewPager));
    }
}
