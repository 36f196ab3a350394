/*
 * Writes a settings switch's checked state to shared preferences, under one boolean key per
 * switch. Five shared instances cover the five keys, and the kind fixed at construction picks the
 * key when the state changes. apply commits the change in memory at once and writes it to disk in
 * the background.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.db.AppPreferences;

/**
 * Stores the checked state of a settings switch; {@code kind} selects the preference key.
 */
public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kinds 0 to 4 map in order to the cases below; the instances hold no other state, so one can
     * serve any number of switches.
     */
    public static final PreferenceToggleListener autoBoot = new PreferenceToggleListener(0);
    public static final PreferenceToggleListener autoPlayLive = new PreferenceToggleListener(1);
    public static final PreferenceToggleListener hideLiveName = new PreferenceToggleListener(2);
    public static final PreferenceToggleListener hideUncategorized = new PreferenceToggleListener(3);
    public static final PreferenceToggleListener hideRecentSeries = new PreferenceToggleListener(4);

    public final int kind;

    /**
     * Public, so other kinds can be built; kind 4 and any value above 4 or below 0 all write the
     * hideRecentWatchSeries key.
     */
    public PreferenceToggleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean boolValue) {
        switch (kind) {
            case 0:
                // If the editor is null the change is dropped without notice, and the switch keeps
                // showing a state that was not saved.
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.putBoolean("autoBootEnable", boolValue);
                }
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.apply();
                }
                break;
            case 1:
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.putBoolean("auto_play_live_channel", boolValue);
                }
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.apply();
                }
                break;
            case 2:
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.putBoolean("isHideLiveName", boolValue);
                }
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.apply();
                }
                break;
            case 3:
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.putBoolean("hideUnCategoryLiveEnable", boolValue);
                }
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.apply();
                }
                break;
            default:
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.putBoolean("hideRecentWatchSeries", boolValue);
                }
                if (AppPreferences.editor != null) {
                    AppPreferences.editor.apply();
                }
                break;
        }
    }
}
