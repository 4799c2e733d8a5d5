/*
 * Shows one wallpaper page. newInstance builds the fragment with a thumbnail URI and a full-size
 * URI, and onCreate copies both back out of the arguments. onCreateView then starts two Glide
 * loads that deliver into one shared target. That target puts each loaded drawable into the image
 * view, keeps its Bitmap in the public bitmap field and hides the progress bar; when a load fails
 * it shows the error drawable instead.
 */
package hd.theme.backgrounds.wallpapers.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import hd.theme.backgrounds.wallpapers.R

class PageFragment : Fragment() {
    private var thumbnailUri: String? = null
    private var fullUri: String? = null
    private var resultView: ImageView? = null
    private var img_progress_bar: ProgressBar? = null
    /**
     * Written by the target on each successful load, so it holds the most recently shown image; it
     * stays null until the first load succeeds.
     */
    var bitmap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, which happens when the fragment is not built through newInstance,
        // both URIs stay null.
        if (arguments != null) {
            thumbnailUri = arguments!!.getString(ARGUMENT_PAGE_NUMBER)
        }
        if (arguments != null) {
            fullUri = arguments!!.getString(ARGUMENT_PAGE_NUMBER_FULL)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_view_pager, null)
        resultView = rootView.findViewById<ImageView>(R.id.result_image)
        img_progress_bar = rootView.findViewById<ProgressBar>(R.id.img_progress_bar)
        img_progress_bar?.visibility = View.VISIBLE
        // After 1000 ms the spinner is hidden even if no image has arrived, but only while the
        // fragment is visible; otherwise it stays until the target reports success or failure.
        Handler().postDelayed(
            {
                if (isVisible) {
                    img_progress_bar!!.visibility = View.GONE
                }
            }, 1000
        )

        try {
            // onLoadFailed receives this error drawable and shows it when a load fails.
            val option = RequestOptions().error(R.drawable.black_hd_1080x1920)
            // The thumbnail load starts first and the full-size load second; both deliver into the
            // same target and image view.
            Glide.with(context!!)
                .setDefaultRequestOptions(option)
                .load(Uri.parse(thumbnailUri))
                .into(target)
            Glide.with(context!!)
                .setDefaultRequestOptions(option)
                .load(Uri.parse(fullUri))
                .into(target)
        } catch (e: Exception) {
            // Errors thrown while starting the loads, such as context!! on a detached fragment,
            // are only logged, and the view is still returned with the spinner showing.
            Log.e(TAG, "onCreateView: " + e.message)
        }
        return rootView
    }

    /**
     * Both loads share this target, so each successful delivery overwrites the image view and the
     * bitmap field.
     */
    private val target: SimpleTarget<Drawable> = object : SimpleTarget<Drawable>() {
        override fun onResourceReady(
            resource: Drawable,
            transition: Transition<in Drawable>?
        ) {
            if (resultView != null) {
                resultView!!.setImageDrawable(resource)
            }
            // The bitmap is read back from the view, not from resource, so it matches what the
            // view now displays.
            bitmap = (resultView?.drawable as BitmapDrawable).bitmap
            img_progress_bar?.visibility = View.GONE
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            resultView?.setImageDrawable(errorDrawable)
            img_progress_bar?.visibility = View.GONE
        }
    }

    companion object {
        val TAG: String = PageFragment::class.java.simpleName
        private const val ARGUMENT_PAGE_NUMBER = "arg_page_number"
        private const val ARGUMENT_PAGE_NUMBER_FULL = "ARGUMENT_PAGE_NUMBER_FULL"

        /**
         * Stores the two strings under the keys that onCreate reads; keeping them in arguments
         * lets the fragment get them back when Android recreates it.
         */
        fun newInstance(
            pageThumbnail: String,
            pageFull: String
        ): PageFragment {
            val fragment = PageFragment()
            val arguments = Bundle()
            arguments.putString(ARGUMENT_PAGE_NUMBER, pageThumbnail)
            arguments.putString(ARGUMENT_PAGE_NUMBER_FULL, pageFull)
            fragment.arguments = arguments
            return fragment
        }
    }
}
