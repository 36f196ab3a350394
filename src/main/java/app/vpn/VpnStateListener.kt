package app.vpn

/** Told whether the VPN is connected each time its state changes. */
interface VpnStateListener {
    /**
     * Given the same value that VpnStatusHandler stores in VpnState.connected.
     */
    fun onVpnStateChanged(isConnected: Boolean)
}
