/*
 * Shows categories in a RecyclerView with a per-type sort order, a highlighted selected category
 * and text filtering. The constructor snapshots the passed list into allCategories and sorts a
 * private copy held in categories, which binding, counting and filter publishing all read or
 * rewrite. Each bind attaches click listeners that hold the adapter and the row's category, and
 * styles the row through ViewHolder.updateFocusStyle, whose look depends on whether categoryType
 * is "live".
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.db.StreamQueries
import app.diff.CategoryDiffCallback
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.vultureplay.R

/**
 * Sorting and filtering work on a copy of the categories list, so the caller's list (the
 * category cache) keeps its order.
 */
class CategoryAdapter(
    var categories: ArrayList<CategoryModel>,
    var context: Context,
    @JvmField var selectedCategory: CategoryModel?,
    recyclerView: RecyclerView?,
    var categoryType: String?,
    @JvmField val listener: OnCategoryClickListener,
) : RecyclerView.Adapter<CategoryAdapter.ViewHolder>(), Filterable {

    /**
     * Unsorted snapshot that every filter pass searches; an empty query publishes it whole, which
     * brings the shown list back to the passed-in order.
     */
    val allCategories: ArrayList<CategoryModel> = ArrayList()

    /**
     * Lets the selected row take focus on its first bind only, so later rebinds leave focus alone.
     */
    @JvmField var isFirstLoad = true

    init {
        allCategories.addAll(categories)
        // Reassigned after the snapshot, so the sorts below reorder only this copy.
        categories = ArrayList(categories)

        // Apply the sort order for this category type
        when (categoryType?.let { AppUtils.normalizeType(it) }?.let { StreamQueries.getSortOrder(it) }) {
            "2" -> {
                // Any sort order other than "2" or "3", or a null type or order, leaves the copy
                // in the passed-in order.
                categories.sortWith(NameComparator.categoryAscending)
            }
            "3" -> {
                categories.sortWith(CategoryFolderComparator.categoryNameOrder)
            }
        }
        // The All / Recent / Favorites rows stay first, whatever the sort.
        categories.keepAddedRows(allCategories)
    }

    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Live categories use their own row layout; every other type, null included, uses
        // custom_seasoncat.
        val view = when {
            categoryType == "live" -> {
                LayoutInflater.from(parent.context).inflate(R.layout.live_cat_adapter_fragment_layout, parent, false)
            }
            else -> {
                LayoutInflater.from(parent.context).inflate(R.layout.custom_seasoncat, parent, false)
            }
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.titleView.text = category.categoryName ?: ""
        holder.titleView.isSelected = true

        // Single click → dispatcher callback
        holder.container.setOnClickListener(DispatchClickListener(holder, this, category))

        // Title click → action callback
        holder.titleView.setOnClickListener(ActionClickListener(this, category))

        // Highlight the selected category
        selectedCategory?.let { selected ->
            if (!category.categoryId.isNullOrEmpty() && category.categoryId.equals(selected.categoryId)) {
                // Reached only for a non-empty id equal to the selected id, case included; only
                // the first such bind requests focus.
                if (isFirstLoad) {
                    holder.container.requestFocus()
                    isFirstLoad = false
                }
                holder.updateFocusStyle(true)
            } else {
                // Other rows are reset so a recycled holder loses the highlight; with
                // selectedCategory null neither branch runs and the holder keeps its last style.
                holder.updateFocusStyle(false)
            }
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
        @JvmField val container: LinearLayout = view.findViewById(R.id.ll_outer)

        /**
         * Live rows mark focus by swapping the title background; other rows grow the title from 18
         * to 20 and turn it colorAccent, or white when unfocused.
         */
        fun updateFocusStyle(hasFocus: Boolean) {
            if (categoryType == "live") {
                titleView.background = ContextCompat.getDrawable(
                    context,
                    if (hasFocus) R.drawable.channel_item_bg else R.drawable.shape_blank_focus
                )
            } else {
                titleView.textSize = if (hasFocus) 20f else 18f

                titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (hasFocus) R.color.colorAccent else R.color.colorWhite
                    )
                )
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val query = charSequence.toString()
                val result = if (query.isEmpty()) {
                    allCategories
                } else {
                    val temp = ArrayList<CategoryModel>()
                    if (allCategories.isNotEmpty()) {
                        for (model in allCategories) {
                            // Matches by lowercase containment, so the query "new" matches "World
                            // News".
                            if ((model.categoryName ?: "").lowercase().contains(query.lowercase())
                                || (model.categoryName ?: "").contains(charSequence)
                            ) {
                                temp.add(model)
                            }
                        }
                    }
                    temp
                }
                return FilterResults().apply { values = result }
            }

            override fun publishResults(sequence: CharSequence?, filterResults: FilterResults) {
                try {
                    // The cast and the diff sit inside the try, so a null or non-ArrayList result
                    // or a failing diff is printed and the shown list stays unchanged.
                    val suggestions = filterResults.values as ArrayList<CategoryModel>
                    val safeList: ArrayList<CategoryModel> = suggestions.takeIf { it.isNotEmpty() } ?: ArrayList()

                    // The diff compares the matches with the list still shown, and its updates
                    // reach the adapter before categories is cleared and refilled.
                    val diffResult = DiffUtil.calculateDiff(
                        CategoryDiffCallback(safeList, categories)
                    )
                    diffResult.dispatchUpdatesTo(this@CategoryAdapter)

                    categories.clear()
                    categories.addAll(safeList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }
}
