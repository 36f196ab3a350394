/*
 * Click handler for SpeedTestActivity: mode 0 starts a test, and any other mode acts as a back
 * press. Starting a test disables the button and starts the activity's SpeedTestResult thread
 * once. It then shows the graph area and passes the rest of the work, with a two-decimal
 * formatter, to a DispatchTask on a new thread.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.vultureplay.R;

import app.core.ToastHelper;

import java.text.DecimalFormat;

public final class SpeedTestClickListener implements View.OnClickListener {

    public final int mode;
    public final SpeedTestActivity activity;

    public SpeedTestClickListener(SpeedTestActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                SpeedTestActivity owner = activity;
                ((Button) owner.findCachedView(R.id.test_button)).setEnabled(false);
                // The SpeedTestResult thread is created and started only the first time and then
                // kept on the activity for later runs, since a Thread can only be started once.
                if (owner.speedTestThread == null) {
                    owner.speedTestThread = new app.speedtest.SpeedTestResult();
                    app.speedtest.SpeedTestResult speedTestThread = owner.speedTestThread;
                    speedTestThread.start();
                }
                ((LinearLayout) owner.findCachedView(R.id.graph_chart)).setVisibility(0);
                // "#.##" prints at most two decimals and drops trailing zeros, so 12.5 prints as
                // "12.5" and 12.0 prints as "12".
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                try {
                    new Thread(new DispatchTask(owner, decimalFormat)).start();
                } catch (Exception e) {
                    String message = e.getMessage();
                    ToastHelper.makeText(AppActivity.getAppContext(), message, 3000, 3).show();
                }
                break;
            }
            default: {
                SpeedTestActivity owner = activity;
                // Goes through the dispatcher, so registered back callbacks run.
                owner.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
        }
    }
}
