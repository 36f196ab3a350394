/*
 * Drives the saved-profile list and the screens it opens: import, profile login and choice, and
 * connect. One test imports a zip by URL, keeps one of its profiles, sees it listed, and toggles
 * the connection. The other test imports a local file, edits it without change, and deletes it.
 * Robolectric only records the intents of started activities, so each next screen is built by hand
 * from its intent. Results reach the list through receiveResult, or through a pause and resume.
 */
package com.velbevel.vultureplay

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.getVpnDirectory
import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity
import app.listeners.CallbackAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.provider.ProviderServer
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VpnProfilesTest {
    private val server = ProviderServer.start(0)

    @Before
    fun allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stop() = server.stop()

    /** The list's rows, once it shows them. */
    private fun rows(list: AddedVpnCertificateActivity): List<View> = Fixtures.await {
        // A RecyclerView creates its child views only during layout. The recycler is therefore
        // measured and laid out at 1000 by 2000 on each attempt, so the rows bound so far exist.
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 2000)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .takeIf { recycler.visibility == View.VISIBLE && it.isNotEmpty() && it.size == recycler.adapter?.itemCount }
    }

    private fun View.name() = findViewById<TextView>(R.id.tvUsername).text.toString()

    /** The list screen's "add" opens the import screen. */
    private fun openImport(list: AddedVpnCertificateActivity): Pair<Intent, ImportVpnActivity> {
        list.findViewById<View>(R.id.ll_add).performClick()
        val started = shadowOf(list).nextStartedActivityForResult
        // The list must start the import screen for result with request code 300. The returned
        // intent lets receiveResult answer that request later.
        assertEquals(300, started.requestCode)
        return started.intent to Robolectric.buildActivity(ImportVpnActivity::class.java, started.intent).setup().get()
    }

    private fun status(screen: ConnectVpnActivity) = screen.findViewById<TextView>(R.id.tvStatus).text.toString()

    private fun awaitStatus(screen: ConnectVpnActivity, text: Int) =
        Fixtures.await { status(screen).takeIf { it == screen.getString(R.string.status) + " : " + screen.getString(text) } }

    @Test
    fun zipUrlImportListsItsProfilesThatConnectAndDisconnect() {
        val controller: ActivityController<AddedVpnCertificateActivity> = Robolectric.buildActivity(AddedVpnCertificateActivity::class.java).setup()
        val list = controller.get()
        // With no profiles yet, the add placeholder is what the list shows first.
        Fixtures.await { list.findViewById<View>(R.id.ll_add_Certificate).takeIf { it.visibility == View.VISIBLE } }

        val (_, import) = openImport(list)
        import.findViewById<EditText>(R.id.editTextUrl).setText(server.baseUrl + "vpn/Certificates.zip?names=Home,Office")
        import.findViewById<Button>(R.id.btn_positive).performClick()
        // After fetching the zip, the import screen starts the login screen. That screen is built
        // here from the intent it started.
        val login = Robolectric.buildActivity(VpnLoginActivity::class.java, Fixtures.nextStarted(import)).setup().get()
        val spinner = Fixtures.await { login.findViewById<Spinner>(R.id.spinner).takeIf { it.adapter != null } }
        // The spinner holds one entry per profile in the zip. The names are sorted before
        // comparing, so their order doesn't matter.
        val names = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        assertEquals(listOf("Home", "Office"), names.sorted())
        spinner.setSelection(names.indexOf("Office"))
        login.findViewById<Button>(R.id.btn_positive).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

        // The login screen was started by the import screen, not by the list, so there is no
        // result to feed back. Pausing and resuming the list is what makes it reload.
        controller.pause().resume()
        // Only the chosen profile, Office, becomes a row; Home is not listed.
        val row = rows(list).single()
        assertEquals("Office", row.name())

        row.findViewById<View>(R.id.rlForeground).performClick()
        // Tapping a row starts the connect screen with a plain start, not for result.
        val screen = Robolectric.buildActivity(ConnectVpnActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The screen connects on its own when opened, so the first state awaited is the connected
        // one.
        awaitStatus(screen, R.string.touch_disconnect_Reconnected)
        // a tap disconnects, the next connects again
        screen.findViewById<View>(R.id.rlConnect).performClick()
        awaitStatus(screen, R.string.touch_connect)
        // Disconnecting must not raise a toast.
        assertNull(ShadowToast.getLatestToast())
        screen.findViewById<View>(R.id.rlConnect).performClick()
        awaitStatus(screen, R.string.touch_disconnect_Reconnected)
        screen.findViewById<View>(R.id.rlConnect).performClick()
        awaitStatus(screen, R.string.touch_connect)
    }

    @Test
    fun fileImportThenEditKeepsOneRowAndDeleteEmptiesTheList() {
        // The profile file is written under getVpnDirectory before the list is opened.
        val profile = File(getVpnDirectory(), "Travel.ovpn")
        profile.writeText(URL(server.baseUrl + "vpn/Travel.ovpn").readText())
        val controller = Robolectric.buildActivity(AddedVpnCertificateActivity::class.java).setup()
        val list = controller.get()

        val (importIntent, import) = openImport(list)
        import.findViewById<View>(R.id.radio_file).performClick()
        // The chosen path is handed straight to the screen's file-selection callback, without
        // opening a picker.
        CallbackAdapter(import).onSelectedFilePaths(arrayOf(profile.path))
        import.findViewById<Button>(R.id.btn_positive).performClick()
        // The import screen's result code and intent are delivered to the list under its original
        // request.
        shadowOf(list).receiveResult(importIntent, shadowOf(import).resultCode, shadowOf(import).resultIntent)
        // The row is named after the file, without the .ovpn ending.
        assertEquals("Travel", rows(list).single().name())

        rows(list).single().findViewById<View>(R.id.ivEdit).performClick()
        val edit = shadowOf(list).nextStartedActivityForResult
        // Confirming the login screen unchanged returns its result to the list under the edit
        // request.
        val login = Robolectric.buildActivity(VpnLoginActivity::class.java, edit.intent).setup().get()
        login.findViewById<Button>(R.id.btn_positive).performClick()
        shadowOf(list).receiveResult(edit.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        // Editing must replace the row rather than add one, so exactly one row, Travel, remains.
        assertEquals(listOf("Travel"), rows(list).map { it.name() })

        rows(list).single().findViewById<View>(R.id.delete_icon).performClick()
        // Deleting the only profile brings the empty-list placeholder back.
        Fixtures.await { list.findViewById<View>(R.id.ll_add_Certificate).takeIf { it.visibility == View.VISIBLE } }
    }
}
