package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.velbevel.vultureplay.R;

/**
 * Positive button of DialogUtils' and AboutActivity's own dialogs. Kind 0 closes the app from the
 * exit dialog, 1 opens the app's system settings from the permission dialog (the permission can
 * no longer be asked for), 2 copies the support address shown by the About dialog.
 */
public final class DialogClickListener implements View.OnClickListener {
    /** The address AboutClickListener's dialog tells the user to search for. */
    static final String SUPPORT_EMAIL = "helpdesk@mail.example";

    public final Context context;
    public final Dialog dialog;
    public final int kind;

    public DialogClickListener(Dialog dialog, Activity activity) {
        this(activity, dialog, 0);
    }

    public DialogClickListener(Context context, Dialog dialog, int kind) {
        this.context = context;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The dialog goes first, before the activity can finish or another screen opens over it.
        dialog.dismiss();
        switch (kind) {
            case 0:
                // Every activity of the task goes, not only the screen that asked.
                ((Activity) context).finishAffinity();
                return;
            case 1: {
                // The data URI "package:" plus this app's package makes the settings screen open
                // on this app.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                // Needed when the context is not an activity; from an activity it only starts the
                // screen in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // A device without this settings screen throws; the dialog is then just
                    // closed.
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Every kind other than 0 and 1 copies the address.
            default: {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard nothing is copied and no toast appears.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("email", SUPPORT_EMAIL));
                    Toast.makeText(context, R.string.email_copied, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
