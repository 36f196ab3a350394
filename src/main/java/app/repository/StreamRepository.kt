package app.repository

import app.db.AppPreferences
import app.db.DatabaseHelper
import app.db.FavouriteStore
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/** What the category and stream screens read, through the streams database helpers. */
class StreamRepository {

    /**
     * Categories of a type; for "playlist_category" the second argument is the stream type or
     * "all". Categories under parental control are left out when "hideParentalLockedCat" is on.
     */
    fun loadCategories(type: String, streamType: String): ArrayList<CategoryModel> {
        // The setting defaults to true, so locked categories are hidden when it was never set or
        // prefs are not bound.
        val hideLocked = AppPreferences.prefs?.getBoolean("hideParentalLockedCat", true) ?: true
        return FavouriteStore.getInstance().getCategories(type, streamType, hideLocked)
    }

    fun countStreams(categoryId: String?, type: String, streamType: String): Int =
        FavouriteStore.getInstance().countStreams(categoryId, type, streamType)

    /** Whether a category has anything to show (used to skip empty playlists and categories). */
    fun queryDelegate(categoryId: String?, type: String, streamType: String): Boolean =
        countStreams(categoryId, type, streamType) > 0

    /** The user's history of one stream type, newest first. */
    fun loadRecentWatches(type: String): ArrayList<StreamDataModel> =
        DatabaseHelper.getInstance().getStreamsByType(type)

    fun loadStreams(categoryId: String?, type: String, streamType: String?): ArrayList<StreamDataModel> =
        FavouriteStore.getInstance().getStreams(categoryId, type, streamType)
}
