/*
 * Tests the series detail screen. It logs in through Xtream against the local server and takes the
 * first entry of the get_series list. It opens SeriesDetailActivity with that entry as its model,
 * the way a tap on a series would. It then checks the loaded seasons and episodes, and that Play
 * starts the movie player with the episode and the full episode list as intent extras. The order
 * of steps matters: deviceVm runs before the server starts, and the login comes before the list is
 * fetched.
 */
package com.velbevel.vultureplay

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.PlayerLauncher
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer

/** The series detail screen, opened as a series tap opens it after the Xtream login. */
@RunWith(RobolectricTestRunner::class)
class SeriesDetailTest {
    /**
     * lateinit because the server is started inside the test, after Fixtures.deviceVm().
     */
    private lateinit var server: ProviderServer

    @After
    fun stop() = server.stop()

    @Test
    fun seasonsAndEpisodesFromSeriesInfoAndPlayStartsTheEpisode() {
        Fixtures.deviceVm()
        server = ProviderServer.start(0)
        Fixtures.xtreamLogin(server)
        // streamType is set to "series" before the model is passed in the intent.
        val series = Fixtures.xtreamList("get_series").first().apply { streamType = "series" }
        val detail = Robolectric.buildActivity(SeriesDetailActivity::class.java,
            Intent().putExtra("type", "series").putExtra("model", series)).setup().get()
        // Waits until the episode list has an adapter with at least one item.
        val episodes = Fixtures.await { detail.findViewById<RecyclerView>(R.id.recyclerView).adapter?.takeIf { it.itemCount > 0 } }

        assertEquals(4, episodes.itemCount)
        // The season heading is the season string resource followed by a space and the number 1.
        assertEquals("${detail.getString(R.string.season)} 1", detail.findViewById<TextView>(R.id.tv_season_title).text.toString())

        detail.findViewById<View>(R.id.ll_play).performClick()
        // Play does not start the player itself. It sends an intent, and the test reads that
        // intent from the shadow.
        val player = shadowOf(detail).nextStartedActivity
        assertEquals(MyMoviePlayerActivity::class.java.name, player.component!!.className)
        val episode = player.getParcelableExtra<EpisodeSeasonModel>("episode_model")
        // The episode URL built by PlayerLauncher starts with the server's base URL, so playback
        // would go to the local server.
        assertEquals("${server.baseUrl}series/demo/demo/301101.mp4", PlayerLauncher.getEpisodeUrl(episode))
        // The whole list of four episodes travels with the intent, not only the chosen one.
        assertEquals(4, player.getParcelableArrayListExtra<EpisodeSeasonModel>("episode_list")!!.size)
    }
}
