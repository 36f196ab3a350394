package app.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import app.db.AppPreferences
import app.db.LoginPreferences
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Stream URLs from the stored login ("url", "username", "password" of LoginPreferences) and the
 * start of the player chosen in the settings for the content: "Default Player"
 * (MyMoviePlayerActivity; IJKLivePlayerActivity for live and radio), "Native Player"
 * (StreamPlayerActivity; StreamLivePlayerActivity for live and radio) or an installed app through
 * PlayExternalPlayerActivity. An M3U login keeps each stream's URL in its streamId.
 */
object PlayerLauncher {

    private const val DEFAULT_PLAYER = "Default Player"
    private const val NATIVE_PLAYER = "Native Player"

    /* ---------- URLs ---------- */

    /** The server the stream URLs start with, ending in "/" ("" without a login). */
    private fun serverBase(): String {
        val url = LoginPreferences.prefs?.getString("url", "") ?: ""
        if (url.isEmpty()) return ""
        return if (AppUtils.isM3uMode()) M3uUrlUtil.getM3uBaseUrl(url) else url.trimEnd('/') + "/"
    }

    private fun credentials(): String {
        val username = LoginPreferences.prefs?.getString("username", "") ?: ""
        val password = LoginPreferences.prefs?.getString("password", "") ?: ""
        // Ends in "/" so the stream id can follow directly: "u/p/".
        return "$username/$password/"
    }

    /**
     * The URL of a live channel, movie or series stream. Live follows the "live_format" setting:
     * empty gives server + user/password/id, otherwise server + "live/" + user/password/id +
     * format (".ts" or ".m3u8"), as casting builds it. Movies and series add their container
     * extension. "" without a stream id.
     */
    @JvmStatic
    fun getStreamUrl(model: StreamDataModel?): String {
        val streamId = model?.streamId ?: return ""
        if (streamId.isEmpty()) return ""
        // An M3U stream id is already the full stream URL.
        if (AppUtils.isM3uMode()) return streamId
        val base = serverBase()
        if (base.isEmpty()) return ""
        val extension = model.containerExtension?.takeIf { it.isNotEmpty() } ?: "mp4"
        return when (model.streamType) {
            "live", "radio" -> {
                val format = AppPreferences.prefs?.getString("live_format", "") ?: ""
                if (format.isEmpty()) base + credentials() + streamId
                else base + "live/" + credentials() + streamId + format
            }
            "series" -> base + "series/" + credentials() + streamId + "." + extension
            else -> base + "movie/" + credentials() + streamId + "." + extension
        }
    }

    @JvmStatic
    fun buildStreamUrl(model: StreamDataModel?): String = getStreamUrl(model)

    /** The URL of a series episode: server + "series/" + user/password/episode id + extension. */
    @JvmStatic
    fun getEpisodeUrl(episode: EpisodeSeasonModel?): String {
        val id = episode?.id ?: return ""
        val base = serverBase()
        if (base.isEmpty()) return ""
        val extension = episode.containerExtension?.takeIf { it.isNotEmpty() } ?: "mp4"
        return base + "series/" + credentials() + id + "." + extension
    }

    @JvmStatic
    fun buildEpisodeUrl(episode: EpisodeSeasonModel?): String = getEpisodeUrl(episode)

    /**
     * The catch-up (timeshift) URL of a programme of the channel [streamId]: server + "timeshift/"
     * + user/password + its length in minutes + its start ("yyyy-MM-dd:HH-mm", the clock the
     * server gave) + "/" + id + ".ts". "" when the programme has no valid times or the channel no
     * id, which makes it unplayable.
     */
    @JvmStatic
    fun buildUrl(listing: EpgListing?, streamId: String?): String {
        val start = AppUtils.parseTime(listing?.start)
        val end = AppUtils.parseTime(listing?.end)
        val base = serverBase()
        // A programme whose end is not after its start would give zero or negative minutes.
        if (start <= 0L || end <= start || streamId.isNullOrEmpty() || base.isEmpty()) return ""
        // Under M3U the channel id is the numeric part of its stream URL.
        val id = if (AppUtils.isM3uMode()) M3uUrlUtil.getM3uStreamUrl(streamId) else streamId
        // Created for each call; SimpleDateFormat must not be shared between threads.
        val format = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Whole minutes, rounded down: a programme from 20:00 to 21:30 gives 90.
        val minutes = (end - start) / 60_000L
        return base + "timeshift/" + credentials() + minutes + "/" + format.format(Date(start)) + "/" + id + ".ts"
    }

    @JvmStatic
    fun buildStreamUrl(listing: EpgListing?, streamId: String?): String = buildUrl(listing, streamId)

    /** The XMLTV guide: the "epg_url" setting, else the server's xmltv.php for the login. */
    @JvmStatic
    fun epgUrl(): String {
        val custom = AppPreferences.prefs?.getString("epg_url", "") ?: ""
        if (custom.isNotEmpty()) return custom
        val base = serverBase()
        if (base.isEmpty()) return ""
        val username = LoginPreferences.prefs?.getString("username", "") ?: ""
        val password = LoginPreferences.prefs?.getString("password", "") ?: ""
        return base + "xmltv.php?username=" + username + "&password=" + password
    }

