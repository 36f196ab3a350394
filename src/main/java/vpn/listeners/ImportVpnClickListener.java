/*
 * Handles ImportVpnActivity's buttons using an action code. Codes 0 and 2 send a back press, code
 * 1 imports a certificate, and any other code opens a FilePickerDialog limited to .ovpn files.
 * That dialog hands its selection to CallbackAdapter. Importing goes ahead only when the storage
 * permission check passes. The radio_url button then chooses between two paths: downloading the
 * typed URL into the VPN directory with DownloadFileTask, or saving the path shown in tvPath as a
 * new VpnModel in VpnDatabase and closing the screen.
 */
package vpn.listeners;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.core.PermissionUtils;
import app.core.ProgressDialogHelper;
import app.core.StorageUtilsKt;
import app.core.ToastHelper;

import app.listeners.CallbackAdapter;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;
import com.velbevel.devplayer.vpn.models.VpnModel;
import com.velbevel.vultureplay.R;
import com.github.angads25.filepicker.view.FilePickerDialog;

import app.db.VpnDatabase;

import download.DownloadFileTask;

import com.github.angads25.filepicker.model.DialogProperties;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.List;

public final class ImportVpnClickListener implements View.OnClickListener {

    public final ImportVpnActivity activity;
    public final int action;

    public ImportVpnClickListener(ImportVpnActivity importVpnActivity, int i2) {
        this.action = i2;
        this.activity = importVpnActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImportVpnActivity importVpnActivity;
        ImportVpnActivity importVpnActivity2;
        ImportVpnActivity importVpnActivity3;
        ImportVpnActivity importVpnActivity4;
        switch (action) {
            case 0:
                importVpnActivity = activity;
                importVpnActivity.getOnBackPressedDispatcher().onBackPressed();
                break;

            case 1:
                importVpnActivity2 = activity;
                // If the permission check returns false, the click does nothing further.
                if (PermissionUtils.INSTANCE.checkStoragePermissions(importVpnActivity2)) {
                    if (((RadioButton) importVpnActivity2.findCachedView(R.id.radio_url)).isChecked()) {
                        EditText editText = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                        // String.valueOf on a null Editable gives the text "null". So a missing
                        // field passes the emptiness check below and is then rejected by the http
                        // prefix test.
                        String valueOf = String.valueOf(editText != null ? editText.getText() : null);
                        // Empty input marks the field as required, shakes it, moves focus to it
                        // and shows a toast. Nothing is downloaded.
                        if (TextUtils.isEmpty(valueOf)) {
                            EditText editText2 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            if (editText2 != null) {
                                editText2.setError(importVpnActivity2.getString(R.string.required));
                            }
                            EditText editText3 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            if (editText3 != null) {
                                Animation loadAnimation = AnimationUtils.loadAnimation(importVpnActivity2, R.anim.shake);
                                editText3.startAnimation(loadAnimation);
                            }
                            EditText editText4 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            if (editText4 != null) {
                                editText4.requestFocus();
                            }
                            EditText editText5 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            if (editText5 != null) {
                                editText5.requestFocusFromTouch();
                            }
                            ToastHelper.makeToast(AppActivity.getAppContext(), importVpnActivity2.getString(R.string.required), 3000, 3).show();
                        } else if (!StringsKt.startsWith(valueOf, "http", false)) {
                            EditText editText6 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            if (editText6 != null) {
                                Animation loadAnimation2 = AnimationUtils.loadAnimation(importVpnActivity2, R.anim.shake);
                                editText6.startAnimation(loadAnimation2);
                            }
                            EditText editText7 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            if (editText7 != null) {
                                editText7.requestFocus();
                            }
                            EditText editText8 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            if (editText8 != null) {
                                editText8.requestFocusFromTouch();
                            }
                            ToastHelper.makeToast(AppActivity.getAppContext(), importVpnActivity2.getString(R.string.url_not_valid), 3000, 3).show();
                        } else {
                            // The progress dialog is shown before the field is read again and the
                            // download starts.
                            ProgressDialogHelper.showProgress(importVpnActivity2);
                            EditText editText9 = (EditText) importVpnActivity2.findCachedView(R.id.editTextUrl);
                            String valueOf2 = String.valueOf(editText9 != null ? editText9.getText() : null);
                            // Every URL import uses the same file name, vpncertificate.zip, in the
                            // VPN directory.
                            String k2 = StorageUtilsKt.getVpnDirectory() + "/vpncertificate.zip";
                            File file = new File(k2);
                            if (file.exists()) {
                                file.deleteOnExit();
                            }
                            // k2 goes to the task's constructor and the URL is the single argument
                            // to execute. The activity is passed both as the first and as the
                            // second object argument.
                            new DownloadFileTask(k2, importVpnActivity2, importVpnActivity2).execute(valueOf2);
                        }
                    } else {
                        TextView textView3 = (TextView) importVpnActivity2.findCachedView(R.id.tvPath);
                        String valueOf3 = String.valueOf(textView3 != null ? textView3.getText() : null);
                        // Only a zero-length text counts as "no file". If the tvPath view is
                        // missing, the text is "null", which is not empty and would be saved as a
                        // path.
                        if (valueOf3.length() == 0) {
                            ToastHelper.makeToast(AppActivity.getAppContext(), importVpnActivity2.getString(R.string.please_select_file), 3000, 3).show();
                        } else {
                            // The name is the last "/"-separated segment with ".ovpn" removed. For
                            // example, "/sdcard/vpn/home.ovpn" gives "home". replace removes every
                            // occurrence, so "a.ovpn.ovpn" becomes "a".
                            List<String> elements = StringsKt.split(valueOf3, new String[]{"/"}, false, 0);
                            String j2 = StringsKt.replace(elements.get(elements.size() - 1), ".ovpn", "", false);
                            VpnModel vpnModel = new VpnModel();
                            vpnModel.setPath(valueOf3);
                            vpnModel.setName(j2);
                            // The model is written to the database before the result is set and
                            // the screen finishes.
                            new VpnDatabase(importVpnActivity2).addVpn(vpnModel);
                            // -1 is Activity.RESULT_OK. It is returned with an empty Intent, so
                            // the screen that started this one for a result sees success.
                            importVpnActivity2.setResult(-1, new Intent());
                            importVpnActivity2.finish();
                        }
                    }
                }
                break;

            case 2:
                importVpnActivity3 = activity;
                importVpnActivity3.getOnBackPressedDispatcher().onBackPressed();
                break;

            default:
                importVpnActivity4 = activity;
                DialogProperties properties = new DialogProperties();
                // Only files with the .ovpn extension are offered. Every other DialogProperties
                // field keeps its default.
                properties.extensions = new String[]{".ovpn"};
                FilePickerDialog dialog = new FilePickerDialog(importVpnActivity4, properties);
                dialog.setTitle(importVpnActivity4.getString(R.string.select_file));
                dialog.setDialogSelectionListener(new CallbackAdapter(importVpnActivity4));
                dialog.show();
                break;
        }
    }
}
