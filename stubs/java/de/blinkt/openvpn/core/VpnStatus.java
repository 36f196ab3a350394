// Stand-in for OpenVPN for Android's VpnStatus (de.blinkt.openvpn.core). The real library is a
// system VPN service (a tunnel run by a native openvpn process) that no registry serves. This
// plain stand-in keeps the connection state and the traffic counters, and tells the state and
// byte-count listeners about them; OpenVpnApi connects and disconnects without opening a tunnel.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class VpnStatus {

    public interface StateListener {
        /** state is one of the state strings ("CONNECTED", "NOPROCESS", "USER_VPN_PASSWORD"...). */
        void updateState(String state, String logMessage, int localizedResId, ConnectionStatus level, Intent intent);

        /** The name of the profile that is now connected. */
        void setConnectedVPN(String uuid);

        /** One line of the connection log. */
        void newLog(String message);
    }

    public interface ByteCountListener {
        /** Totals since connecting, and the change since the last report, in bytes. */
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListeners = new ArrayList<>();
    private static final List<ByteCountListener> byteCountListeners = new ArrayList<>();

    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long bytesIn;
    private static long bytesOut;

    private VpnStatus() {
    }

    /** Adds listener and tells it the current state at once, so a new screen shows it. */
    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastMessage, 0, lastLevel, null);
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /** Adds listener and tells it the current totals at once. */
    public static synchronized void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener);
            listener.updateByteCount(bytesIn, bytesOut, 0, 0);
        }
    }

    public static synchronized void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    /**
     * Only the connected level counts as active here; the library also counts the levels on the
     * way to a connection.
     */
    public static synchronized boolean isVPNActive() {
        return lastLevel == ConnectionStatus.LEVEL_CONNECTED;
    }

    public static synchronized void updateStateString(String state, String message, ConnectionStatus level) {
        lastState = state;
        lastMessage = message;
        lastLevel = level;
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            // Resource id 0 and a null intent always; the library passes a string resource for the
            // state.
            listener.updateState(state, message, 0, level, null);
        }
    }

    public static synchronized void setConnectedVPN(String uuid) {
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static synchronized void logInfo(String message) {
        for (StateListener listener : new ArrayList<>(stateListeners)) {
            listener.newLog(message);
        }
    }

    /** Takes new totals in bytes; a total below the last one (a new connection) restarts the count. */
    public static synchronized void updateByteCount(long in, long out) {
        long diffIn = in >= bytesIn ? in - bytesIn : in;
        long diffOut = out >= bytesOut ? out - bytesOut : out;
        bytesIn = in;
        bytesOut = out;
        for (ByteCountListener listener : new ArrayList<>(byteCountListeners)) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}
