package app.vpn.adapters;

import android.view.View;

import com.velbevel.devplayer.vpn.models.VpnModel;

import app.core.StreamMenuHelper;

/**
 * Long press on a certificate row (kind 0 outer layout, 1 card, 2 next icon): the profile edit
 * menu opens as on the profile list, with a callback that takes no action, and the press is
 * consumed so no click follows it.
 */
public final class CertificateLongClickListener implements View.OnLongClickListener {
    public final VpnCertificateAdapter adapter;
    public final VpnModel certificate;
    public final VpnCertificateAdapter.ViewHolder holder;
    /**
     * Not read: all three views behave the same.
     */
    public final int kind;

    public CertificateLongClickListener(VpnCertificateAdapter adapter, VpnModel certificate, VpnCertificateAdapter.ViewHolder holder, int kind) {
        this.adapter = adapter;
        this.certificate = certificate;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        // Certificate, holder and kind are not read, so every row and every view opens the same
        // menu.
        StreamMenuHelper.showProfileEditMenu(adapter.getContext(), view, new NoOpPositionListener());
        return true;
    }
}
