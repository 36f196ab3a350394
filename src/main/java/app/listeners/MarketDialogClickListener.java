/*
 * Dialog-button handler for PlayExternalPlayerActivity: mode 0 sends the user to the store page of
 * the activity's target package, and any other mode closes the activity. The store page is opened
 * through a VIEW intent, first as a market: link and then as a web link.
 */
package app.listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;

import app.core.ToastHelper;
import kotlin.jvm.internal.Intrinsics;

public final class MarketDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final PlayExternalPlayerActivity activity;

    public MarketDialogClickListener(PlayExternalPlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            case 0: {
                PlayExternalPlayerActivity owner = activity;
                try {
                    owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Intrinsics.stringPlus("market://details?id=", owner.getTargetPackage()))));
                } catch (ActivityNotFoundException e) {
                    try {
                        // Without a store app, the same id is opened as a web page, which a
                        // browser can handle.
                        owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Intrinsics.stringPlus("http://play.google.com/store/apps/details?id=", owner.getTargetPackage()))));
                    } catch (ActivityNotFoundException ex) {
                        // The exception text is shown only when neither intent resolves;
                        // exceptions other than ActivityNotFoundException propagate to the caller.
                        String message = ex.toString();
                        ToastHelper.makeText(AppActivity.getAppContext(), message, 3000, 3).show();
                    }
                }
                break;
            }
            default: {
                Activity owner = activity;
                // Closes only this activity; the screen beneath it on the back stack is shown
                // again.
                owner.finish();
                break;
            }
        }
    }
}
