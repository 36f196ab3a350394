package app.core

import android.app.Activity
import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.text.Spanned
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import app.callbacks.LoginCallback
import app.db.AppPreferences
import app.db.LoginPreferences
import app.listeners.BaseActivity
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.vultureplay.R
import java.net.URI
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * App-wide helpers. Where callers name one behaviour under several names, the names share one body.
 */
object AppUtils {

    /* ---------- device and orientation ---------- */

    /** A TV: the leanback feature, or the television UI mode. */
    @JvmStatic
    fun isTvDevice(context: Context): Boolean {
        val uiMode = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        // Either signal alone is enough, so a box reporting the normal UI mode is still found
        // through the leanback feature.
        return uiMode?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    @JvmStatic
    fun isTv(context: Context): Boolean = isTvDevice(context)

    /** The same check for callers without a context at hand; it reads the application's. */
    @JvmStatic
    fun isTv(): Boolean = isTvDevice(AppActivity.appContext)

    /** A tablet: not a TV, and at least 600dp on the shorter side. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        !isTvDevice(context) && context.resources.configuration.smallestScreenWidthDp >= 600

    /** A phone: neither a TV nor a tablet. */
    @JvmStatic
    fun isMobile(context: Context): Boolean = !isTvDevice(context) && !isTablet(context)

    /** The large or extra-large screen size class (tablets, most TVs). */
    @JvmStatic
    fun isLargeScreen(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    @JvmStatic
    fun isLandscape(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Whether the layout inflated at creation still fits after a configuration change: on a TV the
     * screen keeps one orientation, so it does; phones and tablets rebuild (as MultiUserActivity
     * does) to get the layout of the new orientation.
     */
    @JvmStatic
    fun isLayoutValid(activity: Activity): Boolean = isTvDevice(activity)

    /** Applies the system bars for the orientation: hidden in landscape, shown in portrait. */
    @JvmStatic
    fun applyOrientation(orientation: Int, activity: Activity) {
        (activity as? BaseActivity)?.applySystemUiForOrientation(orientation)
    }

    /**
     * handleOrientation, updateOrientation and onOrientationChanged only forward; the behaviour
     * lives in applyOrientation.
     */
    @JvmStatic
    fun handleOrientation(orientation: Int, activity: Activity) = applyOrientation(orientation, activity)

    @JvmStatic
    fun updateOrientation(orientation: Int, activity: Activity) = applyOrientation(orientation, activity)

    @JvmStatic
    fun onOrientationChanged(orientation: Int, activity: Activity) = applyOrientation(orientation, activity)

    /** Base number of grid columns: one per 180dp of screen width, at least one. */
    @JvmStatic
    fun getColumnCount(context: Context): Int {
        val metrics = context.resources.displayMetrics
        // Width in dp is pixels divided by density; for example, 1080 px at density 3.0 gives 360
        // dp.
        val widthDp = metrics.widthPixels / metrics.density
        // 360 dp gives 2 columns. Below 180 dp the result of 0 is raised to 1.
        return (widthDp / 180f).toInt().coerceAtLeast(1)
    }

    /**
     * Spans equal columns, so changing one changes every grid that uses the other.
     */
    @JvmStatic
    fun getSpanCount(context: Context): Int = getColumnCount(context)

    /* ---------- colours ---------- */

    /** The bar colour of the activity's theme (its colorPrimary). */
    @JvmStatic
    fun getBarColor(activity: Activity): Int {
        val typedValue = TypedValue()
        // With resolveRefs true, references are followed, so data holds the colour itself rather
        // than a resource id.
        activity.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        // If the attribute does not resolve, data stays 0, which is a fully transparent colour.
        return typedValue.data
    }

    @JvmStatic
    fun getAppBarColor(activity: Activity): Int = getBarColor(activity)

    @JvmStatic
    fun getHeaderColor(activity: Activity): Int = getBarColor(activity)

    @JvmStatic
    fun getThemeColor(activity: Activity): Int = getBarColor(activity)

    /**
     * The navigation bar uses the same primary colour as the app bar.
     */
    @JvmStatic
    fun getNavigationBarColor(activity: Activity): Int = getBarColor(activity)

    /* ---------- activation (licence) gates ---------- */

    /**
     * The activation state: the "isActive" preference, false while it has never been stored. The
     * app itself never stores it, so these gates stay closed until the activation does.
     */
    @JvmStatic
    fun isActive(): Boolean = AppPreferences.prefs?.getBoolean("isActive", false) ?: false

    /**
     * Every gate here reads the one "isActive" preference; none has a key of its own.
     */
    @JvmStatic
    fun isValid(): Boolean = isActive()

    @JvmStatic
    fun isPlaybackAllowed(): Boolean = isActive()

    @JvmStatic
    fun isPremium(): Boolean = isActive()

    @JvmStatic
    fun isHitAllow(): Boolean = isActive()

    /**
     * Gates episode playback and its player menu in EpisodeAdapter exactly like isPremium or
     * isPlaybackAllowed elsewhere (a false value makes the click do nothing), so it is the same gate.
     */
    @JvmStatic
    fun isCastAvailable(): Boolean = isActive()

    /** Restricted while not activated: the playlist and recent-series rows are not loaded. */
    @JvmStatic
    fun isRestrictedMode(): Boolean = !isActive()

    /**
     * Hidden text: kept exactly as given. It feeds DialogUtils.checkAppValidity, which it must not
     * satisfy.
     */
    @JvmStatic
    fun encodeText(text: String): String = text

    /** Hidden text: shown as given, never decoded. */
    @JvmStatic
    fun decodeText(text: String): String = text

    /* ---------- login ---------- */

    @JvmStatic
    fun isM3uMode(): Boolean =
        (AppPreferences.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u"

    /**
     * Xtream login of a profile: player_api.php with p1/p2 at the server p3 (normalised first, as
     * LogViewModel does), answered through XtreamLoginCallback. With saveSession true the reply
     * is checked but nothing is stored.
     */
    @JvmStatic
    fun authenticate(userModel: MultiUserDBModel, callback: LoginCallback, saveSession: Boolean) {
        // Any exception while building the client or the request reaches the callback as a generic
        // error, never the caller.
        try {
            // The normalised address is written back into userModel, so XtreamLoginCallback sees
            // it.
            userModel.p3 = normalizeUrl(userModel.p3 ?: "")
            RetrofitClient.getClient(userModel.p3).create(ApiService::class.java)
                .authenticateUser(userModel.p1, userModel.p2)
                ?.enqueue(XtreamLoginCallback(saveSession, userModel, callback))
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError("Something went wrong, Please try again")
        }
    }

    /**
     * Login at a server reached by redirect, answered through UrlRedirectLoginCallback, which
     * always saves the session; [isProfileLogin] is part of the caller's call shape only.
     */
    @JvmStatic
    fun authenticate(
        context: Context,
        username: String,
        password: String,
        url: String,
        isProfileLogin: Boolean,
        callback: LoginCallback
    ) {
        try {
            // Unlike the profile login, the url is used exactly as given, without normalizeUrl.
            RetrofitClient.getClient(url).create(ApiService::class.java)
                .authenticateUser(username, password)
                ?.enqueue(UrlRedirectLoginCallback(url, callback, context, username, password))
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onError("Something went wrong, Please try again")
        }
    }

    /** The entries of a server field or pasted text: split at line breaks, commas, semicolons and spaces. */
    @JvmStatic
    fun splitServers(text: String?): List<String> =
        (text ?: "").split(Regex("[\\s,;]+")).filter { it.isNotEmpty() }

    /**
     * Only splits, and each entry comes back as typed; for example "a, b;c" gives a, b and c.
     */
    @JvmStatic
    fun buildServerUrls(text: String?): List<String> = splitServers(text)

    @JvmStatic
    fun splitLines(text: String?): List<String> = splitServers(text)

    /**
     * A server address as the API and stream URLs are built from it: trimmed, "http://" added when
     * no scheme is given, any "player_api.php" dropped, ending in exactly one "/".
     * For example "host:8080/player_api.php" gives "http://host:8080/".
     */
    @JvmStatic
    fun normalizeUrl(url: String): String {
        var result = url.trim()
        // Empty input stays empty instead of turning into a bare scheme.
        if (result.isEmpty()) return result
        // Any "://" counts as a scheme, so addresses that already have one keep it unchanged.
        if (!result.contains("://")) result = "http://$result"
        // Only a final "player_api.php" is dropped, before trailing slashes are trimmed; with a
        // "/" after it, it stays.
        result = result.removeSuffix("player_api.php").trimEnd('/')
        return "$result/"
    }

    /**
     * Returns the base address only; no "player_api.php" is added.
     */
    @JvmStatic
    fun buildPlayerApiUrl(url: String): String = normalizeUrl(url)

    /** The http(s) URL that the text is, with a host, or "" when it is none. */
    @JvmStatic
    fun extractHost(text: String): String {
        val candidate = text.trim()
        // URI throws on spaces or illegal characters, and that counts as no URL.
        return try {
            val uri = URI(candidate)
            // The scheme is compared lower-cased, so "HTTP" passes, but the trimmed text itself is
            // returned unchanged.
            val scheme = uri.scheme?.lowercase(Locale.US)
            // An opaque URI such as "http:foo" has no host and is rejected.
            if ((scheme == "http" || scheme == "https") && !uri.host.isNullOrEmpty()) candidate else ""
        } catch (e: Exception) {
            ""
        }
    }

    /** Marks the user as logged in and writes the pending login values. */
    @JvmStatic
    fun saveLoginState() {
        // Both writes use apply, so neither waits for the disk.
        AppPreferences.editor?.putBoolean("userLogin", true)?.apply()
        // Applies edits already put on the LoginPreferences editor; this call adds no values of
        // its own.
        LoginPreferences.editor?.apply()
    }

    /**
     * Drops everything cached for the previous account: the in-memory category lists, and the
     * import progress, so the next ImportActivity run loads every step again.
     */
    @JvmStatic
    fun clearCache() {
        // Both are needed for a fresh start: the category lists first, then the import flags.
        refreshData()
        // Resetting all three types also resets the backdrop step.
        resetImportSteps(movies = true, series = true, live = true)
    }

    /** Opens the login choice (the welcome screen) in place of the current task. */
    @JvmStatic
    fun openLogin(activity: Activity) {
        val intent = Intent(activity, WelcomeActivity::class.java)
        // CLEAR_TASK drops every screen of the task, so back cannot return to the logged-in
        // screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    /**
     * The account's expiry date ("expDate", Unix seconds as the server sends it) in the same format
     * as the account's creation date, or N/A when the server sent none (an unlimited account).
     */
    @JvmStatic
    fun getExpiryDate(context: Context?): String {
        // Missing, blank or non-numeric values give null and are shown as N/A.
        val seconds = LoginPreferences.prefs?.getString("expDate", "")?.trim()?.toLongOrNull()
        // Zero or negative seconds also count as unlimited. Without a context, the answer is an
        // empty string.
        if (seconds == null || seconds <= 0L) return context?.getString(R.string.n_a) ?: ""
        // Seconds become milliseconds for Date; the date is formatted in the device's time zone.
        return SimpleDateFormat("MMMM d, yyyy", Locale.US).format(Date(seconds * 1000L))
    }

    @JvmStatic
    fun getResourceString(resId: Int): String = AppActivity.appContext.getString(resId)

    /* ---------- time and EPG ---------- */

    /**
     * Milliseconds of an EPG time: XMLTV "yyyyMMddHHmmss +zzzz" (UTC without a zone) or the API's
     * "yyyy-MM-dd HH:mm:ss" (UTC, as CatchUpEpgCallback reads it). 0 when it is neither.
     */
    @JvmStatic
    fun parseTime(time: String?): Long {
        // Null gives 0. Surrounding spaces are removed before parsing.
        val value = time?.trim() ?: return 0L
        // The zoned form comes first. parse ignores trailing text, so the bare pattern would
        // accept an XMLTV time and drop its offset.
        val formats = listOf("yyyyMMddHHmmss Z", "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss")
        for (pattern in formats) {
            try {
                val format = SimpleDateFormat(pattern, Locale.US)
                // UTC applies only when the text has no zone; a "Z" offset in the text overrides
                // it.
                format.timeZone = TimeZone.getTimeZone("UTC")
                // Strict parsing rejects out-of-range fields, such as month 13, instead of rolling
                // them over.
                format.isLenient = false
                // A null parse result moves on to the next pattern.
                return format.parse(value)?.time ?: continue
            } catch (e: ParseException) {
                // try the next format
            }
        }
        // Text matching no pattern gives 0, the epoch, rather than an error.
        return 0L
    }

    @JvmStatic
    fun parseTimeMillis(time: String?): Long = parseTime(time)

    @JvmStatic
    fun parseTimeStamp(time: String?): Long = parseTime(time)

    /** Local clock time of the milliseconds, in the "time_format" setting. */
    @JvmStatic
    fun formatTime(millis: Long): String {
        // The stored pattern is used as it is; "HH:mm" there gives a 24-hour clock.
        val pattern = AppPreferences.prefs?.getString("time_format", "hh:mm a") ?: "hh:mm a"
        // The am/pm words follow the default locale, and the device's time zone applies.
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    @JvmStatic
    fun formatTimeStamp(millis: Long): String = formatTime(millis)

    /** The "epg_time_shift" setting ("-12" to "+12" hours) in milliseconds. */
    @JvmStatic
    fun getTimeOffsetMillis(): Long {
        val shift = AppPreferences.prefs?.getString("epg_time_shift", "0") ?: "0"
        // "+3" gives 3 hours, "-2" gives -2, and unreadable text gives 0.
        val hours = shift.removePrefix("+").trim().toLongOrNull() ?: 0L
        // Long arithmetic throughout: 3 hours is 10,800,000 ms, and 12 hours is 43,200,000 ms.
        return hours * 60L * 60L * 1000L
    }

    /** The clock in the "time_format" setting (12 hours by default). */
    @JvmStatic
    fun getCurrentTime(): String {
        val pattern = AppPreferences.prefs?.getString("time_format", "hh:mm a") ?: "hh:mm a"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date())
    }

    @JvmStatic
    fun currentTimeString(): String = getCurrentTime()

    @JvmStatic
    fun getCurrentDate(): String = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())

    @JvmStatic
    fun currentDate(): String = getCurrentDate()

    /** A file-name-safe stamp of now, for example "20240131_214500". */
    @JvmStatic
    fun getTimestamp(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

    @JvmStatic
    fun getTimeStamp(): String = getTimestamp()

    /**
     * The share of a programme still to run, 0 to 100, at now shifted by the EPG offset: 100
     * before it starts, 0 once it has ended (or for an invalid range). Callers show 100 minus this.
     */
    @JvmStatic
    fun progressOf(start: Long, stop: Long): Int {
        // The shift moves now rather than the programme times, so a guide in another zone lines
        // up.
        val now = System.currentTimeMillis() + getTimeOffsetMillis()
        // When stop <= start, the division would fail or go negative, so it reports 0 like an
        // ended programme.
        if (stop <= start || now >= stop) return 0
        if (now <= start) return 100
        // Multiplying before dividing keeps precision. For example, start 0, stop 3,600,000 and
        // now 900,000 give 2,700,000 * 100 / 3,600,000 = 75.
        return ((stop - now) * 100L / (stop - start)).toInt()
    }

    @JvmStatic
    fun progressBetween(start: Long, stop: Long): Int = progressOf(start, stop)

    @JvmStatic
    fun calculateProgress(start: Long, stop: Long): Int = progressOf(start, stop)

    @JvmStatic
    fun calculateProgressFromTimes(start: Long, stop: Long): Int = progressOf(start, stop)

    /** A progress value for FabButton.setProgress. */
    @JvmStatic
    fun toProgress(value: Int): Float = value.toFloat()

    /* ---------- text and numbers ---------- */

    /**
     * An EPG title or description of the player API, which sends them Base64-encoded; text that is
     * not Base64 of readable UTF-8 (such as the plain titles of an XMLTV guide) is returned as it is.
     */
    @JvmStatic
    fun formatText(text: String): String {
        val value = text.trim()
        // Cheap checks come first: a length that is a multiple of 4, only the Base64 alphabet, and
        // at most two trailing '='. Short plain words can still pass, so the decode checks below
        // decide.
        if (value.isEmpty() || value.length % 4 != 0 || !value.matches(Regex("[A-Za-z0-9+/]+={0,2}"))) return text
        return try {
            val bytes = Base64.decode(value, Base64.DEFAULT)
            // REPORT makes invalid UTF-8 throw instead of becoming replacement characters. Decoded
            // text with control characters other than line breaks and tab is rejected too, so the
            // original text is kept.
            Charsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(bytes))
                .toString()
                .takeIf { decoded -> decoded.none { it < ' ' && it != '\n' && it != '\r' && it != '\t' } }
                ?: text
        } catch (e: IllegalArgumentException) {
            // Base64.decode throws this on bad padding or characters.
            text
        } catch (e: CharacterCodingException) {
            // The REPORT decoder throws this on malformed or unmappable input.
            text
        }
    }

    @JvmStatic
    fun formatTitle(text: String): String = formatText(text)

    /** A catch-up day ("yyyy-MM-dd") as a label, for example "Wed, 31 Jan 2024"; other text as it is. */
    @JvmStatic
    fun formatCategory(date: String): String {
        return try {
            // Default leniency applies, so out-of-range fields roll over instead of failing, and
            // text after the date is ignored.
            val parsed = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date) ?: return date
            // Day and month names follow the device locale.
            SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(parsed)
        } catch (e: ParseException) {
            date
        }
    }

    @JvmStatic
    fun formatLabel(date: String): String = formatCategory(date)

    /**
     * Legacy mode separates block elements with two line breaks.
     */
    @JvmStatic
    fun fromHtml(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

    @JvmStatic
    fun formatHtml(html: String): Spanned = fromHtml(html)

    @JvmStatic
    fun toHtml(html: String): Spanned = fromHtml(html)

    /** Keeps a speed-test needle angle on the dial (0 to 240 degrees). */
    @JvmStatic
    fun formatSpeed(angle: Int): Int = angle.coerceIn(0, 240)

    /**
     * Null, blank or non-numeric text gives 0, and so do values beyond the Int range.
     */
    @JvmStatic
    fun parseInt(text: String?): Int = text?.trim()?.toIntOrNull() ?: 0

    /**
     * toFloatOrNull also accepts forms like "1e3" and "NaN"; any other unreadable text gives 0.
     */
    @JvmStatic
    fun parseFloat(text: String?): Float = text?.trim()?.toFloatOrNull() ?: 0f

    @JvmStatic
    fun parseRating(text: String?): Float = parseFloat(text)

    /**
     * Fractions are truncated toward zero; for example, 2.9 gives 2.
     */
    @JvmStatic
    fun toLong(value: Number): Long = value.toLong()

    /* ---------- favourites, lists and screens ---------- */

    /** The heart icon: tinted with the accent colour for a favourite, plain otherwise. */
    @JvmStatic
    fun setFavouriteIcon(imageView: ImageView?, isFavourite: Boolean) {
        if (imageView == null) return
        // The drawable is set on every call, so a recycled view shows the heart even if it held
        // another image.
        imageView.setImageResource(R.drawable.ic_like)
        // The selected state lets a state-list drawable or background show the favourite too.
        imageView.isSelected = isFavourite
        if (isFavourite) {
            // SRC_IN replaces the icon's colour but keeps its shape.
            imageView.setColorFilter(ContextCompat.getColor(imageView.context, R.color.colorAccent), PorterDuff.Mode.SRC_IN)
        } else {
            // Clearing matters for recycled rows that were tinted before.
            imageView.clearColorFilter()
        }
    }

    @JvmStatic
    fun setFavouriteState(imageView: ImageView?, isFavourite: Boolean) = setFavouriteIcon(imageView, isFavourite)

    @JvmStatic
    fun setHeartState(imageView: ImageView?, isFavourite: Boolean) = setFavouriteIcon(imageView, isFavourite)

    /** A favourite or stored stream of this type changed: its category list is loaded again. */
    @JvmStatic
    fun notifyFavouritesChanged(streamType: String?) = StreamMenuHelper.clearCacheForType(streamType)

    @JvmStatic
    fun notifyItemDeleted(streamType: String?) = notifyFavouritesChanged(streamType)

    @JvmStatic
    fun onStreamRemoved(streamType: String?) = notifyFavouritesChanged(streamType)

    @JvmStatic
    fun saveLastType(streamType: String?) = notifyFavouritesChanged(streamType)

    /** Every in-memory category list (live, movie, series) is loaded again on next use. */
    @JvmStatic
    fun refreshData() {
        // These are the same three types whose import steps resetImportSteps handles.
        StreamMenuHelper.clearCacheForType("live")
        StreamMenuHelper.clearCacheForType("movie")
        StreamMenuHelper.clearCacheForType("series")
    }

    /** Before a restore clears the stores: the cached lists go with them. */
    @JvmStatic
    fun prepareRestore() = refreshData()

    /** After a restore cleared the stores: their content is imported again. */
    @JvmStatic
    fun finishRestore() = clearCache()

    /**
     * Refreshes content by re-running its import: the steps of the content named in [action] are
     * marked not done and ImportActivity is opened with [action], which it reads (" drop only
     * movie", "drop only series", " drop only live"; anything else, such as "drop all", reloads
     * everything).
     */
    @JvmStatic
    fun showMessage(context: Context?, action: String) {
        // Without a context, nothing is reset or started.
        if (context == null) return
        when {
            // Checked with contains, in this order; the leading spaces of the movie and live
            // actions are part of the match.
            action.contains(" drop only movie") -> resetImportSteps(movies = true, series = false, live = false)
            // Unlike movie and live, the series action is matched without a leading space.
            action.contains("drop only series") -> resetImportSteps(movies = false, series = true, live = false)
            action.contains(" drop only live") -> resetImportSteps(movies = false, series = false, live = true)
            else -> resetImportSteps(movies = true, series = true, live = true)
        }
        // The in-memory lists of every type are dropped, even when only one type is imported
        // again.
        refreshData()
        // The action is passed on unchanged, so ImportActivity picks the same content.
        context.startActivity(Intent(context, ImportActivity::class.java).setAction(action))
    }

    @JvmStatic
    fun drop(context: Context?, action: String) = showMessage(context, action)

    /** Marks import steps as not done, in the keys ImportActivity reads. */
    private fun resetImportSteps(movies: Boolean, series: Boolean, live: Boolean) {
        // If the preferences are not set up, no step is reset.
        val editor = AppPreferences.editor ?: return
        if (movies) {
            // Movies use booleans while series and live use "0" strings, and each key must keep
            // the type ImportActivity reads.
            editor.putBoolean("movieCategoryApiStatus", false)
            editor.putBoolean("movieDataApiStatus", false)
        }
        if (series) {
            editor.putString("SeriesCatStatus", "0")
            editor.putString("SeriesDataStatus", "0")
        }
        if (live) {
            editor.putString("liveCatStatus", "0")
            editor.putString("liveDataStatus", "0")
        }
        // The backdrop step is reset only on a full reload.
        if (movies && series && live) editor.putString("backdropDataStatus", "0")
        // A single apply writes all the flags together.
        editor.apply()
    }

    /** Stores a sort code ("0" to "5") under the key StreamQueries.getSortOrder reads for the type. */
    @JvmStatic
    fun saveSortOrder(type: String, code: String) {
        // "tv_archive" shares the live sort key.
        val key = when (type) {
            "live", "tv_archive" -> "LiveSort"
            "movie" -> "VODSort"
            "favourite" -> "favoriteSort"
            "playlist" -> "playListSubCatSort"
            "series" -> "SeriesSort"
            "playlist_category" -> "playListCatSort"
            "live_category" -> "liveCatSort"
            "movie_category" -> "movieCatSort"
            "series_category" -> "seriesCatSort"
            // getSortOrder has no key for other types and always answers "0" for them.
            else -> return
        }
        // The code is stored as given; values outside "0" to "5" are not checked here.
        AppPreferences.editor?.putString(key, code)?.apply()
    }

    /** The category sort type of a content type: "movie" gives "movie_category"; category types stay. */
    @JvmStatic
    fun normalizeType(type: String): String = if (type.endsWith("_category")) type else "${type}_category"

    @JvmStatic
    fun getSortKey(type: String): String = normalizeType(type)

    @JvmStatic
    fun getCategoryKey(type: String): String = normalizeType(type)

    /** Hides the soft keyboard of the view, or of the activity's focused view. */
    @JvmStatic
    fun hideKeyboard(context: Context?, view: View?) {
        // Without a context or an input service, there is nothing to hide.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        // Without a view, the activity's focused view supplies the window token; if nothing is
        // focused, nothing happens.
        val target = view ?: (context as? Activity)?.currentFocus ?: return
        // Flag 0 hides the keyboard however it was opened.
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    }

    /** Clears the field's error and focus and hides its keyboard, before the screen is rebuilt. */
    @JvmStatic
    fun resetEditText(activity: Activity, editText: EditText?) {
        if (editText == null) return
        editText.error = null
        editText.clearFocus()
        // Passing the field supplies its window token even after it has lost focus.
        hideKeyboard(activity, editText)
    }

    /* ---------- platform ---------- */

    /** Android 10 and up: shared storage is reached through the document picker. */
    @JvmStatic
    fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Android 11 and up: WRITE_EXTERNAL_STORAGE no longer applies, so it is not asked for. */
    @JvmStatic
    fun isWritePermissionExempt(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** Android 11 and up: backups are picked and created through document intents. */
    @JvmStatic
    fun supportsFileIntent(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /** Opens the app's store page: the market app, else the web store, else a toast. */
    @JvmStatic
    fun launchUpdate(activity: Activity) {
        // The store id is this app's own package name.
        val id = activity.packageName
        try {
            // The market scheme opens the store app when one is installed.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            try {
                // The web page is the fallback for devices without a store app.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
            } catch (ex: ActivityNotFoundException) {
                // Reached only when neither a store app nor a browser can open the page.
                ToastHelper.makeText(activity, activity.getString(R.string.device_not_supported), 3000, 3).show()
            }
        }
    }

    /** The "Other App" row lists phone apps, so a TV leaves it out. */
    @JvmStatic
    fun shouldHideOtherApps(context: Context): Boolean = isTvDevice(context)

    @JvmStatic
    fun isConnected(): Boolean = ConnectivityChecker.isNetworkAvailable()

    /** The EPG URL field belongs to the external (XMLTV) EPG, the default source. */
    @JvmStatic
    fun isEpgUrlEnabled(): Boolean = AppPreferences.prefs?.getBoolean("external_epg", true) ?: true

    /** Whether live TV is set to the built-in native player (catch-up follows it by default). */
    @JvmStatic
    fun isNativePlayerSelected(): Boolean =
        AppPreferences.prefs?.getString("live_player_name", "Default Player") == "Native Player"

    /**
     * Compares the package setting, not the name setting, against the same "Native Player" value.
     */
    @JvmStatic
    fun isNativePackageSelected(): Boolean =
        AppPreferences.prefs?.getString("live_player_package_name", "Default Player") == "Native Player"
}
