package g4

import com.velbevel.devplayer.models.StreamDataModel

/**
 * One channel row of the EPG grid. Keys of the same stream are equal, so a stream that is loaded
 * again replaces its row instead of adding a second one.
 */
class EpgKey(val stream: StreamDataModel) {
    val name: String get() = stream.name ?: ""
    val iconUrl: String? get() = stream.streamIcon

    override fun equals(other: Any?): Boolean = other is EpgKey && other.stream.streamId == stream.streamId

    /**
     * This matches equals: all streams with a null id are equal to one another and hash to 0.
     */
    override fun hashCode(): Int = stream.streamId?.hashCode() ?: 0
}
