/*
 * Shows wallpaper images from a remote category in a swipeable pager, lets the user set the shown
 * image as the device wallpaper or save it, and shows banner and interstitial ads. Picking a
 * drawer category calls getImages, whose response stores full and thumbnail URLs on Image and
 * rebuilds the pager through setViewPager. Swipes keep positionImage and currentFragment on the
 * visible page. Set writes that page's bitmap to a JPEG through onCreateFileListener and opens the
 * system cropper for it, or sets the wallpaper directly on failure; Save confirms in a dialog and
 * hands the bitmap to Utils.saveImage. Ads are requested through showInterstitial, which keeps a
 * pending flag until an ad has loaded or the activity resumes.
 */
package hd.theme.backgrounds.wallpapers.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flurry.android.FlurryAgent
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.mikepenz.materialdrawer.AccountHeaderBuilder
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.ProfileDrawerItem
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem

import hd.theme.backgrounds.wallpapers.App
import hd.theme.backgrounds.wallpapers.R
import hd.theme.backgrounds.wallpapers.data.Constants
import hd.theme.backgrounds.wallpapers.data.Permissions
import hd.theme.backgrounds.wallpapers.data.Utils
import hd.theme.backgrounds.wallpapers.data.rest.Image
import hd.theme.backgrounds.wallpapers.data.rest.NetworkApi
import hd.theme.backgrounds.wallpapers.ui.listener.CreateFileListener
import hd.theme.backgrounds.wallpapers.ui.listener.InternetListener

import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Listens for clicks on its own three buttons and implements CreateFileListener and
 * InternetListener. It also calls onCreateFileListener and checkInternet directly.
 */
class GalleryActivity : AppCompatActivity(), View.OnClickListener, CreateFileListener, InternetListener {

