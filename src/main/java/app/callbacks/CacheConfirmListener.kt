package app.callbacks

/** Told when the sort or rename dialog has saved its choice, so the caller can reload. */
interface CacheConfirmListener {
    /**
     * Called after the choice is stored, so a reload reads the new value.
     */
    fun onConfirm()
}
