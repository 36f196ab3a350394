package vpn.listeners

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velbevel.vultureplay.R

/**
 * Certificate spinner of VpnLoginActivity (named as the activity names it). The choice itself is
 * read from the spinner when the profile is saved; this only draws the chosen name in the
 * screen's text colour, since the stock spinner row is dark on the dark background.
 */
class StreamListFragment2 : AdapterView.OnItemSelectedListener {

    /**
     * view may be null or not a TextView; then nothing is coloured and nothing fails.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        (view as? TextView)?.setTextColor(ContextCompat.getColor(view.context, R.color.colorWhite))
    }

    /**
     * There is nothing to undo when the selection clears, because the choice is read from the
     * spinner.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
