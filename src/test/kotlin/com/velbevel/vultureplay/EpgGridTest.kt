/*
 * One Robolectric test of the EPG grid. After the M3U import, the live streams of category "1" are
 * stored as favourites. EPGActivity's EpgFragment is then expected to build one row per favourite
 * channel, two in all, with programme titles drawn from the stub guide's four news titles.
 */
package com.velbevel.vultureplay

import app.db.CategoryRepository
import app.db.FavouriteStore
import app.ui2.EpgFragment
import com.velbevel.devplayer.activities.EPGActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class EpgGridTest {
    private val server = ProviderServer.start(0)

    @After
    fun stop() = server.stop()

    @Test
    fun theGuideGridOfTheFavouritesShowsDecodedTitles() {
        Fixtures.deviceVm()
        Fixtures.importM3u(server)
        val app = RuntimeEnvironment.getApplication()
        FavouriteStore(app).insertStreams(CategoryRepository(app).getStreams("1", "live", "live"), "favourite")

        val grid = Robolectric.buildActivity(EPGActivity::class.java).setup().get()
        val fragment = grid.supportFragmentManager.findFragmentById(R.id.epgContainer) as EpgFragment
        // Waits until epgData holds exactly two entries, one for each favourite channel.
        val rows = Fixtures.await { fragment.epgData?.takeIf { it.size == 2 } }
        assertEquals(setOf("Harbour News 24", "City Radio News"), rows.keys.map { it.name }.toSet())
        val news = setOf("Morning Briefing", "World Report", "Business Hour", "Weather Watch")
        val titles = rows.entries.first { it.key.name == "Harbour News 24" }.value.map { it.title }
        // isNotEmpty is needed because all() is true on an empty list; the titles are the failure
        // message.
        assertTrue(titles.toString(), titles.isNotEmpty() && titles.all { it in news })
    }
}
