/*
 * Opens the profile edit menu when a user-profile row is long-pressed. Every kind takes the same
 * path: the menu is anchored at the pressed view and given a UserActionCallback built from the
 * adapter and the profile. The press is always reported as consumed, so Android does not also
 * deliver a normal click for it.
 */
package app.ui;

import android.view.View;

import com.velbevel.devplayer.models.MultiUserDBModel;

import app.core.StreamMenuHelper;

public final class MultiUserLongClickListener implements View.OnLongClickListener {
    public final int kind;
    public final UserProfileAdapter owner;
    public final MultiUserDBModel model;
    public MultiUserLongClickListener(UserProfileAdapter owner, MultiUserDBModel model, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.model = model;
    }
    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                StreamMenuHelper.showProfileEditMenu(owner.context, view, new UserActionCallback(owner, model));
                return true;
            case 1:
                StreamMenuHelper.showProfileEditMenu(owner.context, view, new UserActionCallback(owner, model));
                return true;
            case 2:
                StreamMenuHelper.showProfileEditMenu(owner.context, view, new UserActionCallback(owner, model));
                return true;
            default:
                StreamMenuHelper.showProfileEditMenu(owner.context, view, new UserActionCallback(owner, model));
                return true;
        }
    }
}
