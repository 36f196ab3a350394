/*
 * Shows clear items as profile tiles, each with a title and an optional icon, inflated into
 * ProfileViewHolder. Each bind gives the root layout and the card click listeners built from the
 * adapter and the item, tagged 0 and 1 respectively.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChannelTypeSetter
import app.models.ClearItem
import com.velbevel.vultureplay.R

class ProfileAdapter(
    val context: Context,
    val items: ArrayList<ClearItem>,
    @JvmField var listener: ChannelTypeSetter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val v = holder as ProfileViewHolder
        val item = items[position]

        v.nameView.text = item.title
        // Only a non-null icon is applied; when it is null, the image view keeps whatever drawable
        // it already holds.
        item.icon?.let {
            v.iconView.setImageDrawable(it)
        }

        // Both targets receive the same item and differ only in the trailing integer.
        v.rootLayout.setOnClickListener(ItemClickListener(this, item, 0))
        v.cardOuter.setOnClickListener(ItemClickListener(this, item, 1))
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context)
            .inflate(R.layout.profile_fragment_adapter, viewGroup, false)
        return ProfileViewHolder(view)
    }

    inner class ProfileViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val nameView: TextView = v.findViewById(R.id.text)
        val rootLayout: RelativeLayout = v.findViewById(R.id.rlOuter)
        val iconView: ImageView = v.findViewById(R.id.icon)
        val cardOuter: CardView = v.findViewById(R.id.cardOuter)
    }
}
