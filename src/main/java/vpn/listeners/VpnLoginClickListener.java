/*
 * Maps VpnLoginActivity clicks by an action code. 0 sends a back press, 1 and 2 call saveProfile
 * with true and false, and any other code sends a back press and then finishes the activity.
 */
package vpn.listeners;

import android.view.View;

import com.velbevel.devplayer.vpn.activties.VpnLoginActivity;

public final class VpnLoginClickListener implements View.OnClickListener {

    public final VpnLoginActivity activity;
    public final int action;

    public VpnLoginClickListener(VpnLoginActivity vpnLoginActivity, int i2) {
        this.action = i2;
        this.activity = vpnLoginActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VpnLoginActivity vpnLoginActivity;
        VpnLoginActivity vpnLoginActivity2;
        VpnLoginActivity vpnLoginActivity3;
        VpnLoginActivity vpnLoginActivity4;
        switch (action) {
            case 0:
                vpnLoginActivity = activity;
                vpnLoginActivity.getOnBackPressedDispatcher().onBackPressed();
                break;

            case 1:
                vpnLoginActivity2 = activity;
                vpnLoginActivity2.saveProfile(true);
                break;

            case 2:
                vpnLoginActivity3 = activity;
                vpnLoginActivity3.saveProfile(false);
                break;

            default:
                vpnLoginActivity4 = activity;
                vpnLoginActivity4.getOnBackPressedDispatcher().onBackPressed();
                // finish runs after the dispatched back press, so the activity also closes when a
                // registered back callback consumes the press.
                vpnLoginActivity4.finish();
                break;
        }
    }
}
