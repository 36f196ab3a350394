package app.callbacks

/**
 * Answer of a yes/no dialog (DialogUtils confirmation, refresh and parental password dialogs):
 * the positive button calls [onRefresh], the negative one [onCancel].
 */
interface RefreshListener {
    fun onRefresh()
    /**
     * onCancel is the negative button, including in the password dialog.
     */
    fun onCancel()
}
