/*
 * Lists season names as tappable labels and shows the selected season in larger text. A null
 * season list counts as empty. Each row's outer layout and title get click listeners built from
 * the adapter and the season string, tagged 0 and 1.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChannelTypeSetter
import app.core.AppUtils
import com.velbevel.vultureplay.R

class SeasonCategoryAdapter(
    val seasons: ArrayList<String>?,
    var context: Context,
    var selectedSeason: String?,
    @JvmField val listener: ChannelTypeSetter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return seasons?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SeasonCategoryViewHolder
        val season = seasons?.get(position)

        viewHolder.titleView.text =
            AppUtils.formatLabel(season ?: "")

        viewHolder.outerLayout.setOnClickListener(StringClickListener(this, season, 0))
        viewHolder.titleView.setOnClickListener(StringClickListener(this, season, 1))

        // The match is case-insensitive and needs a non-empty season. With selectedSeason "Season
        // 2", a row "season 2" gets 22sp and every other row gets 16sp. Both sizes are set, so
        // recycled rows reset.
        viewHolder.titleView.textSize =
            if (!season.isNullOrEmpty() && season.equals(selectedSeason, ignoreCase = true)) 22.0f
            else 16.0f
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context)
            .inflate(R.layout.custom_seasoncat, viewGroup, false)

        return SeasonCategoryViewHolder(view)
    }

    inner class SeasonCategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.tv_title)
        val outerLayout: LinearLayout = v.findViewById(R.id.ll_outer)
    }
}
