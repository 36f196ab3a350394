/*
 * Updates the speed-test screen from an UploadTask. Kind 0 writes the final upload rate, rounded
 * to two places. Any other kind rotates the speed needle from peakSpeed to currentSpeed and writes
 * the live rate. It mirrors DownloadUpdateRunnable but targets the upload text and reads the live
 * rate through getInstantRate.
 */
package app.listeners;

import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.vultureplay.R;

import java.text.DecimalFormat;

import app.speedtest.UploadTask;
import kotlin.jvm.internal.Intrinsics;

// Kind 0 shows the rounded final upload rate; any other kind animates the needle and shows the current rate
public final class UploadUpdateRunnable implements Runnable {
    public final int kind;
    public final SpeedTestActivity activity;
    public final DecimalFormat format;
    /**
     * Read at run time for finalRate and the live rate; never changed here.
     */
    public final UploadTask uploadTest;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SpeedTestActivity activity = this.activity;
                DecimalFormat dec = this.format;
                UploadTask uploadTest = this.uploadTest;
                Intrinsics.checkNotNullParameter(dec, "$dec");
                // Rounding happens before formatting, so the DecimalFormat sees the two-place
                // value, which is then suffixed with " Mbps".
                Intrinsics.checkNotNullParameter(uploadTest, "$uploadTest");
                ((TextView) activity.findCachedView(R.id.upl_text)).setText(Intrinsics.stringPlus(dec.format(uploadTest.round(uploadTest.finalRate, 2)), " Mbps"));
                return;
            }
            default: {
                SpeedTestActivity activity = this.activity;
                DecimalFormat dec = this.format;
                UploadTask uploadTest = this.uploadTest;
                Intrinsics.checkNotNullParameter(dec, "$dec");
                // Pivot type 1 with 0.5 rotates around the needle image's centre. The animation is
                // stored on the activity, in the slot the download runnable also writes.
                Intrinsics.checkNotNullParameter(uploadTest, "$uploadTest");
                (activity.rotateAnimation = new RotateAnimation(activity.peakSpeed, activity.currentSpeed, 1, 0.5F, 1, 0.5F)).setInterpolator(new LinearInterpolator());
                RotateAnimation rotateAnimation = activity.rotateAnimation;
                if (rotateAnimation != null) {
                    // 100 ms with a linear interpolator gives each update a short, even turn.
                    rotateAnimation.setDuration(100L);
                }
                ((ImageView) activity.findCachedView(R.id.bar_speed)).startAnimation(activity.rotateAnimation);
                TextView textView = (TextView) activity.findCachedView(R.id.upl_text);
                // Unlike the final-rate path, a missing upload text view is skipped instead of
                // failing.
                if (textView != null) {
                    textView.setText(Intrinsics.stringPlus(dec.format(uploadTest.getInstantRate()), " Mbps"));
                }
                return;
            }
        }
    }

    public UploadUpdateRunnable(SpeedTestActivity activity, DecimalFormat format, UploadTask uploadTest, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.format = format;
        this.uploadTest = uploadTest;
    }
}
