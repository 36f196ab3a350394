package app.diff

import androidx.recyclerview.widget.DiffUtil
import com.velbevel.devplayer.models.StreamDataModel

/**
 * Diff of two stream lists for the stream and channel adapters. Rows are the same stream when
 * stream id and type match; a matching row is redrawn when what it shows changed.
 */
class StreamDiffCallback(
    private val newList: List<StreamDataModel>,
    private val oldList: List<StreamDataModel>
) : DiffUtil.Callback() {

    /**
     * The constructor takes the new list first and the old one second.
     */
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // The same id under another type counts as a different row, so it is removed and inserted
        // rather than moved.
        return old.streamId == new.streamId && old.streamType == new.streamType
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldList[oldItemPosition]
        val new = newList[newItemPosition]
        // Only these four fields decide a redraw; a change elsewhere keeps the row as it was
        // drawn.
        return old.name == new.name && old.num == new.num && old.streamIcon == new.streamIcon &&
            old.categoryId == new.categoryId
    }
}
