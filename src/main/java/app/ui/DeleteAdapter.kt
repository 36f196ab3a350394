/*
 * Lists clear items as rows with a title and a delete button. RecyclerView inflates each row into
 * DeleteViewHolder and binds the item's title. Each bind gives the button a click listener built
 * from the adapter and the item, plus a focus listener that receives the button itself and the
 * context.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClearItemListener
import app.core.FocusScaleListener
import app.models.ClearItem
import com.velbevel.vultureplay.R

class DeleteAdapter(
    val context: Context,
    val items: ArrayList<ClearItem>,
    @JvmField var listener: ClearItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as DeleteViewHolder
        val item = items[position]

        viewHolder.textView.text = item.title

        viewHolder.deleteButton?.setOnClickListener(ActionClickListener(this, item))

        viewHolder.deleteButton?.setOnFocusChangeListener(FocusScaleListener(viewHolder.deleteButton, context))
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context)
            .inflate(R.layout.delete_adapter_item, viewGroup, false)
        return DeleteViewHolder(view)
    }

    class DeleteViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val textView: TextView = v.findViewById(R.id.textDelete)
        /**
         * The button is typed nullable, so the bind code reaches it through safe calls and skips
         * listener setup when the layout has no such view.
         */
        val deleteButton: Button? = v.findViewById(R.id.buttonDelete)

        companion object {
            const val DEFAULT_FLAG = 0
        }
    }
}
