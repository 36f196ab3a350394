/*
 * Shows a full-screen splash with two text views hidden, then posts d1_2 to the main looper after
 * a fixed delay. Orientation is reapplied on every configuration change and resume, and the locale
 * on every resume.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.d1_2
import app.core.AppUtils
import app.core.applyLocale
import app.core.ThemeHelper
import app.listeners.BaseActivity
import com.velbevel.vultureplay.R

class SplashActivity : BaseActivity() {
    companion object{
        const val defaultSelection: Int = 0
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the new orientation straight to AppUtils so a rotation while the splash is
        // visible is handled immediately.
        AppUtils.applyOrientation(newConfig.orientation, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate and setContentView, so the first inflated
        // frame is already full-screen without layout limits.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // The theme is applied before super.onCreate, so views inflated afterwards pick it up.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        // statusBarHidden belongs to BaseActivity and is reset here for this screen.
        statusBarHidden = false
        findViewById<TextView?>(R.id.companyName)?.visibility= View.GONE
        findViewById<TextView?>(R.id.textDevBy)?.visibility= View.GONE
        findViewById<TextView?>(R.id.companyName)?.text = getString(R.string.velbevel)
        // Runs the splash continuation after 2 seconds
        Handler(Looper.getMainLooper()).postDelayed(d1_2(this), 2000L)
    }

    override fun onResume() {
        super.onResume()
        // Locale and orientation are reapplied on each resume, so returning to the splash reflects
        // the current configuration.
        applyLocale(this)
        AppUtils.applyOrientation(resources.configuration.orientation, this)
    }


}
