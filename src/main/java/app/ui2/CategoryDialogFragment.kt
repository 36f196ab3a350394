/*
 * Shows a dialog listing live-channel categories and loads the channels of whichever category is
 * selected. onCreate reads a CategoryStreamModel from the "model" argument into selectedStream and
 * initialCategory, and dismisses the dialog if either is missing. onViewCreated seeds
 * selectedCategory, wires the prev/next/back arrows to NavigationClickListener, and observes the
 * view model's categories and streams through StreamListObserver. It then starts the category
 * fetch. loadCategories and showCurrentCategory settle selectedCategory and position, rebuild the
 * list through setupCategoryList and request channels through showLoadingAndLoad.
 */
package app.ui2

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.factory.ViewModelFactory
import app.repository.StreamRepository
import app.ui.CategoryAdapter
import app.ui.ChannelListAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.CategoryStreamModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.vultureplay.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import viewmodels.StreamCatViewModel
import viewmodels.getLiveChannelCategory

class CategoryDialogFragment : DialogFragment(){
    /**
     * Keyed by view id. getOrPut also stores a null result, so an id that was not found stays null
     * until onDestroyView clears the map.
     */
    private val viewCache = mutableMapOf<Int, View?>()
    var viewModel: StreamCatViewModel? = null
    /**
     * position indexes into this list, and setupCategoryList hands this same list object to the
     * adapter.
     */
    var categoriesList = ArrayList<CategoryModel>()
    var streamsList = ArrayList<StreamDataModel>()
    var selectedStream: StreamDataModel? = null
    var streamAdapter: ChannelListAdapter? = null
    var selectedCategory: CategoryModel? = null
    var initialCategory: CategoryModel? = null
    /**
     * dialogStyle and themeRes are read only by setStyle in onCreate, so changing them has effect
     * only before that.
     */
    var dialogStyle = STYLE_NO_TITLE
    var themeRes = R.style.transparentDialogStyle
    /**
     * These defaults are replaced with string resources in onViewCreated, before they are passed
     * to getLiveChannelCategory.
     */
    var favouritesText = "FAVORITES"
    var unCategoriesText = "UnCategories"
    var categoryAdapter: CategoryAdapter? = null
    var position = 0



    /**
     * Each call builds a new CategoryAdapter that replaces the previous one, then scrolls to the
     * entry whose categoryId matches selectedCategory.
     */
    private fun setupRecyclerView(
        recyclerView: RecyclerView?,
        pendingCategories: List<CategoryModel>) {
        recyclerView?.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        context?.let { context ->
            categoryAdapter = CategoryAdapter(
                pendingCategories as ArrayList<CategoryModel>,
                context,
                selectedCategory,
                view?.findViewCached(R.id.recyclerViewCat) as RecyclerView?,
                "live",
                object : CategoryAdapter.OnCategoryClickListener {
                    override fun onCategoryClick(category: CategoryModel) {
                        selectedCategory = category
                        // indexOf gives -1 when the category is not in categoriesList, and
                        // showCurrentCategory's range check then ignores that position.
                        position = categoriesList.indexOf(category)
                        showLoadingAndLoad()
                    }

                }
            )
            recyclerView?.setAdapter(categoryAdapter)
            // index is size - 1, so the loop checks indices 0 through size - 2. With one category
            // or none, nothing is scrolled.
            val index = categoriesList.size - 1
            for (i in 0 until index) {
                if (selectedCategory?.categoryId == categoriesList[i].categoryId) {
                    recyclerView?.scrollToPosition(i)
                    break
                }
            }
        }
    }

