/*
 * Handles clicks for CategoryDialogFragment, with the action chosen by type: 0 steps back one
 * category and 1 steps forward, both wrapping around the list and then redrawing the current
 * category. Any other type dismisses the dialog if one is showing.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;


public final class NavigationClickListener implements View.OnClickListener {

    public final int type;
    public final CategoryDialogFragment host;

    public NavigationClickListener(
        final CategoryDialogFragment host,
        final int type
    ) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onClick(
        final View view
    ) {
        switch (this.type) {
            case 0: {
                final CategoryDialogFragment host = this.host;
                // Going back from the first position wraps to the last one; with 5 categories,
                // position 0 becomes 4.
                int index = host.getPosition();
                if (index == 0) {
                    host.setPosition(host.getCategoriesList().size() - 1);
                } else {
                    index--;
                    host.setPosition(index);
                    // Clamps a position that was already negative before the decrement up to 0.
                    if (index < 0) {
                        host.setPosition(0);
                    }
                }
                host.showCurrentCategory();
                return;
            }
            case 1: {
                final CategoryDialogFragment host = this.host;
                // Using >= also resets any out-of-range position; with 5 categories, position 4
                // wraps to 0.
                if (host.getPosition() >= host.getCategoriesList().size() - 1) {
                    host.setPosition(0);
                } else {
                    host.setPosition(host.getPosition() + 1);
                }
                host.showCurrentCategory();
                return;
            }
            default: {
                final DialogFragment host = this.host;
                final Dialog dialog = host.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
        }
    }
}
