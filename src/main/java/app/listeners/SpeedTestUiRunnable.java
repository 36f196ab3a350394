/*
 * Runnable that updates SpeedTestActivity's test button, with one state per mode. Mode 0 sets the
 * ping caption, and mode 1 re-enables the button with the restart caption. Mode 2 does the same as
 * mode 1 after a long "No Connection..." toast, and any other mode shows the host-problem caption.
 * It touches views, so it must run on the UI thread.
 */
package app.listeners;

import android.widget.Button;
import android.widget.Toast;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.vultureplay.R;


public final class SpeedTestUiRunnable implements Runnable {

    public final int mode;
    public final SpeedTestActivity activity;

    public SpeedTestUiRunnable(SpeedTestActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                SpeedTestActivity owner = activity;
                ((Button) owner.findCachedView(R.id.test_button)).setText(owner.getResources().getString(R.string.ping_based));
                // The button's enabled state is left unchanged here; only modes 1 and 2 enable it
                // again.
                break;
            }
            case 1: {
                SpeedTestActivity owner = activity;
                ((Button) owner.findCachedView(R.id.test_button)).setEnabled(true);
                ((Button) owner.findCachedView(R.id.test_button)).setText(owner.getResources().getString(R.string.restart_test));
                // Enabling the button again is what allows SpeedTestClickListener mode 0 to start
                // another run.
                break;
            }
            case 2: {
                SpeedTestActivity owner = activity;
                // 1 is Toast.LENGTH_LONG; the toast is shown before the button is reset.
                Toast.makeText(owner, "No Connection...", 1).show();
                ((Button) owner.findCachedView(R.id.test_button)).setEnabled(true);
                ((Button) owner.findCachedView(R.id.test_button)).setText(owner.getResources().getString(R.string.restart_test));
                break;
            }
            default: {
                SpeedTestActivity owner = activity;
                ((Button) owner.findCachedView(R.id.test_button)).setText(owner.getResources().getString(R.string.problem_host));
                // Only the caption changes; the button keeps whatever enabled state it had.
                break;
            }
        }
    }
}
