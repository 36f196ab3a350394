/*
 * Pages through a list of image URLs, loading each into a KenBurnsView with Picasso while the
 * page's progress bar shows. Each page gets an ImageLoadHandler that hides the bar once loading
 * ends either way and, on success inside MovieDetailActivity, asks the activity to scroll on from
 * that position. Pages are added to and removed from the ViewPager by hand, and both
 * isViewFromObject and destroyItem treat the page object as a RelativeLayout.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.callbacks.LoadCallback
import app.core.ImageLoadCallback
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.vultureplay.R
import com.flaviofaria.kenburnsview.KenBurnsView
import com.squareup.picasso.Picasso

class ImagePagerAdapter(
    @JvmField val context: Context,
    val imageUrls: ArrayList<String>,
    requestType: String?
) : PagerAdapter() {

    override fun getCount(): Int = imageUrls.size

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent and added to the pager below; the returned view is the key the
        // pager later passes back to isViewFromObject and destroyItem.
        val view = inflater.inflate(R.layout.swipe_layout, null, false)
        val imageView = view.findViewById<KenBurnsView>(R.id.image1)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressbar)

        val imageUrl = imageUrls[position]
        val callback = ImageLoadHandler(progressBar, this, position)

        try {
            // Empty URLs and the literal text "null", in any case, are not loaded.
            if (imageUrl.isNotEmpty() && !imageUrl.equals("null", ignoreCase = true)) {
                imageView?.let { kv ->
                    Picasso.get()
                        .load(imageUrl)
                        .into(kv, ImageLoadCallback(callback))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        view.setOnClickListener(
            MultiActionClickListener(this, position)
        )

        (container as ViewPager).addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as RelativeLayout)
    }
    /**
     * Callback that hides the progress bar once the image has loaded or failed.
     */
    private class ImageLoadHandler(
        private val progressBar: ProgressBar?,
        private val pager: ImagePagerAdapter,
        private val position: Int
    ) : LoadCallback {

        override fun onSuccess() {
            progressBar?.visibility = View.GONE

            // pager.context is a @JvmField val, so this type check smart-casts it for the call
            // below.
            if (pager.context is MovieDetailActivity) {
                pager.context.scrollToNextImage(position)
            }
        }

        override fun onError() {
            progressBar?.visibility = View.GONE
        }
    }
}
