package app.core

import android.content.Context
import app.callbacks.ActionCallback
import app.db.AppPreferences
import app.db.DatabaseHelper
import callbacks.PositionCallback
import com.velbevel.devplayer.models.EpisodeSeasonModel

/**
 * The confirmed delete of an episode's menu (ExternalPlayerMenuListener2): the episode leaves the
 * current user's episode history, then the callback hears position 1, the delete entry.
 */
class DeleteEpisodeAction(
    private val context: Context,
    private val episode: EpisodeSeasonModel?,
    private val callback: PositionCallback?
) : ActionCallback {
    override fun onAction() {
        // "-1" stands in when no user is stored, so the delete still runs for that user id.
        val userId = AppPreferences.prefs?.getString("userId", "-1") ?: "-1"
        val helper = DatabaseHelper(context)
        try {
            // The row is matched by user as well, so the same episode in another profile's history
            // stays.
            helper.writableDatabase.delete(
                "table_series_recent_watch",
                "userid=? AND episode_id=?",
                arrayOf(userId, episode?.id?.toString() ?: "")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            helper.close()
        }
        // The callback hears the delete position even when the delete failed, so the menu closes
        // either way.
        callback?.onPositionSelected(1)
    }
}
