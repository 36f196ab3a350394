/*
 * Lists playlist categories by name. Each row's title and outer layout both get a click listener
 * built from the adapter and the category, told apart by the integer 0 for the title and 1 for the
 * layout. The optional listener interface passes back a single CategoryModel.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.vultureplay.R

class PlaylistCategoryAdapter(
    var context: Context,
    var categories: ArrayList<CategoryModel>,
    @JvmField val listener: OnCategoryClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PlaylistCategoryViewHolder
        val category = categories[position]

        // Set category name
        viewHolder.titleView.text = categories[position].categoryName

        // Click listeners
        viewHolder.titleView.setOnClickListener(CategoryCallbackClickListener(this, category, 0))
        // The same category object goes to both listeners, so either tap target refers to this
        // row.
        viewHolder.outerLayout.setOnClickListener(CategoryCallbackClickListener(this, category, 1))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context)
            .inflate(R.layout.playlist_custom_view, null)
        return PlaylistCategoryViewHolder(view)
    }

    inner class PlaylistCategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.tv_title)
        val outerLayout: LinearLayout = v.findViewById(R.id.ll_outer)
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }
}
