/*
 * One Robolectric test of the catch-up flow. After Fixtures.deviceVm() and the Xtream login
 * against the stub, CatchUpActivity for stream 101 is expected to load its listing through
 * get_simple_data_table. A tap on the first row starts MyMoviePlayerActivity with a timeshift URL,
 * and that URL is then fetched from the stub.
 */
package com.velbevel.vultureplay

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer
import java.net.HttpURLConnection
import java.net.URL

/** Catch-up of an archived channel, opened as a tv_archive tap opens it after the Xtream login. */
@RunWith(RobolectricTestRunner::class)
class CatchUpTest {
    private lateinit var server: ProviderServer

    @After
    fun stop() = server.stop()

    @Test
    fun archiveListingFromDataTableAndClickPlaysTheTimeshiftUrl() {
        Fixtures.deviceVm()
        // The server starts inside the test, after deviceVm(), which is why the field is lateinit.
        server = ProviderServer.start(0)
        Fixtures.xtreamLogin(server)
        val catchUp = Robolectric.buildActivity(CatchUpActivity::class.java, Intent().putExtra("stream_id", "101")).setup().get()
        val list = catchUp.findViewById<RecyclerView>(R.id.recyclerView)
        Fixtures.await { list.adapter?.takeIf { it.itemCount > 0 } }
        assertTrue(server.requests.any { it.contains("action=get_simple_data_table") && it.contains("stream_id=101") })

        // Measure and layout at 1080x1920 give the list bounds; without a layout pass,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.card_outer).performClick()
        val player = shadowOf(catchUp).nextStartedActivity
        assertEquals(MyMoviePlayerActivity::class.java.name, player.component!!.className)
        assertEquals("timeshift", player.getStringExtra("type"))
        val url = player.getStringExtra("url")!!
        // Regex.escape makes the base URL's dots and colons match literally. The tail is a date, a
        // colon, an hour, -00, then 101.ts. The URL is passed as the message, so a failure shows
        // it.
        assertTrue(url, Regex("${Regex.escape(server.baseUrl)}timeshift/demo/demo/60/\\d{4}-\\d\\d-\\d\\d:\\d\\d-00/101\\.ts").matches(url))
        // A real HTTP request confirms the stub serves that timeshift path.
        val stream = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, stream.responseCode)
        stream.disconnect()
    }
}
