package app.files

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.ActionClickListener
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.vultureplay.R

/**
 * List of local media files (the recordings, or the files of one folder). A tap plays the file
 * through ActionClickListener; the row's menu button, or a long press, hands the file to
 * [listener] (the recordings screen offers delete, share and details there).
 */
class RecordingListAdapter(
    @JvmField val context: Context,
    files: ArrayList<FileModel>,
    private val listener: RecordingItemListener?
) : RecyclerView.Adapter<RecordingListAdapter.FileViewHolder>() {

    interface RecordingItemListener {
        fun onRecordingSelected(fileModel: FileModel, position: Int)
    }

    /**
     * updateItems replaces this list, and items returns the list itself, not a copy.
     */
    @JvmField var files: ArrayList<FileModel> = files

    /** Time of the last accepted tap, so a double tap does not open the player twice. */
    @JvmField var lastClickTime = 0L

    val items: ArrayList<FileModel> get() = files

    fun updateItems(list: ArrayList<FileModel>) {
        files = list
        // Every row is rebound, because the new list may differ anywhere.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder =
        FileViewHolder(LayoutInflater.from(context).inflate(R.layout.recording_list_item, parent, false))

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val model = files[position]
        holder.nameView.text = model.name ?: ""
        holder.pathView.text = model.path ?: ""
        holder.itemView.setOnClickListener(ActionClickListener(this, model))
        // adapterPosition is read at click time, so it follows rows that have moved; it is -1
        // (NO_POSITION) while the row is being removed.
        val showOptions = View.OnClickListener { listener?.onRecordingSelected(model, holder.adapterPosition) }
        // Without a listener the menu button is hidden.
        holder.moreView.visibility = if (listener != null) View.VISIBLE else View.GONE
        holder.moreView.setOnClickListener(showOptions)
        holder.itemView.setOnLongClickListener {
            showOptions.onClick(it)
            // Without a listener the long press is reported as not handled.
            listener != null
        }
    }

    class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.tv_title)
        val pathView: TextView = view.findViewById(R.id.tv_path)
        val moreView: ImageView = view.findViewById(R.id.iv_more)
    }
}
