package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.vultureplay.R

/**
 * The views of stream_layout.xml that StreamFragment reads, found once when the layout is bound
 * (this stands where the data-binding compiler's generated class would).
 */
class StreamLayoutBinding private constructor(val root: View) {
    /**
     * The views with non-null types must exist in stream_layout.xml; if one is missing, bind
     * throws. The nullable views may be absent.
     */
    val toolbarLayout: View = root.findViewById(R.id.toolbarLayout)
    val searchView: View? = root.findViewById(R.id.rl_search_appbar)
    val etSearchTextFinal: EditText? = root.findViewById(R.id.et_searchTextFinal)
    val progressBar: View = root.findViewById(R.id.include_progress_bar)
    val noDataLayout: View = root.findViewById(R.id.includeNoDataLayout)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val rvCategories: RecyclerView? = root.findViewById(R.id.recyclerViewCategories)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): StreamLayoutBinding {
            // Inflated the same way as the login form: the root gets the parent's layout params
            // and is added only when asked.
            val root = inflater.inflate(R.layout.stream_layout, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): StreamLayoutBinding = StreamLayoutBinding(view)
    }
}
