/*
 * Hides one dialog and opens the create-playlist dialog for the same stream and callback. The mode
 * set at construction selects a switch branch, but both branches run the same steps, so every mode
 * value behaves alike.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.velbevel.devplayer.models.StreamDataModel;

import app.callbacks.EmptyAction;

public final class StreamDialogClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final Context context;
    public final StreamDataModel model;
    public final EmptyAction callback;
    public final int mode;


    public StreamDialogClickListener(Dialog dialog, Context context, StreamDataModel model, EmptyAction callback, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.context = context;
        this.model = model;
        this.callback = callback;
    }

    @Override
    public final void onClick(View it) {
        switch (mode) {
            case 0: {
                Dialog dialog = this.dialog;
                Context context = this.context;
                StreamDataModel model = this.model;
                EmptyAction callback = this.callback;
                // hide, unlike dismiss, leaves the dialog able to be shown again.
                dialog.hide();
                PlaylistDialogs.showCreatePlaylistDialog(context, model, callback);
                break;
            }
            default: {
                Dialog dialog = this.dialog;
                Context context = this.context;
                StreamDataModel model = this.model;
                EmptyAction callback = this.callback;
                dialog.hide();
                PlaylistDialogs.showCreatePlaylistDialog(context, model, callback);
                break;
            }
        }
    }
}
