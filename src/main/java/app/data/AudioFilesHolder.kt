package app.data

import com.velbevel.ndplayer.models.FileModel

/** Every audio file on the device (music only), filled by the audio folder scan. Shared across screens through [instance]. */
class AudioFilesHolder {
    /**
     * Null until the scan fills it, so readers must check before use.
     */
    var files: ArrayList<FileModel>? = null

    companion object {
        @JvmField
        var instance: AudioFilesHolder? = null
    }
}
