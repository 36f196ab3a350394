/*
 * Shows a terms-and-conditions HTML page bundled in the app's assets inside a WebView, under a
 * title bar and a back button that gets a ClickHandler. The theme is applied before the layout is
 * inflated. Screen orientation is handed to AppUtils.applyOrientation in two places: whenever the
 * configuration changes, and again on every resume.
 */
package com.velbevel.devplayer.activities

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.AppUtils
import app.core.ThemeHelper
import app.listeners.ClickHandler
import app.listeners.TermsWebChromeClient
import com.velbevel.vultureplay.R

class TermsConditionActivity : AppCompatActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        // Called before setContentView, so the theme it sets is already in place when the layout's
        // views are inflated.
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_terms_condition)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.terms_and_conditions)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(
            ClickHandler(
                this
            )
        )

        // Any exception while setting up the WebView is printed and swallowed, so the activity
        // stays open, possibly with a blank page.
        try {
            findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
            findViewById<WebView>(R.id.webView).webChromeClient = TermsWebChromeClient(this)
            findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
            findViewById<WebView>(R.id.webView)?.settings?.domStorageEnabled = true
            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/terms_and_conditions.html")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(newConfig.orientation, this@TermsConditionActivity)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume because the device may have been rotated while this screen was
        // in the background.
        AppUtils.applyOrientation(resources.configuration.orientation, this)
    }

}
