package xyz.velbevel.openvpn

import android.net.Uri

/**
 * The profile a VPN connection is made with (VPNConnectActivity.currentModel): the .ovpn
 * configuration by path or picked Uri, its credentials and the app package the tunnel is for.
 * A saved certificate (com.velbevel.devplayer.vpn.models.VpnModel) is copied into one of these
 * before connecting. filePath and fileName are path and name.
 */
class VPNModel {
    @JvmField var name: String? = null
    @JvmField var path: String? = null
    @JvmField var packageName: String? = null
    /** "url" or "file". */
    @JvmField var certificateType: String? = null
    @JvmField var certificateUri: Uri? = null
    /**
     * Starts at 0, outside the login types 1 to 3 that VpnPreferences saves, until it is set.
     */
    @JvmField var authType: Int = 0
    @JvmField var username: String? = null
    @JvmField var password: String? = null

    /**
     * These are aliases of path and name, not copies: setting filePath changes path.
     */
    var filePath: String?
        get() = path
        set(value) { path = value }
    var fileName: String?
        get() = name
        set(value) { name = value }
}
