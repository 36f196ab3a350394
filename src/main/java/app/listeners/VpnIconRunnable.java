/*
 * Applies a visibility flag fixed at construction to one dashboard view when run; like any view
 * change, it has to run on the UI thread.
 */
package app.listeners;

import android.widget.ImageView;

import com.velbevel.devplayer.activities.DashboardActivity;
import com.velbevel.vultureplay.R;


// Shows or hides the VPN icon on the dashboard
public final class VpnIconRunnable implements Runnable {
    public final DashboardActivity activity;
    public final boolean visible;

    @Override
    public final void run() {
        DashboardActivity dashboardActivity = activity;
        boolean z = visible;
        ImageView imageView = (ImageView) dashboardActivity.findCachedView(R.id.ivVpn);
        if (imageView != null) {
            // 0 is VISIBLE and 8 is GONE, so a hidden icon takes no layout space; a missing view
            // is skipped.
            imageView.setVisibility(z ? 0 : 8);
        }
    }

    public VpnIconRunnable(DashboardActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }
}
