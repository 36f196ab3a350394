/*
 * The start screen: four buttons, each bound to a WelcomeNavigationListener, and each given a
 * FocusScaleListener for focus changes. The VPN button is wired like the others but then hidden.
 * Navigation bar styling and the theme are both applied before the layout is inflated. Each time
 * the screen resumes, orientation is reapplied and the ad container is loaded again.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.core.AppUtils
import app.core.FocusScaleListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.WelcomeNavigationListener
import com.velbevel.vultureplay.R

class WelcomeActivity : BaseActivity() {

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // Runs before ThemeHelper and setContentView, so the bar style is set before any view
        // exists.
        applyNavigationBarStyle()
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_welcome)

        // The integer argument (0 to 3) is the only value that tells the four navigation listeners
        // apart, so each button must keep its own number.
        findViewById<Button>(R.id.tv_load_your_playlist_url)?.setOnClickListener(WelcomeNavigationListener(this, 0))
        findViewById<Button>(R.id.tv_login_with_xtreamcode_api)?.setOnClickListener(WelcomeNavigationListener(this, 1))
        findViewById<Button>(R.id.tv_local_media)?.setOnClickListener(WelcomeNavigationListener(this, 2))
        findViewById<Button>(R.id.buttonVpn)?.setOnClickListener(WelcomeNavigationListener(this, 3))

        // Every focus listener receives both the button it watches and this activity.
        findViewById<Button>(R.id.tv_load_your_playlist_url)?.onFocusChangeListener = FocusScaleListener(findViewById<Button>(R.id.tv_load_your_playlist_url), this)
        findViewById<Button>(R.id.tv_login_with_xtreamcode_api)?.onFocusChangeListener = FocusScaleListener(findViewById<Button>(R.id.tv_login_with_xtreamcode_api), this)
        findViewById<Button>(R.id.tv_local_media)?.onFocusChangeListener = FocusScaleListener(findViewById<Button>(R.id.tv_local_media), this)
        findViewById<Button>(R.id.buttonVpn)?.onFocusChangeListener = FocusScaleListener(findViewById<Button>(R.id.buttonVpn), this)
        // GONE keeps the listeners attached but removes the button from layout, clicks and focus
        // until it is made visible again.
        findViewById<Button>(R.id.buttonVpn)?.visibility = View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(newConfig.orientation, this@WelcomeActivity)
    }

    override fun onResume() {
        super.onResume()
        AppUtils.applyOrientation(resources.configuration.orientation, this)
        // Runs on every resume, not just once in onCreate, so the ad container is loaded each time
        // the screen returns to the foreground.
        loadAdLayout(findViewById<RelativeLayout>(R.id.rl_ads))
    }
}
