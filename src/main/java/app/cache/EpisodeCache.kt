package app.cache

import com.velbevel.devplayer.models.EpisodeSeasonModel

/** Episodes of the series last loaded by SeriesInfoCallback (AppFlags.lastSeriesId tells which). */
object EpisodeCache {
    /**
     * Null means no episodes are held yet.
     */
    @JvmField var episodes: ArrayList<EpisodeSeasonModel>? = null
}
