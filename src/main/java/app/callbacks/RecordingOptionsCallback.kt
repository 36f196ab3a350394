/*
 * One method per dialog action, each handed the FileModel it applies to; deletion also gets a
 * position.
 */
package app.callbacks

import com.velbevel.ndplayer.models.FileModel

/** Choices of the recording options dialog. */
interface RecordingOptionsCallback {
    fun onPlayRequested(model: FileModel)
    fun onDeleteRequested(model: FileModel, position: Int)
    fun onShareRequested(model: FileModel)
    fun onDetailsRequested(model: FileModel)
}
