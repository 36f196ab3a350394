/*
 * Hands the tapped item's name to the profile adapter's listener through setType. Both branches
 * are identical, so the kind makes no difference. The name is passed as stored, including null,
 * and the listener is not null-checked.
 */
package app.ui;

import android.view.View;

import app.models.ClearItem;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfileAdapter owner;
    public final ClearItem item;
    public ItemClickListener(ProfileAdapter owner, ClearItem item, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.listener.setType(item.name);
                break;
            default:
                owner.listener.setType(item.name);
                break;
        }
    }
}
