/*
 * Stores each spinner choice under the "epg_time_shift" preference and paints the shown item
 * white.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import app.db.AppPreferences
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.vultureplay.R

class SettingSpinnerListener(private val activity: SettingActivity) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
        // A failed cast, from a null parent or a child that is not a TextView, is only logged, and
        // saving still goes ahead.
        try {
            (parentView?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing spinner yields the string "null", which is then saved.
        val text = (activity.findCachedViewById(R.id.spinner) as Spinner?)?.selectedItem.toString()
        AppPreferences.editor?.putString("epg_time_shift", text)
        AppPreferences.editor?.apply()
    }

    override fun onNothingSelected(parentView: AdapterView<*>?) {}
}
