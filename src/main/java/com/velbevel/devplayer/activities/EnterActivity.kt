package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.EditText
import app.core.AppUtils
import app.core.ThemeHelper
import app.listeners.BaseActivity
import com.velbevel.devplayer.fragments.LoginFragment
import com.velbevel.vultureplay.R

/**
 * Hosts the LoginFragment in the fragment container and rebuilds the screen when the layout no
 * longer fits after a configuration change.
 */
class EnterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyNavigationBarStyle()
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_enter)
        val loginFragment = LoginFragment()
        val manager = supportFragmentManager
        // Adds the fragment only on a fresh start; after recreate() the restored instance stays
        // in the container.
        if (savedInstanceState == null) {
            val transaction = manager.beginTransaction()
            transaction.add(R.id.fragmentContainer, loginFragment)
            transaction.commit()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentOrientation = newConfig.orientation
        AppUtils.updateOrientation(currentOrientation, this)
        // The name field is reset before recreate() so its content is handled before the activity
        // is torn down.
        if (!AppUtils.isLayoutValid(this)) {
            AppUtils.resetEditText(this, findViewById<EditText>(R.id.et_name))
            recreate()
        }
    }
}
