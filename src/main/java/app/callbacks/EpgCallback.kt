package app.callbacks

import com.velbevel.devplayer.models.SingleEPGModel

/** Result of a short-EPG / EPG-table request (ShortEpgLoader, ShortEpgCallback). */
interface EpgCallback {
    /**
     * The model may be null; onError is the separate failure path.
     */
    fun onEpgLoaded(model: SingleEPGModel?)
    fun onError()
}
