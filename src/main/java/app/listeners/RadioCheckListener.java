/*
 * Persists the dashboard layout picked in a radio group by mapping the checked button to a code
 * stored in shared preferences. Two shared instances exist: SERIES writes the series dashboard
 * key, and LIVE, or any other type, writes the live dashboard key.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import app.db.AppPreferences;

import com.velbevel.vultureplay.R;

public final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {
    public static final RadioCheckListener SERIES = new RadioCheckListener(0);
    public static final RadioCheckListener LIVE = new RadioCheckListener(1);
    public final int type;

    public RadioCheckListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (type) {
            case 0:
                // Codes are 2 for the vertical option, 3 for categories only, and 1 for any other
                // id. For example, checking radioSeriesOnlyCat stores 3, while an unmatched id
                // falls back to 1.
                int value = 1;
                if (checkedId == R.id.radioSeriesVertically) {
                    value = 2;
                } else if (checkedId == R.id.radioSeriesOnlyCat) {
                    value = 3;
                }
                // With a null editor the choice is dropped silently. apply updates the in-memory
                // preferences at once and writes to disk asynchronously.
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putInt("seriesDashboardContentView", value);
                }
                SharedPreferences.Editor editor2 = AppPreferences.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                break;
            default:
                int value2 = 1;
                if (checkedId == R.id.radioLiveVertically) {
                    value2 = 2;
                } else if (checkedId == R.id.radioLiveOnlyCat) {
                    value2 = 3;
                }
                SharedPreferences.Editor editor3 = AppPreferences.editor;
                if (editor3 != null) {
                    editor3.putInt("liveDashboardView", value2);
                }
                SharedPreferences.Editor editor4 = AppPreferences.editor;
                if (editor4 != null) {
                    editor4.apply();
                }
                break;
        }
    }
}
