package playback

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Holds at most one IJK media player for the app beyond its screen. Handing over a player
 * releases the one held before (stopping it first if it still plays); handing over null just
 * releases it.
 */
object PlayerReleaseHelper {
    private var mediaPlayer: IMediaPlayer? = null

    @JvmStatic
    fun release(player: IMediaPlayer?) {
        val held = mediaPlayer
        // The identity check stops a player that is handed over again from being released while it
        // is still held.
        if (held != null && held !== player) {
            if (held.isPlaying) held.stop()
            held.release()
        }
        mediaPlayer = player
    }
}
