/*
 * Drives VPNConnectActivity under Robolectric against a local ProviderServer. One test enters a
 * profile URL, checks that connecting fails while no credentials are given, then connects with
 * credentials and disconnects. The other test picks a profile file through the system picker, then
 * connects and disconnects. JUnit builds a new instance for each test, so each test gets its own
 * server and stop() shuts it down afterwards. allowStorage grants both storage permissions before
 * the activity is built.
 */
package com.velbevel.vultureplay

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.provider.ProviderServer
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VpnConnectTest {
    private val server = ProviderServer.start(0)

    @Before
    fun allowStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun stop() = server.stop()

    private fun VPNConnectActivity.button() = findViewById<Button>(R.id.btn_positive)

    private fun VPNConnectActivity.status() = findViewById<TextView>(R.id.tvStatus).text.toString()

    /** Taps connect/disconnect and waits for the button to read [label]. */
    private fun VPNConnectActivity.tapUntil(label: Int) {
        button().performClick()
        // The block yields null until the button's text equals the string behind the resource id
        // label. For example, after a connect tap it waits for R.string.disconnect.
        Fixtures.await { button().takeIf { it.text == getString(label) } }
    }

    @Test
    fun urlProfileAsksForCredentialsAndConnectsWithThem() {
        val activity = Robolectric.buildActivity(VPNConnectActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.editTextUrl).setText(server.baseUrl + "vpn/Office.ovpn?auth=1")

        // No credentials (the default choice): the profile needs them, so nothing connects.
        activity.button().performClick()
        Fixtures.await { activity.status().takeIf { it.endsWith("USER_VPN_PASSWORD") } }
        // The button still reads connect, so the refused attempt left the screen ready to try
        // again.
        assertEquals(activity.getString(R.string.connect), activity.button().text.toString())

        activity.findViewById<TextView>(R.id.radio_yes).performClick()
        activity.findViewById<EditText>(R.id.editTextUsername).setText("demo")
        activity.findViewById<EditText>(R.id.editTextPassword).setText("secret")
        activity.tapUntil(R.string.disconnect)
        // The status line is the status string, then " : ", then the state name, such as
        // CONNECTED.
        assertEquals(activity.getString(R.string.status) + " : CONNECTED", activity.status())

        // Tapping while connected disconnects, and the state falls back to NOPROCESS.
        activity.tapUntil(R.string.connect)
        assertEquals(activity.getString(R.string.status) + " : NOPROCESS", activity.status())
    }

    @Test
    fun pickedFileConnectsWithoutCredentialsAndDisconnects() {
        val profile = File(RuntimeEnvironment.getApplication().filesDir, "Home.ovpn")
        // The profile text is fetched from the server into the app's files directory, so the
        // picker result below can point at a local file.
        profile.writeText(URL(server.baseUrl + "vpn/Home.ovpn").readText())
        val activity = Robolectric.buildActivity(VPNConnectActivity::class.java).setup().get()

        // The browse button opens the system picker, which hands back the file.
        activity.findViewById<Button>(R.id.button_browse).performClick()
        // The browse click must have started an activity for result. receiveResult answers that
        // same recorded intent with the file's Uri, as the picker would.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(profile)))
        // The URL field then holds the plain file path, not the file Uri handed back.
        assertEquals(profile.path, activity.findViewById<EditText>(R.id.editTextUrl).text.toString())

        activity.tapUntil(R.string.disconnect)
        assertEquals(activity.getString(R.string.status) + " : CONNECTED", activity.status())
        // Ends disconnected, so the connection is not left up after the test.
        activity.tapUntil(R.string.connect)
    }
}
