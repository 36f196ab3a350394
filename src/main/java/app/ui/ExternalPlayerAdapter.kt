/*
 * Lists the external player apps held in players, showing each app name, package name and the
 * installed icon for that package. A click on a row goes to MultiActionClickListener and a long
 * click to RemovePlayerLongClickListener, each given this adapter and the row position.
 * RemoveExternalPlayerAction reads players and activity from this adapter when a player is
 * removed.
 */
package app.ui

import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.vultureplay.R

class ExternalPlayerAdapter(
    @JvmField val context: Context,
    @JvmField val players: ArrayList<ExternalPlayerModelClass>,
    val activity: AddedExternalPlayerActivity
) : RecyclerView.Adapter<ExternalPlayerAdapter.ViewHolder>() {

    override fun getItemCount(): Int = players.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_externalplayer_layout, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.appNameView.text = players[position].appName
        holder.packageNameView.text = players[position].packageName

        try {
            // When the package is not installed the lookup throws NameNotFoundException; it is
            // printed and the icon view keeps whatever drawable it already had.
            val drawable = context.packageManager.getApplicationIcon(players[position].packageName)
            holder.iconView.setImageDrawable(drawable)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // The position is fixed when the row binds; a changed position reaches these listeners
        // only through a rebind.
        holder.container.setOnClickListener(MultiActionClickListener(this, position))
        holder.container.setOnLongClickListener(RemovePlayerLongClickListener(this, position))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appNameView: TextView = view.findViewById(R.id.tv_appname)
        val packageNameView: TextView = view.findViewById(R.id.tv_packagename)
        val container: LinearLayout = view.findViewById(R.id.ll_outer)
        val iconView: ImageView = view.findViewById(R.id.iv_app_logo)
    }
}
