/*
 * Handles the settings screen buttons by type: 0 goes back, 1 saves a custom user agent, and any
 * other type saves an EPG URL. Both save paths read an EditText and reject an empty value by
 * marking the field with an error. Otherwise they write one string through the shared preferences
 * editor and confirm with a toast.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import app.core.AppUtils;
import app.core.ToastHelper;
import app.db.AppPreferences;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.SettingActivity;
import com.velbevel.vultureplay.R;

public final class SettingClickListener implements View.OnClickListener {
    public final int type;
    public final SettingActivity activity;

    public SettingClickListener(SettingActivity settingActivity, int type) {
        this.type = type;
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SettingActivity activity = this.activity;
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                SettingActivity activity2 = this.activity;
                // The keyboard is hidden on every press, even when the input is then rejected.
                AppUtils.hideKeyboard(activity2, view);
                EditText editText = (EditText) activity2._$_findCachedViewById(R.id.editTextUserAgent);
                // If the field is missing, String.valueOf(null) gives "null", which has length 4
                // and is therefore saved as the user agent. The text is not trimmed, so
                // whitespace-only input also passes.
                String userAgent = String.valueOf(editText == null ? null : editText.getText());
                if (!(userAgent.length() == 0)) {
                    SharedPreferences.Editor editor = AppPreferences.editor;
                    if (editor != null) {
                        editor.putString("userAgent", userAgent);
                    }
                    SharedPreferences.Editor editor2 = AppPreferences.editor;
                    if (editor2 != null) {
                        editor2.apply();
                    }
                    ToastHelper.makeToast(AppActivity.getAppContext(), activity2.getString(R.string.Refreshed), 2000, 1).show();
                    return;
                }
                // On empty input the field shows the required error and takes focus.
                EditText editText2 = (EditText) activity2._$_findCachedViewById(R.id.editTextUserAgent);
                if (editText2 != null) {
                    editText2.setError(activity2.getString(R.string.required));
                }
                EditText editText3 = (EditText) activity2._$_findCachedViewById(R.id.editTextUserAgent);
                if (editText3 == null) {
                    return;
                }
                editText3.requestFocus();
                return;
            default:
                SettingActivity activity3 = this.activity;
                EditText editText4 = (EditText) activity3._$_findCachedViewById(R.id.editTextEpgUrl);
                String epgUrl = String.valueOf(editText4 == null ? null : editText4.getText());
                if (!(epgUrl.length() == 0)) {
                    // The prefix check is case-sensitive (ignoreCase false), so a value starting
                    // with "https" passes, while one starting with "HTTP" is rejected with a toast
                    // and not saved.
                    if (!kotlin.text.StringsKt.startsWith(epgUrl, "http", false)) {
                        ToastHelper.makeToast(AppActivity.getAppContext(), activity3.getString(R.string.url_not_valid), 3000,
                                3).show();
                        return;
                    }
                    SharedPreferences.Editor editor3 = AppPreferences.editor;
                    if (editor3 != null) {
                        editor3.putString("epg_url", epgUrl);
                    }
                    SharedPreferences.Editor editor4 = AppPreferences.editor;
                    if (editor4 != null) {
                        editor4.apply();
                    }
                    ToastHelper.makeToast(AppActivity.getAppContext(), activity3.getString(R.string.save_successfully), 2000, 1).show();
                    return;
                }
                // Unlike the user agent branch, an empty EPG URL only marks the error and does not
                // move focus; this branch also leaves the keyboard as it is.
                EditText editText5 = (EditText) activity3._$_findCachedViewById(R.id.editTextEpgUrl);
                if (editText5 == null) {
                    return;
                }
                editText5.setError(activity3.getString(R.string.required));
                return;
        }
    }
}
