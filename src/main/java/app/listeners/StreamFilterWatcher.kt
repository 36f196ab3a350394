/*
 * Debounces a text field. Each change cancels the pending StreamRunnable on the activity's
 * handler, then posts a new one with flag 1 and the current text after 2000 ms, so only the last
 * edit in a burst runs.
 */
package app.listeners

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import com.velbevel.devplayer.activities.StreamActivity

class StreamFilterWatcher(private val activity: StreamActivity) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (activity.refreshRunnable != null) activity.handler?.removeCallbacks(activity.refreshRunnable!!)
        activity.handler = Handler(Looper.getMainLooper())
        activity.refreshRunnable = StreamRunnable(activity, s, 1)
        activity.handler?.postDelayed(activity.refreshRunnable!!, 2000)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable) {}
}