    /** A stream URL ready to request: trimmed, with spaces escaped. */
    @JvmStatic
    fun normalizeUrl(url: String): String = url.trim().replace(" ", "%20")

    /* ---------- players ---------- */

    /** The stored player name and package for a kind of content; nothing stored means the default player. */
    private fun chosenPlayer(kind: String?): Pair<String, String> {
        val keys = when (kind) {
            "live", "radio" -> "live_player_name" to "live_player_package_name"
            "series" -> "series_player_name" to "series_player_package_name"
            // The movie package is stored under a capital M (MoviePlayerSelectedListener).
            else -> "movie_player_name" to "Movie_player_package_name"
        }
        // Any name other than the two built-in ones is taken as an external app.
        val name = AppPreferences.prefs?.getString(keys.first, DEFAULT_PLAYER) ?: DEFAULT_PLAYER
        val packageName = AppPreferences.prefs?.getString(keys.second, "") ?: ""
        return name to packageName
    }

    /**
     * Starts the chosen player: a built-in player gets [extras], an external app gets [url]
     * (nothing starts for an external app without a URL).
     */
    private fun start(context: Context, kind: String?, url: String, extras: (Intent) -> Unit) {
        val (name, packageName) = chosenPlayer(kind)
        val live = kind == "live" || kind == "radio"
        val intent = when (name) {
            // Only the built-in players get [extras]; an external app receives the URL alone.
            DEFAULT_PLAYER -> Intent(context, if (live) IJKLivePlayerActivity::class.java else MyMoviePlayerActivity::class.java).also(extras)
            NATIVE_PLAYER -> Intent(context, if (live) StreamLivePlayerActivity::class.java else StreamPlayerActivity::class.java).also(extras)
            else -> {
                if (url.isEmpty()) return
                externalPlayerIntent(context, url, name, packageName)
            }
        }
        // Starting an activity from a context that is not an activity needs a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Plays a stream of a list in the player chosen for its kind. The player reads "type" (the
     * list type, such as "live", "movie", "favourite" or "playlist"), "model" and "category_id",
     * and builds the list it steps through from them. [view] is the tapped view; starting needs
     * only the context.
     */
    @JvmStatic
    fun launch(context: Context, view: View?, model: StreamDataModel?, categoryId: String?, type: String?) {
        if (model == null) return
        // The player is chosen by the stream's own type, falling back to the list type.
        start(context, model.streamType ?: type, getStreamUrl(model)) { intent ->
            intent.putExtra("type", type ?: model.streamType)
            intent.putExtra("model", model)
            intent.putExtra("category_id", categoryId)
        }
    }

    @JvmStatic
    fun launch(context: Context, model: StreamDataModel?, categoryId: String?, type: String?) =
        launch(context, null, model, categoryId, type)

    @JvmStatic
    fun playStream(context: Context, model: StreamDataModel?, categoryId: String?, type: String?) =
        launch(context, null, model, categoryId, type)

    @JvmStatic
    fun playLive(context: Context, model: StreamDataModel?, categoryId: String?, type: String?) =
        launch(context, null, model, categoryId, type)

    @JvmStatic
    fun playMovie(context: Context, model: StreamDataModel?, categoryId: String?, type: String?) =
        launch(context, null, model, categoryId, type)

    /**
     * Plays an episode in the player chosen for series: the built-in players get the episode,
     * its season's episodes and the series ("type" "series").
     */
    @JvmStatic
    fun launch(context: Context, episode: EpisodeSeasonModel?, episodes: ArrayList<EpisodeSeasonModel>?, series: StreamDataModel?) {
        start(context, "series", getEpisodeUrl(episode)) { intent ->
            intent.putExtra("type", "series")
            intent.putExtra("episode_model", episode)
            intent.putParcelableArrayListExtra("episode_list", episodes)
            intent.putExtra("model", series)
        }
    }

    @JvmStatic
    fun playEpisode(context: Context, episode: EpisodeSeasonModel?, episodes: ArrayList<EpisodeSeasonModel>?, series: StreamDataModel?) =
        launch(context, episode, episodes, series)

    /**
     * Opens [url] in MX Player ("mx") or VLC ("vlc"), or in the app whose package [player] names,
     * through PlayExternalPlayerActivity, which offers the store page when the app is missing.
     */
    @JvmStatic
    fun launchExternalPlayer(context: Context, url: String, player: String) {
        val (name, packageName) = when (player) {
            "mx" -> "MX Player" to "com.mxtech.videoplayer.ad"
            "vlc" -> "VLC" to "org.videolan.vlc"
            else -> player to player
        }
        val intent = externalPlayerIntent(context, url, name, packageName)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /** PlayExternalPlayerActivity for [url] in the app [name] of [packageName]. */
    private fun externalPlayerIntent(context: Context, url: String, name: String, packageName: String): Intent =
        Intent(context, PlayExternalPlayerActivity::class.java)
            .putExtra("url", url)
            .putExtra("app_name", name)
            .putExtra("package_name", packageName)

    @JvmStatic
    fun playWithPlayer(context: Context, url: String, player: String) = launchExternalPlayer(context, url, player)

    @JvmStatic
    fun openExternalPlayer(context: Context, url: String, player: String) = launchExternalPlayer(context, url, player)
}
