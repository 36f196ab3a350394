/*
 * Stores the live stream extension chosen in a radio group into shared preferences.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.velbevel.vultureplay.R;

import app.db.AppPreferences;
import kotlin.jvm.internal.Intrinsics;

/**
 * Stores the chosen live stream format.
 */
public final class LiveFormatListener implements RadioGroup.OnCheckedChangeListener {

    public static final LiveFormatListener instance = new LiveFormatListener();

    public LiveFormatListener() {}

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The m3u8 button stores ".m3u8", the ts button ".ts", and any other id stores an empty
        // string instead of keeping the old value.
        String value = checkedId == R.id.radio_m3u8 ? ".m3u8" : (checkedId == R.id.radio_ts ? ".ts" : "");
        Intrinsics.checkNotNullParameter(value, "value");
        // Without an editor nothing is stored.
        if (AppPreferences.editor != null) {
            AppPreferences.editor.putString("live_format", value);
        }
        if (AppPreferences.editor != null) {
            AppPreferences.editor.apply();
        }
    }
}
