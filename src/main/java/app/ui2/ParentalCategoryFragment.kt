/*
 * Lists the categories returned for one type, which newInstance passes as the "type" argument, in
 * a RecyclerView backed by a ParentalCategoryAdapter. onViewCreated registers the observer, shows
 * the progress layout, then launches getParentalControlCategory on the main dispatcher. The view
 * model's categories LiveData answers through the observer, which shows either the list or the
 * no-data layout. Views are reached through findCachedView, whose cache is emptied in
 * onDestroyView.
 */
package app.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.repository.StreamRepository
import app.ui.ParentalCategoryAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.vultureplay.R
import app.factory.ViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import viewmodels.StreamCatViewModel
import viewmodels.getParentalControlCategory

class ParentalCategoryFragment : Fragment() {

    /**
     * Cleared in onDestroyView, so lookups never return views of an old hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks up a view by id once and caches it until the view is destroyed.
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    companion object {
        const val DEFAULT_CODE = 0

        @JvmStatic
        fun newInstance(type: String): ParentalCategoryFragment {
            val fragment = ParentalCategoryFragment()
            val args = Bundle()
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }

    private var viewModel: StreamCatViewModel? = null
    @JvmField var adapter: ParentalCategoryAdapter? = null
    @JvmField var categories: ArrayList<CategoryModel>? = null
    @JvmField var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without the argument, type stays empty and is still passed to the request.
            type = it.getString("type") ?: ""
        }
        // The factory supplies the StreamRepository the view model is built with.
        viewModel =
            ViewModelProvider(
                this,
                ViewModelFactory(StreamRepository())
            ).get(
                StreamCatViewModel::class.java
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_parental_category, container, false
        )
    }

    private fun setupObservers() {

        // Each emission builds a fresh adapter over a copy of the list. A non-null empty list
        // still shows the RecyclerView, with no rows, and hides the no-data layout; only a null
        // list shows no-data.
        viewModel?.categories?.observe(viewLifecycleOwner) { list ->
            list?.let {
                categories = ArrayList(it)
                // The list needs its adapter, as the observer in CallbackAdapter (mode 3) builds
                // it for this screen.
                adapter = ParentalCategoryAdapter(categories!!, requireContext(), type)
                (findCachedView(R.id.recyclerView) as RecyclerView?)?.adapter = adapter

                findCachedView(R.id.include_progress_bar)?.visibility = View.GONE
                findCachedView(R.id.includeNoDataLayout)?.visibility = View.GONE
                findCachedView(R.id.recyclerView)?.visibility = View.VISIBLE
            } ?: run {
                findCachedView(R.id.include_progress_bar)?.visibility = View.GONE
                findCachedView(R.id.recyclerView)?.visibility = View.GONE
                findCachedView(R.id.includeNoDataLayout)?.visibility = View.VISIBLE

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A value the view model already holds is delivered once the view lifecycle starts, after
        // this method returns, so it replaces the loading state set below.
        setupObservers()
        findCachedView(R.id.includeNoDataLayout)?.visibility = View.GONE
        findCachedView(R.id.recyclerView)?.visibility = View.GONE
        findCachedView(R.id.include_progress_bar)?.visibility = View.VISIBLE
        viewModel?.let { model ->
            val currentType = type
            val work: suspend () -> Unit = {
                model.getParentalControlCategory(currentType, currentType, false)
            }
            // The request runs on the main thread, and the screen changes only when the categories
            // observer fires.
            CoroutineScope(Dispatchers.Main).launch { work() }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
