/*
 * One Robolectric test of the dashboard built from the stub catalogue. It checks that the
 * recent-movies row holds the three movies (compared sorted, as their order is not fixed), that
 * the recent-series row has ten items, and that the drawer's first row shows the settings title.
 * It also checks that the series tab lists All, Crime and Animation with their counts.
 */
package com.velbevel.vultureplay

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui2.ProfileFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun homeRowsTabsAndDrawerShowTheCatalogue() {
        val dashboard = Fixtures.dashboard(server)
        val movies = dashboard.findViewById<RecyclerView>(R.id.recyclerViewRecentMovie)
        // The rows fill after the dashboard is built, so the test waits for a non-empty adapter.
        Fixtures.await { movies.adapter?.takeIf { it.itemCount > 0 } }
        assertEquals(listOf("The Long Winter", "Quiet Streets", "Wrong Number").sorted(), Fixtures.texts(movies, R.id.tv_title).sorted())
        val series = dashboard.findViewById<RecyclerView>(R.id.recyclerViewRecentSeries)
        Fixtures.await { series.adapter?.takeIf { it.itemCount > 0 } }
        assertEquals(10, series.adapter!!.itemCount)

        // The drawer rows show their titles, not their keys.
        val drawer = dashboard.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(dashboard.getString(R.string.settings), Fixtures.texts(drawer, R.id.text).first())

        dashboard.findViewById<View>(R.id.ll_series).performClick()
        val categories = Fixtures.tabList(dashboard)
        assertEquals(listOf("All", "Crime", "Animation"), Fixtures.texts(categories, R.id.tv_title))
        // All's 10 is Crime's 7 plus Animation's 3.
        assertEquals(listOf("10", "7", "3"), Fixtures.texts(categories, R.id.tv_count))
    }
}
