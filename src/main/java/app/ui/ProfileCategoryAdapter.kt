/*
 * Shows categories as RecyclerView rows with a name and a count, reports taps to the
 * CategoryClickListener, and narrows the rows by a text query through getFilter. The constructor
 * copies the given list into originalCategories and sorts that copy by the stored sort order for
 * the type, so after init categories and originalCategories refer to the same list. Filtering
 * searches originalCategories and publishResults swaps categories to the result, so an empty query
 * brings back the full sorted list.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.db.StreamQueries
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.vultureplay.R
import java.util.Locale

class ProfileCategoryAdapter(
    context: Context,
    var categories: ArrayList<CategoryModel>?,
    type: String,
    @JvmField var listener: CategoryClickListener,
) : RecyclerView.Adapter<ProfileCategoryAdapter.CategoryViewHolder>(), Filterable {

    /**
     * A copy of the given list (the category cache), which init sorts; the caller's list keeps
     * the import order for "Default".
     */
    val originalCategories: ArrayList<CategoryModel>? = categories?.let { ArrayList(it) }

    /**
     * The caller's list is held aside before categories is pointed at the copy, so sorting never
     * reorders it and it can be handed to keepAddedRows as the reference order.
     */
    init {
        // Sort order "2" uses SortComparator and "3" uses CategoryFolderComparator; any other
        // value keeps the list as given. The All / Recent / Favorites rows stay first.
        val unsorted = categories
        categories = originalCategories
        val sortOrder = StreamQueries.getSortOrder(AppUtils.normalizeType(type))
        if (sortOrder == "2") {
            categories?.let { it.sortWith(SortComparator.nameAscending) }
        } else if (sortOrder == "3") {
            categories?.let { it.sortWith(CategoryFolderComparator.categoryNameOrder) }
        }
        unsorted?.let { categories?.keepAddedRows(it) }
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.text)
        val countText: TextView = itemView.findViewById(R.id.tv_count)
        val rowOuter: RelativeLayout = itemView.findViewById(R.id.rlOuter)
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        val cardView: CardView = itemView.findViewById(R.id.cardOuter)
    }

    /**
     * A null list shows no rows, so onBindViewHolder is never reached with a null categories.
     */
    override fun getItemCount(): Int = categories?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_fragment_adapter, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = if (categories != null) categories!![position] else null
        if (category != null) {
            holder.nameText.text = category.categoryName
            holder.countText.visibility = android.view.View.VISIBLE
            // The count shows the model's position field, not the adapter position.
            holder.countText.text = category.position.toString()
            // Row and card both report the category captured at this bind, so a recycled holder
            // reports its current item.
            holder.rowOuter.setOnClickListener { listener.onCategorySelected(category) }
            holder.cardView.setOnClickListener { listener.onCategorySelected(category) }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the main thread under the Filter contract, and a null name is treated as
             * empty text. A row matches if its lowercased name contains the lowercased query in
             * the default locale, or if the name contains the query as typed. For example, "sp"
             * matches "Sports" because "sports" contains "sp".
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults? {
                val charString = charSequence.toString()
                val filtered = if (charString.length == 0) {
                    originalCategories
                } else {
                    val filteredList = ArrayList<CategoryModel>()
                    if (originalCategories != null && !originalCategories.isEmpty()) {
                        for (category in originalCategories) {
                            if ((category.categoryName ?: "").lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault())) ||
                                (category.categoryName ?: "").contains(charSequence)
                            ) {
                                filteredList.add(category)
                            }
                        }
                    }
                    filteredList
                }
                val filterResults = FilterResults()
                // categories itself changes only in publishResults, on the main thread.
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                try {
                    // If no list was given, values is null and the cast throws; the catch prints
                    // the exception and leaves categories and the rows as they were.
                    categories = filterResults.values as ArrayList<CategoryModel>
                    notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun interface CategoryClickListener {
        fun onCategorySelected(category: CategoryModel)
    }
}
