package app.vpn

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.listeners.DispatchTask
import app.state.VpnState
import de.blinkt.openvpn.OpenVpnApi
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus
import java.io.File
import java.net.URL
import xyz.velbevel.openvpn.VPNModel

/**
 * Drives one VPN profile through OpenVPN for a screen: [start] connects [model], [stop] (or
 * [disconnect]) ends the connection. While resumed it follows OpenVPN's state updates: each state
 * goes to DispatchTask, which reports "CONNECTED" and "AUTH_FAILED" back through
 * [updateConnection], and then to [listener] as a status message; [stateListener] hears every
 * change of the connected state, a disconnect included.
 */
class VpnStatusHandler(
    private val activity: Activity,
    @JvmField val context: Context,
    private val model: VPNModel?
) : VpnStatus.StateListener, VpnStatus.ByteCountListener {

    /**
     * Either listener may be null, and its events then go unheard.
     */
    @JvmField var listener: VpnStatusListener? = null
    @JvmField var stateListener: VpnStateListener? = null

    /** The connecting screen's name for [listener]. */
    var callback: VpnStatusListener?
        get() = listener
        set(value) { listener = value }

    /**
     * Follows OpenVPN's state and connects the profile with its certificate and credentials. The
     * certificate may have to be downloaded, so reading it and connecting run off the UI thread;
     * the result is reported on it.
     */
    fun start() {
        // Listening begins before the connect, so the states of this connection are followed from
        // the start.
        resume()
        Thread {
            val profile = model
            val config = profile?.let { readConfig(it) }
            if (profile != null && config != null) {
                // "VPN" is the profile name when the model has no file name.
                OpenVpnApi.startVpn(context, config, profile.fileName ?: "VPN", profile.username, profile.password)
            }
            // Success only means the config could be read. Whether the tunnel comes up is reported
            // later through updateState.
            activity.runOnUiThread { listener?.onConnectResult(config != null) }
        }.start()
    }

    fun stop() {
        // The listeners stay attached, so the disconnect states still arrive while resumed.
        OpenVpnApi.stopVpn()
    }

    fun disconnect() = stop()

    /** Stops following OpenVPN's state while the screen is away. */
    fun pause() {
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }

    /** Follows OpenVPN's state again; the current state is reported at once. */
    fun resume() {
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

    fun updateConnection(connected: Boolean) {
        // Stored before the listeners are told, so they read the new value from VpnState.
        VpnState.connected = connected
        listener?.onConnectionChanged(connected)
        stateListener?.onVpnStateChanged(connected)
    }

    /** OpenVPN may report from any thread; the screens are told on the UI thread. */
    override fun updateState(state: String?, logMessage: String?, localizedResId: Int, level: ConnectionStatus?, intent: Intent?) {
        activity.runOnUiThread {
            if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                // Not connected (never started, or disconnected): nothing for DispatchTask to add.
                // A disconnect is no failed connection, so [listener] hears of it by its status
                // message only (onConnectionChanged(false) tells a connecting screen it failed).
                if (VpnState.connected) {
                    VpnState.connected = false
                    stateListener?.onVpnStateChanged(false)
                }
            } else {
                // Run at once on the UI thread; a null state is passed on as "".
                DispatchTask(this, state ?: "").run()
            }
            // After the connection change, so that the state's own status text is the last shown.
            listener?.onStatusMessage(state)
        }
    }

    // The profile name and the log lines are not shown by the screens.
    override fun setConnectedVPN(uuid: String?) = Unit

    override fun newLog(message: String?) = Unit

    // No screen shows traffic; the byte counts are only followed with the state.
    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) = Unit

    /**
     * The .ovpn text: from the picked document when there is one, else from the saved path, which
     * for a "url" certificate is the address to download it from.
     */
    private fun readConfig(profile: VPNModel): String? = try {
        val uri = profile.certificateUri
        val path = profile.path
        when {
            // A picked document comes before the saved path. If the stream cannot be opened, there
            // is no config.
            uri != null -> context.contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() }
            path.isNullOrEmpty() -> null
            // Only "url" certificates with a scheme are downloaded; a "url" path without "://" is
            // read as a file. This is a blocking network read, which is why start() runs it off
            // the UI thread.
            profile.certificateType == "url" && path.contains("://") -> URL(path).readText()
            else -> File(path).readText()
        }
    } catch (e: Exception) {
        // Any read error gives null, so start() does not connect and reports failure.
        e.printStackTrace()
        null
    }
}
