/*
 * Handles VPNConnectActivity's buttons using an action code. Code 0 sends a back press, and code 2
 * stops vpnManager and the ripple. Code 1 disconnects when the activity is connected. Otherwise it
 * validates editTextUrl, the username and the password, builds a VPNModel in the static
 * VPNConnectActivity.vpnLoader, saves the certificate type and path in the vpn_sharedpref
 * preferences, and calls startConnection. Any other code opens a certificate picker:
 * filePickerLauncher under scoped storage, or else an .ovpn FilePickerDialog whose choice goes to
 * VpnFileSelectListener. vpnLoader is assigned first because every later step of code 1 reads it
 * back from the static field.
 */
package vpn.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import app.core.AppUtils;
import app.core.PermissionUtils;

import app.listeners.DispatchTask;

import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.vultureplay.R;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.skyfishjy.library.RippleBackground;

import com.github.angads25.filepicker.model.DialogProperties;

import kotlin.text.StringsKt;

import vpncore.VpnPreferences;
import app.vpn.VpnStatusHandler;

import xyz.velbevel.openvpn.VPNModel;

public final class VpnConnectClickListener implements View.OnClickListener {

    public final VPNConnectActivity activity;
    public final int action;

    public VpnConnectClickListener(VPNConnectActivity vPNConnectActivity, int i2) {
        this.action = i2;
        this.activity = vPNConnectActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VPNConnectActivity vPNConnectActivity;
        VPNConnectActivity vPNConnectActivity2;
        VPNConnectActivity vPNConnectActivity3;
        VPNConnectActivity vPNConnectActivity4;
        SharedPreferences.Editor editor;
        SharedPreferences.Editor editor2;
        switch (action) {
            case 0:
                vPNConnectActivity = activity;
                vPNConnectActivity.getOnBackPressedDispatcher().onBackPressed();
                break;

            case 1:
                vPNConnectActivity2 = activity;
                // While the storage permission check returns false, this branch does nothing, not
                // even a disconnect.
                if (PermissionUtils.INSTANCE.checkStoragePermissions(vPNConnectActivity2)) {
                    Editable editable = null;
                    // When already connected, the click only asks vpnManager to disconnect and
                    // never reads the fields.
                    if (vPNConnectActivity2.connected) {
                        VpnStatusHandler vpnStatusHandler = vPNConnectActivity2.vpnManager;
                        if (vpnStatusHandler != null) {
                            vpnStatusHandler.disconnect();
                        }
                    } else {
                        EditText editText = (EditText) vPNConnectActivity2.findCachedView(R.id.editTextUrl);
                        // Each field is trimmed. A missing view becomes the literal text "null"
                        // through String.valueOf, which counts as non-empty in the checks below.
                        String obj = StringsKt.trim(String.valueOf((editText == null ? null : editText.getText()))).toString();
                        EditText editText2 = (EditText) vPNConnectActivity2.findCachedView(R.id.editTextUsername);
                        String obj2 = StringsKt.trim(String.valueOf((editText2 == null ? null : editText2.getText()))).toString();
                        EditText editText3 = (EditText) vPNConnectActivity2.findCachedView(R.id.editTextPassword);
                        if (editText3 != null) {
                            editable = editText3.getText();
                        }
                        String obj3 = StringsKt.trim(String.valueOf(editable)).toString();
                        // An empty URL field shows the please-select message on the UI thread
                        // through DispatchTask and stops.
                        if (obj.length() == 0) {
                            String string = vPNConnectActivity2.getString(R.string.please_select_file_or_url);
                            vPNConnectActivity2.runOnUiThread(new DispatchTask(vPNConnectActivity2, string));
                        } else if (StringsKt.startsWith(obj, "http", false) || StringsKt.endsWith(obj, ".ovpn", false)) {
                            VPNModel vPNModel = new VPNModel();
                            // Each attempt replaces vpnLoader with a new model, including attempts
                            // that later stop on a field error. path and name both start as the
                            // raw input.
                            VPNConnectActivity.vpnLoader = vPNModel;
                            vPNModel.path = obj;
                            vPNModel.name = obj;
                            vPNModel.packageName = "com.example.streamplayer";
                            if (StringsKt.startsWith(obj, "http", false)) {
                                VPNModel vPNModel2 = VPNConnectActivity.vpnLoader;
                                if (vPNModel2 != null) {
                                    vPNModel2.certificateType = "url";
                                }
                                // apply writes asynchronously. certificateType is saved before the
                                // credentials are checked, so it stays saved even when a field
                                // error then stops the attempt.
                                editor = vPNConnectActivity2.getSharedPreferences("vpn_sharedpref", 0).edit();
                                editor.putString("certificateType", "url");
                                editor.apply();
                            } else {
                                VPNModel vPNModel3 = VPNConnectActivity.vpnLoader;
                                if (vPNModel3 != null) {
                                    vPNModel3.certificateUri = vPNConnectActivity2.certificateUri;
                                }
                                if (vPNModel3 != null) {
                                    vPNModel3.certificateType = "file";
                                }
                                editor = vPNConnectActivity2.getSharedPreferences("vpn_sharedpref", 0).edit();
                                editor.putString("certificateType", "file");
                                editor.apply();
                                // Choosing a file certificate also resets the saved checkbox state
                                // to false.
                                VpnPreferences.saveCheckboxState(vPNConnectActivity2, Boolean.FALSE);
                                // Under scoped storage the typed path is not enough:
                                // certificateUri must be non-null. VpnFileSelectListener sets it
                                // after a document pick. Without it the attempt stops here, after
                                // certificateType has already been saved.
                                if (AppUtils.isScopedStorage() && vPNConnectActivity2.certificateUri == null) {
                                    String string2 = vPNConnectActivity2.getString(R.string.please_select_file_or_url);
                                    vPNConnectActivity2.runOnUiThread(new DispatchTask(vPNConnectActivity2, string2));
                                    return;
                                }
                            }
                            // The raw path is saved for every accepted input before any
                            // authentication field is checked.
                            editor2 = vPNConnectActivity2.getSharedPreferences("vpn_sharedpref", 0).edit();
                            editor2.putString("path", obj);
                            editor2.apply();
                            RadioButton radioButton = (RadioButton) vPNConnectActivity2.findCachedView(R.id.radio_yes);
                            // With radio_yes checked, both username and password are needed, and
                            // showFieldError marks the first empty one. When both are present, the
                            // model gets authType 2, is saved with VpnPreferences.saveModel, and
                            // then the connection starts.
                            if (radioButton != null && radioButton.isChecked()) {
                                if (obj2.length() == 0) {
                                    vPNConnectActivity2.showFieldError((EditText) vPNConnectActivity2.findCachedView(R.id.editTextUsername));
                                } else if (obj3.length() == 0) {
                                    vPNConnectActivity2.showFieldError((EditText) vPNConnectActivity2.findCachedView(R.id.editTextPassword));
                                } else {
                                    VPNModel vPNModel5 = VPNConnectActivity.vpnLoader;
                                    if (vPNModel5 != null) {
                                        vPNModel5.username = obj2;
                                        vPNModel5.password = obj3;
                                        vPNModel5.path = obj;
                                        vPNModel5.certificateUri = vPNConnectActivity2.certificateUri;
                                        vPNModel5.authType = 2;
                                    }
                                    VpnPreferences.saveModel(vPNConnectActivity2, vPNModel5);
                                    vPNConnectActivity2.startConnection();
                                }
                            } else {
                                RadioButton radioButton2 = (RadioButton) vPNConnectActivity2.findCachedView(R.id.radioPrivateKey);
                                // With radioPrivateKey checked, only the password is needed. The
                                // username is copied as entered, possibly empty, and authType is
                                // 3.
                                if (radioButton2 != null && radioButton2.isChecked()) {
                                    if (obj3.length() == 0) {
                                        vPNConnectActivity2.showFieldError((EditText) vPNConnectActivity2.findCachedView(R.id.editTextPassword));
                                    } else {
                                        VPNModel vPNModel6 = VPNConnectActivity.vpnLoader;
                                        if (vPNModel6 != null) {
                                            vPNModel6.username = obj2;
                                            vPNModel6.password = obj3;
                                            vPNModel6.path = obj;
                                            vPNModel6.certificateUri = vPNConnectActivity2.certificateUri;
                                            vPNModel6.authType = 3;
                                        }
                                        VpnPreferences.saveModel(vPNConnectActivity2, vPNModel6);
                                        vPNConnectActivity2.startConnection();
                                    }
                                } else {
                                    // With neither radio checked, the credentials become empty
                                    // strings and authType is 1. Here the model goes straight to
                                    // startConnection without a saveModel call.
                                    VPNModel vPNModel7 = VPNConnectActivity.vpnLoader;
                                    if (vPNModel7 != null) {
                                        vPNModel7.username = "";
                                        vPNModel7.password = "";
                                        vPNModel7.authType = 1;
                                        vPNModel7.certificateUri = vPNConnectActivity2.certificateUri;
                                    }
                                    vPNConnectActivity2.startConnection();
                                }
                            }
                        } else {
                            // Input that neither starts with http nor ends with .ovpn gets a
                            // literal message instead of a string resource.
                            vPNConnectActivity2.runOnUiThread(new DispatchTask(vPNConnectActivity2, "invalid path"));
                        }
                    }
                }
                break;

            case 2:
                vPNConnectActivity3 = activity;
                // Stop still runs when vpnManager is null, and then only the ripple is halted.
                VpnStatusHandler vpnStatusHandler2 = vPNConnectActivity3.vpnManager;
                if (vpnStatusHandler2 != null) {
                    vpnStatusHandler2.stop();
                }
                RippleBackground rippleBackground = (RippleBackground) vPNConnectActivity3.findCachedView(R.id.pulsator);
                if (rippleBackground != null) {
                    rippleBackground.stopRippleAnimation();
                    break;
                }
                break;

            default:
                vPNConnectActivity4 = activity;
                // Under scoped storage the system content picker is used. It is limited to
                // openable documents of MIME type application/octet-stream. OR-ing with getFlags
                // keeps any existing flags while adding read permission on the returned URI.
                if (AppUtils.isScopedStorage()) {
                    Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.setType("application/octet-stream");
                    intent.setIdentifier(".opvn");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | intent.getFlags());
                    vPNConnectActivity4.filePickerLauncher.launch(intent, null);
                } else {
                    DialogProperties properties = new DialogProperties();
                    properties.extensions = new String[]{".ovpn"};
                    FilePickerDialog dialog = new FilePickerDialog(vPNConnectActivity4, properties);
                    dialog.setTitle(vPNConnectActivity4.getString(R.string.select_file));
                    // A selection in the dialog is delivered to
                    // VpnFileSelectListener.onSelectedFilePaths.
                    dialog.setDialogSelectionListener(new VpnFileSelectListener(vPNConnectActivity4, 1));
                    dialog.show();
                }
                break;
        }
    }
}
