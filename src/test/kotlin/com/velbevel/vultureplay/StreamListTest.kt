/*
 * Tests StreamActivity as opened by the dashboard's search icon. openSearch waits for the expected
 * number of rows. pick chooses a category in the picker dialog. search types a query and waits for
 * a row count. Together they show that the query ignores case, that the search bar closes back to
 * the full list, that A to Z sorting orders by the full title, and that a picked category limits
 * both the list and later searches.
 */
package com.velbevel.vultureplay

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.StreamActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class StreamListTest {
    /**
     * Created per test instance and stopped in stop.
     */
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    /** The stream list that the Dashboard's search opens from [tab], once it shows [count] rows. */
    private fun openSearch(tab: Int, count: Int): StreamActivity {
        val dashboard = Fixtures.dashboard(server)
        dashboard.findViewById<View>(tab).performClick()
        dashboard.findViewById<View>(R.id.iv_search).performClick()
        val stream = Robolectric.buildActivity(StreamActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        Fixtures.await { stream.findViewById<RecyclerView>(R.id.recyclerView).adapter?.takeIf { it.itemCount == count } }
        return stream
    }

    /** Picks [category] in the list's category picker. */
    private fun pick(stream: StreamActivity, category: String) {
        stream.findViewById<View>(R.id.ll_select_categories).performClick()
        val picker = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        Fixtures.row(picker, R.id.tv_title, category).findViewById<View>(R.id.ll_outer).performClick()
    }

    /** Types [query] in the search bar and waits for [count] rows. */
    private fun search(stream: StreamActivity, query: String, count: Int) {
        stream.findViewById<EditText>(R.id.et_searchText).setText(query)
        Fixtures.await { stream.findViewById<RecyclerView>(R.id.recyclerView).adapter?.takeIf { it.itemCount == count } }
    }

    @Test
    fun searchSortAndCategoryPickerOfTheMovieList() {
        val stream = openSearch(R.id.ll_movie, 3)
        val list = stream.findViewById<RecyclerView>(R.id.recyclerView)
        // The category bar lists All followed by the movie categories.
        assertEquals(listOf("All", "Drama", "Comedy"), Fixtures.texts(stream.findViewById(R.id.recyclerViewCategories), R.id.tv_title))

        // The dashboard's search opens the search bar; typing filters the list.
        assertEquals(View.VISIBLE, stream.findViewById<View>(R.id.rl_search_appbar).visibility)
        // The lowercase query "long" matches "The Long Winter", so matching ignores case.
        search(stream, "long", 1)
        assertEquals(listOf("The Long Winter"), Fixtures.texts(list, R.id.tv_title))
        // Closing the search bar hides it and brings back all three rows.
        stream.findViewById<View>(R.id.ivSearch).performClick()
        assertEquals(View.GONE, stream.findViewById<View>(R.id.rl_search_appbar).visibility)
        Fixtures.await { list.adapter?.takeIf { it.itemCount == 3 } }

        stream.findViewById<View>(R.id.iv_sort).performClick()
        val sort = ShadowDialog.getLatestDialog()
        // The A to Z option is checked directly and then confirmed with the positive button.
        sort.findViewById<RadioButton>(R.id.rb_atoz).isChecked = true
        sort.findViewById<View>(R.id.btn_positive).performClick()
        // The full title is sorted, including a leading "The", so "The Long Winter" comes between
        // the other two.
        val sorted = listOf("Quiet Streets", "The Long Winter", "Wrong Number")
        Fixtures.await { Fixtures.texts(list, R.id.tv_title).takeIf { it == sorted } }

        // After Comedy is picked, only "Wrong Number" is listed.
        pick(stream, "Comedy")
        Fixtures.await { Fixtures.texts(list, R.id.tv_title).takeIf { it == listOf("Wrong Number") } }

        // the search then runs over the picked category alone
        search(stream, "quiet", 0)
        // Clearing the query gives back the one Comedy row, not all three movies.
        search(stream, "", 1)
    }

    @Test
    fun liveSearchRunsOverThePickedCategory() {
        // The live list starts with four rows, and picking News leaves two.
        val stream = openSearch(R.id.ll_live, 4)
        val list = stream.findViewById<RecyclerView>(R.id.recyclerView)
        pick(stream, "News")
        Fixtures.await { list.adapter?.takeIf { it.itemCount == 2 } }
        // "sport" finds nothing in News, and clearing the query gives back the two News rows.
        search(stream, "sport", 0)
        search(stream, "", 2)
    }
}
