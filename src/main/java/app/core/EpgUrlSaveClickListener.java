/*
 * Saves an EPG URL typed into a dialog. Empty or blank input shows a required error and keeps the
 * dialog open. Otherwise the dialog closes, the text is stored in preferences under "epg_url", and
 * the import screen opens when the flag is false.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velbevel.devplayer.activities.ImportEPGActivity;
import com.velbevel.vultureplay.R;

import kotlin.jvm.internal.Intrinsics;

public final class EpgUrlSaveClickListener implements View.OnClickListener {
    public final EditText input;
    public final Dialog dialog;
    public final boolean openImport;
    public final Context context;
    public EpgUrlSaveClickListener(EditText editText, Dialog dialog, boolean openImportFlag, Context context2) {
        input = editText;
        this.dialog = dialog;
        openImport = openImportFlag;
        context = context2;
    }

    @Override
    public final void onClick(View view) {
        EditText input = this.input;
        Dialog dialog = this.dialog;
        boolean hideLoaders = openImport;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(dialog, "$dialog");
        Intrinsics.checkNotNullParameter(context, "$context");
        String url = input.getText().toString();
        // Skip leading and trailing whitespace to check whether any text was entered
        int length = url.length() - 1;
        boolean hasText = false;
        int i = 0;
        boolean startFound = false;
        while (i <= length) {
            boolean isWhitespace = Intrinsics.compare(url.charAt(!startFound ? i : length), 32) <= 0;
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    i++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                length--;
            }
        }
        // The trimmed text only decides whether the input counts as filled; the url saved below
        // still contains the original surrounding spaces.
        if (url.subSequence(i, length + 1).toString().length() > 0) {
            hasText = true;
        }
        if (hasText) {
            dialog.dismiss();
            Intrinsics.checkNotNullParameter(url, "value");
            // When the shared editor is null nothing is stored, yet the dialog has already closed.
            if (app.db.AppPreferences.editor != null) {
                app.db.AppPreferences.editor.putString("epg_url", url);
            }
            if (app.db.AppPreferences.editor != null) {
                app.db.AppPreferences.editor.apply();
            }
            // The import activity is launched only when the constructor flag is false; with true
            // the method just returns.
            if (!hideLoaders) {
                context.startActivity(new Intent(context, ImportEPGActivity.class));
                return;
            }
            return;
        }
        input.setError(AppUtils.getResourceString(R.string.required));
    }
}
