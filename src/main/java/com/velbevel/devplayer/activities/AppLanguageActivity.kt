/*
 * Lets the user pick the app language from a radio group built in code. One RadioButton is created
 * per entry of languageCode, and each button's id is its index in that array.
 * LanguageSelectListener is given the same array, so the checked id maps straight back to a code.
 * The button matching the stored "language" preference (default "en") starts checked. Back goes to
 * DashboardActivity when fromDashboard is set.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevel.vultureplay.R
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.LanguageSelectListener
import app.core.getLanguageName
import app.core.RadioFocusListener
import app.core.ThemeHelper
import app.db.AppPreferences
import androidx.core.content.ContextCompat

class AppLanguageActivity : BaseActivity() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * When true, back starts DashboardActivity and finishes this screen instead of using normal
     * back handling.
     */
    @JvmField var fromDashboard: Boolean = false

    var viewCache = mutableMapOf<Int, View>()

    override fun onBackPressed() {

        if (fromDashboard) {
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate.
        outState.putBoolean("fromDashboard", fromDashboard)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across the recreate that LanguageSelectListener asks for after a choice.
        fromDashboard = savedInstanceState?.getBoolean("fromDashboard") ?: false
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_app_language)

        findCachedView<View>(R.id.ivBack)?.let { view ->
            (view as ImageView).setOnClickListener(ClickHandler(this))
        }
        findCachedView<View>(R.id.tv_title)?.let { view ->
            (view as TextView).text = getString(R.string.app_language)
        }

        // Order matters: the index of each code becomes its button id. For example, checking the
        // button with id 2 corresponds to "fr".
        val languageCode = arrayOf("en", "ar", "fr", "de", "el", "hi", "it", "pl", "pt", "ro", "es", "sv", "tr")
        // If the stored code is not in the array, no button starts checked.
        val selectedLanguage = AppPreferences.preferences?.getString("language", "en") ?: "en"

        languageCode.forEachIndexed { index, lang ->
            RadioButton(this).apply {
                text = getLanguageName(lang)
                // The ids are the small integers 0 to 12, and these are the ids the RadioGroup
                // reports to its listener.
                id = index
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(20, 0, 0, 0)
                }
                setTextColor(ContextCompat.getColor(this@AppLanguageActivity, R.color.white))

                setButtonDrawable(ContextCompat.getDrawable(this@AppLanguageActivity, R.drawable.radio_selector))
                setPadding(50, 10, 20, 20)
                textSize = 20f
                isChecked = lang == selectedLanguage

                // The button scales by a factor of 1.09 while it has focus.
                setOnFocusChangeListener(RadioFocusListener(this, 1.09f))

            }.also {
                (findCachedView<View>(R.id.rg_language) as RadioGroup).addView(it)
            }
        }

        (findCachedView<View>(R.id.rg_language) as RadioGroup)
            .setOnCheckedChangeListener(LanguageSelectListener(this, languageCode))

        // The two ad containers are passed to hideLayouts once, after the layout exists.
        hideLayouts(
            findCachedView(R.id.rl_ads) as RelativeLayout?,
            findCachedView(R.id.rl_ads2) as RelativeLayout?
        )
    }

    /**
     * A failed lookup returns null without being cached; the cast to T is unchecked.
     */
    override fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null } as T?
    }
}
