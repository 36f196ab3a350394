package app.state

/** Whether the VPN is connected, as last reported by OpenVPN's state updates. */
object VpnState {
    /**
     * Written by VpnStatusHandler; it is not volatile, so reads from another thread may be stale.
     */
    @JvmField var connected = false
}
