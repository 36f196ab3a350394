/*
 * Acts on a Boolean signal from the EPG import screen as an androidx lifecycle Observer, ignoring
 * the value itself and acting only on the type given at construction. Type 0 marks the import
 * finished: it stores today's date in shared preferences, opens the dashboard and closes the
 * import screen. Any other type puts the screen into its saving state by hiding the ad area and
 * updating both status texts.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppUtils;
import app.db.AppPreferences;

import com.velbevel.devplayer.activities.DashboardActivity;
import com.velbevel.devplayer.activities.ImportEPGActivity;
import com.velbevel.vultureplay.R;

public final class ImportEpgObserver implements androidx.lifecycle.Observer<Boolean> {
    public final int type;
    public final ImportEPGActivity activity;

    public ImportEpgObserver(ImportEPGActivity importEPGActivity, int type) {
        this.type = type;
        this.activity = importEPGActivity;
    }

    @Override
    public final void onChanged(Boolean value) {
        switch (this.type) {
            case 0:
                Activity context = this.activity;
                String currentDate = AppUtils.currentDate();
                SharedPreferences.Editor editor = AppPreferences.editor;
                // Navigation still happens when the preferences editor is null; in that case the
                // load date is simply not recorded.
                if (editor != null) {
                    editor.putString("epgdataloadeddate", currentDate);
                }
                SharedPreferences.Editor editor2 = AppPreferences.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                context.startActivity(new Intent(context, DashboardActivity.class));
                // Calling finish() after starting the dashboard removes the import screen from the
                // back stack, so pressing back does not return to it.
                context.finish();
                return;
            default:
                ImportEPGActivity importActivity = this.activity;
                RelativeLayout relativeLayout = (RelativeLayout) importActivity._$_findCachedViewById(R.id.rl_ads);
                if (relativeLayout != null) {
                    // 8 is View.GONE, so the ad area also gives up its layout space.
                    relativeLayout.setVisibility(8);
                }
                TextView textView = (TextView) importActivity._$_findCachedViewById(R.id.tvEPGStatus);
                if (textView != null) {
                    textView.setText(importActivity.getString(R.string.saving));
                }
                // The message joins four resources with spaces and puts a line break before the
                // please-wait text, so the status sits on one line and the wait prompt on the
                // next.
                String message = importActivity.getString(R.string.now) + " " + importActivity.getString(R.string.epg) + " "
                        + importActivity.getString(R.string.saving) + " \n" + importActivity.getString(R.string.please_wait);
                TextView textView2 = (TextView) importActivity._$_findCachedViewById(R.id.tvImportingStreams);
                if (textView2 == null) {
                    return;
                }
                textView2.setText(message);
                return;
        }
    }
}
