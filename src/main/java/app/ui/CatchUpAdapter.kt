/*
 * Fills catch-up rows from a list of EPG listings. Each row shows a formatted title, a description
 * that is hidden when absent, and a start-end time range that is hidden unless both ends are
 * present. RecyclerView calls onCreateViewHolder to inflate a row and cache its views in
 * CatchUpViewHolder, then calls onBindViewHolder to fill those views for one position. Click and
 * long-click handling goes to listener objects built on each bind from the adapter, the listing or
 * the holder.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.listeners.ClickHandler
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.vultureplay.R

class CatchUpAdapter(
    @JvmField val context: Context,
    @JvmField val streamId: String,
    val listings: ArrayList<EpgListing>,
    @JvmField val listener: OnEpgClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return listings.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder as CatchUpViewHolder
        val listing = listings[position]

        // ✅ Safe title
        viewHolder.titleView.text = listing.title
            ?.takeIf { it.isNotEmpty() }
            ?.let { AppUtils.formatText(it) }
            ?: ""

        // ✅ Safe description
        viewHolder.descriptionView.text = listing.description
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // Visibility is set inside the chain, so a non-empty description both shows the
                // view and supplies its text. The run branch below hides the view and yields an
                // empty string for null or empty input.
                viewHolder.descriptionView.visibility = View.VISIBLE
                AppUtils.formatText(it)
            } ?: run {
            viewHolder.descriptionView.visibility = View.GONE
            ""
        }

        // ✅ Safe time
        val start = listing.start
        val end = listing.end

        // Both ends must be non-empty before parsing. If either is null or empty, the time view is
        // hidden rather than showing a partial range.
        if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
            val startTime = AppUtils.parseTime(start)
            val endTime = AppUtils.parseTime(end)

            viewHolder.timeView?.visibility = View.VISIBLE
            // The text is the two formatted times joined by a hyphen with no spaces.
            viewHolder.timeView?.text =
                "${AppUtils.formatTime(startTime)}-${AppUtils.formatTime(endTime)}"
        } else {
            viewHolder.timeView.visibility = View.GONE
        }

        // Click listeners
        viewHolder.cardOuter.setOnClickListener(ActionClickListener(this, listing))

        viewHolder.cardOuter.setOnLongClickListener(ActionLongClickListener(this, listing))

        // The outer layout gets listeners built from the holder, while the card above gets
        // listeners built from the adapter and the bound listing.
        viewHolder.outerLayout.setOnClickListener(ClickHandler(viewHolder))
        viewHolder.outerLayout.setOnLongClickListener(HolderLongClickListener(viewHolder))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.catch_up_adapter_layout, parent, false)
        return CatchUpViewHolder(v)
    }

    class CatchUpViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView = v.findViewById<TextView>(R.id.tvTitle)
        val timeView = v.findViewById<TextView>(R.id.tvTime)
        val descriptionView = v.findViewById<TextView>(R.id.tvDescription)

        init {
            // The arrow view is looked up but not kept
            v.findViewById<ImageView>(R.id.ivNext)
        }

        @JvmField val cardOuter = v.findViewById<CardView>(R.id.card_outer)
        val outerLayout = v.findViewById<LinearLayout>(R.id.ll_outer)
    }

    interface OnEpgClickListener {
        fun onClick(listing: EpgListing)
    }
}
