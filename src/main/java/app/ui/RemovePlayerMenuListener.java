/*
 * Handles the remove-player popup. When nav_remove is chosen, it shows a confirmation dialog whose
 * action is a RemoveExternalPlayerAction built from the adapter, package name and position, then
 * dismisses the popup.
 */
package app.ui;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.core.DialogUtils;
import com.velbevel.vultureplay.R;

public final class RemovePlayerMenuListener
implements PopupMenu.OnMenuItemClickListener {
    public final ExternalPlayerAdapter owner;
    public final int position;
    public final String appName;
    public final PopupMenu popup;

    public RemovePlayerMenuListener(ExternalPlayerAdapter playerListAdapter, int n, String string, PopupMenu popupMenu) {
        this.owner = playerListAdapter;
        this.position = n;
        this.appName = string;
        this.popup = popupMenu;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ExternalPlayerAdapter adapter = this.owner;
        int n = this.position;
        String app_name = this.appName;
        PopupMenu popup = this.popup;
        if (menuItem.getItemId() == R.id.nav_remove) {
            Context context = adapter.context;
            DialogUtils.showConfirmationDialog(context, "", context.getString(R.string.remove_player_confirmation), new RemoveExternalPlayerAction(adapter, app_name, n));
            popup.dismiss();
        }
        // Returns false for every item, nav_remove included, so the menu reports the click as
        // unhandled; other item ids do nothing.
        return false;
    }
}
