/*
 * Handles a tap on a recording by opening an options menu through DeletionHelper and acting on the
 * choice. Delete asks for confirmation and hands the work to DeleteFileCallback. Share sends the
 * file as video through a chooser. Details opens the details view.
 */
package app.listeners

import android.content.Intent
import androidx.core.content.FileProvider
import app.files.RecordingListAdapter
import app.callbacks.RecordingOptionsCallback
import dialogs.DeletionHelper
import com.velbevel.ndplayer.models.FileModel
import java.io.File

class RecordingItemListener(val activity: com.velbevel.devplayer.activities.RecordingActivity) :
    RecordingListAdapter.RecordingItemListener {

    override fun onRecordingSelected(
        fileModel: FileModel,
        position: Int,
    ) {
        DeletionHelper.showRecordingOptions(activity, fileModel, position, object : RecordingOptionsCallback {
            override fun onPlayRequested(model: FileModel) {
            }

            override fun onDeleteRequested(model: FileModel, position: Int) {
                // A null path becomes an empty string, so DeleteFileCallback finds no existing
                // file and only updates the list.
                val filePath = model.filePath ?: ""
                // Nothing is deleted until the user confirms; the position is passed on so that
                // the matching adapter row can be dropped.
                DeletionHelper.confirmDelete(activity, DeleteFileCallback(filePath, activity, position))
            }

            override fun onShareRequested(model: FileModel) {
                try {
                    // The file is handed on through the app's FileProvider, with read access granted.
                    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(model.filePath ?: ""))
                    val intent = Intent("android.intent.action.SEND")
                    intent.type = "video/*"
                    intent.putExtra("android.intent.extra.STREAM", uri)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activity.startActivity(Intent.createChooser(intent, "Share Video File"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onDetailsRequested(model: FileModel) {
                DeletionHelper.showDetails(activity, model)
            }
        })
    }
}
