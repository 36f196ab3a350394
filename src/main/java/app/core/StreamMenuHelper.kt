/*
 * Builds a stream's options menu from its category type, stream type, favourite state, cast
 * session and stored external players, then routes each click to a favourite, playlist, recording,
 * catch-up, delete, external-player or cast action. Favourite changes write FavouriteStore tables
 * directly and then null the matching in-memory category cache so lists rebuild, and results reach
 * the caller through FavouriteToggleCallback forwarders to ChannelMenuListener. Casting builds
 * Cast MediaMetadata, can resolve the stream URL through an asynchronous OkHttp request, and posts
 * the final load to the main looper through CastLoadRunnable. Playback and cast read their
 * switches and login details from AppPreferences and LoginPreferences.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.cache.AllMovieCategoryCache
import app.cache.AllSeriesCategoryCache
import app.cache.LiveCategoryCache
import app.callbacks.ChannelMenuListener
import app.callbacks.ChannelTypeSetter
import app.callbacks.FavouriteToggleCallback
import callbacks.PositionCallback as ProfileMenuCallback
import app.cast.CastLiveCallback
import app.cast.RedirectCallback
import app.db.AppPreferences
import app.db.ExternalPlayerDatabase
import app.db.FavouriteStore
import app.db.LoginPreferences
import app.db.StreamQueries
import dialogs.DeletionHelper
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request as HttpRequest
import app.listeners.ToastUtils
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.images.WebImage

/**
 * Builds and shows the per-stream options popup menu and contains the helper
 * routines used by its click handlers (favourites, cast, play-with, ...).
 */
object StreamMenuHelper {

