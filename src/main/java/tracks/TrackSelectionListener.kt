package tracks

import android.app.Dialog
import android.widget.RadioGroup

import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD

/**
 * Applies a choice in one radio group of the IJK track dialog and closes the dialog. trackType
 * is 0 video, 1 audio or 2 subtitle; its "Disable" button deselects the track that was selected
 * when the dialog opened (selectedIndex, -1 for none), any other button id is the index of the
 * track to select.
 */
class TrackSelectionListener(
    private val player: IJKPlayerVOD,
    private val selectedIndex: Int,
    private val dialog: Dialog,
    private val trackType: Int,
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // The ids the dialog gives the "Disable" buttons of the video, audio and subtitle groups
        val disableId = when (trackType) {
            0 -> 11111111
            1 -> 1111111
            else -> 111111
        }
        if (checkedId == disableId) {
            // When nothing was selected at open, Disable does nothing, so deselectTrack never gets
            // -1.
            if (selectedIndex != -1) player.deselectTrack(selectedIndex)
        } else {
            // Any other button id is taken as a track index, so the dialog's track buttons must
            // carry their indices as ids.
            player.selectTrack(checkedId)
        }
        dialog.dismiss()
    }
}
