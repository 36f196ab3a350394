/*
 * Updates the speed-test screen from a DownloadTask. Kind 0 writes the final download rate. Any
 * other kind rotates the speed needle and writes the live rate. Both paths read the task's fields
 * when run executes, so the text reflects the task's values at that moment, not when the runnable
 * was created.
 */
package app.listeners;

import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.vultureplay.R;

import java.text.DecimalFormat;

import app.speedtest.DownloadTask;
import kotlin.jvm.internal.Intrinsics;

// Kind 0 shows the rounded final download rate; any other kind animates the needle and shows the current rate
public final class DownloadUpdateRunnable implements Runnable {
    public final int kind;
    public final SpeedTestActivity activity;
    public final DecimalFormat format;
    /**
     * Source of finalRate and instantRate; read only, never changed here.
     */
    public final DownloadTask test;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SpeedTestActivity activity = this.activity;
                DecimalFormat dec = this.format;
                DownloadTask downloadTest = this.test;
                // Both captured values are null-checked first. Then finalRate is rounded to two
                // places through the task, formatted with the given pattern and suffixed with "
                // Mbps".
                Intrinsics.checkNotNullParameter(dec, "$dec");
                Intrinsics.checkNotNullParameter(downloadTest, "$downloadTest");
                ((TextView) activity.findCachedView(R.id.down_text)).setText(Intrinsics.stringPlus(dec.format(downloadTest.round(downloadTest.finalRate, 2)), " Mbps"));
                return;
            }
            default: {
                SpeedTestActivity activity = this.activity;
                DecimalFormat dec = this.format;
                DownloadTask downloadTest = this.test;
                // The needle turns from peakSpeed to currentSpeed degrees around its own centre
                // (type 1 is relative to the view, 0.5 is its middle). The new animation replaces
                // the one stored on the activity, a slot that UploadUpdateRunnable also writes.
                Intrinsics.checkNotNullParameter(dec, "$dec");
                Intrinsics.checkNotNullParameter(downloadTest, "$downloadTest");
                (activity.rotateAnimation = new RotateAnimation(activity.peakSpeed, activity.currentSpeed, 1, 0.5F, 1, 0.5F)).setInterpolator(new LinearInterpolator());
                RotateAnimation rotateAnimation = activity.rotateAnimation;
                if (rotateAnimation != null) {
                    // Each update is a short 100 ms linear turn. The text set afterwards shows
                    // instantRate formatted without the two-place rounding used for the final
                    // value.
                    rotateAnimation.setDuration(100L);
                }
                ((ImageView) activity.findCachedView(R.id.bar_speed)).startAnimation(activity.rotateAnimation);
                ((TextView) activity.findCachedView(R.id.down_text)).setText(Intrinsics.stringPlus(dec.format(downloadTest.instantRate), " Mbps"));
                return;
            }
        }
    }

    public DownloadUpdateRunnable(SpeedTestActivity activity, DecimalFormat format, DownloadTask test, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.format = format;
        this.test = test;
    }
}
