/*
 * Runs once a deletion is confirmed: it removes the recording file from disk if it exists, drops
 * the row at the stored position from the activity's adapter, then refreshes the activity.
 */
package app.listeners

import app.callbacks.ActionCallback
import app.utils.ActivityUtils
import com.velbevel.ndplayer.models.FileModel
import java.io.File

class
    DeleteFileCallback(
    val filePath: String,
    val activity: com.velbevel.devplayer.activities.RecordingActivity,
    val position: Int
) : ActionCallback {

    override fun onAction() {
        // Delete file
        File(filePath).apply {
            if (exists()) delete()
        }

        // Update adapter
        activity.adapter?.let {
            try {
                val updatedList = ArrayList<FileModel>()
                updatedList.addAll(it.items)
                // An out-of-range position throws here and is caught, so the list stays unchanged.
                updatedList.removeAt(position)
                it.updateItems(updatedList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        ActivityUtils.refresh(activity)
    }
}
