package app.widget

import androidx.recyclerview.widget.RecyclerView

/** Shared set-up of a list once its layout manager is chosen. */
object RecyclerViewSetup {

    /**
     * [fixedSize] 1 tells the list that adapter changes never change its own size (it fills its
     * parent), so it can skip re-measuring itself; 0 leaves the default.
     */
    @JvmStatic
    fun configure(recyclerView: RecyclerView, fixedSize: Int) {
        // Any value other than 1 turns fixed size off, including a true set earlier.
        recyclerView.setHasFixedSize(fixedSize == 1)
    }
}