    /**
     * Menu state is fixed once, when the menu is built: favourite, cast and catch-up visibility
     * are not rechecked when an item is clicked.
     */
    @JvmStatic
    fun showStreamOptionsMenu(
        context: Context,
        anchor: View,
        item: StreamDataModel,
        categoryType: String,
        listener: ChannelMenuListener
    ) {
        // Kept as a var because the click listener captures it. For series outside the "xtream
        // code m3u" login type it stays empty, so no click can match an external player.
        var externalPlayers = ArrayList<ExternalPlayerModelClass>()

        val popupMenu = PopupMenu(context, anchor).apply {
            inflate(R.menu.menu_option_vls_mx_dwnld_fav)
        }
        // Playlist views swap "add" for "remove"; every other category offers add_to_playlist.
        popupMenu.menu.findItem(R.id.add_to_playlist).isVisible = true
        if (categoryType == "playlist") {
            popupMenu.menu.findItem(R.id.add_to_playlist).isVisible = false
            popupMenu.menu.findItem(R.id.remove_from_playlist).isVisible = true
        }

        // Inside the favourite category the item is assumed to be a favourite, so the store is
        // only queried for other categories.
        if (categoryType == "favourite") {
            popupMenu.menu.findItem(R.id.unfavorite).isVisible = true
            popupMenu.menu.findItem(R.id.favoirte).isVisible = false
        } else {
            if (FavouriteStore(context).isFavourite(item, "favourite")) {
                popupMenu.menu.findItem(R.id.unfavorite).isVisible = true
                popupMenu.menu.findItem(R.id.favoirte).isVisible = false
            } else {
                popupMenu.menu.findItem(R.id.unfavorite).isVisible = false
                popupMenu.menu.findItem(R.id.favoirte).isVisible = true
            }
        }

        // Delete is offered for recent-watch lists, or elsewhere only when parentId is "-4". A
        // null parentId is compared as "" and so never enables it.
        if (categoryType == "recent_watch_movie" ||
                categoryType == "recent_watch_series") {
            popupMenu.menu.findItem(R.id.delete).isVisible = true
        } else {
            val parentId = if (item.parentId == null) "" else item.parentId!!
            if (parentId == "-4") {
                popupMenu.menu.findItem(R.id.delete).isVisible = true
            }
        }

        // Captured by the click listener for play_with_cast. It stays null for series, whose cast
        // item keeps the menu resource's default visibility. A failure in the cast lookup is only
        // logged, and the menu is still shown.
        var castSession: CastSession? = null
        try {
            if (item.streamType != "series") {
                castSession = CastContext.getSharedInstance(context).sessionManager.currentCastSession
                val hasCast = castSession != null && castSession!!.isConnected
                popupMenu.menu.findItem(R.id.play_with_cast).isVisible = hasCast
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("df", "" + e)
        }

        when (item.streamType) {
            "series" -> {
                // A missing preference or preference file counts as "xtream code api", which adds
                // no external players for series.
                val appType = AppPreferences.sharedPreferences?.getString("login_type", "xtream code api")
                    ?: "xtream code api"
                if (appType == "xtream code m3u") {
                    externalPlayers = ExternalPlayerDatabase(context).all
                    populateExternalPlayerMenu(popupMenu, externalPlayers)
                }
            }

            "live" -> {
                externalPlayers = ExternalPlayerDatabase(context).all
                populateExternalPlayerMenu(popupMenu, externalPlayers)

                // Catch-up is shown only when tvArchive equals "1" exactly, compared
                // case-sensitively.
                popupMenu.menu.findItem(R.id.catchup).isVisible = item.tvArchive.equals("1", ignoreCase = false)
                popupMenu.menu.findItem(R.id.recording).isVisible = true
            }

            else -> {
                externalPlayers = ExternalPlayerDatabase(context).all
                populateExternalPlayerMenu(popupMenu, externalPlayers)
                popupMenu.menu.findItem(R.id.recording).isVisible = false
            }
        }

        // External players are matched by their index ids before the resource-id `when` runs. Both
        // checks see every click.
        popupMenu.setOnMenuItemClickListener { menuItem ->
            // External player entries were added with their list index as item id
            try {
                if (!externalPlayers.isNullOrEmpty()) {
                    for (i in externalPlayers.indices) {
                        if (menuItem.itemId == i) {
                            val externalPlayerIntent = Intent(context, PlayExternalPlayerActivity::class.java)
                            externalPlayerIntent.putExtra("url", PlayerLauncher.getStreamUrl(item))
                            externalPlayerIntent.putExtra("app_name", externalPlayers[i].appName)
                            externalPlayerIntent.putExtra("package_name", externalPlayers[i].packageName)
                            // A launch needs AppUtils.isValid() and the "isActive" flag. A missing
                            // flag or preference file counts as active.
                            if (AppUtils.isValid() &&
                                    (AppPreferences.sharedPreferences?.getBoolean("isActive", true) ?: true)) {
                                context.startActivity(externalPlayerIntent)
                            }
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            when (menuItem.itemId) {
                R.id.play_with_vlc -> {
                    if (AppUtils.isValid() &&
                            (AppPreferences.sharedPreferences?.getBoolean("isActive", true) ?: true)) {
                        PlayerLauncher.playWithPlayer(context, PlayerLauncher.getStreamUrl(item), "vlc")
                    }
                    popupMenu.dismiss()
                }

                R.id.play_with_mx -> {
                    if (AppUtils.isValid() &&
                            (AppPreferences.sharedPreferences?.getBoolean("isActive", true) ?: true)) {
                        PlayerLauncher.playWithPlayer(context, PlayerLauncher.getStreamUrl(item), "mx")
                    }
                    popupMenu.dismiss()
                }

                // Nothing happens without storage permission. A stored status of "processing"
                // blocks a second recording, and any other value, including a missing one, opens
                // the recording dialog.
                R.id.recording -> {
                    if (PermissionUtils.checkStoragePermissions(context)) {
                        val recordingStatus =
                            AppPreferences.sharedPreferences?.getString("recording_current_status", "") ?: ""
                        if (recordingStatus == "processing") {
                            ToastUtils.showToast("Recording is already in progress", 3000, 3)
                        } else {
                            DialogUtils.showRecordingDialog(context, item)
                        }
                    }
                }

                R.id.add_to_playlist -> {
                    listener.onAddToPlaylist()
                    popupMenu.dismiss()
                }

                // The removal runs only after the confirmation dialog. PlaylistRemoveCallback then
                // notifies the listener regardless of the task's result.
                R.id.remove_from_playlist -> {
                    DialogUtils.showConfirmationDialog(context, null, null,
                        RemoveFromPlaylistTask(
                            context,
                            item,
                            PlaylistRemoveCallback(listener)
                        ))
                }

                R.id.catchup -> context.startActivity(
                    Intent(context, CatchUpActivity::class.java)
                        .putExtra("stream_id", item.streamId)
                )

                // After the removal call returns, the type's category cache is dropped so
                // favourite rows are rebuilt on the next load.
                R.id.unfavorite -> {
                    removeFromFavourites(
                        context, item, "favourite",
                        UnfavouriteResultForwarder(listener)
                    )
                    clearCacheForType(item.streamType)
                    popupMenu.dismiss()
                }

                R.id.favoirte -> {
                    addToFavourites(context, item, FavouriteResultForwarder(listener))
                    clearCacheForType(item.streamType)
                    popupMenu.dismiss()
                }

                // Uses the session found when the menu was built. If it was null, because the item
                // is a series or no session was connected, castStream does nothing.
                R.id.play_with_cast -> castStream(context, castSession, item)

                R.id.delete -> {
                    DeletionHelper.delete(context, DeleteStreamAction(categoryType, context, item, listener))
                }
            }
            // The click is always reported as not consumed, including for the handled items.
            false
        }

        popupMenu.show()
    }

    /**
     * Nulling the cache forces the next category load to rebuild it. Stream types other than
     * series, live and movie, null included, leave every cache untouched.
     */
    @JvmStatic
    fun clearCacheForType(streamType: String?) {
        when (streamType) {
            "series" -> AllSeriesCategoryCache.items = null
            "live" -> LiveCategoryCache.items = null
            "movie" -> AllMovieCategoryCache.items = null
        }
    }

    /**
     * Each player's list index becomes both its item id and its order. For example, two players
     * get ids 0 and 1, and the click listener maps these back to externalPlayers[0] and
     * externalPlayers[1].
     */
    @JvmStatic
    fun populateExternalPlayerMenu(popupMenu: PopupMenu, externalPlayers: ArrayList<ExternalPlayerModelClass>) {
        if (externalPlayers.isNotEmpty()) {
            for (i in externalPlayers.indices) {
                popupMenu.menu.add(Menu.NONE, i, i, externalPlayers[i].appName)
            }
        }
    }

    /**
     * A null item adds nothing and skips the callback. A positive insert result reports true (now
     * a favourite); zero or less reports false and shows an error toast.
     */
    @JvmStatic
    fun addToFavourites(context: Context, data: StreamDataModel?, callBack: FavouriteToggleCallback) {
        if (data != null) {
            val array = arrayListOf(data)
            val addStatus = FavouriteStore(context).insert(array, "favourite", false)
            if (addStatus > 0L) {
                callBack.onResult(true)
                ToastUtils.showToast(context.getString(R.string.add_to_fav), 2000, 1)
            } else {
                callBack.onResult(false)
                ToastHelper.makeToast(context, context.getString(R.string.error_on_adding_fav), 3000, 3).show()
            }
        }
    }

    /**
     * Rows are matched by series_id for series and by stream_id otherwise, and limited to the
     * stored userId, which defaults to "-1". The callback gets the remaining favourite state:
     * false when at least one row was deleted, true when none was. A null item does nothing.
     */
    @JvmStatic
    fun removeFromFavourites(context: Context, item: StreamDataModel?, type: String, callBack: FavouriteToggleCallback) {
        val streamId: String?
        if (item != null) {
            streamId = if (item.streamType == "series") item.seriesId else item.streamId

            var status = 0
            val db = FavouriteStore(context)
            try {
                // The writable handle is stored on db.database so the finally block can close the
                // same handle.
                db.database = db.writableDatabase
                // The table depends on type, so the same delete also serves "playlist" removals,
                // which only changes the toasts.
                val tableName = StreamQueries.getTableName(type)
                val columnName = if (item.streamType == "series") "series_id" else "stream_id"

                val database = db.database
                if (database != null) {
                    status = database.delete(
                        tableName,
                        "$columnName=? AND userid=?",
                        arrayOf(
                            streamId.toString(),
                            AppPreferences.sharedPreferences?.getString("userId", "-1") ?: "-1"
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closes the database even when the delete throws. In that case status stays 0 and
                // the failure branch runs.
                db.database?.close()
            }
            if (status > 0) {
                if (type == "playlist") {
                    ToastUtils.showToast(context.getString(R.string.remove_from_playlist), 2000, 1)
                } else {
                    ToastUtils.showToast(context.getString(R.string.remove_from_fav), 2000, 1)
                }
                callBack.onResult(false)
            } else {
                if (type == "playlist") {
                    ToastUtils.showToast(context.getString(R.string.error_add_playlist_data), 3000, 3)
                } else {
                    ToastUtils.showToast(context.getString(R.string.error_on_remove_tofav), 3000, 3)
                }
                callBack.onResult(true)
            }
        }
    }

    /**
     * Shows the profile edit popup menu.
     */
    @JvmStatic
    fun showProfileEditMenu(context: Context, anchor: View, callback: ProfileMenuCallback?) {
        val popupMenu = PopupMenu(context, anchor)
        popupMenu.inflate(R.menu.menu_profile_edit)
        popupMenu.setOnMenuItemClickListener(EditDeleteMenuListener(callback))
        popupMenu.show()
    }

    /**
     * Shows the cast options popup menu for a stream.
     */
    @JvmStatic
    fun showPlayWithCastMenu(
        context: Context,
        anchor: View,
        streamModel: StreamDataModel,
        type: String?,
        parentId: String,
        castSession: CastSession?
    ) {
        val popupMenu = PopupMenu(context, anchor).apply {
            inflate(R.menu.menu_play_cast)
        }

        // All click handling goes to CastMenuItemListener, which gets the stream, parentId, type
        // and session.
        popupMenu.setOnMenuItemClickListener(CastMenuItemListener(streamModel, context, parentId, type, castSession))
        popupMenu.show()
    }

    /**
     * With no session nothing is built or shown. Otherwise the title falls back to "", and the
     * image prefers the episode cover and then imageUrl, and is left out when both are empty.
     */
    @JvmStatic
    fun castEpisode(context: Context, castSession: CastSession?, model: EpisodeSeasonModel?, imageUrl: String?) {
        if (castSession != null) {
            val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

            mediaMetadata.putString(MediaMetadata.KEY_TITLE, model?.title.orEmpty())
            val imagePath = if (model?.cover.isNullOrEmpty()) {
                imageUrl
            } else {
                model?.cover
            }

            if (!imagePath.isNullOrEmpty()) {
                // Adding an image.
                mediaMetadata.addImage(WebImage(Uri.parse(imagePath)))
            }

            // This unresolved episode URL is the fallback whenever resolution yields an empty URL
            // or fails.
            val unValidUrl = PlayerLauncher.getEpisodeUrl(model)
            val mainLooperHandler = Handler(Looper.getMainLooper())

            // The progress dialog is dismissed inside setType, so every path that reaches setType
            // clears it.
            ProgressDialogHelper.showProgress(context)

            val channelTypeSetter = object : ChannelTypeSetter {
                override fun setType(validUrl: String) {
                    ProgressDialogHelper.dismissProgress()
                    // An empty resolved URL falls back to the original. Unlike castStream, there
                    // is no check for an "http" prefix here.
                    val urlProcess = validUrl.ifEmpty {
                        unValidUrl
                    }
                    val mediaInfo = MediaInfo.Builder(urlProcess).apply {
                        setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        setContentType("video/mp4")
                        setMetadata(mediaMetadata)
                    }.build()
                    // setType can run on an OkHttp callback thread after enqueue, so the load is
                    // posted to the main looper.
                    mainLooperHandler.post(CastLoadRunnable(mediaInfo, castSession, context, 1))
                }
            }

            // Redirect resolution defaults to off. When it is on, the request runs asynchronously
            // and RedirectCallback receives the setter and the original URL. Otherwise setType
            // runs at once with the original. If building or queueing the request throws, for
            // example on a malformed URL, the original URL is cast.
            try {
                val isRedirectEnable =
                    AppPreferences.sharedPreferences?.getBoolean("isRedirectionCastEnable", false) ?: false
                if (isRedirectEnable) {
                    val client = HttpClient()
                    val request = HttpRequest.Builder().url(unValidUrl).build()
                    val call = client.newCall(request)
                    call.enqueue(RedirectCallback(channelTypeSetter, unValidUrl))
                } else {
                    channelTypeSetter.setType(unValidUrl)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                channelTypeSetter.setType(unValidUrl)
            }
        }
    }

    /**
     * With no session nothing happens. Live and radio streams get a URL built from the login
     * details and handed to CastLiveCallback. Every other type resolves its stream URL as
     * castEpisode does.
     */
    @JvmStatic
    fun castStream(context: Context, castSession: CastSession?, streamModel: StreamDataModel) {
        if (castSession != null) {
            val imagePath: String? = streamModel.streamIcon

            val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

            mediaMetadata.putString(MediaMetadata.KEY_TITLE, streamModel.name ?: "")
            if (!imagePath.isNullOrEmpty()) {
                // Adding an image.
                mediaMetadata.addImage(WebImage(Uri.parse(imagePath)))
            }

            if (streamModel.streamType == "live" || streamModel.streamType == "radio") {
                // CastLiveCallback receives this remote media client, the metadata and a
                // main-looper handler to finish the load. This path shows no progress dialog.
                val client = castSession.remoteMediaClient
                //LOAD CAST WITH LIVE URL
                val streamId = streamModel.streamId

                val castLiveFormat =
                    AppPreferences.sharedPreferences?.getString("cast_live_format", ".m3u8") ?: ".m3u8"

                val serverUrl = LoginPreferences.sharedPreferences?.getString("url", "") ?: ""
                val username = LoginPreferences.sharedPreferences?.getString("username", "") ?: ""
                val password = LoginPreferences.sharedPreferences?.getString("password", "") ?: ""
                // For example, with serverUrl S, username u, password p, streamId 7 and format
                // ".m3u8", the URL is S + "live/u/p/7.m3u8". An empty format gives S + "u/p/7",
                // with no "live/" segment and no extension.
                val url = if (castLiveFormat.isEmpty()) {
                    serverUrl + username + "/" + password + "/" + streamId
                } else {
                    serverUrl + "live/" + username + "/" + password + "/" + streamId +
                            castLiveFormat
                }
                // The built URL is normalized first, because the OkHttp request is made against
                // the normalized form.
                val validUrl = PlayerLauncher.normalizeUrl(url)
                val mainLooperHandler = Handler(Looper.getMainLooper())
                val client1 = HttpClient()
                val request = HttpRequest.Builder().url(validUrl).build()
                val call = client1.newCall(request)
                call.enqueue(CastLiveCallback(mediaMetadata, mainLooperHandler, client, context))
            } else {
                val unValidUrl = PlayerLauncher.getStreamUrl(streamModel)
                val mainLooperHandler = Handler(Looper.getMainLooper())

                ProgressDialogHelper.showProgress(context)
                val channelTypeSetter = object : ChannelTypeSetter {
                    override fun setType(validUrl: String) {
                        ProgressDialogHelper.dismissProgress()
                        // The resolved URL is used only if it is non-empty and starts with "http".
                        // Anything else falls back to the unresolved stream URL.
                        val urlProcess = if (validUrl.isEmpty() || !validUrl.startsWith("http")) {
                            unValidUrl
                        } else {
                            validUrl
                        }
                        val mediaInfo = MediaInfo.Builder(urlProcess).apply {
                            setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            setContentType("video/mp4")
                            setMetadata(mediaMetadata)
                        }.build()
                        mainLooperHandler.post(CastLoadRunnable(mediaInfo, castSession, context, 0))
                    }
                }
                // Same redirect switch and fallback as castEpisode: a failure casts the unresolved
                // URL through the same setter, which also dismisses the progress dialog.
                try {
                    val isRedirectEnable =
                        AppPreferences.sharedPreferences?.getBoolean("isRedirectionCastEnable", false) ?: false
                    if (isRedirectEnable) {
                        val client = HttpClient()
                        val request = HttpRequest.Builder().url(unValidUrl).build()
                        val call = client.newCall(request)
                        call.enqueue(RedirectCallback(channelTypeSetter, unValidUrl))
                    } else {
                        channelTypeSetter.setType(unValidUrl)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    channelTypeSetter.setType(unValidUrl)
                }
            }
        }
    }
}
