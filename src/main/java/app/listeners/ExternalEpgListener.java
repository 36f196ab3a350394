/*
 * Saves whether the external EPG source is chosen each time the radio selection changes.
 */
package app.listeners;

import android.widget.RadioGroup;

import com.velbevel.vultureplay.R;

import app.db.AppPreferences;

/**
 * Stores whether the external EPG source is used.
 */
public final class ExternalEpgListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * One shared instance, since the listener keeps no state of its own.
     */
    public static final ExternalEpgListener instance = new ExternalEpgListener();

    public ExternalEpgListener() {}

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        boolean external = true;
        // Only the internal button's id stores false; the external button and any other id store
        // true.
        if (checkedId != R.id.radio_external && checkedId == R.id.radio_internal) {
            external = false;
        }
        if (AppPreferences.editor != null) {
            AppPreferences.editor.putBoolean("external_epg", external);
        }
        if (AppPreferences.editor != null) {
            AppPreferences.editor.apply();
        }
    }
}
