/*
 * Forwards a click to the row's ivNext view through performClick, so the tap runs whatever
 * listener ivNext has, as if ivNext had been tapped directly.
 */
package app.ui;

import android.view.View;

public final class HolderClickListener
implements View.OnClickListener {
    public final int kind;
    public final UserProfileAdapter.UserViewHolder holder;

    public HolderClickListener(UserProfileAdapter.UserViewHolder userViewHolder, int kind) {
        this.kind = kind;
        this.holder = userViewHolder;
    }

    @Override
    public final void onClick(View view) {
        UserProfileAdapter.UserViewHolder userViewHolder = this.holder;
        userViewHolder.ivNext.performClick();
    }
}
