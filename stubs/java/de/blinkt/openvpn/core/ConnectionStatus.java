// Stand-in for OpenVPN for Android's ConnectionStatus (de.blinkt.openvpn.core): the level that
// goes with each state string VpnStatus reports. OpenVPN for Android is a system VPN service that
// no registry serves; see VpnStatus.
package de.blinkt.openvpn.core;

/**
 * Three levels only; the library's enum has more.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED,
    LEVEL_WAITING_FOR_USER_INPUT
}
