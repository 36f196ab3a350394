package app.core

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.TypedValue
import app.db.AppPreferences
import app.listeners.BaseActivity
import com.velbevel.vultureplay.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * App-wide helpers. Where callers name one behaviour under several names, the names share one body.
 */
object AppUtils {

    /** A TV: the leanback feature, or the television UI mode. */
    @JvmStatic
    fun isTvDevice(context: Context): Boolean {
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        return uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /** Applies the system bars for the orientation: hidden in landscape, shown in portrait. */
    @JvmStatic
    fun applyOrientation(orientation: Int, activity: Activity) {
        (activity as? BaseActivity)?.applySystemUiForOrientation(orientation)
    }

    /** The bar colour of the activity's theme (its colorPrimary). */
    @JvmStatic
    fun getBarColor(activity: Activity): Int {
        val typedValue = TypedValue()
        activity.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        return typedValue.data
    }

    /** The clock in the "time_format" setting (12 hours by default). */
    @JvmStatic
    fun getCurrentTime(): String {
        val pattern = AppPreferences.prefs?.getString("time_format", "hh:mm a") ?: "hh:mm a"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
    }

    @JvmStatic
    fun getCurrentDate(): String = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
}
