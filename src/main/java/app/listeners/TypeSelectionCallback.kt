/*
 * Loads the catch-up category the user picked, then dismisses the dialog that offered the choice.
 */
package app.listeners

import android.app.Dialog
import com.velbevel.devplayer.activities.CatchUpActivity
import app.callbacks.ChannelTypeSetter

class TypeSelectionCallback(
    private val activity: CatchUpActivity,
    private val dialog: Dialog
) : ChannelTypeSetter {
    override fun setType(selectedType: String) {
        activity.loadCategory(selectedType)
        dialog.dismiss()
    }
}
