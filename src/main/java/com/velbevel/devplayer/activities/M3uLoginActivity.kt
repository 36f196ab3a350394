/*
 * Shows a single-field entry screen for a playlist URL in et_p3, with one visible button wired to
 * M3uLoginClickListener code 0 and a hidden one wired to code 1. isValidInput checks the typed
 * text and, on failure, marks the field and shakes it through shakeAndFocus. submitUrl saves the
 * URL through M3uUrlUtil or shows a toast. onResume hides the name field and returns focus to
 * et_p3 each time the screen comes back.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import com.velbevel.vultureplay.R
import app.core.AppUtils
import app.core.FocusScaleListener
import app.core.M3uUrlUtil
import app.core.ThemeHelper
import app.core.ToastHelper
import app.listeners.BaseActivity
import app.listeners.M3uLoginClickListener

class M3uLoginActivity : BaseActivity() {

    /**
     * Splits url into lines and saves the whole url with name at the first line whose extracted
     * host contains it, stopping after one save; if no line matches, a three-second toast reports
     * the URL as not valid.
     */
    fun submitUrl(url: String, name: String) {
        var isValid = false
        val lines = AppUtils.splitLines(url)
        for (line in lines) {
            val host = AppUtils.extractHost(line)
            if (host.contains(url)) {
                isValid = true
                M3uUrlUtil.saveUrl(this, url, name, true, false)
                break
            }
        }
        if (!isValid) {
            ToastHelper.makeToast(this, getString(R.string.url_not_valid), 3000, 3).show()
        }
    }

    fun shakeAndFocus(textView: EditText?) {
        textView?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
        textView?.requestFocus()
        // et_p3 takes touch focus after the passed view, so whichever view is passed, focus ends
        // on et_p3.
        findViewById<EditText>(R.id.et_p3)?.requestFocusFromTouch()
    }

    /**
     * Trims characters at or below space from both ends by moving start and end inward, then
     * rejects empty or space-containing input. Example: "  ab " gives start 2 and end 3, so the
     * trimmed text is "ab". An empty string leaves end at -1 and yields an empty slice.
     */
    fun isValidInput(inputText: String): Boolean {
        var startCheckingPosition = true
        var start = 0
        var end = inputText.length - 1

        while (start <= end) {
            val charEnd =
                inputText[if (startCheckingPosition) start else end] <= ' '

            if (!startCheckingPosition) {
                if (!charEnd) break else end--
            } else {
                if (!charEnd) startCheckingPosition = false else start++
            }
        }

        // Whitespace-only input moves start past end, so the slice is empty and the field is
        // flagged as required.
        if (inputText.subSequence(start, end + 1).toString().isEmpty()) {
            findViewById<EditText>(R.id.et_p3)?.error = getString(R.string.required)
            shakeAndFocus(findViewById<EditText?>(R.id.et_p3))
            return false
        } else if (inputText.contains(" ")) {
            val title = getString(R.string.remove_white_space)
            ToastHelper.makeToast(
                AppActivity.appContext,
                title,
                3000,
                3
            ).show()
            shakeAndFocus(findViewById<EditText?>(R.id.et_p3))
            return false
        }
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(newConfig.orientation, this)

        // Check if recreate is needed
        if (!AppUtils.isLayoutValid(this)) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyNavigationBarStyle()
        ThemeHelper.applyTheme(this@M3uLoginActivity)
        setContentView(R.layout.activity_m3u_login)

        findViewById<Button>(R.id.btn_negative)?.setOnFocusChangeListener(
            FocusScaleListener(
                findViewById<Button?>(R.id.btn_negative),
                this@M3uLoginActivity
            )
        )
        findViewById<Button>(R.id.btn_negative)?.text = getString(R.string.add_user)
        findViewById<Button>(R.id.btn_positive)?.text = getString(R.string.login)
        // Only btn_negative is visible; its listener gets code 0 and the hidden positive button's
        // listener gets code 1.
        findViewById<Button?>(R.id.btn_positive)?.visibility = View.GONE
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(
            M3uLoginClickListener(
                this,
                0
            )
        )
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(
            M3uLoginClickListener(
                this,
                1
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so et_name stays hidden and et_p3 regains focus after returning
        // from another screen.
        findViewById<EditText>(R.id.et_name)?.isFocusable = false
        findViewById<EditText>(R.id.et_name)?.visibility = View.GONE
        findViewById<EditText?>(R.id.et_p3)?.isFocusable = true
        findViewById<EditText?>(R.id.et_p3)?.requestFocus()
        loadBannerAds(findViewById<RelativeLayout>(R.id.rl_ads))
    }
}
