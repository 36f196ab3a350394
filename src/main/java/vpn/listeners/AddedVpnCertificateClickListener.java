/*
 * Routes button clicks on AddedVpnCertificateActivity using an action code fixed at construction.
 * Code 0 sends a back press through the activity's dispatcher. Every other code opens
 * ImportVpnActivity for a result.
 */
package vpn.listeners;

import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;

public final class AddedVpnCertificateClickListener implements View.OnClickListener {

    public final AddedVpnCertificateActivity activity;
    /**
     * Selects the branch in onClick. Any value other than 0 and 1 falls through to the default
     * branch, which does the same as 1.
     */
    public final int action;

    public AddedVpnCertificateClickListener(AddedVpnCertificateActivity addedVpnCertificateActivity, int i2) {
        this.action = i2;
        this.activity = addedVpnCertificateActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        AddedVpnCertificateActivity addedVpnCertificateActivity;
        AddedVpnCertificateActivity addedVpnCertificateActivity2;
        AddedVpnCertificateActivity addedVpnCertificateActivity3;
        switch (action) {
            case 0:
                addedVpnCertificateActivity = activity;
                addedVpnCertificateActivity.getOnBackPressedDispatcher().onBackPressed();
                break;

            case 1:
                addedVpnCertificateActivity2 = activity;
                // The import screen is launched with request code 300, and its result comes back
                // to this activity's onActivityResult under that code.
                addedVpnCertificateActivity2.startActivityForResult(new Intent(addedVpnCertificateActivity2, ImportVpnActivity.class), 300);
                break;

            default:
                addedVpnCertificateActivity3 = activity;
                addedVpnCertificateActivity3.startActivityForResult(new Intent(addedVpnCertificateActivity3, ImportVpnActivity.class), 300);
                break;
        }
    }
}
