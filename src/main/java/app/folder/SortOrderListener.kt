/*
 * Saves the chosen folder sort order in preferences, then reloads the folders so the new order
 * takes effect.
 */
package app.folder

import app.callbacks.FolderSortListener
import app.prefs.AppPrefs

internal class SortOrderListener(
    private val owner: FolderFragment,
) : FolderSortListener {

    override fun onSortChanged(sortOrder: Int) {
        AppPrefs.editor?.putInt("foldersort", sortOrder)
        AppPrefs.editor?.apply()
        owner.loadFolders()
    }
}
