package dialogs

import android.app.AlertDialog
import android.content.Context
import app.callbacks.ActionCallback
import app.callbacks.RecordingOptionsCallback
import callbacks.ResumeChoiceCallback
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.vultureplay.R
import java.io.File
import java.text.DateFormat
import java.util.Date

/**
 * The small dialogs around deleting and resuming: the delete confirmation, the options and details
 * of a recording, and the resume question of the players.
 */
object DeletionHelper {

    /** Asks before deleting; yes runs the callback, no only closes. */
    @JvmStatic
    fun confirmDelete(context: Context, callback: ActionCallback) {
        AlertDialog.Builder(context)
            .setTitle(R.string.confirmation)
            .setMessage(R.string.delete_confirmation)
            .setPositiveButton(R.string.yes) { dialog, _ ->
                dialog.dismiss()
                callback.onAction()
            }
            .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Another name for confirmDelete.
     */
    @JvmStatic
    fun delete(context: Context, callback: ActionCallback) = confirmDelete(context, callback)

    /** Play, delete, share or details of the recording at [position] of the list. */
    @JvmStatic
    fun showRecordingOptions(context: Context, model: FileModel, position: Int, callback: RecordingOptionsCallback) {
        val items = arrayOf(
            context.getString(R.string.play),
            context.getString(R.string.delete),
            context.getString(R.string.share),
            context.getString(R.string.details)
        )
        AlertDialog.Builder(context)
            .setTitle(model.name ?: "")
            .setItems(items) { dialog, which ->
                dialog.dismiss()
                // which is the index into items, so the array order and these branches must match.
                // Any index past 2 opens the details.
                when (which) {
                    0 -> callback.onPlayRequested(model)
                    1 -> callback.onDeleteRequested(model, position)
                    2 -> callback.onShareRequested(model)
                    else -> callback.onDetailsRequested(model)
                }
            }
            .show()
    }

    /** Name, path, size and date of a recording. */
    @JvmStatic
    fun showDetails(context: Context, model: FileModel) {
        // model.file wins over path. With neither, size and date are 0 and the date line is left
        // out.
        val file = model.file ?: model.path?.let { File(it) }
        val size = file?.length() ?: 0L
        val modified = file?.lastModified() ?: 0L
        // The name falls back to the file's own name, then to an empty string.
        val text = context.getString(R.string.file_name) + ": " + (model.name ?: file?.name ?: "") + "\n" +
            context.getString(R.string.file_path) + ": " + (model.path ?: "") + "\n" +
            context.getString(R.string.file_size) + ": " + String.format("%.2f MB", size / (1024.0 * 1024.0)) +
            (if (modified > 0L) "\n" + DateFormat.getDateTimeInstance().format(Date(modified)) else "")
        AlertDialog.Builder(context)
            .setTitle(R.string.details)
            .setMessage(text)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Asks how to play an item with a saved position: 1 start over, 2 resume, 3 leave (also when
     * the dialog is cancelled).
     */
    @JvmStatic
    fun showResumeDialog(context: Context, title: String?, callback: ResumeChoiceCallback) {
        AlertDialog.Builder(context)
            .setTitle(title ?: "")
            .setPositiveButton(R.string.resume) { _, _ -> callback.onChoice(2) }
            .setNegativeButton(R.string.start_over) { _, _ -> callback.onChoice(1) }
            .setOnCancelListener { callback.onChoice(3) }
            .show()
    }

    /**
     * Another name for showResumeDialog.
     */
    @JvmStatic
    fun show(context: Context, title: String?, callback: ResumeChoiceCallback) = showResumeDialog(context, title, callback)
}
