/*
 * Shows categories for parental control, each row with its name and a lock icon that reflects the
 * category's selected flag. Each bind gives the row's root a click listener built from the
 * adapter, the category and the holder, so any toggling happens in that listener and not here. A
 * CategoryRepository is created from the context when the adapter is built.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import app.db.CategoryRepository
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.vultureplay.R

class ParentalCategoryAdapter(
    var categories: ArrayList<CategoryModel>,
    @JvmField var context: Context,
    type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField val prefs = CategoryRepository(context)

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ParentalCategoryViewHolder
        val category = categories[position]

        viewHolder.titleView.text = category.categoryName ?: ""

        // Selected categories show the password icon and unselected ones the unlock icon. Both
        // branches set a drawable, so a recycled row never keeps the previous row's icon.
        viewHolder.lockIcon?.setImageDrawable(
            if (category.selected) {
                ContextCompat.getDrawable(context, R.drawable.ic_password)
            } else {
                ContextCompat.getDrawable(context, R.drawable.ic_unlock)
            }
        )

        viewHolder.rootLayout.setOnClickListener(DispatchClickListener(this, category, viewHolder))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(this.context)
            .inflate(R.layout.parental_category_adapter, viewGroup, false)
        return ParentalCategoryViewHolder(view)
    }

    inner class ParentalCategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        @JvmField var lockIcon: ImageView = v.findViewById(R.id.ivLock)
        var titleView: TextView = v.findViewById(R.id.tv_title)
        var rootLayout: RelativeLayout = v.findViewById(R.id.rlOuter)
    }

}
