/*
 * Tests that a movie marked as watched appears in the "Recently watched" row of the dashboard's
 * Movies tab. Deleting it through the long-press menu and confirming it in the alert removes that
 * row once the tab is reloaded.
 */
package com.velbevel.vultureplay

import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class RecentlyWatchedTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun watchedMovieIsListedAndDeleted() {
        // The block passed to dashboard runs Fixtures.watch for "The Long Winter" while the
        // dashboard is being set up.
        val dashboard = Fixtures.dashboard(server) { Fixtures.watch("The Long Winter") }
        dashboard.findViewById<View>(R.id.ll_movie).performClick()
        // The "Recently watched" row of the tab list holds its own nested RecyclerView of watched
        // streams.
        val recent = Fixtures.row(Fixtures.tabList(dashboard), R.id.tv_title, "Recently watched")
        val watched = recent.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("The Long Winter"), Fixtures.texts(watched, R.id.tv_title))

        Fixtures.rows(watched).single().performLongClick()
        Fixtures.tapMenuItem(R.id.delete)
        // The deletion goes through only once the alert's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Back on the Movies tab the row is gone.
        dashboard.findViewById<View>(R.id.ll_home).performClick()
        dashboard.findViewById<View>(R.id.ll_movie).performClick()
        assertEquals(listOf("All", "Drama", "Comedy"), Fixtures.texts(Fixtures.tabList(dashboard), R.id.tv_title))
    }
}
