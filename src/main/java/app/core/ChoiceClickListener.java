/*
 * Dispatches a dialog button press to a RefreshListener. The mode fixed at construction decides
 * between onRefresh and onCancel, and every branch then dismisses the dialog.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Button listener for refresh and clear actions. Modes 0 and 2 call onRefresh, and modes 1, 3 and
 * any other value call onCancel.
 */
public final class ChoiceClickListener implements View.OnClickListener {
    public final app.callbacks.RefreshListener callback;
    public final Dialog dialog;
    public final int mode;
    /**
     * The second parameter is the dialog that each click dismisses, and the first is the listener
     * that receives onRefresh or onCancel.
     */
    public ChoiceClickListener(app.callbacks.RefreshListener categoryModel, Dialog refreshListener, int i) {
        mode = i;
        callback = categoryModel;
        dialog = refreshListener;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                app.callbacks.RefreshListener onFavouriteAddListener = callback;
                Dialog dialog = this.dialog;
                // A null listener or dialog fails here, before either callback or the dismissal
                // happens.
                Intrinsics.checkNotNullParameter(onFavouriteAddListener, "$callBack");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // The listener is called while the dialog is still visible. Dismissal comes only
                // after onRefresh returns, so an exception from it leaves the dialog open.
                onFavouriteAddListener.onRefresh();
                dialog.dismiss();
                return;
            }
            case 1: {
                app.callbacks.RefreshListener onFavouriteAddListener = callback;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(onFavouriteAddListener, "$callBack");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // onCancel is followed by dismiss in the same order as the refresh branches.
                onFavouriteAddListener.onCancel();
                dialog.dismiss();
                return;
            }
            case 2: {
                app.callbacks.RefreshListener onFavouriteAddListener = callback;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(onFavouriteAddListener, "$callBack");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Mode 2 repeats mode 0, so callers can pass either value for a refresh.
                onFavouriteAddListener.onRefresh();
                dialog.dismiss();
                return;
            }
            case 3: {
                app.callbacks.RefreshListener onFavouriteAddListener = callback;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(onFavouriteAddListener, "$callBack");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // Mode 3 repeats mode 1.
                onFavouriteAddListener.onCancel();
                dialog.dismiss();
                return;
            }
            // Unknown modes fall through to onCancel, so an out-of-range mode clears rather than
            // refreshes.
            default: {
                app.callbacks.RefreshListener onFavouriteAddListener = callback;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(onFavouriteAddListener, "$callBack");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                onFavouriteAddListener.onCancel();
                dialog.dismiss();
                return;
            }
        }
    }
}
