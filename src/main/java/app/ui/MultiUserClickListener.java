/*
 * Turns a tap on a user-profile row into either a login or a delete request on the adapter's
 * listener. Kinds 0 and 1 log in with the whole profile model. Any other kind deletes the profile,
 * passing only its user id.
 */
package app.ui;

import android.view.View;

import com.velbevel.devplayer.models.MultiUserDBModel;

public final class MultiUserClickListener implements View.OnClickListener {
    public final int kind;
    public final UserProfileAdapter owner;
    public final MultiUserDBModel model;
    public MultiUserClickListener(UserProfileAdapter owner, MultiUserDBModel model, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.model = model;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.listener.onLoginProfile(model);
                break;
            case 1:
                owner.listener.onLoginProfile(model);
                break;
            default:
                owner.listener.onDeleteProfile(model.getUserid());
                break;
        }
    }
}
