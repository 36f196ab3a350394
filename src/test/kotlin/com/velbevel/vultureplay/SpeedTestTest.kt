/*
 * Tests the speed test screen. One test points the speedtest_url preference at the local server
 * and expects non-zero ping and rate readings, plus drawn charts. The other points it at a port
 * with nothing listening and expects the "No Connection..." toast. In both tests the run counts as
 * ended when the test button is enabled again and shows the restart_test text.
 */
package com.velbevel.vultureplay

import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.db.AppPreferences
import com.velbevel.devplayer.activities.SpeedTestActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.provider.ProviderServer
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {
    /**
     * Nullable because only the first test starts a server. stop skips it when there is none.
     */
    private var server: ProviderServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    /** The test button once the run has ended (the button is enabled again). */
    private fun ended(activity: SpeedTestActivity): Button? =
        activity.findViewById<Button>(R.id.test_button).takeIf { it.isEnabled }

    @Test
    fun measuresPingDownloadAndUploadAgainstTheStandIn() {
        server = ProviderServer.start(0)
        // commit() writes synchronously, so the URL is stored before the activity is built.
        AppPreferences.prefs!!.edit().putString("speedtest_url", server!!.baseUrl + "speedtest/").commit()
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.test_button).performClick()

        val button = Fixtures.await { ended(activity) }
        assertEquals(activity.getString(R.string.restart_test), button.text.toString())
        val ping = activity.findViewById<TextView>(R.id.ping_text).text.toString()
        // The ping needs digits or dots followed by " ms", and "0 ms" is rejected. For example,
        // 12.4 ms passes.
        assertTrue(ping, Regex("[0-9.]+ ms").matches(ping) && ping != "0 ms")
        for (id in listOf(R.id.down_text, R.id.upl_text)) {
            val rate = activity.findViewById<TextView>(id).text.toString()
            // Each rate needs digits or dots followed by " Mbps", and "0 Mbps" is rejected.
            assertTrue(rate, Regex("[0-9.]+ Mbps").matches(rate) && rate != "0 Mbps")
        }
        // both rates are drawn
        assertTrue(activity.findViewById<LinearLayout>(R.id.download).childCount > 0)
        assertTrue(activity.findViewById<LinearLayout>(R.id.upload).childCount > 0)
    }

    @Test
    fun withNoServerAnsweringTheScreenSaysNoConnection() {
        // Binds a free port and closes it again through use, so the port is known and nothing
        // listens on it.
        val closedPort = ServerSocket(0).use { it.localPort }
        AppPreferences.prefs!!.edit().putString("speedtest_url", "http://127.0.0.1:$closedPort/speedtest/").commit()
        val activity = Robolectric.buildActivity(SpeedTestActivity::class.java).setup().get()
        activity.findViewById<Button>(R.id.test_button).performClick()

        // The screen gives the lookup about 60 s before it gives up.
        val deadline = System.currentTimeMillis() + 120_000
        while (ended(activity) == null && System.currentTimeMillis() < deadline) {
            // Each pass moves the main looper forward 50 ms, so delayed steps on the main thread
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        assertEquals("No Connection...", ShadowToast.getTextOfLatestToast())
        // The button is enabled again and offers a restart after the failure.
        assertEquals(activity.getString(R.string.restart_test), ended(activity)!!.text.toString())
    }
}
