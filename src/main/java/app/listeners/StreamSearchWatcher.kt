/*
 * Uses the same two-second debounce as the filter watcher but posts StreamRunnable with flag 0.
 * The pending runnable and handler are shared fields on the activity.
 */
package app.listeners

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import com.velbevel.devplayer.activities.StreamActivity

class StreamSearchWatcher(
    private val activity: StreamActivity
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The old handler cancels before it is replaced, since removeCallbacks only drops messages
        // that this handler posted.
        if (activity.refreshRunnable != null) activity.handler?.removeCallbacks(activity.refreshRunnable!!)
        activity.handler = Handler(Looper.getMainLooper())
        activity.refreshRunnable = StreamRunnable(activity, s, 0)
        activity.handler?.postDelayed(activity.refreshRunnable!!, 2000)
    }

    override fun afterTextChanged(s: Editable) {}
}
