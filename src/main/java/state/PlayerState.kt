package state

import com.velbevel.ndplayer.models.FileModel

/**
 * Process-wide state the screens set just before they start a player: what kind of item plays,
 * which stream, and the file list of the recordings player. Callers name the kind type,
 * streamType or mediaType; all three are the one field [type].
 */
class PlayerState private constructor() {
    @JvmField var type: String? = null
    @JvmField var currentStreamId: String? = null
    @JvmField var files: List<FileModel>? = null

    /**
     * These are not separate fields: setting streamType or mediaType overwrites type, and all
     * three read the same value.
     */
    var streamType: String?
        get() = type
        set(value) { type = value }

    var mediaType: String?
        get() = type
        set(value) { type = value }

    companion object {
        /**
         * One instance serves both getInstance and instance, so a value set through either is seen
         * through the other.
         */
        private val state = PlayerState()

        @JvmStatic
        fun getInstance(): PlayerState = state

        @JvmStatic
        fun instance(): PlayerState = state
    }
}
