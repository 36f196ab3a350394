package app.callbacks

import com.velbevel.devplayer.models.EpisodeSeasonModel

/** Episodes parsed from get_series_info, or the error message. */
interface EpisodesCallback {
    /**
     * The list may be null even on success, and the message may be null too.
     */
    fun onSuccess(episodes: ArrayList<EpisodeSeasonModel>?)
    fun onError(message: String?)
}
