/*
 * Plays live channels imported from an M3U list served by a ProviderServer, through the default
 * IJK player and through the native StreamLivePlayerActivity. Each test first settles which player
 * is used: the default, or "Native Player" picked in PlayerSelectionActivity's spinner.
 * playFirstNewsChannel then refreshes the databases, imports the M3U list and has PlayerLauncher
 * play the first live stream of category "1". It returns the intent that was started, and the
 * player activity is built from that intent. The native test also imports the guide and trims one
 * channel's programmes. It then drives the player's bar, side panels and channel menu, including
 * the one-second delay before a picked channel plays.
 */
package com.velbevel.vultureplay

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.PlayerLauncher
import app.db.AppPreferences
import app.db.CategoryRepository
import app.db.EpgDatabaseManager
import com.velbevel.devplayer.activities.ImportEPGActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own server on a
     * free port, and stop() ends it.
     */
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    /** The live list after the M3U import, and the call it makes for a channel once the playback check passes. */
    private fun playFirstNewsChannel(): Intent {
        // Databases are made fresh before the import, so index 0 of category "1" is the first
        // channel of this import.
        Fixtures.freshDatabases()
        Fixtures.importM3u(server)
        val app = RuntimeEnvironment.getApplication()
        val list = Robolectric.buildActivity(StreamActivity::class.java, Intent(app, StreamActivity::class.java).putExtra("type", "live")).setup().get()
        PlayerLauncher.playStream(list, CategoryRepository(list).getStreams("1", "live", "live")[0], "1", "live")
        // The intent PlayerLauncher started; its component shows which player activity the current
        // setting chose.
        return shadowOf(list).nextStartedActivity
    }

    @Test
    fun aChannelOpensTheDefaultIjkLivePlayerOnItsUrlAndChannelUpZaps() {
        Fixtures.deviceVm()
        val started = playFirstNewsChannel()
        assertEquals(IJKLivePlayerActivity::class.java.name, started.component!!.className)

        val player = Robolectric.buildActivity(IJKLivePlayerActivity::class.java, started).setup().get()
        // The category's two channels load asynchronously. The zap below needs both of them in
        // streamList.
        Fixtures.await { player.streamList.takeIf { it.size == 2 } }
        assertEquals(server.baseUrl + "live/demo/demo/101.ts", player.playerView!!.videoUri.toString())
        // CHANNEL_UP moves one step down the list, from stream 101 to stream 102.
        player.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        assertEquals(server.baseUrl + "live/demo/demo/102.ts", player.playerView!!.videoUri.toString())
    }

    @Test
    fun theNativeLivePlayerZapsFromItsBarAndShowsItsChannelAndProgrammePanels() {
        Fixtures.deviceVm()
        val selection = Robolectric.buildActivity(PlayerSelectionActivity::class.java).setup().get()
        // Position 1 of the live spinner is expected to store "Native Player" as live_player_name,
        // which the test waits for before playing.
        selection.findViewById<Spinner>(R.id.spinnerLive).setSelection(1)
        Fixtures.await { AppPreferences.prefs?.getString("live_player_name", null)?.takeIf { it == "Native Player" } }
        val started = playFirstNewsChannel()
        assertEquals(StreamLivePlayerActivity::class.java.name, started.component!!.className)
        Fixtures.nextStarted(Robolectric.buildActivity(ImportEPGActivity::class.java).setup().get())
        // the guide of the second channel ends with the programme on air now
        val guide = EpgDatabaseManager.getInstance().writableDatabase
        // Every programme of city.news that starts after now is deleted, which leaves only the one
        // already on air. After zapping to that channel, epgList holds 1 entry and the
        // next-programme label reads no_program_found.
        guide.query("epg", arrayOf("id", "start"), "channel_id=?", arrayOf("city.news"), null, null, null).use {
            while (it.moveToNext()) if (AppUtils.parseTimeMillis(it.getString(1)) > System.currentTimeMillis()) guide.delete("epg", "id=?", arrayOf(it.getString(0)))
        }

        val player = Robolectric.buildActivity(StreamLivePlayerActivity::class.java, started).setup().get()
        val channels = player.findViewById<RecyclerView>(R.id.recyclerView)
        // The side panel's channel list gets its two rows asynchronously.
        Fixtures.await { channels.adapter?.takeIf { it.itemCount == 2 } }
        assertEquals(server.baseUrl + "live/demo/demo/101.ts", player.contentUri.toString())
        val bar = player.findViewById<View>(R.id.controls)

        // The first channel's guide must be loaded before the zap, so that the later drop to one
        // entry shows the switch to the trimmed channel.
        Fixtures.await { player.epgList.takeIf { it.size > 1 } }
        // exo_next switches from stream 101 to stream 102, the city.news channel.
        bar.findViewById<View>(R.id.exo_next).performClick()
        assertEquals(server.baseUrl + "live/demo/demo/102.ts", player.contentUri.toString())
        Fixtures.await { player.epgList.takeIf { it.size == 1 } }
        assertEquals(player.getString(R.string.no_program_found), player.findViewById<TextView>(R.id.tv_next_program).text.toString())
        bar.findViewById<View>(R.id.btn_list).performClick()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.sideCategories).visibility)
        assertEquals(View.VISIBLE, channels.visibility)
        // the panel marks the channel that plays now
        val marked = Fixtures.rows(channels).filter { it.findViewById<View>(R.id.ivPlay).visibility == View.VISIBLE }
        assertEquals(listOf("City Radio News"), marked.map { it.findViewById<TextView>(R.id.tvChannelName).text.toString() })
        bar.findViewById<View>(R.id.exo_info).performClick()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.ll_info).visibility)
        val programmes = player.findViewById<RecyclerView>(R.id.epgRecyclerView)
        // The programme list is awaited until it is both visible and filled, and only then is the
        // "no guide" label checked.
        Fixtures.await { programmes.takeIf { it.visibility == View.VISIBLE && (it.adapter?.itemCount ?: 0) > 0 } }
        assertEquals(View.GONE, player.findViewById<View>(R.id.tvNoTvGuide).visibility)
        // from the imported guide, the source that Settings shows as chosen on a fresh install
        assertTrue(player.epgList[0].isExternalEpg)

        // a channel of another category picked in the channel menu: the panel then names that category
        pick(player, "Kids", "Cartoon Corner")
        // A pick does not play at once, so the test waits for the current stream to become the
        // picked channel.
        Fixtures.await { player.currentStream?.takeIf { it.name == "Cartoon Corner" } }
        bar.findViewById<View>(R.id.btn_list).performClick()
        assertEquals("Kids", player.findViewById<TextView>(R.id.tvTitle).text.toString())

        // two picks within the switch's one-second delay: only the last one plays
        pick(player, "Sports", "Field Sports")
        // Worked timing: Field Sports is picked at time T and Harbour News 24 at T+100. Idling up
        // to T+1000 would have reached Field Sports' delay, yet Cartoon Corner still plays. The
        // later pick replaced the earlier one, and Harbour News 24 is awaited afterwards.
        val first = SystemClock.uptimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        pick(player, "News", "Harbour News 24")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(first + 1000 - SystemClock.uptimeMillis()))
        assertEquals("Cartoon Corner", player.currentStream?.name)
        Fixtures.await { player.currentStream?.takeIf { it.name == "Harbour News 24" } }
    }

    /** Opens the player's channel menu and picks [channel] of [category]. */
    private fun pick(player: StreamLivePlayerActivity, category: String, channel: String) {
        // The dialog shown before the click is kept, so the wait below accepts only a newly
        // created menu and not the one left from an earlier pick.
        val shown = player.categoryDialog
        player.findViewById<View>(R.id.controls).findViewById<View>(R.id.btn_channel_menu).performClick()
        val menu = Fixtures.await { player.categoryDialog?.takeIf { it !== shown }?.view }
        // Category rows are matched by their title text. The channel rows of that category only
        // appear after the category row is clicked, hence a second wait.
        Fixtures.await { Fixtures.rows(menu.findViewById(R.id.recyclerViewCat)).firstOrNull { it.findViewById<TextView>(R.id.tv_title).text.toString() == category } }.performClick()
        Fixtures.await { Fixtures.rows(menu.findViewById(R.id.recyclerView)).firstOrNull { it.findViewById<TextView>(R.id.tvChannelName).text.toString() == channel } }.performClick()
    }
}
