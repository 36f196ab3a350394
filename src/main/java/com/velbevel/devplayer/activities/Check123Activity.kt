/*
 * Shows a fixed notice screen: a message decoded at runtime and a store page address.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.AppUtils
import app.core.ThemeHelper
import com.velbevel.vultureplay.R

class Check123Activity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(com.velbevel.vultureplay.R.layout.check123)
        // The message comes from AppUtils.decodeText applied to an encoded literal, not from a
        // string resource.
        findViewById<TextView>(R.id.tv_checkfailed)?.text = AppUtils.decodeText("VGhpcyBhcHAgaXMgbm90IG9yaWduYWwgQXBwbGljYXRpb24=")
        // No safe call is used here, so the layout must contain tv_app_link.
        findViewById<TextView>(R.id.tv_app_link).text = "https://play.google.com/store/apps/details?id=com.example.app&hl=en"
    }
}
