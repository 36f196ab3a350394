package app.callbacks

import com.velbevel.devplayer.models.StreamDataModel

/** Told when a stream leaves the shown favourite or recent list. */
interface FavouriteListener {
    /**
     * Null is allowed, so implementers cannot assume a stream is given.
     */
    fun onStreamDeleted(streamDataModel: StreamDataModel?)
}
