/*
 * Turns a button click inside a dialog into a track-type choice. The mode fixed at construction
 * picks the value passed to TrackTypeCallback.onTrackTypeSelected, and the dialog is then
 * dismissed. Mode 0 sends 1, mode 1 sends 2 and any other mode sends 3.
 */
package app.core;

import android.app.Dialog;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class CallbackClickListener implements View.OnClickListener {
    public final callbacks.TrackTypeCallback callback;
    public final Dialog dialog;
    public final int mode;
    /**
     * All fields are final, so one instance always reports the same track type, and each button
     * needs its own listener.
     */
    public CallbackClickListener(callbacks.TrackTypeCallback callback, Dialog dialog, int i) {
        mode = i;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                callbacks.TrackTypeCallback callback = this.callback;
                Dialog dialog = this.dialog;
                // A null callback or dialog fails here, before any choice is reported or the
                // dialog is dismissed.
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // The callback runs while the dialog is still showing, and dismissal comes only
                // after it returns.
                callback.onTrackTypeSelected(1);
                dialog.dismiss();
                return;
            }
            case 1: {
                callbacks.TrackTypeCallback callback = this.callback;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                callback.onTrackTypeSelected(2);
                dialog.dismiss();
                return;
            }
            default: {
                callbacks.TrackTypeCallback callback = this.callback;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(callback, "$callback");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                callback.onTrackTypeSelected(3);
                dialog.dismiss();
                return;
            }
        }
    }
}
