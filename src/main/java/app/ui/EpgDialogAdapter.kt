/*
 * Binds EPG listings into a dialog list, showing a hyphen-prefixed title, a time range and a
 * description. A description longer than 150 characters is cut to 150 and given a tappable "view
 * more" link. Times come from external timestamps for external listings, or from parsed start and
 * end strings otherwise. The truncated text carries a ShowMoreSpan, which swaps in the full text
 * with its own "show less" span, and that span restores the truncated spannable.
 */
package app.ui

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import app.core.AppUtils
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.vultureplay.R

class EpgDialogAdapter(
    val context: Context,
    val listings: List<EpgListing>,
    val showFullDescription: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return listings.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as EpgDialogViewHolder
        val listing = listings[position]
        val title = listing.title ?: ""
        val startSafe = listing.start
        val endSafe = listing.end

        // External listings always take the timestamp path, even when start and end strings exist.
        // Otherwise both strings must be non-empty, or the time text is empty.
        val timeData = when {
            listing.isExternalEpg -> {
                val startTime = AppUtils.formatTimeStamp(listing.externalStartTimeStamp)
                val endTime = AppUtils.formatTimeStamp(listing.externalStopTimeStamp)
                "$startTime-$endTime"
            }
            !startSafe.isNullOrEmpty() && !endSafe.isNullOrEmpty() -> {
                val parsedStart = AppUtils.parseTime(startSafe)
                val parsedEnd = AppUtils.parseTime(endSafe)
                val startTime = AppUtils.formatTime(parsedStart)
                val endTime = AppUtils.formatTime(parsedEnd)
                "$startTime-$endTime"
            }
            else -> ""
        }

        // Only non-external titles go through AppUtils.formatText; external titles are shown as
        // stored.
        viewHolder.titleView.text = "-" + if (!listing.isExternalEpg) {
            AppUtils.formatText(title)
        } else title

        // With showFullDescription set, the title and time shrink to 12sp and the root padding
        // becomes 4 pixels on each side.
        if (showFullDescription) {
            viewHolder.titleView.textSize = 12f
            viewHolder.timeView.textSize = 12f
            viewHolder.rootLayout.setPadding(4, 4, 4, 4)
        }

        viewHolder.timeView.text = timeData

        val description = if (listing.isExternalEpg) listing.description.toString() else AppUtils.formatText(
            listing.description ?: ""
        )

        if (description.length > 150) {
            viewHolder.descriptionView?.isFocusable = true
            val defaultDescription = description.substring(0, 150) + "..."
            val ss = SpannableString(defaultDescription + "view more")

            // Worked example for the span range: 150 kept characters plus "..." give length 153,
            // and "view more" is 9 characters, so 153 to 162 covers exactly the link text. Both
            // spans must keep these indices in step with the cut length and the suffix.
            ss.setSpan(
                ShowMoreSpan(description, this, viewHolder, ss),
                153,
                162,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)),
                153,
                162,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            viewHolder.descriptionView.text = ss
            // LinkMovementMethod is what lets taps reach the ClickableSpan; without it the link
            // text would not respond.
            viewHolder.descriptionView.movementMethod = LinkMovementMethod.getInstance()
        } else {
            viewHolder.descriptionView.text = description
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.epg_dialog_adapter_layout, viewGroup, false)
        return EpgDialogViewHolder(view)
    }

    inner class EpgDialogViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(R.id.tv_title)
        val timeView: TextView = v.findViewById(R.id.tv_time)
        val descriptionView: TextView = v.findViewById(R.id.tvDescription)
        val rootLayout: RelativeLayout = v.findViewById(R.id.rlOuter)
    }
}
