/*
 * Applies the result of an update check to AppUpdateActivity's dialog views, so it must run on the
 * UI thread that owns them. It records the availability flag on the activity, then sets the
 * description, title and button text for either the update-available or the up-to-date case.
 * Missing views are skipped.
 */
package app.listeners;

import android.widget.Button;
import android.widget.TextView;

import com.velbevel.devplayer.activities.AppUpdateActivity;
import com.velbevel.vultureplay.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateStatusRunnable implements Runnable {

    public final AppUpdateActivity activity;

    public final boolean updateAvailable;

    public final String version;

    public UpdateStatusRunnable(AppUpdateActivity activity, boolean updateAvailable, String version) {
        this.activity = activity;
        this.updateAvailable = updateAvailable;
        this.version = version;
    }

    @Override
    public final void run() {
        AppUpdateActivity activity = this.activity;
        boolean updateAvailable = this.updateAvailable;
        String version = this.version;
        // Throws when version is null, before the activity is changed.
        Intrinsics.checkNotNullParameter(version, "$version");
        activity.updateAvailable = updateAvailable;
        if (updateAvailable) {
            // Version "2.3" gives "V2.3 " followed by the update_message text.
            String msg = "V" + version + " " + activity.getString(R.string.update_message);
            TextView textView = (TextView) activity.findCachedView(R.id.text_description);
            if (textView != null) {
                textView.setText(msg);
            }
            TextView textView2 = (TextView) activity.findCachedView(R.id.text_title);
            if (textView2 != null) {
                textView2.setText(activity.getString(R.string.new_update_available));
            }
            Button button = (Button) activity.findCachedView(R.id.btn_positive);
            if (button != null) {
                button.setText(activity.getString(R.string.update));
            }
        } else {
            String string = activity.getString(R.string.no_update_message);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.no_update_message)");
            // Every "vv" in the template becomes "v" plus the version, matched case-sensitively,
            // so "vv" with version "2.3" gives "v2.3". A template without "vv" is shown unchanged.
            String msg = StringsKt.replace(string, "vv", Intrinsics.stringPlus("v", version), false);
            TextView textView3 = (TextView) activity.findCachedView(R.id.text_description);
            if (textView3 != null) {
                textView3.setText(msg);
            }
            TextView textView4 = (TextView) activity.findCachedView(R.id.text_title);
            if (textView4 != null) {
                textView4.setText(activity.getString(R.string.you_are_up_to_date));
            }
            Button button2 = (Button) activity.findCachedView(R.id.btn_positive);
            if (button2 != null) {
                button2.setText(activity.getString(R.string.check_update));
            }
        }
    }
}
