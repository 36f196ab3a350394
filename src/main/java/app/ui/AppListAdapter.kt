/*
 * Shows installed applications as rows, each with its label, package name and icon. The
 * PackageManager taken from the context at construction loads every label and icon during binding.
 * Each row's click is handled by a MultiActionClickListener built from this adapter and the row's
 * position. AppSelectListener is the callback type for a chosen app's name and package, held in
 * clickListener.
 */
package app.ui

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.vultureplay.R

class AppListAdapter(
    val context: Context, @JvmField val apps: List<ApplicationInfo>, @JvmField var clickListener: AppSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once from the context and reused for every label and icon load in onBindViewHolder.
     */
    @JvmField var packageManager: PackageManager = context.packageManager

    interface AppSelectListener {
        fun onAppSelected(appName: String?, packageName: String?)
    }

    override fun getItemCount(): Int {
        return apps.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.custom_externalplayer_layout, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates AppViewHolder.
        with(holder as AppListAdapter.AppViewHolder) {
            appNameView.text = apps[position].loadLabel(packageManager)
            packageNameView.text = apps[position].packageName
            iconView.setImageDrawable(apps[position].loadIcon(packageManager))
            // A fresh listener is set on every bind, so a recycled row carries the position it was
            // last bound to rather than its old one.
            itemLayout.setOnClickListener(
                MultiActionClickListener(
                    this@AppListAdapter, position
                )
            )
        }
    }

    inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var packageNameView: TextView = view.findViewById(R.id.tv_packagename)
        var appNameView: TextView = view.findViewById(R.id.tv_appname)
        var iconView: ImageView = view.findViewById(R.id.iv_app_logo)
        var itemLayout: LinearLayout = view.findViewById(R.id.ll_outer)
    }
}
