package app.callbacks

import app.models.ClearItem

/** A row of the clear-data list was chosen. */
interface ClearItemListener {
    /**
     * Passes the chosen row; what gets cleared is up to the implementer.
     */
    fun deleteItem(clear: ClearItem)
}
