/*
 * Turns a popup menu choice into a position callback: the edit item reports 0 and the delete item
 * reports 1. Other items and a null callback do nothing.
 */
package app.core;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.vultureplay.R;

public final class EditDeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final callbacks.PositionCallback callback;
    public EditDeleteMenuListener(callbacks.PositionCallback onMenuItemClickListener) {
        callback = onMenuItemClickListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        callbacks.PositionCallback selectActionCallback = callback;
        int itemId = menuItem.getItemId();
        if (itemId != R.id.delete) {
            if (itemId == R.id.edit && selectActionCallback != null) {
                selectActionCallback.onPositionSelected(0);
            }
        } else if (selectActionCallback != null) {
            selectActionCallback.onPositionSelected(1);
        }
        // Always returns false, so the click is reported to the popup menu as not consumed.
        return false;
    }
}
