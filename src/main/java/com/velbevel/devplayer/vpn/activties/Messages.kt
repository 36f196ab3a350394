package com.velbevel.devplayer.vpn.activties

import app.listeners.ToastUtils

/**
 * ConnectVpnActivity shows this when it is started without a VPN profile, just before it closes;
 * the text is the app's usual default error.
 */
object Messages {
    fun showDefaultError() {
        // The text is fixed here rather than read from resources, so it is not translated.
        ToastUtils.showToast("Something went wrong, Please try again", 3000, 3)
    }
}
