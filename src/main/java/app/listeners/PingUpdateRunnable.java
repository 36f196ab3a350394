/*
 * Writes a PingTask's ping into the ping text view. The value is formatted with the supplied
 * DecimalFormat and suffixed with " ms". It is read from the task when the runnable executes.
 */
package app.listeners;

import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.vultureplay.R;

import java.text.DecimalFormat;

import app.speedtest.PingTask;
import kotlin.jvm.internal.Intrinsics;

// Updates the ping text; kind 0 shows the final ping, any other kind the current one
public final class PingUpdateRunnable implements Runnable {
    /**
     * 0 selects finalPing; any other value selects currentPing.
     */
    public final int kind;
    public final SpeedTestActivity activity;
    public final DecimalFormat format;
    /**
     * Read at run time, so the text shows whatever value the task holds when the runnable
     * executes.
     */
    public final PingTask test;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SpeedTestActivity speedTestActivity = activity;
                DecimalFormat dec = format;
                PingTask pingTest = this.test;
                // Unlike the rate runnables, there is no rounding step here; the DecimalFormat
                // pattern alone decides how many digits appear.
                Intrinsics.checkNotNullParameter(dec, "$dec");
                Intrinsics.checkNotNullParameter(pingTest, "$pingTest");
                ((TextView) speedTestActivity.findCachedView(R.id.ping_text)).setText(Intrinsics.stringPlus(dec.format(pingTest.finalPing), " ms"));
                return;
            }
            default: {
                SpeedTestActivity speedTestActivity = activity;
                DecimalFormat dec = format;
                PingTask pingTest = this.test;
                Intrinsics.checkNotNullParameter(dec, "$dec");
                Intrinsics.checkNotNullParameter(pingTest, "$pingTest");
                ((TextView) speedTestActivity.findCachedView(R.id.ping_text)).setText(Intrinsics.stringPlus(dec.format(pingTest.currentPing), " ms"));
                return;
            }
        }
    }

    public PingUpdateRunnable(SpeedTestActivity activity, DecimalFormat format, PingTask test, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.format = format;
        this.test = test;
    }
}
