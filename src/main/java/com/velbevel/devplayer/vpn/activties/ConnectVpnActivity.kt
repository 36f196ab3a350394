/*
 * Connects to the single VPN profile passed in the "model" intent extra and shows its live status.
 * onCreate copies the VpnModel fields into a VPNModel and starts a VpnStatusHandler. The handler's
 * listener and the VpnStatus state callback post VpnStatusRunnable objects through runOnUiThread
 * to update the screen, and isConnected records the last reported connection state. The handler is
 * paused and resumed together with the activity. Without a model the screen shows a default error
 * and closes.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.vultureplay.R
import com.skyfishjy.library.RippleBackground
import app.listeners.DispatchTask
import androidx.core.content.ContextCompat
import app.vpn.VpnStatusHandler
import app.vpn.VpnStatusListener
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus
import vpn.listeners.ConnectVpnClickListener
import vpn.listeners.VpnStatusRunnable
import app.core.ThemeHelper
import xyz.velbevel.openvpn.VPNModel

class ConnectVpnActivity : AppCompatActivity(), VpnStatus.StateListener, VpnStatus.ByteCountListener {
    @JvmField var isConnected = false
    var vpnProfile: VPNModel? = null
    @JvmField var vpnManager: VpnStatusHandler? = null

    /** The view lookup that the click listener and status runnable use. */
    fun findCachedView(id: Int): View? = findViewById(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_connect_vpn)
        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.vpn_status)

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(
            ConnectVpnClickListener(
                this,
                0
            )
        )
         findViewById<RelativeLayout?>(R.id.rlConnect)?.setOnClickListener(
            ConnectVpnClickListener(
                this,
                1
            )
        )
        // Returns null when the extra is missing, which leads to the error-and-finish branch.
        val vpnModel = intent?.getParcelableExtra<VpnModel>("model")
        if (vpnModel != null) {
            vpnProfile = VPNModel()
            vpnProfile?.certificateType = vpnModel.certificateType
            vpnProfile?.username = vpnModel.username
            vpnProfile?.password = vpnModel.password
            vpnProfile?.filePath = vpnModel.filePath
            vpnProfile?.packageName = "com.velbevel.vultureplay"
            vpnProfile?.fileName = vpnModel.fileName
            startVpnManager()
        } else {
            Messages.showDefaultError()
            super.finish()
        }

    }

    /**
     * A selectedThemePosition of 2 shows the green circle; any other value shows the red one.
     */
    fun updateStatusIcon(selectedThemePosition: Int) {
        findViewById<ImageView?>(R.id.ivVpnStatus)?.let { imageView ->
            when (selectedThemePosition) {
                2 -> {
                    imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_circle_green))
                }
                else -> {
                    imageView.setImageDrawable(   ContextCompat.getDrawable(this, R.drawable.ic_circle_red))
                }
            }
        }
    }
    /**
     * Each call builds a new VpnStatusHandler and overwrites vpnManager.
     */
    fun startVpnConnection() = startVpnManager()

    fun startVpnManager() {
        vpnManager = VpnStatusHandler(this, applicationContext, vpnProfile)
        vpnManager?.start()
        // The listener is attached after start() is called on the handler.
        vpnManager?.listener = object : VpnStatusListener {
            override fun onConnectResult(busy: Boolean) {

            }

            // Both branches first post the touch_connect text; on disconnect the ripple is then
            // stopped, "FAILED" is posted and a DispatchTask carries the init_fail message.
            override fun onConnectionChanged(connected: Boolean) {
                this@ConnectVpnActivity.isConnected = connected
                if (connected) {
                    runOnUiThread(
                        VpnStatusRunnable(
                            getString(R.string.touch_connect),this@ConnectVpnActivity
                        )
                    )

                } else {
                    runOnUiThread(
                        VpnStatusRunnable(
                            getString(R.string.touch_connect),this@ConnectVpnActivity
                        )
                    )
                    findViewById<RippleBackground?>(R.id.pulsator)?.stopRippleAnimation()
                    runOnUiThread( VpnStatusRunnable( "FAILED",this@ConnectVpnActivity))

                    runOnUiThread( DispatchTask( this@ConnectVpnActivity, getString(R.string.init_fail) ) )



                }
            }

            override fun onStatusMessage(message: String?) {
                runOnUiThread(VpnStatusRunnable(message,this@ConnectVpnActivity))
            }

        }
    }

    fun showStatus(s: String?) {
       runOnUiThread(VpnStatusRunnable(s, this@ConnectVpnActivity))
    }

    override fun finish() {
        super.finish()
    }

    override fun updateState(
        state: String?,
        logMessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
       // Only the state string is forwarded; logMessage, localizedResId, level and intent are
       // ignored.
       runOnUiThread(VpnStatusRunnable(this@ConnectVpnActivity, state))

    }

    override fun setConnectedVPN(value: String?) {

    }

    /**
     * Left empty, so byte counts are not shown on this screen.
     */
    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {

    }

    /**
     * Pauses whichever handler vpnManager currently holds; onResume resumes the same one.
     */
    override fun onPause() {
        super.onPause()
        vpnManager?.pause()
    }

    override fun onResume() {
        super.onResume()
        vpnManager?.resume()
    }



    /**
     * Left empty, so VPN log lines are not shown.
     */
    override fun newLog(value: String?) {
    }

    companion object {
        const val initialCode = 0
    }
}
