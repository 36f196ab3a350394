/*
 * Position callback that ignores every selected position.
 */
package app.vpn.adapters

import callbacks.PositionCallback

class NoOpPositionListener : PositionCallback {
    override fun onPositionSelected(position: Int) {}
}
