package app.vpn

/** Progress of a connection started through VpnStatusHandler. */
interface VpnStatusListener {
    /** Whether the connection could be started at all. */
    fun onConnectResult(success: Boolean)
    /**
     * False means the attempt failed. A disconnect after a success never comes here.
     */
    fun onConnectionChanged(connected: Boolean)
    /** A state or log line to show. */
    fun onStatusMessage(message: String?)
}
