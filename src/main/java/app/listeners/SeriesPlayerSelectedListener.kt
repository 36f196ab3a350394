/*
 * Spinner listener that saves the chosen external player's name and package under the
 * series-player preference keys and paints the shown item's text white.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.db.AppPreferences
import com.velbevel.devplayer.activities.PlayerSelectionActivity

class SeriesPlayerSelectedListener(private val activity: PlayerSelectionActivity) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The cast throws if the first child is missing or is not a TextView; it is logged so the
        // preference write below still runs.
        try {
            (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
        } catch(e:Exception) {
            e.printStackTrace()
        }
        // The position must line up with externalPlayerList.
        val externalModel = activity.externalPlayerList[position]
        AppPreferences.editor?.putString("series_player_name", externalModel.name)
        AppPreferences.editor?.putString("series_player_package_name", externalModel.packageName)
        AppPreferences.editor?.apply()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
