/*
 * Click handler that dismisses the dialog it was built with; both mode branches do exactly the
 * same thing.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;


import kotlin.jvm.internal.Intrinsics;

public final class DialogDismissListener implements View.OnClickListener {

    public final int mode;
    public final Dialog dialog;

    /**
     * Any mode value stores the dialog; mode only selects the branch in onClick.
     */
    public DialogDismissListener(Dialog dialog, int mode) {
        this.mode = mode;
        switch (mode) {
            default:
                this.dialog = dialog;
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Dialog dialog = this.dialog;
                // A dialog that was null at construction fails here with an immediate exception
                // instead of inside dismiss.
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            }
            default: {
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            }
        }
    }
}
