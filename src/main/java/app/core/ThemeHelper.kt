/*
 * Maps the stored "themes" preference to a style or a shadow drawable, using 4 when the
 * preferences object or key is missing.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import app.db.AppPreferences
import com.velbevel.vultureplay.R
import androidx.core.content.ContextCompat

object ThemeHelper {

    /**
     * Returns the shadow drawable for the currently selected theme.
     */
    @JvmStatic
    fun getShadowDrawable(context: Context): Drawable? =
        when (AppPreferences.prefs?.getInt("themes", 4) ?: 4) {
            // Values 2 to 5 have their own branches, and 5 reuses the theme-four shadow. 1 or any
            // unknown value falls to the default shadow.
            2    -> ContextCompat.getDrawable(context, R.drawable.theme_two_shadow)
            3    -> ContextCompat.getDrawable(context, R.drawable.theme_three_shadow)
            4    -> ContextCompat.getDrawable(context, R.drawable.theme_four_shadow)
            5    -> ContextCompat.getDrawable(context, R.drawable.theme_four_shadow)
            else -> ContextCompat.getDrawable(context, R.drawable.theme_one_shadow)
        }

    /**
     * Applies the currently selected theme to the activity.
     */
    @JvmStatic
    fun applyTheme(activity: Activity) {
        // setTheme affects only views inflated afterwards, so this must run before the activity
        // sets its content view.
        when (AppPreferences.prefs?.getInt("themes", 4) ?: 4) {
            2    -> activity.setTheme(R.style.AppTheme_Theme2)
            3    -> activity.setTheme(R.style.AppTheme_Theme3)
            4    -> activity.setTheme(R.style.AppTheme_Theme4)
            5    -> activity.setTheme(R.style.AppTheme_Theme5)
            else -> activity.setTheme(R.style.AppTheme)
        }
    }
}
