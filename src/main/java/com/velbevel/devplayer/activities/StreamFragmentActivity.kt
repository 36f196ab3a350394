/*
 * Hosts a StreamFragment in fragmentContainer and gives it the launching intent's extras as its
 * arguments, so the fragment reads the same keys the activity was started with. On a configuration
 * change, the orientation is always passed to AppUtils. Phones also hide the keyboard and rebuild
 * the activity.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.FragmentManager
import app.core.AppUtils
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.ui2.StreamFragment
import com.velbevel.vultureplay.R

class StreamFragmentActivity : BaseActivity() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.onOrientationChanged(newConfig.orientation, this)
        // Tablets keep the running instance. Phones hide the et_name keyboard first, so it does
        // not stay open across recreate().
        if (!AppUtils.isTablet(this)) {
            AppUtils.hideKeyboard(this, findCachedView(R.id.et_name) as? EditText)
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //set theme
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_stream_fragment)
        val fragment = StreamFragment().apply {
            arguments = intent.extras
        }
        val manager: FragmentManager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.add(R.id.fragmentContainer, fragment)
        transaction.commit()
    }
}
