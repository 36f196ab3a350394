package androidx.appcompat.widget

import android.app.Activity
import android.content.Intent
import android.view.View
import app.db.AppPreferences
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.SplashActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.ndplayer.player.FilePlayerActivity

/**
 * The app's delayed continuation for the activity it is handed. On SplashActivity (after its two
 * seconds): WelcomeActivity when nobody is logged in ("userLogin", written by every login path),
 * otherwise ImportActivity in its "already data loaded" mode; the splash then finishes. On
 * FilePlayerActivity (3 s after a seek): the pending seek offset is cleared and its overlay hidden.
 */
class d1_2(private val activity: Activity) : Runnable {
    override fun run() {
        when (activity) {
            is SplashActivity -> {
                // A splash that is already finishing when the delay ends starts nothing, so no
                // screen opens after the user has left it.
                if (activity.isFinishing) return
                // Preferences that are not set up yet read as logged out, so the welcome screen is
                // shown.
                val loggedIn = AppPreferences.prefs?.getBoolean("userLogin", false) ?: false
                val intent = if (loggedIn) {
                    Intent(activity, ImportActivity::class.java).setAction("already data loaded")
                } else {
                    Intent(activity, WelcomeActivity::class.java)
                }
                activity.startActivity(intent)
                // Finishing the splash keeps back from returning to it.
                activity.finish()
            }
            is FilePlayerActivity -> {
                // A zero offset means no seek is pending, and the overlay is hidden with it.
                activity.seekOffsetMs = 0
                activity.seekOverlayLayout?.visibility = View.GONE
            }
        }
    }
}
