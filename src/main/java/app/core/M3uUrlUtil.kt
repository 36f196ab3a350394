package app.core

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.db.AppPreferences
import app.db.LoginPreferences
import app.db.MultiUserDatabase
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * M3U playlist login: the playlist URL, its server, the stream ids in its stream URLs and the
 * parsing of the playlist. An M3U login keeps the stream URL in StreamDataModel.streamId.
 */
object M3uUrlUtil {

    /**
     * The server of a playlist URL, as the player API is reached there:
     * "http://host:8080/get.php?username=u&password=p" gives "http://host:8080/". "" when the URL
     * has no host.
     */
    @JvmStatic
    fun getM3uBaseUrl(url: String?): String {
        // Surrounding spaces are dropped before parsing; a null URL gives "".
        val uri = Uri.parse(url?.trim() ?: return "")
        val host = uri.host
        if (uri.scheme.isNullOrEmpty() || host.isNullOrEmpty()) return ""
        // Uri reports -1 when the URL names no port, and the scheme's default port is then left
        // implied.
        val port = if (uri.port != -1) ":" + uri.port else ""
        return uri.scheme + "://" + host + port + "/"
    }

    @JvmStatic
    fun formatServerUrl(url: String?): String = getM3uBaseUrl(url)

    @JvmStatic
    fun normalizeBaseUrl(url: String?): String = getM3uBaseUrl(url)

    /**
     * The stream id in a stream URL: its last path segment without the extension, so
     * "http://host/live/u/p/42.ts" gives "42". "" for a null or empty URL.
     */
    @JvmStatic
    fun getM3uStreamUrl(streamUrl: String?): String {
        // The query is not part of the last path segment, so "42.ts?token=x" still gives "42".
        val path = Uri.parse(streamUrl?.trim() ?: return "").lastPathSegment ?: return ""
        val dot = path.lastIndexOf('.')
        // A segment that starts with its only dot, such as ".ts", is kept whole rather than
        // becoming empty.
        return if (dot > 0) path.substring(0, dot) else path
    }

    @JvmStatic
    fun formatStreamId(streamUrl: String?): String = getM3uStreamUrl(streamUrl)

    @JvmStatic
    fun buildStreamUrl(streamUrl: String?): String = getM3uStreamUrl(streamUrl)

    /**
     * Logs in with a playlist URL and opens ImportM3uActivity, which downloads the playlist from
     * the stored "url". A first login ([isMultiLogin] false) stores the login first, as a profile
     * login in MultiUserActivity does: username and password from the URL's query ("playlist"
     * when absent), the URL and name, sort orders back to "0", no EPG URL and the M3U login type;
     * with [saveProfile] the playlist is also kept as a profile and becomes the current user. A
     * profile login has stored all this already.
     */
    @JvmStatic
    fun saveUrl(activity: Activity, url: String?, name: String?, saveProfile: Boolean, isMultiLogin: Boolean) {
        if (!isMultiLogin) {
            val uri = Uri.parse(url ?: "")
            // An empty query value counts as absent, like a missing one.
            val username = uri.getQueryParameter("username")?.takeIf { it.isNotEmpty() } ?: "playlist"
            val password = uri.getQueryParameter("password")?.takeIf { it.isNotEmpty() } ?: "playlist"
            // The old login's keys are cleared first so nothing of a previous server is left next
            // to the new values.
            LoginPreferences.editor?.clear()?.apply()
            LoginPreferences.editor?.putString("username", username)
                ?.putString("password", password)
                ?.putString("url", url)
                ?.putString("name", name)
                ?.apply()
            AppPreferences.editor?.putString("LiveSort", "0")
                ?.putString("VODSort", "0")
                ?.putString("SeriesSort", "0")
                ?.putString("epg_url", "")
                ?.putString("login_type", "xtream code m3u")
                ?.apply()
            if (saveProfile) {
                val profile = MultiUserDBModel()
                profile.name = name
                profile.p1 = username
                profile.p2 = password
                profile.p3 = url
                profile.type = "xtream code m3u"
                val users = MultiUserDatabase.getInstance()
                // A playlist already kept as a profile is not inserted twice; the current user is
                // set to its id either way.
                if (!users.containsUser(profile)) users.insertUser(profile)
                AppPreferences.editor?.putString("userId", users.getUserId(profile))?.apply()
            }
        }
        // With [isMultiLogin] nothing is written here and the import reads the stored profile
        // login.
        activity.startActivity(Intent(activity, ImportM3uActivity::class.java))
    }

    @JvmStatic
    fun openPlaylist(activity: Activity, url: String?, name: String?, saveProfile: Boolean, isMultiLogin: Boolean) =
        saveUrl(activity, url, name, saveProfile, isMultiLogin)

    /**
     * The streams of a downloaded playlist. Each "#EXTINF" line gives the name (after the last
     * comma), logo (tvg-logo), EPG id (tvg-id) and category (group-title) of the URL on the next
     * line. URLs with "/movie/" are movies, with "/series/" series, all others live. Categories
     * get ids "1", "2", ... in order of first appearance. [activity] is the import screen the
     * parse runs for; its result goes back through the caller.
     */
    @JvmStatic
    fun parseStreams(playlist: String, activity: ImportM3uActivity): ArrayList<StreamDataModel> {
        val streams = ArrayList<StreamDataModel>()
        val categoryIds = LinkedHashMap<String, String>()
        val attribute = Regex("([\\w-]+)=\"([^\"]*)\"")
        var pending: StreamDataModel? = null
        for (rawLine in playlist.lineSequence()) {
            val line = rawLine.trim()
            when {
                line.startsWith("#EXTINF", ignoreCase = true) -> {
                    val attributes = attribute.findAll(line).associate { it.groupValues[1] to it.groupValues[2] }
                    // The name is taken from the text after the last attribute, because a quoted
                    // value such as group-title="News, Sports" may hold commas; a line without
                    // attributes is used whole.
                    val afterAttributes = line.substring(attribute.findAll(line).lastOrNull()?.range?.last?.plus(1) ?: 0)
                    val category = attributes["group-title"] ?: ""
                    val model = StreamDataModel()
                    // "#EXTINF:-1 group-title=\"A, B\",Channel One" gives "Channel One"; with
                    // nothing after the comma, tvg-name is used.
                    model.name = afterAttributes.substringAfterLast(',', "").trim().ifEmpty { attributes["tvg-name"] ?: "" }
                    model.streamIcon = attributes["tvg-logo"]
                    model.epgChannelId = attributes["tvg-id"]
                    model.categoryName = category
                    // Entries without a group-title share the category "" and get an id like any
                    // other.
                    model.categoryId = categoryIds.getOrPut(category) { (categoryIds.size + 1).toString() }
                    pending = model
                }
                line.isEmpty() || line.startsWith("#") -> Unit
                else -> {
                    // A URL line with no #EXTINF before it is skipped; a second #EXTINF before a
                    // URL replaces the first.
                    val model = pending ?: continue
                    model.streamId = line
                    model.streamType = when {
                        line.contains("/movie/") -> "movie"
                        line.contains("/series/") -> "series"
                        else -> "live"
                    }
                    // num is the 1-based position among the streams kept.
                    model.num = streams.size + 1
                    streams.add(model)
                    // Reset so each #EXTINF belongs to exactly one URL.
                    pending = null
                }
            }
        }
        return streams
    }
}
