/*
 * Checks that the Xtream code entry on WelcomeActivity starts EnterActivity, and that
 * EnterActivity, built from that same intent, shows its positive button.
 */
package com.velbevel.vultureplay

import com.velbevel.devplayer.activities.EnterActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {
    @Test
    fun xtreamButtonOpensTheLoginScreen() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<android.view.View>(R.id.tv_login_with_xtreamcode_api).performClick()
        val next = shadowOf(welcome).nextStartedActivity
        // The intent must name EnterActivity explicitly. component is null for an implicit intent,
        // so the !! would fail the test there.
        assertEquals(EnterActivity::class.java.name, next.component!!.className)

        val enter = Robolectric.buildActivity(EnterActivity::class.java, next).setup().get()
        assertEquals(android.view.View.VISIBLE, enter.findViewById<android.view.View>(R.id.btn_positive).visibility)
    }
}
