package app.vpn.adapters

import app.interfaces.PositionCallback

/**
 * Placeholder callback for callers that require one but ignore position changes.
 */
class NoOpPositionListener : PositionCallback {
    override fun onPositionChanged(position: Int) {}
}
