/*
 * Shows categories in a RecyclerView, orders them by a sort setting stored for the adapter's type,
 * highlights the row whose id matches selectedCategory, and narrows the list by name through its
 * Filter. allCategories keeps the full list in the order it was passed in, and filtering searches
 * it. categories is the list on screen. publishResults refills categories in place after DiffUtil
 * has posted the row changes. A click on a row goes to DispatchClickListener and a click on its
 * title goes to ActionClickListener; both are given this adapter and the row's category.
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

class CategoryAdapter3(
    var categories: ArrayList<CategoryModel>,
    var context: Context,
    var type: String,
    @JvmField var selectedCategory: CategoryModel?,
    @JvmField val clickListener: OnCategoryClickListener
) : RecyclerView.Adapter<CategoryAdapter3.CategoryViewHolder>(), Filterable {
    /**
     * Full list in its passed-in order. Filter results are built from it, so a filtered list comes
     * back unsorted.
     */
    val allCategories: ArrayList<CategoryModel> = ArrayList()
    /**
     * Only the first bind of the matching row takes focus. Later rebinds, for example after
     * scrolling back, leave focus where it is.
     */
    @JvmField var focusRequested = true

    init {
        allCategories.addAll(categories)
        // A copy is sorted, so the caller's list (the category cache) keeps the import order.
        categories = ArrayList(categories)
        // A sort order of "2" sorts by name A to Z ignoring case, and "3" sorts Z to A. Any other
        // value keeps the passed-in order. A null name compares as an empty string, so it comes
        // first ascending and last descending.
        val sortOrder = StreamQueries.getSortOrder(AppUtils.getCategoryKey(type))
        if (sortOrder == "2") {
            categories.sortWith(Comparator { first, second ->
                (first.categoryName ?: "").compareTo(second.categoryName ?: "", true)
            })
        } else if (sortOrder == "3") {
            categories.sortWith(Comparator { first, second ->
                (second.categoryName ?: "").compareTo(first.categoryName ?: "", true)
            })
        }
        categories.keepAddedRows(allCategories)
    }
    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.categoryName ?: ""
        holder.title.isSelected = true
        holder.outer.setOnClickListener(DispatchClickListener(holder, this, category))

        holder.title.setOnClickListener(ActionClickListener(this, category))


        // When selectedCategory is null, neither background is applied in this bind.
        val selected = selectedCategory
        if (selected != null){
            // Ids must match exactly, case included. A null or empty id on the row never matches.
            if (!category.categoryId.isNullOrEmpty() &&
                category.categoryId.equals(selected.categoryId, ignoreCase = false)){
                if (focusRequested) {
                    holder.outer.requestFocus()
                    focusRequested = false
                }
                holder.title.background = ContextCompat.getDrawable(context, R.drawable.channel_item_bg)
            }else {
                holder.title.background = ContextCompat.getDrawable(context, R.drawable.shape_blank_focus)
            }

        }
    }
    override fun getFilter(): Filter = CategoryFilter()

    interface  OnCategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_categories_list, parent, false)
        return CategoryViewHolder(view)
    }

    inner class CategoryFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val query = constraint.toString()
            // An empty query returns allCategories itself. Otherwise a name matches when its
            // lowercase form contains the lowercase query, so "spo" matches "Sports".
            val filtered: ArrayList<CategoryModel> =
                if (query.isEmpty()) {
                    allCategories
                } else {
                    ArrayList<CategoryModel>().apply {
                        if (allCategories.isNotEmpty()){
                            for (cat in allCategories) {
                                val name = cat.categoryName ?: ""
                                if (name.lowercase().contains(query.lowercase()) ||
                                    name.contains (constraint)
                                ) add(cat)
                            }
                        }
                    }
                }

            val results = FilterResults()
            results.values = filtered
            return results
        }

        /**
         * The diff is computed from the current categories against the new list and dispatched
         * first. Then categories is cleared and refilled, so the adapter keeps the same list
         * object. Any exception is printed and dropped.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            try {
                val filtered = (results.values as ArrayList<CategoryModel>)
                    .ifEmpty { ArrayList() }
                val oldList = categories
                val newList = filtered
                DiffUtil
                    .calculateDiff(CategoryDiffCallback(newList, oldList))
                    .dispatchUpdatesTo(this@CategoryAdapter3)
                oldList.clear()
                oldList.addAll(newList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        @JvmField val outer: LinearLayout = itemView.findViewById(R.id.ll_outer)
    }
}
