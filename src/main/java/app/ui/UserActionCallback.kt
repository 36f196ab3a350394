package app.ui

import callbacks.PositionCallback
import com.velbevel.devplayer.models.MultiUserDBModel

/**
 * Deletes the user for action 1 and edits it for any other action.
 */
class UserActionCallback(
    val adapter: UserProfileAdapter,
    val user: MultiUserDBModel,
) : PositionCallback {

    override fun onPositionSelected(which: Int) {
        // Action 1 deletes the user; every other value, including 0 and negatives, edits it.
        if (which == 1) {
            adapter.listener.onDeleteProfile(user.userid)
        } else {
            adapter.listener.onEditProfile(user)
        }
    }
}
