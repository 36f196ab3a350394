/*
 * Opens the next screen from the welcome screen when a button is clicked, with the target activity
 * fixed by the kind given at construction. Kinds 0 to 2 each start their own activity, and any
 * other value starts the VPN connect screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.activities.EnterActivity;
import com.velbevel.devplayer.activities.M3uLoginActivity;
import com.velbevel.devplayer.activities.WelcomeActivity;
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.ndplayer.activities.MainActivity;


/**
 * Opens the screen chosen on the welcome screen; {@code kind} selects the target.
 */
public final class WelcomeNavigationListener implements View.OnClickListener {

    public final int kind;
    /**
     * Used both as the launching context and to start each activity; nothing here finishes it, so
     * it stays below the new screen.
     */
    public final WelcomeActivity activity;

    public WelcomeNavigationListener(WelcomeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Each branch builds an explicit Intent with no extras, so the opened screen gets no data
        // from here.
        switch (kind) {
            case 0: {
                WelcomeActivity activity = this.activity;
                activity.startActivity(new Intent(activity, M3uLoginActivity.class));
                break;
            }
            case 1: {
                WelcomeActivity activity = this.activity;
                activity.startActivity(new Intent(activity, EnterActivity.class));
                break;
            }
            case 2: {
                WelcomeActivity activity = this.activity;
                activity.startActivity(new Intent(activity, MainActivity.class));
                break;
            }
            default: {
                WelcomeActivity activity = this.activity;
                activity.startActivity(new Intent(activity, VPNConnectActivity.class));
                break;
            }
        }
    }
}
