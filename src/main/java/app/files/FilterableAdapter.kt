package app.files

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionClickListener
import app.ui.ActionLongClickListener
import com.velbevel.ndplayer.models.FolderModel
import com.velbevel.vultureplay.R

/**
 * Folders of local media found by FolderFragment. A tap opens the folder (ActionClickListener), a
 * long press shows its details (ActionLongClickListener); [filter] narrows the rows to folder
 * names containing the query.
 */
class FilterableAdapter(
    @JvmField val context: Context?,
    folders: ArrayList<FolderModel>?,
    @JvmField val type: String
) : RecyclerView.Adapter<FilterableAdapter.FolderViewHolder>() {

    /** Every folder found; [shown] is the filtered view of it. */
    private val allFolders: List<FolderModel> = folders ?: ArrayList()
    /**
     * filter only replaces this list and never changes allFolders, so clearing the query brings
     * every folder back.
     */
    private var shown: List<FolderModel> = allFolders

    /** Time of the last accepted tap, so a double tap does not open the folder twice. */
    @JvmField var lastClickTime = 0L

    /**
     * Counts the filtered rows, not all folders.
     */
    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderViewHolder =
        FolderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.folder_list_item, parent, false))

    override fun onBindViewHolder(holder: FolderViewHolder, position: Int) {
        // The folder comes from the filtered list, so while filtering a tap opens the row that is
        // shown.
        val model = shown[position]
        holder.nameView.text = model.folderName ?: ""
        holder.countView.text = "${model.fileCount} Media files"
        holder.itemView.setOnClickListener(ActionClickListener(this, model))
        holder.itemView.setOnLongClickListener(ActionLongClickListener(this, model))
    }

    /**
     * Shows the folders whose name contains [query] (case-insensitive; empty shows all) and shows
     * [noDataView] when none is left.
     */
    fun filter(query: String, noDataView: LinearLayout?) {
        shown = if (query.isEmpty()) allFolders
        else allFolders.filter { it.folderName?.contains(query, ignoreCase = true) == true }
        // The no-data view appears only when the filter leaves nothing, including when there were
        // no folders at all.
        noDataView?.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        // The whole list is redrawn, because filtering can change any row.
        notifyDataSetChanged()
    }

    fun filterItems(query: String, noDataView: LinearLayout?) = filter(query, noDataView)

    class FolderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_folder_name)
        val countView: TextView = view.findViewById(R.id.tv_count)
    }
}
