/*
 * Debounces the secondary search box the same way, filtering with mode 1 after 2000 ms without
 * text changes.
 */
package app.ui2

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class SecondarySearchWatcher(private val fragment: StreamFragment) : TextWatcher {
    override fun afterTextChanged(s: Editable) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Removing the pending runnable first means fast typing such as "abc" leads to one filter
        // run, for the latest text only.
        fragment.searchRunnable?.let { fragment.handler?.removeCallbacks(it) }
        fragment.handler = Handler(Looper.getMainLooper())
        fragment.searchRunnable = FilterRunnable(fragment, s, 1)
        fragment.handler?.postDelayed(fragment.searchRunnable!!, 2000)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

}