    /**
     * Bitmap of the visible page, read from currentFragment when Set or Save is handled. If that
     * fragment has no bitmap yet, it stays null and neither the file write nor the direct
     * wallpaper fallback runs.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Counts successful direct wallpaper sets. Every second one, at 2, 4 and so on, asks for an
     * interstitial.
     */
    var counterWallpaperAsyncRx: Int = 0
    /**
     * Target of the JPEG written by onCreateFileListener and passed to the cropper. It is replaced
     * on each write, and older files stay in mDirectory until onDestroy clears the folder.
     */
    private var mFile: File? = null
    private var mDirectory: File? = null
    /**
     * True when Save was the last button tapped. onRequestPermissionsResult uses it to resume the
     * matching action.
     */
    private var isClickedSave: Boolean = false
    /**
     * Set once storage permission is seen as granted and never cleared in this class, so later
     * taps go straight to the action.
     */
    private var hasPermissionAdded: Boolean = false
    /**
     * Counts finger lifts on the pager. At 20 it requests an interstitial and starts over from 0.
     */
    private var counterAds: Int = 0
    /**
     * Base URL of the current category, ending in '/'. It is empty until a drawer item is picked
     * or a saved value is restored, and it is written to the saved state.
     */
    private var pathName = ""
    private var drawer: Drawer? = null
    /**
     * Index of the visible page. setViewPager and onPageSelected keep it current, and
     * onSaveInstanceState stores it.
     */
    private var positionImage: Int = 0
    private var images: List<Image>? = null
    /**
     * Fragment for positionImage whose bitmap Set and Save read. It is null until the pager has
     * been built once.
     */
    private var currentFragment: PageFragment? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Pending ad request, set by showInterstitial when no ad was loaded. onAdLoaded and onResume
     * act on it.
     */
    private var needShowInterstitial: Boolean = false
    /**
     * Set in onStop, so that coming back to this activity, for example from the cropper, asks for
     * an interstitial in onResume.
     */
    private var needShowInterstitialWhenResumed: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        // initAds runs after setContentView because it adds the banner into adViewLnr, which must
        // already be inflated.
        initAds()
        findViewById<Button>(R.id.setWlpBtn).setOnClickListener(this)
        findViewById<Button>(R.id.saveWlpBtn).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgMenu).setOnClickListener(this)
        setUpDrawer()
        // With a saved state, restoreData rebuilds the pager or reloads the list. A fresh start
        // loads the first category while pathName stays empty.
        if (savedInstanceState != null) {
            restoreData(savedInstanceState)
        } else {
            getImages("http://203.0.113.10/nature/")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a connection that returned while the activity was away triggers
        // the recreate in checkInternet.
        checkInternet()
        // Either flag leads to a single showInterstitial call. Only the resume flag is cleared
        // here; showInterstitial clears needShowInterstitial itself once an ad is actually shown.
        if (needShowInterstitialWhenResumed || needShowInterstitial) {
            showInterstitial()
            needShowInterstitialWhenResumed = false
        }
        // Paired with App.activityPaused in onPause. onAdLoaded checks App.isActivityVisible, so
        // an ad that loads in the background is not shown then.
        App.activityResumed()
    }

    override fun onPause() {
        super.onPause()
        App.activityPaused()
    }

    /**
     * Every file in mDirectory is deleted, not only mFile. The guard needs mFile set, so nothing
     * is removed until onCreateFileListener has produced a file at least once. This waits for
     * destroy because the cropper reads the file while this activity is paused.
     */
    override fun onDestroy() {
        // Remove the temporary wallpaper files
        if (mDirectory != null && mFile != null && mDirectory!!.isDirectory) {
            // File.list returns null when the directory can't be read, which the next check
            // covers.
            val children = mDirectory!!.list()
            if (children != null) {
                for (i in children.indices) {
                    File(mDirectory, children[i]).delete()
                }
            }
        }
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        needShowInterstitialWhenResumed = true
    }

    /**
     * onCreate has already passed the same bundle to restoreData, so on a restore that method runs
     * twice.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        restoreData(savedInstanceState)
    }



    private fun restoreData(pSavedInstanceState: Bundle) {

        try {
            // Bundle.getInt gives 0 for a missing key, which lands in the reload branch below.
            val position = pSavedInstanceState.getInt(Constants.IMAGE_POSITION)
            val path = pSavedInstanceState.getString(Constants.IMAGES_PATH)
            pathName = path ?: ""
            // A nonzero position rebuilds the pager at once with no network call. Position 0 is
            // read as "nothing to restore" and reloads the image list of the picked category, or
            // of the first one when none was picked.
            if (position != 0) {
                setViewPager(position)
            } else {
                if (pathName.isEmpty()) {
                    getImages("http://203.0.113.10/nature/")
                } else {
                    getImages(pathName)
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Only the page index and the category URL are stored. The image list itself is fetched again
     * when the position is 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(Constants.IMAGE_POSITION, positionImage)
        outState.putString(Constants.IMAGES_PATH, pathName)
        super.onSaveInstanceState(outState)
    }

    /**
     * Builds the side drawer: a header with the app name and icon, ten category items with
     * identifiers 1 to 10, a divider and item 11. The click listener turns the clicked item's
     * identifier into an Int and passes it to drawerItemClick.
     */
    private fun setUpDrawer() {
        val headerResult = AccountHeaderBuilder()
                .withActivity(this)
                .withCompactStyle(true)
                .withSelectionListEnabledForSingleProfile(false)
                .withHeaderBackground(R.color.drawer_back_header)
                .addProfiles(
                        ProfileDrawerItem().withName(resources.getString(R.string.app_name))
                                .withTextColor(ContextCompat.getColor(this, R.color.drawer_text))
                                .withIcon(resources.getDrawable(R.mipmap.icon)).withNameShown(true)
                )
                .withOnlySmallProfileImagesVisible(false)
                .build()
        val item1 = PrimaryDrawerItem().withIdentifier(1).withName(R.string.category_1)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item2 = PrimaryDrawerItem().withIdentifier(2).withName(R.string.category_2)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item3 = PrimaryDrawerItem().withIdentifier(3).withName(R.string.category_3)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item4 = PrimaryDrawerItem().withIdentifier(4).withName(R.string.category_4)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item5 = PrimaryDrawerItem().withIdentifier(5).withName(R.string.category_5)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item6 = PrimaryDrawerItem().withIdentifier(6).withName(R.string.category_6)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item7 = PrimaryDrawerItem().withIdentifier(7).withName(R.string.category_7)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item8 = PrimaryDrawerItem().withIdentifier(8).withName(R.string.category_8)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item9 = PrimaryDrawerItem().withIdentifier(9).withName(R.string.category_9)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item10 = PrimaryDrawerItem().withIdentifier(10).withName(R.string.category_10)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        val item11 = SecondaryDrawerItem().withIdentifier(11).withName(R.string.drawer_1)
                .withTextColor(resources.getColor(R.color.drawer_text))
                .withSelectedColor(resources.getColor(R.color.black))
        drawer = DrawerBuilder()
                .withSliderBackgroundColor(resources.getColor(R.color.drawer_back))
                .withActivity(this)
                .withDrawerWidthDp(230)
                .addDrawerItems(
                        item1,
                        item2,
                        item3,
                        item4,
                        item5,
                        item6,
                        item7,
                        item8,
                        item9,
                        item10,
                        DividerDrawerItem(),
                        item11
                )
                .withAccountHeader(headerResult)
                .withOnDrawerItemClickListener(object : Drawer.OnDrawerItemClickListener {
                    override fun onItemClick(view: View?, position: Int, drawerItem: IDrawerItem<*>): Boolean {
                        drawerItemClick(drawerItem.identifier.toInt())
                        // Returning false leaves the drawer library's own default click handling
                        // in place.
                        return false
                    }
                })
                .build()

    }


    /**
     * Maps identifiers 1 to 10 to category base URLs, each ending in '/', as getImages needs, and
     * then loads that category. Identifier 11 opens a web page and returns before any load. Any
     * other identifier falls back to the first category.
     */
    private fun drawerItemClick(pIdentifier: Int) {
        when (pIdentifier) {
            1 -> pathName = "http://203.0.113.10/nature/"
            2 -> pathName = "http://203.0.113.10/space/"
            3 -> pathName = "http://203.0.113.10/spring/"
            4 -> pathName = "http://203.0.113.10/summer/"
            5 -> pathName = "http://203.0.113.10/flowers/"
            6 -> pathName = "http://203.0.113.10/fire/"
            7 -> pathName = "http://203.0.113.10/forest/"
            8 -> pathName = "http://203.0.113.10/cars/"
            9 -> pathName = "http://203.0.113.10/mountain/"
            10 -> pathName = "http://203.0.113.10/love/"
            11 -> {
                try {
                    startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://promo.example/app"))
                    )
                } catch (ex: ActivityNotFoundException) {
                    startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://promo.example/app"))
                    )
                }
                return
            }
            else -> pathName = "http://203.0.113.10/nature/"
        }
        getImages(pathName)
    }


    /**
     * Creates the interstitial and starts loading its first ad, then creates a banner and adds it
     * to adViewLnr. Both ad unit ids are set here before their first loadAd.
     */
    private fun initAds() {
        MobileAds.initialize(this, Constants.ADMOB_KYE_INIT)
        interstitialAd = InterstitialAd(this)
        interstitialAd!!.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID"
        if (interstitialAd != null) {
            interstitialAd!!.loadAd(AdRequest.Builder().build())
        }
        // Closing an ad loads the next one, so one can be ready for the next showInterstitial
        // request.
        interstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdOpened() {
            }

            override fun onAdFailedToLoad(pErrorCode: Int) {
            }

            override fun onAdClosed() {
                if (interstitialAd != null) {
                    interstitialAd!!.loadAd(AdRequest.Builder().build())
                }
            }

            override fun onAdLoaded() {
                //Code to be executed when an ad finishes loading.
                if (interstitialAd!!.isLoaded() && needShowInterstitial && App.isActivityVisible()) {
                    showInterstitial()
                }
            }
        })


        try {
            val bannerView = AdView(this)
            val adSize = AdSize.BANNER
            bannerView.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
            val adRequestBuilder = AdRequest.Builder()
            // AdView needs a size and unit id before loadAd, so the banner size is applied here
            // only if none is set yet.
            if (bannerView.adSize == null && bannerView.adUnitId != null) {
                bannerView.adSize = adSize
            }
            bannerView.loadAd(adRequestBuilder.build())
            findViewById<LinearLayout>(R.id.adViewLnr).addView(bannerView)

        } catch (pE: Exception) {
            pE.message
        }

    }

    /**
     * Opens the drawer built in setUpDrawer. drawer is null only before setUpDrawer has run.
     */
    private fun showMenu() {
        try {
            drawer?.openDrawer()
        } catch (pE: Exception) {
            pE.message
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewPager(pPosition: Int) {
        val adapter = GalleryPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.viewPager)?.adapter = adapter
        // Keeps one page on each side of the current one alive, so a neighbour's bitmap is usually
        // ready when the user swipes.
        findViewById<ViewPager>(R.id.viewPager)?.offscreenPageLimit = 1
        // currentItem is set before the page listener is added, so this initial selection never
        // reaches onPageSelected: positionImage is set from pPosition here.
        findViewById<ViewPager>(R.id.viewPager)?.currentItem = pPosition
        positionImage = pPosition
        // Needed because the initial currentItem never reaches onPageSelected.
        setCurrentFragment()

        findViewById<ViewPager>(R.id.viewPager)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageSelected(pSelectedPosition: Int) {
                positionImage = pSelectedPosition
                setCurrentFragment()
            }

            override fun onPageScrolled(pScrolledPosition: Int, pPositionOffset: Float, pPositionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(pState: Int) {

            }
        })

        findViewById<ViewPager>(R.id.viewPager)?.setOnTouchListener(object: View.OnTouchListener{

            // Only ACTION_UP is counted, so each tap or swipe adds one. For example, the 20th lift
            // calls showInterstitial and resets counterAds to 0.
            override fun onTouch(pView: View?, pEvent: MotionEvent): Boolean {
                when (pEvent.action) {
                    MotionEvent.ACTION_UP -> {

                        counterAds++
                        if (counterAds == 20) {
                            showInterstitial()
                            counterAds = 0
                        }
                    }
                }
                // Returning false lets the pager still receive the touch, so swiping keeps
                // working.
                return false
            }
        })

    }


    /**
     * On FragmentStatePagerAdapter, instantiateItem returns the fragment already held for that
     * position or creates one. That makes currentFragment the page object the pager shows, and the
     * cast expects the adapter to produce PageFragment pages.
     */
    private fun setCurrentFragment() {
        val fragmentStatePagerAdapter = findViewById<ViewPager>(R.id.viewPager)?.adapter as FragmentStatePagerAdapter?
        if (fragmentStatePagerAdapter != null) {

            currentFragment = fragmentStatePagerAdapter.instantiateItem(findViewById<ViewPager>(R.id.viewPager)!!, positionImage) as PageFragment
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Writes the current page to a file before the grant results are checked, so this runs for
        // any permission result.
        onCreateFileListener()

        when (requestCode) {

            Constants.REQUEST_EXTERNAL_STORAGE -> {
                // Any denied entry returns at once, and each granted entry sets
                // hasPermissionAdded. An empty grantResults, as when the request is interrupted,
                // leaves the flag as it was.
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        return
                    } else {
                        hasPermissionAdded = true
                    }
                }


                if (hasPermissionAdded) {
                    // isClickedSave tells which button asked; tapping Set clears it.
                    if (isClickedSave) {
                        showDialogToSave()
                    } else {
                        setUseServices()
                    }
                }
            }
        }
    }


    private fun getImages(pUrl: String) {

        // Fresh lists are created per request and filled by its own response, so two requests
        // in flight don't add to one list. URLs are base + "thumbnail/" + name, so the base
        // must end in '/'. For example, base ".../space/" and name "a.jpg" give
        // ".../space/thumbnail/a.jpg".
        val namesThumbnail = ArrayList<String>()
        val namesFull = ArrayList<String>()

        // createService binds the service to this base URL. enqueue sends the request off the main
        // thread, and Retrofit on Android delivers the callbacks back on the main thread, where
        // the pager can be touched.
        val call = NetworkApi.createService(pUrl).loadListImagesThumbnails()
        call.enqueue(object : Callback<List<Image>> {
            override fun onResponse(pCall: Call<List<Image>>, pResponse: Response<List<Image>>) {
                try {
                    if (pResponse.isSuccessful) {
                        // Replaces the previous category's list, even when the body is null.
                        images = pResponse.body()
                        if (images != null) {
                            for (image in images!!) {
                                namesThumbnail.add(pUrl + Constants.THUMBNAIL + image.name)
                                namesFull.add(pUrl + Constants.FULL + image.name)
                            }
                            // The URL lists are stored on Image through static setters and are not
                            // passed to the pager directly.
                            Image.setUrlsOfImagesThumbnails(namesThumbnail)
                            Image.setUrlsOfImagesFulls(namesFull)
                        }
                        // Every successful response, even one with a null body, goes back to the
                        // first page and rebuilds the pager.
                        positionImage = 0
                        setViewPager(positionImage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A failed request only calls checkInternet. If a connection is present, nothing is
            // shown to the user.
            override fun onFailure(pCall: Call<List<Image>>, pT: Throwable) {
                checkInternet()
            }
        })


    }

    /**
     * Writes the current page to mFile and opens the system crop-and-set screen for it. A failure
     * at any step falls back to setWallpaperAsyncRx with mBitmap, and if mBitmap is null nothing
     * happens.
     */
    private fun setUseServices() {
        try {
            onCreateFileListener()
            val wallpaperManager = WallpaperManager.getInstance(applicationContext)
            val intent = Intent("android.service.wallpaper.CROP_AND_SET_WALLPAPER")

            // From Android N, file URIs can't be handed to other apps, so a FileProvider content
            // URI is used together with a read grant. The authority string must match the provider
            // declared for this app.
            val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // If onCreateFileListener made no file, mFile!! throws and the outer catch takes
                // the direct wallpaper path.
                val fileUri = FileProvider.getUriForFile(this, "hd.theme.backgrounds.wallpapers.provider", mFile!!)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                fileUri
            } else {
                Uri.fromFile(mFile)
            }
            try {

                // getCropAndSetWallpaperIntent throws IllegalArgumentException for a URI that is
                // not a content URI. So below Android N, where Uri.fromFile gives a file URI, this
                // always falls to the catch and sets the wallpaper directly.
                val cropperIntent = wallpaperManager.getCropAndSetWallpaperIntent(uri)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    cropperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // REQUEST_SET_WALLPAPER is matched in onActivityResult.
                startActivityForResult(cropperIntent, Constants.REQUEST_SET_WALLPAPER)

            } catch (ee: Exception) {
                mBitmap?.let { setWallpaperAsyncRx(it) }
                ee.printStackTrace()
            }

        } catch (pE: Exception) {
            Log.e(TAG, "setUseServices: " + pE.message)
            if (mBitmap != null) {
                setWallpaperAsyncRx(mBitmap!!)
            }
        }

    }

    /**
     * Passes the cropper's result on as this activity's own result, and shows the confirmation
     * toast only when the cropper reports RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == Constants.REQUEST_SET_WALLPAPER) {
            try {
                // parent is non-null only when this activity is embedded in another one; otherwise
                // the result is set on this activity itself.
                if (parent == null) {
                    setResult(Activity.RESULT_OK, data)
                } else {
                    parent.setResult(RESULT_OK, data)
                }
                if (resultCode == Activity.RESULT_OK) {
                    Utils.showToast(getString(R.string.has_been_set), this)
                }
            } catch (pE: Exception) {
                pE.message
            }

        }
    }

    override fun onClick(pView: View) {
        try {
            when (pView.id) {
                R.id.imgMenu -> showMenu()
                R.id.setWlpBtn -> {
                    FlurryAgent.logEvent("Click_Set_Wallpapers")
                    isClickedSave = false
                    // If storage permission is missing, nothing happens here. The action continues
                    // only through onRequestPermissionsResult with REQUEST_EXTERNAL_STORAGE.
                    if (Permissions.isStoragePermissions(this)) {
                        hasPermissionAdded = true
                    }

                    if (hasPermissionAdded) {
                        setUseServices()
                    }
                }
                // Save follows the same permission rule as Set. Without permission it continues
                // only through onRequestPermissionsResult, which reads isClickedSave.
                R.id.saveWlpBtn -> {
                    FlurryAgent.logEvent("Click_Save_Wallpapers")
                    isClickedSave = true
                    if (Permissions.isStoragePermissions(this)) {
                        hasPermissionAdded = true
                    }

                    if (hasPermissionAdded) {
                        showDialogToSave()
                    }

                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Confirms before saving. Yes takes the bitmap of the page visible at that moment, not the one
     * from when the dialog opened, passes it to Utils.saveImage and asks for an interstitial. No
     * just closes the dialog.
     */
    private fun showDialogToSave() {
        val alertDialogBuilder = AlertDialog.Builder(this, R.style.DialogStyle)

        alertDialogBuilder.setTitle(this.getString(R.string.question))


        alertDialogBuilder.setPositiveButton(this.getString(R.string.yes)
        ) { dialog, id ->
            dialog.dismiss()
            mBitmap = currentFragment?.bitmap
            Utils.saveImage(mBitmap, this,null)
            showInterstitial()
        }


        alertDialogBuilder.setNegativeButton(this.getString(R.string.no)
        ) { dialog, id -> dialog.cancel() }

        val alertDialog = alertDialogBuilder.create()
        alertDialog.setOnShowListener {
        }
        alertDialog.show()
    }



    /**
     * Compresses the current page bitmap to JPEG at quality 100 in memory, then writes the bytes
     * to a new file in the folder from Utils.getFolderStorageDirectory. mDirectory and mFile are
     * set before the writability check, so they name the target even when nothing is written. With
     * a null bitmap, mFile keeps its previous value.
     */
    override fun onCreateFileListener() {

        try {
            mBitmap = currentFragment?.bitmap

            if (mBitmap != null) {
                val bytes = ByteArrayOutputStream()
                mBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

                mDirectory = Utils.getFolderStorageDirectory(this, true)
                mFile = File(mDirectory, Utils.getFileName(true))


                if (Utils.isExternalStorageWritable()) {
                    try {
                        // createNewFile does nothing if the file already exists; the
                        // FileOutputStream then overwrites its contents.
                        mFile?.createNewFile()
                        val fo = FileOutputStream(mFile)
                        fo.write(bytes.toByteArray())
                        fo.flush()
                        fo.close()
                    } catch (e: Exception) {
                        e.message
                    }
                } else {
                    Utils.showToast(MESSAGE_SD_CARD, this)
                }

            }

        } catch (e: Exception) {
            e.message
            Utils.showToast(ERROR_MESSAGE, this)
        }
    }

    /**
     * With no connection, it shows the retry panel, hides the pager and buttons, and marks the
     * shared static Constants.isNeedRecreate. A later call that finds a connection clears the flag
     * and recreates once, which reruns onCreate and loads the images again. Try Again simply
     * recreates, and the check then runs again on resume.
     */
    override fun checkInternet() {
        if (!Utils.isInternet(this)) {
            findViewById<Button>(R.id.btnTryAgain)?.setOnClickListener { recreate() }
            findViewById<RelativeLayout>(R.id.internetContainer)?.visibility = View.VISIBLE
            findViewById<ViewPager>(R.id.viewPager)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.lnrButtons)?.visibility = View.GONE
            Constants.isNeedRecreate = true

        } else {
            if (Constants.isNeedRecreate) {
                Constants.isNeedRecreate = false
                recreate()
            }
        }

    }

    /**
     * Scales the bitmap to the screen size on the main thread, then calls WallpaperManager on an
     * io thread. Results come back on the main thread to close the non-cancelable progress dialog.
     */
    private fun setWallpaperAsyncRx(pBitmap: Bitmap?) {

        if (pBitmap != null) {

            val text = resources.getText(R.string.wait)
            val progressDialog = ProgressDialog(this)
            progressDialog.setMessage(text)
            progressDialog.isIndeterminate = false
            progressDialog.setCancelable(false)
            progressDialog.show()

            val displaymetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displaymetrics)
            // These are the sizes for the current orientation. On a 1080x1920 screen in landscape,
            // the target becomes 1920x1080.
            val screenHeight = displaymetrics.heightPixels
            val screenWidth = displaymetrics.widthPixels

            try {

                // Scaling ignores aspect ratio, so a 2000x1000 image on a 1080x1920 screen is
                // stretched to fill it.
                val finalBitmap: Bitmap = Bitmap.createScaledBitmap(pBitmap, screenWidth, screenHeight, true)

                Completable.fromAction {
                    val wallpaperManager = WallpaperManager.getInstance(this@GalleryActivity)
                    // An offset step of 1 and a desired size equal to the screen ask for a
                    // wallpaper that covers exactly one screen.
                    wallpaperManager.setWallpaperOffsetSteps(1f, 1f)
                    wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight)
                    try {
                        wallpaperManager.setBitmap(finalBitmap)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Rethrowing makes the Completable end in onError, which closes the dialog
                        // and shows the error toast.
                        throw e
                    }
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : CompletableObserver {

                            override fun onSubscribe(pDisposable: Disposable) {

                            }

                            override fun onComplete() {
                                progressDialog.dismiss()
                                val finishToast = this@GalleryActivity.getText(R.string.set_wlp_toast)
                                val successToast = Toast.makeText(this@GalleryActivity, finishToast, Toast.LENGTH_SHORT)
                                successToast.setGravity(Gravity.CENTER, 0, 0)
                                successToast.show()

                                // Only direct sets are counted here; sets made through the cropper
                                // do not touch this counter.
                                counterWallpaperAsyncRx++
                                if (counterWallpaperAsyncRx % 2 == 0) {
                                    showInterstitial()
                                }
                            }

                            override fun onError(pE: Throwable) {
                                pE.message
                                progressDialog.dismiss()
                                Utils.showToast(ERROR_MESSAGE, this@GalleryActivity)
                            }
                        })

            } catch (e: Exception) {
                e.message
                Utils.showToast(ERROR_MESSAGE, this)
            }

        }
    }

    /**
     * Shows the interstitial when it has loaded; otherwise onAdLoaded or the next onResume shows it.
     */
    fun showInterstitial() {
        // The comparison with true treats a null ad the same as one that has not loaded.
        if (interstitialAd?.isLoaded == true) {
            interstitialAd!!.show()
            needShowInterstitial = false
        } else {
            needShowInterstitial = true
        }
    }

    /**
     * TAG labels log lines from setUseServices. Both messages are shown as toasts, and their
     * setters are private to this class.
     */
    companion object {
        val TAG: String = GalleryActivity::class.java.simpleName
        var MESSAGE_SD_CARD = "Sd-card not found"
            private set
        var ERROR_MESSAGE = "Sorry, something was wrong..."
            private set
    }
}
