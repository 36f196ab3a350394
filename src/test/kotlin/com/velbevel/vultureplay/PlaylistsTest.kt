/*
 * Tests the playlist round trip from the dashboard carousel. First it creates the playlist
 * "Evening" and adds the first carousel page's stream to it. Then it opens the drawer's Playlist
 * entry, which starts a StreamActivity listing that stream. Removing the stream there leaves the
 * reopened playlist screen showing its no-data layout. Each screen is reached through the dialog
 * or the activity intent that the previous click produced.
 */
package com.velbevel.vultureplay

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui2.ProfileFragment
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
class PlaylistsTest {
    /**
     * Created per test instance and stopped in stop.
     */
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun carouselAddsToANewPlaylistThatTheDrawerListsAndRemoves() {
        val dashboard = Fixtures.dashboard(server)
        // Waits until the carousel pager has at least one page, because the first page is read
        // straight away.
        val pager = Fixtures.await { dashboard.findViewById<ViewPager>(R.id.viewPager)?.takeIf { it.childCount > 0 } }
        val page = pager.getChildAt(0)
        // The title is kept so the playlist screen can later be checked to list this exact stream.
        val title = page.findViewById<TextView>(R.id.tv_movie_name).text.toString()

        // "Add to playlist" on the carousel: create a playlist, then add the stream to it.
        page.findViewById<View>(R.id.ll_add_playlist).performClick()
        // The first dialog offers a new playlist. Tapping that option opens a second dialog, which
        // becomes the latest one.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_new_playlist).performClick()
        val create = ShadowDialog.getLatestDialog()
        create.findViewById<EditText>(R.id.et_create_playlist).setText("Evening")
        create.findViewById<View>(R.id.btn_create).performClick()
        // A second tap on the same page opens the dialog again, and this time it lists the new
        // playlist.
        page.findViewById<View>(R.id.ll_add_playlist).performClick()
        val playlists = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.playlist_recyclerView)
        Fixtures.row(playlists, R.id.tv_title, "Evening").findViewById<View>(R.id.ll_outer).performClick()
        // Runs the work posted to the main looper by the tap, so the stream is stored before the
        // drawer is opened.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        // The drawer's Playlist lists it; "Remove from playlist" takes it out.
        val drawer = dashboard.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        Fixtures.row(drawer, R.id.text, dashboard.getString(R.string.playlist)).findViewById<View>(R.id.rlOuter).performClick()
        // The playlist screen is built from the intent that the drawer tap started from the
        // dashboard.
        val playlist = Robolectric.buildActivity(StreamActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        val list = playlist.findViewById<RecyclerView>(R.id.recyclerView)
        Fixtures.await { list.adapter?.takeIf { it.itemCount == 1 } }
        assertEquals(listOf(title), Fixtures.texts(list, R.id.tv_title))
        // The category bar of the playlist screen lists only the playlist just created.
        assertEquals("Evening", Fixtures.texts(playlist.findViewById(R.id.recyclerViewCategories), R.id.tv_title).single())

        // A long press opens the row's menu, remove_from_playlist is chosen, and btn_yes confirms
        // the removal.
        Fixtures.rows(list).single().performLongClick()
        Fixtures.tapMenuItem(R.id.remove_from_playlist)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        // The playlist screen is reopened from the drawer, because the checks look at a newly
        // built activity.
        Fixtures.row(drawer, R.id.text, dashboard.getString(R.string.playlist)).findViewById<View>(R.id.rlOuter).performClick()
        val emptied = Robolectric.buildActivity(StreamActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        Fixtures.await { emptied.findViewById<View>(R.id.includeNoDataLayout).takeIf { it.visibility == View.VISIBLE } }
    }
}
