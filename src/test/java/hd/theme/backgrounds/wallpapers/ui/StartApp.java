/*
 * Drives the app once from launch against the files in stubs/sample. The intent started by the
 * splash screen builds the gallery, which is waited on until its pager has an adapter and the
 * current page's full image is decoded. It then reports the category base URL, the page count and
 * the loaded URL, and renders the decor view to a PNG. The server is stopped in finally, so the
 * proxy port is reset even when a wait times out.
 */
package hd.theme.backgrounds.wallpapers.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hd.theme.backgrounds.wallpapers.R;
import hd.theme.backgrounds.wallpapers.data.rest.Image;
import hd.theme.backgrounds.wallpapers.data.rest.NetworkApi;

/**
 * Starts the app from its launcher activity in Robolectric, its host here, against the wallpaper
 * server replacement serving stubs/sample; prints what the gallery shows and writes
 * target/screenshot.png. Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = Wallpapers.serve(Path.of("stubs/sample"));
        try {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Wallpapers.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                    shadowOf(splash).getNextStartedActivity()).setup().get();
            ViewPager pager = gallery.findViewById(R.id.viewPager);
            Wallpapers.waitFor(() -> pager.getAdapter() != null);
            // The current page indexes the full-image URL list, the same key each page fragment
            // carries, so waitForImage can find that page.
            String shown = Image.getUrlsOfImagesFulls().get(pager.getCurrentItem());
            Wallpapers.waitForImage(gallery, shown);

            System.out.println("Category: " + NetworkApi.apiBaseUrl);
            System.out.println("Pages: " + pager.getAdapter().getCount());
            System.out.println("Image loaded: " + shown);
            View screen = gallery.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size from setup; GraphicsMode NATIVE is
            // what makes draw produce real pixels.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // The target folder must already exist, since FileOutputStream creates no folders.
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            Wallpapers.stop(server);
        }
    }
}
