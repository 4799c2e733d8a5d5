package hd.theme.backgrounds.wallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import hd.theme.backgrounds.wallpapers.R;
import hd.theme.backgrounds.wallpapers.data.rest.Image;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = Wallpapers.serve(Wallpapers.images(folder.getRoot().toPath()));
    }

    @After
    public void stop() {
        Glide.tearDown();
        Wallpapers.stop(server);
    }

    @Test
    public void pagesTheFirstCategoryAndLoadsTheImage() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        Wallpapers.waitFor(() -> pager.getAdapter() != null);
        assertEquals(List.of(Wallpapers.NATURE + "full/a.png", Wallpapers.NATURE + "full/b.png"), Image.getUrlsOfImagesFulls());
        assertEquals(List.of(Wallpapers.NATURE + "thumbnail/a.png", Wallpapers.NATURE + "thumbnail/b.png"), Image.getUrlsOfImagesThumbnails());
        assertEquals(2, pager.getAdapter().getCount());

        PageFragment page = Wallpapers.page(gallery, Wallpapers.NATURE + "full/a.png");
        Wallpapers.waitFor(() -> page.getBitmap() != null);
        assertEquals(40, page.getBitmap().getWidth());
    }

    @Test
    public void theMenuOpensTheDrawerAndACategoryReloadsThePager() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        Wallpapers.waitFor(() -> pager.getAdapter() != null);

        DrawerLayout drawer = openDrawer(gallery);

        drawerItem(drawer, "Space").performClick();
        Wallpapers.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals(List.of(Wallpapers.SPACE + "full/c.png"), Image.getUrlsOfImagesFulls());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void theSecondaryItemOpensThePromoLink() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        drawerItem(openDrawer(gallery), "More apps").performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void offlineShowsTheConnectionPanelAndOnlineRecreates() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.internetContainer).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.viewPager).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.lnrButtons).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(gallery, controller.get());
        assertEquals(View.GONE, controller.get().findViewById(R.id.internetContainer).getVisibility());
    }

    /** Taps imgMenu and lets the drawer slide open. */
    private static DrawerLayout openDrawer(GalleryActivity gallery) {
        gallery.findViewById(R.id.imgMenu).performClick();
        DrawerLayout drawer = gallery.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return drawer;
    }

    private static View drawerItem(DrawerLayout drawer, String name) {
        RecyclerView list = drawer.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    @Test
    public void aMissingImageEndsOnTheBlackFallback() throws Exception {
        Files.delete(folder.getRoot().toPath().resolve("nature/full/a.png"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Wallpapers.waitFor(() -> Wallpapers.page(gallery, Wallpapers.NATURE + "full/a.png") != null);
        View page = Wallpapers.page(gallery, Wallpapers.NATURE + "full/a.png").requireView();
        ImageView image = page.findViewById(R.id.result_image);
        Wallpapers.waitFor(() -> image.getDrawable() != null);
        assertEquals(R.drawable.black_hd_1080x1920, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, page.findViewById(R.id.img_progress_bar).getVisibility());
    }
}
