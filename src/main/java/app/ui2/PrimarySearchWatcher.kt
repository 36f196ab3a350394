/*
 * Debounces the primary search box, filtering with mode 0 only after 2000 ms without further text
 * changes.
 */
package app.ui2

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class PrimarySearchWatcher(private val fragment: StreamFragment) : TextWatcher {
    override fun afterTextChanged(s: Editable) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Handler and runnable are fields shared with SecondarySearchWatcher, so typing here also
        // cancels a pending secondary filter.
        fragment.searchRunnable?.let { fragment.handler?.removeCallbacks(it) }
        fragment.handler = Handler(Looper.getMainLooper())
        fragment.searchRunnable = FilterRunnable(fragment, s, 0)
        fragment.handler?.postDelayed(fragment.searchRunnable!!, 2000)

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

}
