package callbacks

/** The position of the chosen entry of a popup menu (profile edit menu: 0 edit, 1 delete). */
interface PositionCallback {
    /**
     * Indexes start at 0, in the menu's order.
     */
    fun onPositionSelected(position: Int)
}
