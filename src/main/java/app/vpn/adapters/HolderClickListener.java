package app.vpn.adapters;

import android.view.View;

/**
 * A click on the card (kind 0) or the outer layout (kind 1) of a certificate row acts like its
 * next icon.
 */
public final class HolderClickListener implements View.OnClickListener {
    public final VpnCertificateAdapter.ViewHolder holder;
    public final int kind;

    public HolderClickListener(VpnCertificateAdapter.ViewHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // The kind is not read. Both views hand off to the next icon's own click listener, so that
        // action lives in one place.
        holder.getNextIcon().performClick();
    }
}
