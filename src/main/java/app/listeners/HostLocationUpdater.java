/*
 * Writes the selected test host's location and its distance in kilometres onto the test button.
 */
package app.listeners;

import android.widget.Button;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.vultureplay.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

// Shows the chosen test server's location and distance (given in meters) on the test button
public final class HostLocationUpdater implements Runnable {
    public final SpeedTestActivity activity;
    public final List servers;
    public final double distance;

    @Override
    public final void run() {
        SpeedTestActivity speedTestActivity = activity;
        List list = servers;
        double distance = this.distance;
        Button button = (Button) speedTestActivity.findCachedView(R.id.test_button);
        Object[] objArr = new Object[2];
        // Throws NullPointerException if no server list was given. The list also needs at least
        // three entries, since index 2 holds the location text.
        Intrinsics.checkNotNull(list);
        objArr[0] = list.get(2);
        // Converts meters to kilometres with at most two decimals and no trailing zeros: 15400.0
        // becomes "15.4".
        objArr[1] = new DecimalFormat("#.##").format(distance / 1000);
        String str = String.format("Host Location: %s [Distance: %s km]", Arrays.copyOf(objArr, 2));
        Intrinsics.checkNotNullExpressionValue(str, "format(format, *args)");
        button.setText(str);
    }

    public HostLocationUpdater(SpeedTestActivity activity, List servers, double distance) {
        this.activity = activity;
        this.servers = servers;
        this.distance = distance;
    }
}
