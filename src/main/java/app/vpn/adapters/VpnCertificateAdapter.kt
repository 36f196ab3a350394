/*
 * Binds the activity's list of VPN certificate files to RecyclerView rows, one row per list entry.
 * Each row shows the file name and an HTML-styled file path. Its views get click and long-press
 * listeners that carry the adapter, the certificate and a numeric code telling which view was
 * used. Count and binding both read the same list instance, so a change to it needs an adapter
 * notification before the rows update.
 */
package app.vpn.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.vultureplay.R

class VpnCertificateAdapter(
    var context: AddedVpnCertificateActivity,
    val certificates: ArrayList<VpnModel>
) : RecyclerView.Adapter<VpnCertificateAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val certificate = certificates[position]
        // Null names and paths show as empty text rather than the word null.
        holder.usernameText.text = certificate.fileName ?: ""

        // Only the label is wrapped in a white bold font tag; the path follows it in the default
        // style.
        holder.urlText.text = AppUtils.fromHtml(
            "<font color='#ffffff'><b>" + context.getString(R.string.file_path) + ":</b></font> " +
                    (certificate.filePath ?: "")
        )

        // Click codes 0 to 3 mark the foreground layout, next icon, delete icon and edit icon. The
        // card and outer layout instead get holder-based listeners with codes 0 and 1.
        holder.foregroundLayout.setOnClickListener(ViewClickListener(this, certificate, 0))
        holder.nextIcon.setOnClickListener(ViewClickListener(this, certificate, 1))
        holder.deleteIcon?.setOnClickListener(ViewClickListener(this, certificate, 2))
        holder.cardOuter.setOnClickListener(HolderClickListener(holder, 0))
        holder.editIcon.setOnClickListener(ViewClickListener(this, certificate, 3))
        holder.outerLayout.setOnClickListener(HolderClickListener(holder, 1))

        // Selecting both TextViews lets them scroll when the layout sets marquee ellipsizing.
        holder.urlText.isSelected = true
        holder.usernameText.isSelected = true

        // Long-press codes 0 to 2 match the outer layout, card and next icon.
        holder.outerLayout.setOnLongClickListener(CertificateLongClickListener(this, certificate, holder, 0))
        holder.cardOuter.setOnLongClickListener(CertificateLongClickListener(this, certificate, holder, 1))
        holder.nextIcon.setOnLongClickListener(CertificateLongClickListener(this, certificate, holder, 2))
    }

    override fun getItemCount(): Int = certificates.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so that the layout params resolve.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.user_adapter_layout, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardOuter: CardView = view.findViewById(R.id.cardOuter)
        val profileImage: ImageView = view.findViewById(R.id.profileImage)
        val foregroundLayout: RelativeLayout = view.findViewById(R.id.rlForeground)
        val outerLayout: LinearLayout = view.findViewById(R.id.llOuter)
        val deleteIcon: ImageView = view.findViewById(R.id.delete_icon)
        val urlText: TextView = view.findViewById(R.id.tvURL)
        val usernameText: TextView = view.findViewById(R.id.tvUsername)
        val editIcon: ImageView = view.findViewById(R.id.ivEdit)
        val nextIcon: ImageView = view.findViewById(R.id.iv_next)
    }
}
