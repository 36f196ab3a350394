/*
 * Forwards a chosen channel type string to the about screen's item-click handler.
 */
package app.listeners

import app.callbacks.ChannelTypeSetter
import com.velbevel.devplayer.activities.AboutActivity

class AboutTypeListener(private val activity: AboutActivity) : ChannelTypeSetter {
    override fun setType(type: String) {
        activity.onItemClicked(type)
    }
}
