package callbacks

/** The track type picked in the player settings dialog: 1 audio, 2 video, 3 subtitles. */
interface TrackTypeCallback {
    /**
     * Types start at 1; no type 0 is listed.
     */
    fun onTrackTypeSelected(trackType: Int)
}
