package f4

import g4.EpgEntry
import g4.EpgKey

/** Taps on the EPG grid: a channel cell, a programme cell, or its "now" button. */
interface EpgClickListener {
    fun onChannelSelected(index: Int, key: EpgKey?)

    fun onEntrySelected(index: Int, subIndex: Int, entry: EpgEntry?)

    fun scrollToNow()
}
