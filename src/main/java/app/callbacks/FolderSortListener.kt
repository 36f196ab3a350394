package app.callbacks

/** The folder sort order picked in the sort dialog. */
interface FolderSortListener {
    /**
     * sortOrder is an integer code whose meaning the sort dialog defines.
     */
    fun onSortChanged(sortOrder: Int)
}
