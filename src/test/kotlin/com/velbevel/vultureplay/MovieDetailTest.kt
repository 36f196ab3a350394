/*
 * Logs in by the Xtream path against a stub server, opens MovieDetailActivity for the first VOD
 * stream, and checks the screen. It covers the poster request, the info fields, the favourite
 * toggle, the play intent's URL and the trailer screen. openDetail sets shared state in a fixed
 * order. deviceVm comes before Retrofit is first loaded, the Picasso provider is installed before
 * images load, and xtreamLogin stores the login that xtreamList then reads. The server is started
 * inside openDetail, so it must run before stop().
 */
package com.velbevel.vultureplay

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flaviofaria.kenburnsview.KenBurnsView
import app.core.PlayerLauncher
import app.db.FavouriteStore
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.YouTubePlayerActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer

/** The movie detail screen, opened as a movie tap opens it after the Xtream login. */
@RunWith(RobolectricTestRunner::class)
class MovieDetailTest {
    private lateinit var server: ProviderServer

    @After
    fun stop() = server.stop()

    private fun openDetail(): MovieDetailActivity {
        // Class.forName initialises Retrofit's Platform while the VM name reads "Dalvik".
        // Retrofit's callbacks then reach the main looper that await drives, so this must run
        // before any Retrofit use.
        Fixtures.deviceVm()
        server = ProviderServer.start(0)
        // Robolectric does not create manifest providers, so Picasso's provider is made here
        // before the poster is requested.
        Fixtures.installProvider("com.squareup.picasso.PicassoProvider")
        Fixtures.xtreamLogin(server)
        // xtreamList builds its client from the url, username and password that xtreamLogin
        // stored, so it must come after it.
        val movie = Fixtures.xtreamList("get_vod_streams").first()
        val intent = Intent().putExtra("type", "movie").putExtra("model", movie)
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup().get()
        // ifEmpty turns an empty director into null, so await keeps running the looper until the
        // VOD info has filled the field.
        Fixtures.await { detail.findViewById<TextView>(R.id.tv_director).text.toString().ifEmpty { null } }
        return detail
    }

    @Test
    fun detailShowsVodInfoAndPosterTogglesFavouriteAndPlays() {
        val detail = openDetail()
        val poster = detail.findViewById<ViewPager>(R.id.viewPager).findViewById<KenBurnsView>(R.id.image1)
        // The request log is checked only after a drawable is set, so the poster request has
        // already been made.
        Fixtures.await { poster.drawable }
        assertTrue(server.requests.contains("GET /images/movie-201.png"))
        assertEquals("A. Lindqvist", detail.findViewById<TextView>(R.id.tv_director).text.toString())
        assertEquals("Drama", detail.findViewById<TextView>(R.id.tv_genre).text.toString())
        assertEquals("M. Berg, O. Dahl", detail.findViewById<TextView>(R.id.tv_cast).text.toString())

        detail.findViewById<View>(R.id.ll_heart_favourite).performClick()
        // A new FavouriteStore reads the stored state, so this checks the database rather than the
        // heart icon.
        assertTrue(FavouriteStore(detail).isFavourite(detail.movie, "favourite"))
        detail.findViewById<View>(R.id.ll_heart_favourite).performClick()
        assertFalse(FavouriteStore(detail).isFavourite(detail.movie, "favourite"))

        detail.findViewById<View>(R.id.ll_play).performClick()
        val player = shadowOf(detail).nextStartedActivity
        assertEquals(MyMoviePlayerActivity::class.java.name, player.component!!.className)
        val model = player.getParcelableExtra<StreamDataModel>("model")
        // With the demo login and stream 201, the expected URL is base URL, "movie", user,
        // password, then stream id plus extension.
        assertEquals("${server.baseUrl}movie/demo/demo/201.mp4", PlayerLauncher.getStreamUrl(model))
    }

    @Test
    fun trailerOpensWithTheMoviesTrailerId() {
        val detail = openDetail()
        detail.findViewById<View>(R.id.ll_watch_tailler).performClick()
        val intent = shadowOf(detail).nextStartedActivity
        assertEquals(YouTubePlayerActivity::class.java.name, intent.component!!.className)
        val trailer = Robolectric.buildActivity(YouTubePlayerActivity::class.java, intent).setup().get()
        // The key comes from the VOD info of the first movie; isFinishing false shows the player
        // screen accepted it and stayed open.
        assertEquals("tlongwinter", trailer.trailerKey)
        assertFalse(trailer.isFinishing)
    }
}
