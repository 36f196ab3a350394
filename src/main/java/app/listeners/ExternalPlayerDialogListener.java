package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velbevel.devplayer.activities.ExternalPlayerActivity;

/**
 * Buttons of ExternalPlayerActivity's install prompts: kind 0 installs MX Player, kind 2 installs
 * VLC, kinds 1 and 3 cancel. Every button closes the dialog and leaves the screen, which has
 * nothing to show without a player.
 */
public final class ExternalPlayerDialogListener implements DialogInterface.OnClickListener {
    public final ExternalPlayerActivity activity;
    public final int kind;

    public ExternalPlayerDialogListener(ExternalPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kinds 1 and 3, and any other value, only close the dialog.
        switch (kind) {
            case 0:
                openStore("com.mxtech.videoplayer.ad");
                break;
            case 2:
                openStore("org.videolan.vlc");
                break;
            default:
                break;
        }
        // The dialog closes and the screen finishes for every kind, even when no store could be
        // opened.
        dialog.dismiss();
        activity.finish();
    }

    // The store app is preferred; without one the store's web page is opened instead.
    private void openStore(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // No app can open the page: the prompt just closes.
            }
        }
    }
}
