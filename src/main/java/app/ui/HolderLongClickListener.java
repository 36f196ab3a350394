/*
 * Lets a long press on another part of a catch-up row act as a long press on the row's outer card,
 * and reports the event as consumed.
 */
package app.ui;

import android.view.View;

public final class HolderLongClickListener implements View.OnLongClickListener {
    public final CatchUpAdapter.CatchUpViewHolder holder;
    public HolderLongClickListener(CatchUpAdapter.CatchUpViewHolder holder) {
        this.holder = holder;
    }
    @Override
    public final boolean onLongClick(View view) {
        holder.cardOuter.performLongClick();
        return true;
    }
}
