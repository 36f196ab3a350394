/*
 * Opens the Dashboard after the M3U import, taps the logout row in the ProfileFragment's list, and
 * confirms the dialog. It then checks that Welcome is started and that the stored username reads
 * empty.
 */
package com.velbevel.vultureplay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.db.LoginPreferences
import app.ui2.ProfileFragment
import com.velbevel.devplayer.activities.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun drawerLogoutClearsTheLoginAndOpensWelcome() {
        val dashboard = Fixtures.dashboard(server)
        // single() fails the test unless exactly one ProfileFragment is attached.
        val drawer = dashboard.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The row is matched by the app's own logout string, so the match follows whatever locale
        // the resources resolve to.
        Fixtures.row(drawer, R.id.text, dashboard.getString(R.string.logout)).findViewById<View>(R.id.rlOuter).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()

        assertEquals(WelcomeActivity::class.java.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        // With "" as the default, a removed key passes just as an emptied one does.
        assertEquals("", LoginPreferences.prefs!!.getString("username", ""))
    }
}
