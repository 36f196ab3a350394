/*
 * Routes clicks on ConnectVpnActivity using an action code: 0 sends a back press, and any other
 * code toggles the connection. The toggle reads the activity's isConnected flag. When the flag is
 * set, it shows a connecting status, starts the pulsator ripple and asks vpnManager to disconnect.
 * Otherwise it starts the ripple, shows a loading status and calls startVpnConnection.
 * VpnStatusRunnable clears the flag when it receives an Exiting or NOPROCESS status.
 */
package vpn.listeners;

import android.view.View;

import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.vultureplay.R;
import com.skyfishjy.library.RippleBackground;

import app.vpn.VpnStatusHandler;

public final class ConnectVpnClickListener implements View.OnClickListener {

    public final ConnectVpnActivity activity;
    public final int action;

    public ConnectVpnClickListener(ConnectVpnActivity connectVpnActivity, int i2) {
        this.action = i2;
        this.activity = connectVpnActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ConnectVpnActivity connectVpnActivity;
        ConnectVpnActivity connectVpnActivity2;
        switch (action) {
            case 0:
                connectVpnActivity = activity;
                connectVpnActivity.getOnBackPressedDispatcher().onBackPressed();
                break;

            default:
                connectVpnActivity2 = activity;
                if (connectVpnActivity2.isConnected) {
                    connectVpnActivity2.showStatus(connectVpnActivity2.getString(R.string.connecting));
                    RippleBackground rippleBackground = (RippleBackground) connectVpnActivity2.findCachedView(R.id.pulsator);
                    if (rippleBackground != null) {
                        rippleBackground.startRippleAnimation();
                    }
                    // If vpnManager is null, no disconnect is requested, but the connecting text
                    // and the ripple have already been shown.
                    VpnStatusHandler vpnStatusHandler = connectVpnActivity2.vpnManager;
                    if (vpnStatusHandler != null) {
                        vpnStatusHandler.disconnect();
                    }
                } else {
                    RippleBackground rippleBackground2 = (RippleBackground) connectVpnActivity2.findCachedView(R.id.pulsator);
                    if (rippleBackground2 != null) {
                        rippleBackground2.startRippleAnimation();
                    }
                    connectVpnActivity2.showStatus(connectVpnActivity2.getString(R.string.loading));
                    // The ripple and the loading text are shown before startVpnConnection, so they
                    // appear even if the start fails at once.
                    connectVpnActivity2.startVpnConnection();
                }
                break;
        }
    }
}
