/*
 * Saves the chosen external catch-up player to preferences whenever the spinner selection changes.
 * The shown item is recoloured white, and the name and package of the player at that position in
 * the activity's list are saved.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.db.AppPreferences
import com.velbevel.devplayer.models.ExternalPlayerModelClass

class PlayerSelectionListener(val activity: com.velbevel.devplayer.activities.PlayerSelectionActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long,
    ) {
        try {
            // A missing first child, or one that is not a TextView, makes the cast throw; the
            // catch skips only the recolouring.
            val selectedItemView: View? = parent?.getChildAt(0)
            (selectedItemView as TextView).setTextColor(Color.WHITE)
        } catch (npe: Exception) {
            npe.printStackTrace()
        }

        val externalPlayerModelClass: ExternalPlayerModelClass = activity.externalPlayerList[position]


        // If the shared editor is null, none of these writes or the apply happen, and nothing is
        // saved.
        AppPreferences.editor?.putString("catchup_player_name", externalPlayerModelClass.name)
        AppPreferences.editor?.putString("catchup_player_package_name", externalPlayerModelClass.packageName)
        AppPreferences.editor?.apply()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
