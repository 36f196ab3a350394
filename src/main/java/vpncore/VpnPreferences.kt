package vpncore

import android.content.Context
import xyz.velbevel.openvpn.VPNModel

/**
 * Saves the VPN screen's choices in "vpn_sharedpref", where VPNConnectActivity reads them back
 * when it opens (the certificate path and type are saved by the click listener itself).
 */
object VpnPreferences {

    @JvmStatic
    fun saveCheckboxState(context: Context, autoConnect: Boolean?) {
        // A null autoConnect saves false, so the key is always written.
        context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_connect", autoConnect ?: false)
            .apply()
    }

    /** The credentials and the login type (1 none, 2 username and password, 3 private key). */
    @JvmStatic
    fun saveModel(context: Context, model: VPNModel?) {
        // A null model leaves the saved credentials as they were.
        if (model == null) return
        // apply writes to disk later, but readers of the same preferences see the values at once.
        context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit()
            .putString("username", model.username)
            .putString("password", model.password)
            .putInt("login_type", model.authType)
            .apply()
    }
}
