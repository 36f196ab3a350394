/*
 * Tests the parental-lock flow under Robolectric. A local ProviderServer feeds the imported
 * playlist. The parental screen sets or checks the password 1234 and toggles category locks. The
 * settings screen's hide checkbox decides whether locked movie categories are listed. Both tests
 * share the helpers answer, movieLocks and shown. movieLocks always goes through answer, so the
 * password dialog is filled before any lock row can be reached. The databases are reset before and
 * after each test, so the first movieLocks call of a test meets a fresh install and has to fill
 * the confirmation field.
 */
package com.velbevel.vultureplay

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.db.FavouriteStore
import app.repository.StreamRepository
import app.ui.StreamListAdapter
import app.ui2.ParentalCategoryFragment
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.models.StreamDataModel
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class ParentalControlTest {
    /**
     * JUnit builds a new instance of the class for each test method, so every test gets its own
     * server, and stop shuts it down.
     */
    private val server = ProviderServer.start(0)

    /**
     * Runs before each test so that locks and the password start empty.
     */
    @Before
    fun fresh() = Fixtures.freshDatabases()

    /**
     * Resets the databases after the test as well, so locks set here cannot reach the next test
     * class.
     */
    @After
    fun stop() {
        server.stop()
        Fixtures.freshDatabases()
    }

    /**
     * Always acts on the latest dialog. The confirmation field is filled only when confirm is
     * non-null, which is the case when a password is being set for the first time. Both fields are
     * set before the positive button is clicked, because the click reads them.
     */
    private fun answer(password: String, confirm: String? = null) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etPwd).setText(password)
        confirm?.let { dialog.findViewById<EditText>(R.id.etConfirmPass).setText(it) }
        dialog.findViewById<View>(R.id.btn_positive).performClick()
    }

    /** Opens the parental screen with the password 1234 ([confirm] sets it first); answers its Movies tab and that tab's rows. */
    private fun movieLocks(confirm: String? = "1234"): Pair<ParentalCategoryFragment, RecyclerView> {
        // setup() takes the activity through create, start and resume, so the password dialog is
        // already showing when answer runs.
        val parental = Robolectric.buildActivity(ParentalControlActivity::class.java).setup().get()
        answer("1234", confirm)
        // The Movies tab is the ParentalCategoryFragment whose type is "movie". The block returns
        // null until that fragment is attached.
        val tab = Fixtures.await { parental.supportFragmentManager.fragments.filterIsInstance<ParentalCategoryFragment>().firstOrNull { it.type == "movie" } }
        // takeIf makes the block return null until the list has laid out more than one row, so
        // callers can click rows by position.
        return tab to Fixtures.await { tab.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount > 1 } }
    }

    /**
     * Shown means the repository's movie categories contain that id. Because the comparison is
     * plain equality, a null id matches only a null id.
     */
    private fun shown(categoryId: String?) = StreamRepository().loadCategories("movie", "movie").any { it.categoryId == categoryId }

    @Test
    fun aLockedCategoryIsHiddenAndAsksForThePassword() {
        // The imported playlist gives the categories and streams that the locks act on.
        Fixtures.importM3u(server)
        // the Movies tab: lock the first category that holds a movie
        val (tab, rows) = movieLocks()
        val parental = tab.requireActivity()
        // indexOfFirst gives -1 if no category holds a movie. The view-holder lookup on the next
        // line then returns null and the !! fails, so the import must put a movie in some
        // category.
        val index = tab.categories!!.indexOfFirst { FavouriteStore.getInstance().getStreams(it.categoryId, "movie", "movie").isNotEmpty() }
        // A tap on a row's outer layout toggles that category's lock.
        rows.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.rlOuter).performClick()
        // The category is read after the tap, so it is the one that is now locked.
        val locked = tab.categories!![index]

        // hidden while "Hide parental locked categories" is ticked, as it is on a fresh install
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertTrue(settings.findViewById<CheckBox>(R.id.checkbox_parental).isChecked)
        assertFalse(shown(locked.categoryId))
        // The tap unticks the box, and the locked category is listed again straight away.
        settings.findViewById<CheckBox>(R.id.checkbox_parental).performClick()
        assertTrue(shown(locked.categoryId))

        // a movie of it asks for the password: a wrong one is refused, the right one lets it through
        val movie = FavouriteStore.getInstance().getStreams(locked.categoryId, "movie", "movie").first()
        // The adapter is built directly around that one movie. Its listener does nothing, because
        // only the password dialog raised by a tap matters here.
        val adapter = StreamListAdapter(arrayListOf(movie), parental, "movie", locked.categoryId, false, object : StreamListAdapter.StreamItemListener {
            override fun onStreamClick(streamDataModel: StreamDataModel) = Unit
            override fun onListEmpty(category_id: String?) = Unit
            override fun onRefreshRequested(categoryId: Int) = Unit
        })
        // A bare FrameLayout is enough as the parent for inflating the row.
        val holder = adapter.createViewHolder(FrameLayout(parental), adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        holder.itemView.performClick()
        // The dialog is kept before answering, so the checks below look at this same dialog even
        // though answer looks it up again each time.
        val ask = ShadowDialog.getLatestDialog()
        answer("0000")
        // A wrong password puts the invalid_password text on the password field as its error, and
        // the dialog stays open.
        assertEquals(parental.getString(R.string.invalid_password), ask.findViewById<EditText>(R.id.etPwd).error.toString())
        assertTrue(ask.isShowing)
        answer("1234")
        assertFalse(ask.isShowing)
    }

    @Test
    fun theMoviesTabFollowsTheLocksAndTheHideToggle() {
        // This test sets up its state through the dashboard and does not import the playlist
        // directly.
        val dashboard = Fixtures.dashboard(server)
        // Switching to Home and back to Movies rebuilds the tab. The wait ends once the tab's
        // progress bar is gone, so the list has been filled.
        fun movies(): View {
            dashboard.findViewById<View>(R.id.ll_home).performClick()
            dashboard.findViewById<View>(R.id.ll_movie).performClick()
            return Fixtures.await { dashboard.currentFragment?.view?.takeIf { it.findViewById<View>(R.id.include_progress_bar).visibility == View.GONE } }
        }
        fun titles() = Fixtures.texts(movies().findViewById(R.id.recyclerView), R.id.tv_title)
        // rows is a var because lock reads it each time it is called. After it is reassigned
        // further down, lock acts on the newly opened parental screen.
        var rows = movieLocks().second
        fun lock(index: Int) = rows.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.rlOuter).performClick()

        // On the parental screen, row 0 is Drama and row 1 is Comedy, as the list check further
        // down confirms. This locks Drama.
        lock(0)
        assertEquals(listOf("All", "Comedy"), titles())
        // unticking "Hide parental locked categories" shows the locked one at once
        val hide = Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<CheckBox>(R.id.checkbox_parental)
        // The same checkbox view is ticked and unticked through the test, so each click flips the
        // hide setting.
        hide.performClick()
        assertEquals(listOf("All", "Drama", "Comedy"), titles())

        // with every category locked and hidden, the tab shows its "no data" layout
        hide.performClick()
        // Hiding is back on, and Comedy is now locked too, so no movie category is left to show.
        lock(1)
        assertEquals(View.VISIBLE, movies().findViewById<View>(R.id.includeNoDataLayout).visibility)

        // opened again, the parental screen lists both as locked; a tap unlocks Drama and the tab shows it
        val (tab, again) = movieLocks(null)
        rows = again
        assertEquals(listOf("Drama" to true, "Comedy" to true), tab.categories!!.map { it.categoryName to it.isLocked })
        lock(0)
        // After the tap, Drama's lock icon is the ic_unlock drawable, and the Movies tab lists it
        // again next to All.
        assertEquals(R.drawable.ic_unlock, shadowOf(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.ivLock).drawable).createdFromResId)
        assertEquals(listOf("All", "Drama"), titles())
    }
}
