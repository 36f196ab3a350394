package app.listeners

import app.db.FavouriteStore
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.models.StreamDataModel

// Stores the given streams under the "backdrop" type.
internal fun saveBackdrop(activity: ImportActivity, streams: ArrayList<StreamDataModel>) {
    // The false flag is passed through unchanged to insertStreams.
    FavouriteStore(activity).insertStreams(streams, "backdrop", false)
}
