package app.callbacks

import com.velbevel.devplayer.models.MultiUserDBModel

/** Actions on a saved profile row. */
interface UserEventListener {
    fun onEditProfile(user: MultiUserDBModel)
    /**
     * Delete receives only the id, which may be null, not the profile.
     */
    fun onDeleteProfile(userId: String?)
    fun onLoginProfile(user: MultiUserDBModel)
}