    /**
     * When the selected id is "-3", the list only jumps to the top. Otherwise the first category
     * whose id equals selectedStream's categoryId becomes selected. Any exception, such as the !!
     * on a null selectedStream, is printed and skips the remaining steps.
     */
    fun loadCategories() {
        try {
            if (selectedCategory != null && selectedCategory?.categoryId == "-3"){
                (view?.findViewCached(R.id.recyclerViewCat) as RecyclerView?)?.scrollToPosition(0)
            }else{
                for ((i, item) in categoriesList.withIndex()) {
                    if (item.categoryId == selectedStream!!.categoryId ?: 0) {
                        selectedCategory = item
                        item.selected = true
                        // The prev/next arrows step on from the category found here.
                        position = i
                        val view = view?.findViewCached(R.id.recyclerViewCat)
                        (view as RecyclerView?)?.scrollToPosition(i)
                        break
                    }
                }
            }
            // Rebuilding after the selection is made lets the new adapter receive the updated
            // selectedCategory.
            setupCategoryList()
            showLoadingAndLoad()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Looks up a view by id and keeps it for later lookups
    private fun View.findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    // The name StreamListObserver looks views up by
    fun findViewCached(id: Int): View? = view?.findViewCached(id)

    /**
     * Shows the category at position, which the prev/next arrows (NavigationClickListener) have
     * just moved, and loads its channels.
     */
    fun showCurrentCategory() {
        // A stale position, such as -1 from a click on a category that is not in the list, leaves
        // the dialog unchanged.
        if (position !in categoriesList.indices) return
        selectedCategory = categoriesList[position]
        setupCategoryList()
        showLoadingAndLoad()
    }

    /**
     * The progress bar is shown before the request. A null selectedCategory sends a null id.
     */
    fun showLoadingAndLoad() {
        view?.findViewCached(R.id.include_progress_bar)?.setVisibility(View.VISIBLE)
        viewModel?.loadStreamData("live", selectedCategory?.categoryId, "live")
    }

    override fun onCreateDialog(bundle: Bundle?): Dialog {
        val dialog = super.onCreateDialog(bundle)
        // The dialog can be closed by touching outside it or with back.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        val window = dialog.window
        if (window != null) {
            // requestFeature has to come before any content is set on the window, which
            // super.onCreateDialog has not yet done.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The transparent background and zero dim leave the screen behind fully visible.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0f)
        }
        return dialog
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(null)
        // setStyle has to run before onCreateDialog for the theme to be applied to the dialog.
        setStyle(dialogStyle, themeRes)

        val factory = ViewModelFactory(StreamRepository())
        // The view model is scoped to this fragment, so it lives across configuration changes and
        // is shared with the observers added in onViewCreated.
        viewModel = ViewModelProvider(this, factory)[StreamCatViewModel::class.java]

        val treamCat = arguments?.getParcelable<CategoryStreamModel>("model")
        selectedStream = treamCat?.streamData
        initialCategory = treamCat?.category

        // Both the stream and the category must be present in the arguments; otherwise the dialog
        // closes itself.
        if (selectedStream == null || initialCategory == null) {
            dismiss()
        } else {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, once the window exists, and stretches the dialog over the full
        // screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            outState.putParcelable("model", selectedStream)
            outState.putParcelable("model", selectedCategory)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy and must not be returned for a new
        // view.
        viewCache.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val v = inflater.inflate(R.layout.live_cat_dialoge_fragment, container, true)
        return v
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This is a fresh model carrying only an id. The matching in setupRecyclerView and
        // loadCategories compares ids, not object identity.
        selectedCategory = CategoryModel()
        if(initialCategory != null && initialCategory!!.categoryId == "-3"){
            selectedCategory?.categoryId = "-3"
        }else{
            selectedCategory?.categoryId = selectedStream?.categoryId
        }
        // The arrows get listener codes 0 (ivPrev), 1 (ivNext) and 2 (ivBack), all sharing this
        // fragment.
        val mHurryScrollListener = NavigationClickListener(this, 0)
        view.findViewCached(R.id.ivPrev)?.let {
            (it as ImageView).setOnClickListener(mHurryScrollListener)}

        val mHurryScrollListener2 = NavigationClickListener(this, 1)
        view.findViewCached(R.id.ivNext)?.let {
            (it as ImageView).setOnClickListener(mHurryScrollListener2)
        }

        val mHurryScrollListener23 = NavigationClickListener(this, 2)
        view.findViewCached(R.id.ivBack)?.let {
            (it as ImageView).setOnClickListener(mHurryScrollListener23)
        }

        favouritesText = getString(R.string.favorites)
        unCategoriesText = getString(R.string.uncategories)

        // Code 0 observes the category list and code 1 observes the channel list. Both use the
        // fragment as lifecycle owner.
        viewModel?.categories?.observe(this, StreamListObserver(this, 0))
        viewModel?.streams?.observe(this, StreamListObserver(this, 1))

        view.findViewCached(R.id.include_progress_bar)?.visibility = View.VISIBLE
        viewModel?. let {
            // The labels are copied to locals so the coroutine uses the values read from resources
            // just above.
            val unCategoryText = unCategoriesText
            val favouriteText = favouritesText
            try {
                CoroutineScope(Dispatchers.Main).launch {
                    it.getLiveChannelCategory(unCategoryText, favouriteText)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                it.categories?.value = null
            }
        }
    }

    fun setupCategoryList() {
        setupRecyclerView(
            recyclerView = view?.findViewCached(R.id.recyclerViewCat) as RecyclerView?,
            pendingCategories = categoriesList
        )
    }

    companion object {
        const val defaultStyle = DialogFragment.STYLE_NORMAL

        @JvmStatic
        fun newInstance(model: StreamDataModel, category:CategoryModel?, ): CategoryDialogFragment {
            val cat = CategoryDialogFragment()
            val args = Bundle()
            val treamCat = CategoryStreamModel()
            treamCat.category = category
            treamCat.streamData = model
            args.putParcelable("model", treamCat)
            cat.arguments = args
            return cat
        }
    }
}
