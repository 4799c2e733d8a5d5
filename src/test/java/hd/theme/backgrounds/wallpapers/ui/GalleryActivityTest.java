/*
 * Runs GalleryActivity in Robolectric against a fresh WallpaperServer for each test, serving the
 * fixture images from a temporary folder, with external storage mounted so the tests can inspect
 * its Pictures folder. Each test builds the activity and waits through Wallpapers for the pager
 * adapter or a page bitmap. It then drives views: paging and the missing-image fallback, the
 * drawer and its categories, the offline panel, setting and saving with the permission flow,
 * recreation, and the banner. After each test Glide is torn down and the server stopped, so no
 * load or proxy port carries into the next one.
 */
package hd.theme.backgrounds.wallpapers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import hd.theme.backgrounds.wallpapers.R;
import hd.theme.backgrounds.wallpapers.data.rest.Image;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Rebuilds the fixture in this test's own temporary folder, so a test that deletes or
        // links files there leaves the others untouched.
        server = Wallpapers.serve(Wallpapers.images(folder.getRoot().toPath()));
        // Storage mounted, as on a device that has it.
        ShadowEnvironment.setExternalStorageDirectory(pictures().getParentFile().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The public Pictures folder of the shadowed external storage; saved wallpapers and the
     * cropper's temp files are looked for under it.
     */
    private static File pictures() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @After
    public void stop() {
        // Glide keeps its loads and caches in a static singleton; tearing it down keeps one test's
        // images and requests from reaching the next.
        Glide.tearDown();
        Wallpapers.stop(server);
    }

    @Test
    public void pagesTheFirstCategoryAndLoadsTheImage() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        Wallpapers.waitFor(() -> pager.getAdapter() != null);
        // Nature is the first category; its files arrive in name order, a then b, because the
        // server sorts its listing.
        assertEquals(List.of(Wallpapers.NATURE + "full/a.png", Wallpapers.NATURE + "full/b.png"), Image.getUrlsOfImagesFulls());
        assertEquals(List.of(Wallpapers.NATURE + "thumbnail/a.png", Wallpapers.NATURE + "thumbnail/b.png"), Image.getUrlsOfImagesThumbnails());
        assertEquals(2, pager.getAdapter().getCount());

        Wallpapers.waitForImage(gallery, Wallpapers.NATURE + "full/a.png");
        // 40 is a.png's full width from Wallpapers.images, so the page holds the full image, not
        // the 10 px thumbnail.
        assertEquals(40, Wallpapers.page(gallery, Wallpapers.NATURE + "full/a.png").getBitmap().getWidth());
    }

    @Test
    public void aMissingImageEndsOnTheBlackFallback() throws Exception {
        // With the full file gone the server answers 404 for it, while the thumbnail is still
        // served.
        Files.delete(folder.getRoot().toPath().resolve("nature/full/a.png"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Wallpapers.waitFor(() -> Wallpapers.page(gallery, Wallpapers.NATURE + "full/a.png") != null);
        View page = Wallpapers.page(gallery, Wallpapers.NATURE + "full/a.png").requireView();
        ImageView image = page.findViewById(R.id.result_image);
        Wallpapers.waitFor(() -> image.getDrawable() != null);
        // The fallback is recognised by the resource id its drawable was created from.
        assertEquals(R.drawable.black_hd_1080x1920, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The spinner is hidden on failure as well as on success.
        assertEquals(View.GONE, page.findViewById(R.id.img_progress_bar).getVisibility());
    }

    @Test
    public void theMenuOpensTheDrawerAndACategoryReloadsThePager() throws Exception {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        Wallpapers.waitFor(() -> pager.getAdapter() != null);

        drawerItem(openDrawer(controller.get()), "Space").performClick();
        // Space has one image, c.png, so a count of 1 shows the pager was rebuilt for the picked
        // category.
        Wallpapers.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals(List.of(Wallpapers.SPACE + "full/c.png"), Image.getUrlsOfImagesFulls());

        // Rotated on page 0: the picked category stays.
        ViewPager rotated = controller.recreate().get().findViewById(R.id.viewPager);
        Wallpapers.waitFor(() -> rotated.getAdapter() != null);
        assertEquals(List.of(Wallpapers.SPACE + "full/c.png"), Image.getUrlsOfImagesFulls());
    }

    /**
     * drawerItem searches only the rows the RecyclerView has laid out, so the taller h1000dp
     * screen is used to get the lower item laid out.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void theSecondaryItemOpensThePromoLink() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        drawerItem(openDrawer(gallery), "More apps").performClick();
        // Pops the intent the click started; null here means nothing was started, and the next
        // line then fails.
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void offlineShowsTheConnectionPanelAndOnlineRecreates() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The default network is kept so it can be put back, since the connectivity shadow is
        // shared by the whole test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is what the activity reads as having no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.internetContainer).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.viewPager).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.lnrButtons).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Pausing and resuming makes the activity check the connection again. With the network
        // back it recreates itself, and idle runs that recreation.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The recreated activity is a new instance inside the controller, so it differs from the
        // gallery built first.
        assertNotSame(gallery, controller.get());
        assertEquals(View.GONE, controller.get().findViewById(R.id.internetContainer).getVisibility());
    }

    /** Taps imgMenu and lets the drawer slide open. */
    private static DrawerLayout openDrawer(GalleryActivity gallery) {
        gallery.findViewById(R.id.imgMenu).performClick();
        // The drawer and its list use ids from the materialdrawer library's R, not the app's.
        DrawerLayout drawer = gallery.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_layout);
        // Opening is animated. Each round advances the looper 16 ms, about one frame, and
        // computeScroll moves the drawer, for at most 100 rounds (1.6 s) before the assertion
        // fails.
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
            // Only rows that have a name view are compared, by characters, so a styled text still
            // matches; an unknown name fails the test.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    @Test
    public void setAsksForStorageThenSetsTheShownImageOrHandsItToTheCropper() throws Exception {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        GalleryActivity gallery = controller.get();
        Wallpapers.waitForImage(gallery, Wallpapers.NATURE + "full/a.png");

        // Both buttons are tapped before any grant. The last permission request must carry 200,
        // the code that onRequestPermissionsResult is then called with.
        gallery.findViewById(R.id.saveWlpBtn).performClick();
        gallery.findViewById(R.id.setWlpBtn).performClick();
        assertEquals(200, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Granting in the shadow before the callback makes any later permission check by the
        // activity agree with the result passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        String set = gallery.getString(R.string.set_wlp_toast);
        Wallpapers.waitFor(() -> set.equals(ShadowToast.getTextOfLatestToast()));
        // With no cropper installed, set writes the bitmap straight to the system wallpaper, sized
        // to the screen in pixels, as the next checks show.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics screen = gallery.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, wallpaper.getWidth());
        assertEquals(screen.heightPixels, wallpaper.getHeight());

        // Registering an activity for CROP_AND_SET_WALLPAPER with a content scheme makes the next
        // tap on set take the cropper path instead.
        ComponentName cropper = new ComponentName("com.android.wallpapercropper", "Cropper");
        shadowOf(gallery.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("android.service.wallpaper.CROP_AND_SET_WALLPAPER");
        crop.addDataScheme("content");
        shadowOf(gallery.getPackageManager()).addIntentFilterForActivity(cropper, crop);
        gallery.findViewById(R.id.setWlpBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        // 201 marks the crop hand-off, distinct from the 200 permission request.
        assertEquals(201, started.requestCode);
        Uri image = started.intent.getData();
        assertEquals("content", image.getScheme());
        // The cropper reads the file while the gallery is paused; it goes when the gallery does.
        controller.pause();
        // The content URI's last segment names the temp copy under Pictures/Wallpapers/.temp,
        // which must already hold the image.
        File temp = new File(pictures(), "Wallpapers/.temp/" + image.getLastPathSegment());
        assertTrue(temp.length() > 0);
        // RESULT_OK from the cropper is what makes the activity toast has_been_set.
        shadowOf(gallery).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(gallery.getString(R.string.has_been_set), ShadowToast.getTextOfLatestToast());
        // The temp file must outlive the result and go only once the activity is destroyed.
        controller.stop().destroy();
        assertFalse(temp.exists());
    }

    @Test
    public void saveWritesTheShownImageOnYesAndNothingOnNo() throws Exception {
        // The permission is granted up front, so Save goes straight to its question dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Wallpapers.waitForImage(gallery, Wallpapers.NATURE + "full/a.png");
        File wallpapers = new File(pictures(), "Wallpapers");

        // Answering no creates nothing, not even the Wallpapers folder.
        save(gallery, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(wallpapers.exists());

        save(gallery, DialogInterface.BUTTON_POSITIVE);
        String saved = gallery.getString(R.string.saved);
        Wallpapers.waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // Only regular files are counted, so folders such as .temp under Wallpapers are ignored.
        File[] files = wallpapers.listFiles(File::isFile);
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        // 40 px wide: the saved file is the full a.png, the page in view.
        assertEquals(40, BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        // The saved path, and only that path, is also passed to the media scanner.
        assertEquals(Set.of(files[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndNotSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        Wallpapers.waitForImage(gallery, Wallpapers.NATURE + "full/a.png");
        // The Wallpapers folder links to storage that is gone: it can't be made, nothing is written.
        Files.createSymbolicLink(new File(pictures(), "Wallpapers").toPath(), folder.getRoot().toPath().resolve("gone"));

        save(gallery, DialogInterface.BUTTON_POSITIVE);
        String notSaved = gallery.getString(R.string.not_saved);
        Wallpapers.waitFor(() -> notSaved.equals(ShadowToast.getTextOfLatestToast()));
        // Besides not_saved, the literal storage message is shown, and saved must never have
        // appeared.
        assertTrue(ShadowToast.showedToast("Please check your storage permission for this app"));
        assertFalse(ShadowToast.showedToast(gallery.getString(R.string.saved)));

        // Reset so that the next wait can be met only by a new toast.
        ShadowToast.reset();
        // Unmounted storage is a second way to fail and must also end in not_saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        save(gallery, DialogInterface.BUTTON_POSITIVE);
        Wallpapers.waitFor(() -> notSaved.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recreationKeepsThePageThatSaveUses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        Wallpapers.waitFor(() -> pager.getAdapter() != null);
        // Page 1 is b.png, 60 px wide, so the width checked after the save shows it followed the
        // kept page rather than page 0.
        pager.setCurrentItem(1);

        // recreate goes through saved instance state, so the pager position must survive it.
        GalleryActivity gallery = controller.recreate().get();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewPager)).getCurrentItem());
        Wallpapers.waitForImage(gallery, Wallpapers.NATURE + "full/b.png");
        save(gallery, DialogInterface.BUTTON_POSITIVE);
        // A path reaching the scanner marks the end of the background save.
        Wallpapers.waitFor(() -> !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        String file = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertEquals(60, BitmapFactory.decodeFile(file).getWidth());
    }

    @Test
    public void theBannerIsInAdViewLnrWithItsUnitAndSize() {
        // create alone is enough, because the banner is in adViewLnr by the end of onCreate.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).create().get();
        AdView banner = (AdView) ((LinearLayout) gallery.findViewById(R.id.adViewLnr)).getChildAt(0);
        // AdView returns the unit id unchanged, so this is the value the app passed.
        assertEquals("YOUR_BANNER_AD_UNIT_ID", banner.getAdUnitId());
        // assertSame holds because there is a single BANNER instance to pass.
        assertSame(AdSize.BANNER, banner.getAdSize());
    }

    /** Taps Save and answers the question with that button. */
    private static void save(GalleryActivity gallery, int button) {
        gallery.findViewById(R.id.saveWlpBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs whatever the button click posted to the main thread; work done on other threads
        // still needs Wallpapers.waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
