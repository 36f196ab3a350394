package com.velbevel.vultureplay

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import app.core.PlayerLauncher
import app.db.AppPreferences
import app.db.FavouriteStore
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import stubs.provider.ProviderServer
import java.io.IOException
import java.time.Duration

/**
 * A movie of the M3U import and an episode of an Xtream series, each played in the default and in
 * the native player: the stream URL, next, and the position saved on leaving an item and offered
 * when it comes back.
 */
@RunWith(RobolectricTestRunner::class)
class MoviePlayerTest {
    /**
     * A new server for each test instance, stopped in stop().
     */
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    /** The player's intent for "The Long Winter" as a movie tap gives it, in the player [name]. */
    private fun playFirstMovie(name: String): Intent {
        Fixtures.importM3u(server)
        // This preference picks the player class: "Default Player" opens MyMoviePlayerActivity and
        // "Native Player" opens StreamPlayerActivity, as the helpers assert.
        AppPreferences.editor!!.putString("movie_player_name", name).apply()
        val movies = FavouriteStore(RuntimeEnvironment.getApplication()).getStreamsByType("movie")
        // On a miss, the error lists every stored movie's fields, so a bad import shows what it
        // wrote.
        val movie = movies.firstOrNull { it.name == "The Long Winter" } ?: error(movies.joinToString { "${it.name}|${it.streamId}|${it.categoryId}|${it.streamType}|${it.type}" })
        val app = RuntimeEnvironment.getApplication()
        // Launched from the application context, so the started intent is read from the
        // application's shadow.
        PlayerLauncher.launch(app, null, movie, "-1", "movie")
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due in that span. idle(0)
     * runs only what is already due.
     */
    private fun idle(ms: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A tap on the video shows the native player's controls, which hide after a few seconds. */
    private fun tapControls(player: StreamPlayerActivity) = player.findViewById<PlayerView>(R.id.playerView).showController()

    private fun url(file: String) = "${server.baseUrl}movie/demo/demo/$file"

    /** In the default player: [intent] plays [first], next plays [second], and [first] comes back at its saved position. */
    private fun defaultPlayerPlaysNextAndResumes(intent: Intent, first: String, second: String) {
        assertEquals(MyMoviePlayerActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(MyMoviePlayerActivity::class.java, intent).setup().get()
        val video = player.findViewById<IJKPlayerVOD>(R.id.video_view)
        assertEquals(first, video.videoUri.toString())
        // 600 ms into a 2 s item: past the 500 ms the resume check below needs, and short of the
        // end.
        idle(600)

        player.findViewById<View>(R.id.exo_next).performClick()
        assertEquals(second, video.videoUri.toString())
        player.findViewById<View>(R.id.exo_prev).performClick()
        // Going back to an item with a saved position opens a resume prompt. Its positive button
        // resumes.
        val resume = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(resume.isShowing)
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals(first, video.videoUri.toString())
        // At least 500, because 600 ms had played when the item was left.
        assertTrue(video.currentPosition >= 500)
    }

    /** In the native player: [intent] plays [first], next plays [second], and going back to [first] offers its saved position (the dialog is returned). */
    private fun nativePlayerPlaysNextAndOffersTheSavedPosition(intent: Intent, first: String, second: String): Pair<StreamPlayerActivity, AlertDialog> {
        assertEquals(StreamPlayerActivity::class.java.name, intent.component!!.className)
        val player = Robolectric.buildActivity(StreamPlayerActivity::class.java, intent).setup().get()
        assertEquals(first, player.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        // The playback thread catches up at each step, so the 2 s item has a position to save and hasn't ended.
        Fixtures.await { player.player?.takeIf { shadowOf(it.playbackLooper).idle(); it.playbackState == 3 && it.currentPosition > 500 } }

        // The next and prev buttons are only clickable while the controls are shown, and the
        // controls hide on a timer, so they are shown before each tap.
        tapControls(player)
        player.findViewById<View>(R.id.exo_nextt).performClick()
        assertEquals(second, player.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        tapControls(player)
        player.findViewById<View>(R.id.exo_prevv).performClick()
        val resume = ShadowAlertDialog.getLatestDialog() as AlertDialog
        assertTrue(resume.isShowing)
        // The native player keeps the offered position itself, so the test can read it before
        // answering.
        assertTrue(player.savedPosition >= 500)
        return player to resume
    }

    @Test
    fun defaultPlayerPlaysNextAndOffersTheSavedPosition() {
        // Robolectric's media player stands in for the device's decoder: each URL plays 2 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        defaultPlayerPlaysNextAndResumes(playFirstMovie("Default Player"), url("201.mp4"), url("202.mkv"))
    }

    @Test
    fun nativePlayerPlaysNextAndOffersTheSavedPosition() {
        val (player, resume) = nativePlayerPlaysNextAndOffersTheSavedPosition(playFirstMovie("Native Player"), url("201.mp4"), url("202.mkv"))
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals(url("201.mp4"), player.player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    @Test
    fun aFailingMovieIsNotOpenedAgainAfterItsScreenCloses() {
        // Preparing this URL throws, so the movie fails as soon as it opens.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url("201.mp4")), IOException("unreachable"))
        val screen = Robolectric.buildActivity(MyMoviePlayerActivity::class.java, playFirstMovie("Default Player")).setup()
        val video = screen.get().findViewById<IJKPlayerVOD>(R.id.video_view)
        val failed = video.mediaPlayer
        screen.pause().stop().destroy()
        // 30 s of delayed tasks, long enough for any retry the player posts. The same player
        // object afterwards means nothing reopened the movie.
        idle(30_000)
        assertSame(failed, video.mediaPlayer)
    }

    /** The player's intent for the first episode of "Dockside" as the series detail's play gives it. */
    private fun playFirstEpisode(name: String): Intent {
        Fixtures.deviceVm()
        Fixtures.xtreamLogin(server)
        AppPreferences.editor!!.putString("series_player_name", name).apply()
        // The listed item is marked as a series before it is handed to the detail screen.
        val series = Fixtures.xtreamList("get_series").first().apply { streamType = "series" }
        val detail = Robolectric.buildActivity(SeriesDetailActivity::class.java,
            Intent().putExtra("type", "series").putExtra("model", series)).setup().get()
        // Play needs the episode list, so the test waits until it has items.
        Fixtures.await { detail.findViewById<RecyclerView>(R.id.recyclerView).adapter?.takeIf { it.itemCount > 0 } }
        detail.findViewById<View>(R.id.ll_play).performClick()
        return shadowOf(detail).nextStartedActivity
    }

    private fun episode(id: String) = "${server.baseUrl}series/demo/demo/$id.mp4"

    @Test
    fun defaultPlayerPlaysAnEpisodeNextAndOffersItsSavedPosition() {
        // The default player needs the 2 s media info here too, or there is no position to save.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        defaultPlayerPlaysNextAndResumes(playFirstEpisode("Default Player"), episode("301101"), episode("301102"))
    }

    @Test
    fun nativePlayerPlaysAnEpisodeNextAndOffersItsSavedPosition() {
        nativePlayerPlaysNextAndOffersTheSavedPosition(playFirstEpisode("Native Player"), episode("301101"), episode("301102"))
    }
}
