/*
 * Passes each change in the folder search text to the fragment's adapter filter, along with the
 * no-data layout the filter receives.
 */
package app.folder

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import com.velbevel.vultureplay.R

internal class SearchTextWatcher(
    private val owner: FolderFragment,
) : TextWatcher {

    /**
     * Filtering runs on every edit, both inserts and deletes; the other two callbacks do nothing.
     */
    override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        owner.adapter?.filterItems(
            charSequence.toString(),
            owner.findCachedView(R.id.ll_no_data_found) as LinearLayout,
        )
    }

    override fun afterTextChanged(editable: Editable) = Unit
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) = Unit
}
