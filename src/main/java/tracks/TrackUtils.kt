package tracks

import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * Track queries on the IJK media player.
 */
object TrackUtils {

    /**
     * The index (in the player's track info list) of the selected track of [trackType], or -1
     * when none is selected or the player is not an IjkMediaPlayer.
     */
    @JvmStatic
    fun getTrackIndex(mediaPlayer: IMediaPlayer?, trackType: Int): Int {
        // Only IjkMediaPlayer can report a selected track; other IMediaPlayer types and null give
        // -1.
        val ijkMediaPlayer = mediaPlayer as? IjkMediaPlayer ?: return -1
        return ijkMediaPlayer.getSelectedTrack(trackType)
    }
}
