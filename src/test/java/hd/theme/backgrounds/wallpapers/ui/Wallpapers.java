/*
 * Builds the fixture images, points the app's HTTP traffic at a local WallpaperServer, and lets
 * tests wait on asynchronous work and find a page by its full-image URL. serve must run before an
 * activity loads anything. Every serve should be followed by stop, because the proxy port is a
 * JVM-wide system property that all tests share.
 */
package hd.theme.backgrounds.wallpapers.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.WallpaperServer;

/** The wallpaper server replacement on a folder made here, and waiting on the app's work. */
final class Wallpapers {
    static final String NATURE = "http://203.0.113.10/nature/";
    static final String SPACE = "http://203.0.113.10/space/";

    /** nature: a.png (40 px wide) and b.png (60 px); space: c.png (80 px); thumbnails are 10 px. */
    static Path images(Path folder) throws IOException {
        image(folder, "nature", "a.png", 40);
        image(folder, "nature", "b.png", 60);
        image(folder, "space", "c.png", 80);
        return folder;
    }

    /** Starts the server on folder; the app's requests reach it through the HTTP proxy setting. */
    static HttpServer serve(Path folder) throws IOException {
        HttpServer server = WallpaperServer.start(folder, 0);
        // Port 0 gave the server a free port; only the proxy port is set per run, so requests go
        // to this server.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    static void stop(HttpServer server) {
        // Moves the proxy port off this server before it stops, so requests made afterwards can't
        // reach a later test's server.
        System.setProperty("http.proxyPort", "9");
        server.stop(0);
    }

    private static void image(Path folder, String category, String name, int width) throws IOException {
        for (String kind : new String[]{"thumbnail", "full"}) {
            Path file = Files.createDirectories(folder.resolve(category).resolve(kind)).resolve(name);
            // Thumbnails are 10 px wide and every image is twice as tall as wide; for example, the
            // full a.png is 40 by 80 and its thumbnail 10 by 20.
            int w = kind.equals("full") ? width : 10;
            ImageIO.write(new BufferedImage(w, w * 2, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
        }
    }

    /** Runs the main looper until the condition holds, while network and decoding go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round checks the condition, fails once 10 s have passed, idles the main looper and
        // sleeps 20 ms, so background threads can finish in between.
        for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the page of that full image URL has its bitmap. */
    static void waitForImage(GalleryActivity gallery, String fullUrl) throws InterruptedException {
        waitFor(() -> page(gallery, fullUrl) != null && page(gallery, fullUrl).getBitmap() != null);
    }

    /** The pager's page for that full image URL. */
    static PageFragment page(GalleryActivity gallery, String fullUrl) {
        // Matches by the full-URL argument rather than pager position; null while no such page is
        // attached.
        return gallery.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PageFragment)
                .map(f -> (PageFragment) f)
                .filter(f -> fullUrl.equals(f.requireArguments().getString("ARGUMENT_PAGE_NUMBER_FULL")))
                .findFirst().orElse(null);
    }
}
