/*
 * Long-press handler for an external player row. It reads the package name at the stored position,
 * shows a menu_remove_player popup anchored on the pressed view, and hands the chosen item to
 * RemovePlayerMenuListener.
 */
package app.ui;

import android.view.View;
import android.widget.PopupMenu;

import com.velbevel.vultureplay.R;

public final class RemovePlayerLongClickListener
implements View.OnLongClickListener {
    public final ExternalPlayerAdapter owner;
    public final int position;

    public RemovePlayerLongClickListener(ExternalPlayerAdapter playerListAdapter, int n) {
        this.owner = playerListAdapter;
        this.position = n;
    }

    @Override
    public final boolean onLongClick(View view) {
        ExternalPlayerAdapter adapter = this.owner;
        int position = this.position;
        String app_name = adapter.players.get(position).packageName;
        PopupMenu popupMenu = new PopupMenu(adapter.context, view);
        popupMenu.inflate(R.menu.menu_remove_player);
        popupMenu.setOnMenuItemClickListener(new RemovePlayerMenuListener(adapter, position, app_name, popupMenu));
        popupMenu.show();
        // Returning true consumes the long press, so no click is delivered for the same gesture.
        return true;
    }
}
