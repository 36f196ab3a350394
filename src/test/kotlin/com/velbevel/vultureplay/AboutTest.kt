/*
 * Robolectric tests of the about list, the terms page and the update check, each run against a
 * fresh ProviderServer on a free port (0). Databases are reset before and after every test. After
 * each test the server stops and RxJava's scheduler hooks are reset, so the trampoline installed
 * by the error-path test does not carry into the next one. Each test builds an activity, idles the
 * main looper, then reads views or the activity the screen started.
 */
package com.velbevel.vultureplay

import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ProfileAdapter
import com.velbevel.devplayer.activities.AboutActivity
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.TermsConditionActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val server = ProviderServer.start(0)

    @Before
    fun fresh() = Fixtures.freshDatabases()

    @After
    fun stop() {
        server.stop()
        Fixtures.freshDatabases()
        RxJavaPlugins.reset()
    }

    @Test
    fun aboutOpensTheUpdateCheck() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Runs the posted main-thread work so the list's adapter is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = about.findViewById<RecyclerView>(R.id.recyclerView)
        // indexOfFirst gives -1 when no row has this key; the view holder lookup below would then
        // be null and the !! would throw.
        val position = (list.adapter as ProfileAdapter).items.indexOfFirst { it.key == "Check Update" }
        // A row gets a view holder only once it is laid out on screen, so the list scrolls to it
        // and idles again first.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.rlOuter).performClick()
        assertEquals(AppUpdateActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
    }

    @Test
    fun termsPageIsShipped() {
        val terms = Robolectric.buildActivity(TermsConditionActivity::class.java).setup().get()
        // The WebView shadow records the URL passed to it rather than loading it.
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val page = terms.assets.open("terms_and_conditions.html").bufferedReader().readText()
        assertTrue(page.contains(terms.getString(R.string.app_name)))
    }

    @Test
    fun aFailedUpdateCheckTakesTheErrorPath() {
        // Aims the vultureplay.store property at the stub's store path, so the request asserted
        // below reaches the stub.
        System.setProperty("vultureplay.store", "${server.baseUrl}store?id=")
        // Trampoline runs IO-scheduled work on the calling thread, so the check and its failure
        // finish within setup and idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val update = Robolectric.buildActivity(AppUpdateActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.requests.any { it.contains("store") })
        // onUpdateChecked (a "no update" answer) would hide the progress bar; the error path leaves it
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.progressBar).visibility)
    }
}
