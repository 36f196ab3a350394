/*
 * Receives the certificate chosen for VPNConnectActivity from either picker. As an
 * ActivityResultCallback it takes a document-picker result, and as a DialogSelectionListener it
 * takes the paths chosen in FilePickerDialog. Both paths write the choice into editTextUrl, which
 * VpnConnectClickListener later reads as the certificate input. Only the document result also
 * stores certificateUri, hides and unchecks the checkbox, and saves the checkbox state as false.
 */
package vpn.listeners;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.vultureplay.R;

import com.github.angads25.filepicker.controller.DialogSelectionListener;

import xyz.velbevel.openvpn.VPNModel;

public final class VpnFileSelectListener implements ActivityResultCallback<ActivityResult>, DialogSelectionListener {

    public final VPNConnectActivity activity;

    public VpnFileSelectListener(VPNConnectActivity vPNConnectActivity, int i) {
        this.activity = vPNConnectActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(ActivityResult obj) {
        VPNConnectActivity vPNConnectActivity = this.activity;
        ActivityResult activityResult = (ActivityResult) obj;
        VPNModel vPNModel = VPNConnectActivity.vpnLoader;
        // -1 is Activity.RESULT_OK. A cancelled pick leaves the field, certificateUri and the
        // checkbox as they were.
        if (activityResult.getResultCode() == -1) {
            EditText editText = (EditText) vPNConnectActivity.findCachedView(R.id.editTextUrl);
            if (editText != null) {
                Intent data = activityResult.getData();
                String str = "";
                if (data != null) {
                    Uri data2 = data.getData();
                    if (data2 != null) {
                        // The field shows the URI's path component. A missing Intent, URI or path
                        // leaves the field set to an empty string.
                        String path = data2.getPath();
                        if (path != null) {
                            str = path;
                        }
                    }
                }
                editText.setText(str);
            }
            Intent data3 = activityResult.getData();
            // certificateUri is set even when editTextUrl is absent. VpnConnectClickListener
            // copies it into the model and requires it under scoped storage.
            vPNConnectActivity.certificateUri = data3 == null ? null : data3.getData();
            CheckBox checkBox = (CheckBox) vPNConnectActivity.findCachedView(R.id.checkbox);
            if (checkBox != null) {
                // 8 is View.GONE.
                checkBox.setVisibility(8);
            }
            CheckBox checkBox2 = (CheckBox) vPNConnectActivity.findCachedView(R.id.checkbox);
            if (checkBox2 != null) {
                checkBox2.setChecked(false);
            }
            VpnPreferencesAccess.saveCheckboxState(vPNConnectActivity);
        }
    }

    @Override // com.github.angads25.filepicker.controller.DialogSelectionListener
    public final void onSelectedFilePaths(String[] strArr) {
        VPNConnectActivity vPNConnectActivity = this.activity;
        VPNModel vPNModel = VPNConnectActivity.vpnLoader;
        // Only the first selected path is used, and a null or empty path clears the field.
        // certificateUri is not changed by this route.
        String str = strArr[0];
        EditText textView = (EditText) vPNConnectActivity.findCachedView(R.id.editTextUrl);
        if (textView != null) {
            String str2 = "";
            if (str != null && str.length() != 0) {
                str2 = str;
            }
            textView.setText(str2);
        }
    }

    /**
     * Wraps the preference write made after a document pick. It always stores false.
     */
    private static final class VpnPreferencesAccess {
        static void saveCheckboxState(VPNConnectActivity vPNConnectActivity) {
            vpncore.VpnPreferences.saveCheckboxState(vPNConnectActivity, Boolean.FALSE);
        }
    }
}
