package app.listeners

import android.content.Intent
import android.net.Uri
import app.files.RecordingListAdapter
import app.callbacks.RecordingOptionsCallback
import dialogs.DeletionHelper
import com.velbevel.ndplayer.models.FileModel

class RecordingItemListener(val activity: com.velbevel.devplayer.activities.RecordingActivity) :
    RecordingListAdapter.RecordingItemListener {

    override fun onRecordingSelected(
        fileModel: FileModel,
        position: Int,
    ) {
        // Playing is a no-op; delete, share and details each get a handler.
        DeletionHelper.showRecordingOptions(activity, fileModel, position, object : RecordingOptionsCallback {
            override fun onPlayRequested(model: FileModel) {
            }

            override fun onDeleteRequested(model: FileModel, position: Int) {
                // A null path becomes an empty string, so the delete callback finds no file and
                // only updates the list.
                val filePath = model.filePath ?: ""
                DeletionHelper.confirmDelete(activity, DeleteFileCallback(filePath, activity, position))
            }

            override fun onShareRequested(model: FileModel) {
                try {
                    // The raw path is parsed as a URI without a file scheme, so receivers may not
                    // resolve it.
                    val uri = Uri.parse(model.filePath)
                    val intent = Intent("android.intent.action.SEND")
                    intent.type = "video/*"
                    intent.putExtra("android.intent.extra.STREAM", uri)
                    // A chooser is always shown; failures such as no matching app are logged, not
                    // reported.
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
