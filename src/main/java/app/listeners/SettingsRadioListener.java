/*
 * Stores player settings chosen in radio groups into shared preferences. One class serves three
 * groups, picked by kind through the three shared instances. Each change writes one key and calls
 * apply, and does nothing when AppPreferences.editor is null.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.velbevel.vultureplay.R;

import app.db.AppPreferences;

public final class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {

    public static final SettingsRadioListener CAST_FORMAT = new SettingsRadioListener(0);

    public static final SettingsRadioListener HARDWARE_DECODE = new SettingsRadioListener(2);

    public static final SettingsRadioListener TIME_FORMAT = new SettingsRadioListener(1);

    /**
     * 0 means cast format and 1 means time format; 2 and any other value write the decoder flag.
     */
    public final int kind;

    public SettingsRadioListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        String fmt;
        boolean v;
        switch (kind) {
            case 0:
                switch (checkedId) {
                    case R.id.radio_cast_m3u8:
                        fmt = ".m3u8";
                        break;
                    case R.id.radio_cast_ts:
                        fmt = ".ts";
                        break;
                    default:
                        // Any other id stores "", so the key is overwritten on every change in
                        // this group.
                        fmt = "";
                        break;
                }
                SharedPreferences.Editor castEditor = AppPreferences.editor;
                if (castEditor != null) {
                    castEditor.putString("cast_live_format", fmt);
                }
                SharedPreferences.Editor castEditor2 = AppPreferences.editor;
                if (castEditor2 != null) {
                    // apply updates the in-memory values at once and writes to disk
                    // asynchronously, so no result is checked.
                    castEditor2.apply();
                }
                return;
            case 1:
                // 12-hour is also the fallback for unknown ids. "hh:mm a" shows 14:05 as 02:05 PM,
                // while "HH:mm" shows it as 14:05.
                if (checkedId == R.id.radio_12) {
                    SharedPreferences.Editor timeEditor = AppPreferences.editor;
                    if (timeEditor != null) {
                        timeEditor.putString("time_format", "hh:mm a");
                    }
                    SharedPreferences.Editor timeEditor2 = AppPreferences.editor;
                    if (timeEditor2 != null) {
                        timeEditor2.apply();
                    }
                } else if (checkedId == R.id.radio_24) {
                    SharedPreferences.Editor timeEditor = AppPreferences.editor;
                    if (timeEditor != null) {
                        timeEditor.putString("time_format", "HH:mm");
                    }
                    SharedPreferences.Editor timeEditor2 = AppPreferences.editor;
                    if (timeEditor2 != null) {
                        timeEditor2.apply();
                    }
                } else {
                    SharedPreferences.Editor timeEditor = AppPreferences.editor;
                    if (timeEditor != null) {
                        timeEditor.putString("time_format", "hh:mm a");
                    }
                    SharedPreferences.Editor timeEditor2 = AppPreferences.editor;
                    if (timeEditor2 != null) {
                        timeEditor2.apply();
                    }
                }
                return;
            default:
                // The flag is true only for radio_hardware_decode; any other choice stores false.
                v = checkedId == R.id.radio_hardware_decode;
                SharedPreferences.Editor decoderEditor = AppPreferences.editor;
                if (decoderEditor != null) {
                    decoderEditor.putBoolean("decoder", v);
                }
                SharedPreferences.Editor decoderEditor2 = AppPreferences.editor;
                if (decoderEditor2 != null) {
                    decoderEditor2.apply();
                }
                return;
        }
    }
}
