/*
 * Carries a VPN status string to ConnectVpnActivity and applies it to the screen. An instance
 * built with the activity first is a relay: running it posts a second instance, built with the
 * string first, through runOnUiThread. The second instance writes the status into tvStatus. For
 * recognised states it also updates the status icon, the status message and the pulsator ripple.
 * Of those states, only Exiting and NOPROCESS touch the activity's isConnected flag, clearing it;
 * ConnectVpnClickListener reads that flag to choose between connecting and disconnecting.
 */
package vpn.listeners;

import android.widget.TextView;

import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.vultureplay.R;
import com.skyfishjy.library.RippleBackground;

public final class VpnStatusRunnable implements Runnable {

    public final ConnectVpnActivity activity;
    public final String status;
    /**
     * 1 marks a relay and 0 an instance that updates views. Only the constructors set it.
     */
    public final int action;

    // Posts a status update to the UI thread.
    public VpnStatusRunnable(ConnectVpnActivity connectVpnActivity, String str) {
        this.action = 1;
        this.activity = connectVpnActivity;
        this.status = str;
    }

    // Applies a status update to the views; runs on the UI thread.
    public VpnStatusRunnable(String str, ConnectVpnActivity connectVpnActivity) {
        this.action = 0;
        this.status = str;
        this.activity = connectVpnActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (action) {
            case 0:
                String str = status;
                ConnectVpnActivity connectVpnActivity = activity;
                boolean z = true;
                // A null or empty status leaves tvStatus unchanged. Otherwise tvStatus shows the
                // localized status label, " : " and the raw string, for example the label followed
                // by " : CONNECTED".
                if (str != null && str.length() != 0) {
                    z = false;
                }
                if (!z) {
                    TextView textView = (TextView) connectVpnActivity.findCachedView(R.id.tvStatus);
                    if (textView != null) {
                        textView.setText(connectVpnActivity.getString(R.string.status) + " : " + str);
                    }
                }
                if (str != null) {
                    // Matching is exact and case-sensitive. An unrecognised string only updates
                    // tvStatus.
                    switch (str) {
                        // Authentication failure sets icon state 1 and stops the ripple, but keeps
                        // the current status message.
                        case "AUTH_FAILED":
                            connectVpnActivity.updateStatusIcon(1);
                            RippleBackground rippleBackground = (RippleBackground) connectVpnActivity.findCachedView(R.id.pulsator);
                            if (rippleBackground != null) {
                                rippleBackground.stopRippleAnimation();
                                return;
                            }
                            return;
                        // CONNECTED sets icon state 2 and shows the touch-to-disconnect message.
                        // isConnected is not changed here.
                        case "CONNECTED":
                            RippleBackground rippleBackground2 = (RippleBackground) connectVpnActivity.findCachedView(R.id.pulsator);
                            if (rippleBackground2 != null) {
                                rippleBackground2.stopRippleAnimation();
                            }
                            connectVpnActivity.updateStatusIcon(2);
                            connectVpnActivity.showStatus(connectVpnActivity.getString(R.string.touch_disconnect_Reconnected));
                            return;
                        case "FAILED":
                            connectVpnActivity.updateStatusIcon(1);
                            connectVpnActivity.showStatus(connectVpnActivity.getString(R.string.failure));
                            RippleBackground rippleBackground3 = (RippleBackground) connectVpnActivity.findCachedView(R.id.pulsator);
                            if (rippleBackground3 != null) {
                                rippleBackground3.stopRippleAnimation();
                                return;
                            }
                            return;
                        // Not running stops the ripple and sets icon state 1, leaving the message
                        // and isConnected unchanged.
                        case "Not running":
                            RippleBackground rippleBackground4 = (RippleBackground) connectVpnActivity.findCachedView(R.id.pulsator);
                            if (rippleBackground4 != null) {
                                rippleBackground4.stopRippleAnimation();
                            }
                            connectVpnActivity.updateStatusIcon(1);
                            return;
                        case "Exiting":
                        case "NOPROCESS":
                            // Clearing the flag makes the next ConnectVpnClickListener click start
                            // a connection instead of disconnecting.
                            connectVpnActivity.isConnected = false;
                            connectVpnActivity.updateStatusIcon(1);
                            connectVpnActivity.showStatus(connectVpnActivity.getString(R.string.touch_connect));
                            RippleBackground rippleBackground5 = (RippleBackground) connectVpnActivity.findCachedView(R.id.pulsator);
                            if (rippleBackground5 != null) {
                                rippleBackground5.stopRippleAnimation();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                break;

            default:
                ConnectVpnActivity connectVpnActivity2 = activity;
                String str2 = status;
                // The relay passes its own fields to the other constructor. The posted instance
                // therefore has action 0 and updates views without posting again.
                connectVpnActivity2.runOnUiThread(new VpnStatusRunnable(str2, connectVpnActivity2));
                break;
        }
    }
}
