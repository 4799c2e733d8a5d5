/*
 * Shows the splash layout, animates its text and starts an app-open ad flow whose outcome leads to
 * the gallery screen. onCreate creates the AppOpenManager on App and asks it to show an ad,
 * passing openMainScreen as the callback. onStart then runs runAd, which polls that manager on a
 * worker thread. It either asks again to show the ad or, after eight failed checks, opens the
 * gallery itself. openMainScreen starts GalleryActivity and finishes this activity.
 */
package hd.theme.backgrounds.wallpapers.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import hd.theme.backgrounds.wallpapers.App
import hd.theme.backgrounds.wallpapers.R
import hd.theme.backgrounds.wallpapers.data.AppOpenManager
import hd.theme.backgrounds.wallpapers.data.OpenMainCallback

import kotlin.concurrent.thread

class SplashScreenActivity : AppCompatActivity(), OpenMainCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // After 100 ms the text is made visible and zoomed in over 1500 ms, played once; any
        // animation error is ignored.
        Handler().postDelayed({
            findViewById<AppCompatTextView>(R.id.txtSplashScreen)?.visibility= View.VISIBLE
            try {
                 YoYo.with(Techniques.ZoomIn).duration(1500).repeat(0).playOn(findViewById<AppCompatTextView>(R.id.txtSplashScreen))
            } catch (e : Exception){
                e.message
            }
        }, 100)
        try {
            // The manager is created here, before onStart calls runAd, which dereferences
            // App.appOpenManager with !!.
            App.appOpenManager = AppOpenManager(App.instance)
            App.appOpenManager?.showAdIfAvailable(this::openMainScreen)
        } catch (e : Exception){
            e.message
        }
    }

    // Polls every 500 ms, at most 8 times, until an ad can be shown
    private fun runAd() {
        thread {
            try {
                var i =0
                // If an ad is already possible on entry, the loop never runs and this thread does
                // nothing.
                while (!App.appOpenManager!!.possibleShowAd() && i < 8 ){
                    i++
                    Thread.sleep(500)
                    Log.d("AppOpenManager", "counter = $i")
                    // Checked again right after each sleep; a ready ad is shown from the UI
                    // thread, where view work must run, and the thread then ends.
                    if (App.appOpenManager!!.possibleShowAd()){
                        Log.d("AppOpenManager", "goood")
                        runOnUiThread {
                            App.appOpenManager?.showAdIfAvailable(this::openMainScreen)
                        }
                        return@thread
                    }
                    // After eight sleeps, about 4 s, with no ad ready, the gallery opens without
                    // an ad. If the check after the eighth sleep succeeded, the return above has
                    // already ended the thread.
                    if(i == 8){
                        runOnUiThread {
                            openMainScreen()
                        }
                    }
                }
            } catch (e: Exception){
                e.message
            }
        }

    }

    override fun onStart() {
        super.onStart()
        Log.d("onStart", "runAd")
        // This runs on every start, so coming back to this activity before it finishes starts
        // another polling thread.
        runAd()
    }
    override fun openMainScreen() {
        // finish() removes the splash from the back stack, so pressing Back in the gallery does
        // not return here.
        startActivity(Intent(this, GalleryActivity::class.java))
        finish()
    }

}
