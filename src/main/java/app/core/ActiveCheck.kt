package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.LoginPreferences
import com.velbevel.devplayer.activities.WelcomeActivity

/** The confirmed actions of ConfirmClickListener (the logout dialog and the history question). */
object ActiveCheck {

    /**
     * Logout: the account and the "userLogin" mark go, so the splash asks for a login again; the
     * cached lists of the account go too, and the login choice replaces the current task.
     */
    @JvmStatic
    fun logout(context: Context) {
        // The account values go first, then the caches and import flags, and only then does
        // navigation happen, so the login screen starts with no account data.
        LoginPreferences.clear()
        AppPreferences.editor?.putBoolean("userLogin", false)?.apply()
        // This also marks every import step not done, so the next account imports everything.
        AppUtils.clearCache()
        // Only an activity can be finished; any other context needs NEW_TASK to start an activity
        // at all.
        if (context is Activity) {
            AppUtils.openLogin(context)
        } else {
            context.startActivity(
                Intent(context, WelcomeActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }

    /** Deletes the current user's watch history of every stream type. */
    @JvmStatic
    fun clearWatchHistory(context: Context) {
        // "all" selects every stream type in clearData.
        DatabaseHelper(context).clearData("all")
    }
}
