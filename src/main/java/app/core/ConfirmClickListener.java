package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Confirm button for a yes/no dialog. Mode 0 logs out (DialogUtils.showLogoutDialog), and any
 * other mode clears watch history.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final Context context;
    public final Dialog dialog;
    public final int mode;
    public ConfirmClickListener(Context context, Dialog dialog, int i) {
        mode = i;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Context context = this.context;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                ActiveCheck.logout(context);
                // The dialog is dismissed only after the logout call returns, so an exception there
                // leaves it open.
                dialog.dismiss();
                return;
            }
            // Every mode other than 0 falls here, so unknown modes clear watch history.
            default: {
                Context context = this.context;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                ActiveCheck.clearWatchHistory(context);
                dialog.dismiss();
                return;
            }
        }
    }
}
