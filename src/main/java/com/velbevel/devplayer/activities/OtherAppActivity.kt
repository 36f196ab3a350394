/*
 * Shows a screen of links to other applications. The back icon and three text views each get their
 * own StoreLinkClickListener index, from 0 to 3. On every resume, the two ad layouts are passed to
 * hideLayouts.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.velbevel.vultureplay.R
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.StoreLinkClickListener

class OtherAppActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_other_app)

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(
            StoreLinkClickListener(this, 0)
        )
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.other_application)

        findViewById<TextView>(R.id.tvInstallMediaPlayer)?.setOnClickListener(
            StoreLinkClickListener(this, 1)
        )

        findViewById<TextView>(R.id.tvInstallDiary)?.setOnClickListener(
            StoreLinkClickListener(this, 2)
        )
        findViewById<TextView>(R.id.textXtreamPlayer)?.setOnClickListener(
            StoreLinkClickListener(this, 3)
        )
    }


    /**
     * This runs on each resume rather than once in onCreate, so it applies again each time the
     * screen comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        hideLayouts(
            findViewById<RelativeLayout>(R.id.rl_ads),
            findViewById<RelativeLayout>(R.id.rl_ads2)
        )
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
