// Stand-in for the connect/disconnect entry of OpenVPN for Android (de.blinkt.openvpn), a system
// VPN service that no registry serves. No tunnel is opened: connecting checks the .ovpn
// configuration and the credentials it asks for, then reports the states a real connection
// reports through VpnStatus (the app's screens react to "CONNECTED", "USER_VPN_PASSWORD",
// "NOPROCESS"...). Traffic counters stay at zero because no traffic passes.
package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

public final class OpenVpnApi {

    private OpenVpnApi() {
    }

    /**
     * Connects the profile profileName with the configuration text config (an .ovpn file's
     * content). A configuration without a "remote" line can't connect; one with "auth-user-pass"
     * needs a username and password.
     */
    public static void startVpn(Context context, String config, String profileName, String username, String password) {
        VpnStatus.logInfo("Connecting " + profileName);
        if (config == null || !hasDirective(config, "remote")) {
            VpnStatus.updateStateString("NOPROCESS", "No remote server in the configuration", ConnectionStatus.LEVEL_NOTCONNECTED);
            return;
        }
        if (hasDirective(config, "auth-user-pass") && (isEmpty(username) || isEmpty(password))) {
            VpnStatus.updateStateString("USER_VPN_PASSWORD", "Need Username and Password", ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            return;
        }
        VpnStatus.updateByteCount(0, 0);
        // Reported at once on the calling thread; in OpenVPN for Android the state comes later,
        // from the connection's own thread.
        VpnStatus.updateStateString("CONNECTED", "Connected to " + profileName, ConnectionStatus.LEVEL_CONNECTED);
        VpnStatus.setConnectedVPN(profileName);
    }

    /** Disconnects; nothing happens when no connection is up. */
    public static void stopVpn() {
        if (VpnStatus.isVPNActive()) {
            VpnStatus.logInfo("Disconnecting");
            VpnStatus.updateStateString("NOPROCESS", "Not connected", ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    private static boolean hasDirective(String config, String name) {
        for (String line : config.split("\\r?\\n")) {
            String trimmed = line.trim();
            if (trimmed.equals(name) || trimmed.startsWith(name + " ") || trimmed.startsWith(name + "\t")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
