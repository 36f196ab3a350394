/*
 * Lists season numbers as rows labelled with the localized season word and the number. The row
 * equal to selectedSeason is drawn at 22 in the accent color and requests focus. Other rows are
 * white at 16. A tap on any row goes to MultiActionClickListener with this adapter and that row's
 * season number.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.EmptyAction
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.vultureplay.R

class SeasonAdapter(
    val seasonNumbers: ArrayList<Int>,
    var selectedSeason: Int?,
    @JvmField val activity: SeriesDetailActivity,
    @JvmField var listener:EmptyAction
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    override fun getItemCount(): Int = seasonNumbers.size

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val seasonNumber = seasonNumbers[position]
        val seasonLabel = activity.getString(R.string.season)+ " $seasonNumber"
        holder.title.setText(seasonLabel)
        holder.itemView.setOnClickListener(MultiActionClickListener(this@SeasonAdapter, seasonNumber))
        // A null selectedSeason leaves every row in the plain style. Focus is requested on every
        // bind of the selected row, so rebinding it can take focus back.
        if (selectedSeason == null || seasonNumber != selectedSeason){
            holder.title.setTextColor(ContextCompat.getColor(activity, R.color.colorWhite))
            // Both branches set color and size, so a recycled row never keeps the selected style
            // from an earlier bind.
            holder.title.setTextSize(16f)
        }else {
            holder.title.setTextSize(22f)
            holder.outer.requestFocus()

            holder.title.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.custom_seasoncat, parent, false)
        return SeasonViewHolder(view)
    }

    class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val outer: LinearLayout = itemView.findViewById(R.id.ll_outer)
    }
}
