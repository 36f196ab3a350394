/*
 * Hosts an EpgFragment in the layout's epgContainer, adding it only on a fresh start.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ui2.EpgFragment

class EPGActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.velbevel.vultureplay.R.layout.activity_e_p_g)

        // Add the fragment after the container is set
        val fragment = EpgFragment()
        val fragmentManager = supportFragmentManager

        // After recreation the fragment manager restores the earlier fragment by itself, so adding
        // it again would stack a second copy. In that case the instance built above goes unused.
        if (savedInstanceState == null) fragmentManager.beginTransaction().apply {
            add(com.velbevel.vultureplay.R.id.epgContainer, fragment)
            commit()
        }
    }
}
