/*
 * Saves each change to a compound button's checked state through VpnPreferences.saveCheckboxState,
 * with VPNConnectActivity as the context. The new value is boxed to a Boolean because that is the
 * type the save call takes, and it is written as soon as the toggle changes.
 */
package vpn.listeners;

import android.widget.CompoundButton;

import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;

import vpncore.VpnPreferences;

import xyz.velbevel.openvpn.VPNModel;

public final class VpnConnectCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final VPNConnectActivity activity;

    public VpnConnectCheckedListener(VPNConnectActivity vPNConnectActivity) {
        this.activity = vPNConnectActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        VPNConnectActivity activity2 = this.activity;
        VPNModel vPNModel = VPNConnectActivity.vpnLoader;
        VpnPreferences.saveCheckboxState(activity2, Boolean.valueOf(z));
    }
}
