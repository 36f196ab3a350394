/*
 * Spinner listener that saves the chosen external player's name and package under the movie-player
 * preference keys and paints the shown item's text white.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.db.AppPreferences
import com.velbevel.devplayer.activities.PlayerSelectionActivity

class MoviePlayerSelectedListener(private val activity: PlayerSelectionActivity) : AdapterView.OnItemSelectedListener{
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
        } catch(e:Exception) {
            e.printStackTrace()
        }
        // The position must line up with externalPlayerList, the same list the live and series
        // listeners read.
        val externalModel = activity.externalPlayerList[position]
        AppPreferences.editor?.putString("movie_player_name", externalModel.name)
        // The package key begins with a capital M, unlike the name key, so anything reading it
        // must use this exact spelling.
        AppPreferences.editor?.putString("Movie_player_package_name", externalModel.packageName)
        AppPreferences.editor?.apply()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
}
