/*
 * Base activity for the app's screens. It caches view lookups by id, sets the status-bar colour
 * and fullscreen flag on start, and on resume it refreshes the time and date labels and applies
 * the system-UI mode for the current orientation. The public flags fullScreenEnabled and
 * statusBarHidden are read in onResume and onStart, so a subclass has to set them before those
 * callbacks run. Every ad-loading member only hides the containers it is given.
 */
package app.listeners

import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.AppUtils
import com.velbevel.vultureplay.R

open class BaseActivity : AppCompatActivity() {

    /**
     * Entries are never removed, so if the layout is replaced, lookups keep returning views from
     * the earlier layout.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * When false, onResume skips applySystemUiForOrientation entirely.
     */
    var fullScreenEnabled = true
    /**
     * When true, onStart clears FLAG_FULLSCREEN; when false, it sets that flag.
     */
    var statusBarHidden = true

    /**
     * A cached null does not count as a hit, so ids that are missing are looked up again each
     * time. Because T is erased, a wrong type is not caught here but where the caller uses the
     * result.
     */
    open fun <T : View> findCachedView(id: Int): T? {
        return viewCache[id] as? T ?: run {
            val view = findViewById<T>(id)
            viewCache[id] = view
            view
        }
    }

    /** findCachedView under the names that the screens' helpers call it by. */
    fun findCachedViewById(id: Int): View? = findCachedView(id)

    fun `_$_findCachedViewById`(id: Int): View? = findCachedView(id)

    override fun onStart() {
        super.onStart()

        if(window != null) {
            val typedValue = TypedValue()
            val theme = theme
            // The colour is taken from typedValue.data after colorPrimary is resolved from the
            // current theme, following references.
            theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            val color = typedValue.data
            window.statusBarColor = color
        }
        if (statusBarHidden) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }


    override fun onResume() {
        super.onResume()
        try {
            // On layouts without these ids, findCachedView returns null and the safe call skips
            // the update.
            findCachedView<TextView>(R.id.tv_time)?.text = AppUtils.getCurrentTime()
            findCachedView<TextView>(R.id.tv_date)?.text = AppUtils.getCurrentDate()
            if(fullScreenEnabled) {
                val orientation = resources.configuration.orientation
                applySystemUiForOrientation(orientation)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Translucent status is cleared, the navigation colour is set, and then translucent status is
     * added again. The second systemUiVisibility assignment overwrites the first, so the decor
     * ends with LAYOUT_STABLE or LAYOUT_FULLSCREEN.
     */
    fun applyNavigationBarStyle() {
        try {
            val attrs = window.attributes
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            window?.attributes = attrs

            window?.navigationBarColor = AppUtils.getBarColor(this)
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.decorView?.systemUiVisibility = View.STATUS_BAR_VISIBLE
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

     override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Use AppUtils to handle orientation logic
        AppUtils.applyOrientation(newConfig.orientation, this)


    }

    override fun onDestroy() {
        super.onDestroy()

    }
    /*
     * Ads: a stand-in for the ad service, which is not rebuilt here. The screens hand their ad
     * containers to these members under several names; the containers stay empty.
     */
    fun loadAdLayout(layout: RelativeLayout?) = hideLayouts(layout)

    fun loadBannerAd(layout: RelativeLayout?) = hideLayouts(layout)

    fun loadBannerAds(layout: RelativeLayout?) = hideLayouts(layout)

    fun loadAds(layout: RelativeLayout?) = hideLayouts(layout)

    /**
     * Despite its name, it hides both containers, like the other ad members.
     */
    fun showAds(layout: RelativeLayout?, secondLayout: RelativeLayout? = null) = hideLayouts(layout, secondLayout)

    /**
     * Either argument may be null, and a null one is skipped.
     */
    fun hideLayouts(layout: RelativeLayout?, secondLayout: RelativeLayout? = null) {
        layout?.visibility = View.GONE
        secondLayout?.visibility = View.GONE
    }
    /**
     * Does nothing on devices that AppUtils.isTvDevice reports as TV.
     */
    fun applySystemUiForOrientation(orientation: Int) {
        if(!AppUtils.isTvDevice(this)) {
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                run {
                    // On API 30 and up the status bar is hidden through insetsController; below
                    // that, FLAG_FULLSCREEN is used.
                    if (Build.VERSION.SDK_INT >= 30) {
                        window.insetsController?.hide(WindowInsets.Type.statusBars())
                    } else {
                        window.setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN
                        )
                    }
                }
                window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window?.decorView?.systemUiVisibility = 8
                // Overwrites the value set on the line above, leaving immersive-sticky with the
                // navigation bar hidden.
                window?.decorView?.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

            } else {
                // Any orientation other than landscape restores the status bar, resets decor
                // visibility and recolours the bar.
                window?.let {
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    it.decorView?.systemUiVisibility = View.VISIBLE
                    it.statusBarColor = AppUtils.getBarColor(this)
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }
    }

}
