/*
 * Lets the user choose an app theme from a radio group. On open, the stored "themes" number is
 * mapped to the matching radio button. Only after that is RadioSelectionListener attached to the
 * group, so setting the initial check does not count as a user selection. Radio buttons 1 to 4 get
 * a RadioFocusListener with factor 1.09f. Both ad containers are passed to BaseActivity's
 * hideLayouts.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ImageView
import android.widget.TextView
import app.core.RadioFocusListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.RadioSelectionListener
import com.velbevel.vultureplay.R
import app.db.AppPreferences

class ThemeActivity : BaseActivity() {

    override fun onCreate(saveInstanceState: Bundle?) {
        super.onCreate(saveInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_theme)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.app_themes)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(
            ClickHandler(
                this
            )
        )

        // stored theme number (4 when unset); any unknown value checks the first theme
        val themePref = AppPreferences.preferences?.getInt("themes", 4) ?: 4
        // For example, a stored 5 checks radio_theme5, while a stored 0 or 9 falls through to
        // radio_theme1.
        when (themePref) {
            2 -> findViewById<RadioButton>(R.id.radio_theme2)?.isChecked = true
            3 -> findViewById<RadioButton>(R.id.radio_theme3)?.isChecked = true
            4 -> findViewById<RadioButton>(R.id.radio_theme4)?.isChecked = true
            5 -> findViewById<RadioButton>(R.id.radio_theme5)?.isChecked = true
            else -> findViewById<RadioButton>(R.id.radio_theme1)?.isChecked = true
        }


        // Must come after the initial check above; attached earlier, it would fire for the
        // restored value as if the user had picked it.
        findViewById<RadioGroup>(R.id.radioGroup)
            ?.setOnCheckedChangeListener(RadioSelectionListener(this))

        // Each listener is given the same button it is attached to, plus a fixed factor of 1.09f.
        findViewById<RadioButton>(R.id.radio_theme1)?.onFocusChangeListener = RadioFocusListener(findViewById<RadioButton>(R.id.radio_theme1), 1.09f)
        findViewById<RadioButton>(R.id.radio_theme2)?.onFocusChangeListener = RadioFocusListener(findViewById<RadioButton>(R.id.radio_theme2), 1.09f)
        findViewById<RadioButton>(R.id.radio_theme3)?.onFocusChangeListener = RadioFocusListener(findViewById<RadioButton>(R.id.radio_theme3), 1.09f)
        findViewById<RadioButton>(R.id.radio_theme4)?.onFocusChangeListener = RadioFocusListener(findViewById<RadioButton>(R.id.radio_theme4), 1.09f)

        hideLayouts(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))

    }
}
