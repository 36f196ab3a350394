/*
 * Drives the Dashboard's Movies tab through a full favourite cycle. It favourites "Wrong Number"
 * from the "All" row through its long-press menu and finds it as the only entry of the "Favorites"
 * row. It then removes it there and checks that the tab's rows are back to All, Drama and Comedy.
 * Each openRow builds a new StreamActivity from the intent the row's More tap records, and streams
 * waits until that list shows an exact count.
 */
package com.velbevel.vultureplay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.StreamActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    /** Opens the Movies tab afresh and then the stream list of its row [title]. */
    private fun openRow(dashboard: DashboardActivity, title: String): StreamActivity {
        dashboard.findViewById<View>(R.id.ll_home).performClick()
        dashboard.findViewById<View>(R.id.ll_movie).performClick()
        Fixtures.row(Fixtures.tabList(dashboard), R.id.tv_title, title).findViewById<View>(R.id.tv_more).performClick()
        // The row's tap only records an intent; the stream screen is built here from it, so each
        // call gives a separate StreamActivity.
        return Robolectric.buildActivity(StreamActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
    }

    private fun streams(activity: StreamActivity, count: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Returns once the adapter holds exactly [count] items; a missing adapter never matches,
        // not even for 0. Otherwise await fails after 30 s.
        return Fixtures.await { list.takeIf { it.adapter?.itemCount == count } }
    }

    @Test
    fun movieIsFavouritedListedAndRemoved() {
        val dashboard = Fixtures.dashboard(server)
        // Three is the whole movie catalogue of the M3U import, the same count M3uLoginTest finds
        // in table_movies_stream.
        val all = streams(openRow(dashboard, "All"), 3)
        Fixtures.row(all, R.id.tv_title, "Wrong Number").performLongClick()
        // tapMenuItem finds the ListView inside the latest popup window and clicks the entry whose
        // MenuItem id matches.
        Fixtures.tapMenuItem(R.id.favoirte)

        val favourites = openRow(dashboard, "Favorites")
        val list = streams(favourites, 1)
        assertEquals(listOf("Wrong Number"), Fixtures.texts(list, R.id.tv_title))
        Fixtures.rows(list).single().performLongClick()
        Fixtures.tapMenuItem(R.id.unfavorite)
        // Waiting for 0 on the same open screen shows that the list drops the row without being
        // reopened.
        streams(favourites, 0)
        dashboard.findViewById<View>(R.id.ll_home).performClick()
        dashboard.findViewById<View>(R.id.ll_movie).performClick()
        // Reopening the tab rebuilds its rows, and with no favourite left, no Favorites row is
        // expected.
        assertEquals(listOf("All", "Drama", "Comedy"), Fixtures.texts(Fixtures.tabList(dashboard), R.id.tv_title))
    }
}
