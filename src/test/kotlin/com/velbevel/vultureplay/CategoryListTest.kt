/*
 * Robolectric tests of the category list on the dashboard's movies and live tabs: row titles,
 * counts, and the order the sort dialog gives. sortBy opens the dialog from iv_sort, checks one
 * radio button, confirms, and reads the titles back. The expectations show the leading rows
 * ("All", and "Recently watched" on movies) staying in place while the rest are sorted. Default
 * brings back the first order.
 */
package com.velbevel.vultureplay

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.DashboardActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class CategoryListTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    /**
     * name defaults to tv_title; rows on the live tab keep their title in R.id.text.
     */
    private fun sortBy(dashboard: DashboardActivity, option: Int, name: Int = R.id.tv_title): List<String> {
        dashboard.findViewById<View>(R.id.iv_sort).performClick()
        // The latest dialog is the one the sort click just opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(option).isChecked = true
        dialog.findViewById<View>(R.id.btn_positive).performClick()
        return Fixtures.texts(Fixtures.tabList(dashboard), name)
    }

    @Test
    fun moviesTabCountsAndSortsKeepingItsOwnRowsFirst() {
        // A watched movie, saved as the player saves it, gives the tab its "Recently watched" row.
        val dashboard = Fixtures.dashboard(server) { Fixtures.watch("Quiet Streets") }

        dashboard.findViewById<View>(R.id.ll_movie).performClick()
        val list = Fixtures.tabList(dashboard)
        assertEquals(listOf("All", "Recently watched", "Drama", "Comedy"), Fixtures.texts(list, R.id.tv_title))
        // All's 3 is Drama's 2 plus Comedy's 1; Recently watched has 1, from the one movie watched
        // in setup.
        assertEquals(listOf("3", "1", "2", "1"), Fixtures.texts(list, R.id.tv_count))

        // A to Z puts Comedy before Drama, while the first two rows stay where they are.
        assertEquals(listOf("All", "Recently watched", "Comedy", "Drama"), sortBy(dashboard, R.id.rb_atoz))
        assertEquals(listOf("All", "Recently watched", "Drama", "Comedy"), sortBy(dashboard, R.id.rb_Default))
    }

    @Test
    fun liveTabSortsACopyKeepingAllFirst() {
        val dashboard = Fixtures.dashboard(server)
        dashboard.findViewById<View>(R.id.ll_live).performClick()
        assertEquals(listOf("All", "News", "Sports", "Kids"), Fixtures.texts(Fixtures.tabList(dashboard), R.id.text))

        // Z to A over News, Sports, Kids gives Sports, News, Kids, with All still first; Default
        // then restores the first order.
        assertEquals(listOf("All", "Sports", "News", "Kids"), sortBy(dashboard, R.id.rb_ztoa, R.id.text))
        assertEquals(listOf("All", "News", "Sports", "Kids"), sortBy(dashboard, R.id.rb_Default, R.id.text))
    }
}
