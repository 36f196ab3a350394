/*
 * Spinner listener that, on each selection, saves the chosen external player's name and package
 * under the live-player preference keys and paints the shown item's text white.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.db.AppPreferences
import com.velbevel.devplayer.activities.PlayerSelectionActivity

class LivePlayerSelectedListener(private val activity: PlayerSelectionActivity) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // If the first child is missing or is not a TextView, the cast throws; the exception is
        // logged so that saving still happens.
        try {
            (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
        } catch(e:Exception) {
            e.printStackTrace()
        }
        // The position indexes externalPlayerList directly, so that list must be in the same order
        // as the spinner's items.
        val externalModel = activity.externalPlayerList[position]
        AppPreferences.editor?.putString("live_player_name", externalModel.name)
        AppPreferences.editor?.putString("live_player_package_name", externalModel.packageName)
        // When the editor is null, nothing is saved.
        AppPreferences.editor?.apply()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // Do Nothing
    }
}
