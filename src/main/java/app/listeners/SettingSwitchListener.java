/*
 * Writes each settings switch straight to shared preferences as a boolean the moment it is
 * toggled. Six shared instances each own one key through their type, and type 5 and any unknown
 * type share the default branch and its key. Each change does its own put and apply with no
 * batching, and nothing is written when the shared editor is null.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.db.AppPreferences;


public final class SettingSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public static final SettingSwitchListener HIDE_ITEM_COUNTS = new SettingSwitchListener(0);
    public static final SettingSwitchListener SUBTITLE = new SettingSwitchListener(1);
    public static final SettingSwitchListener SERIES_TYPE = new SettingSwitchListener(2);
    public static final SettingSwitchListener HIDE_LIVE_TV = new SettingSwitchListener(3);
    public static final SettingSwitchListener HIDE_FAV_SERIES = new SettingSwitchListener(4);
    public static final SettingSwitchListener HIDE_RECENT_MOVIE = new SettingSwitchListener(5);
    /**
     * The type fixes the preference key for the instance, so each instance must be attached only
     * to the switch whose key it writes.
     */
    public final int type;

    public SettingSwitchListener(int type) {
        this.type = type;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (type) {
            case 0:
                // Every branch follows the same two steps: put the value, then apply, which
                // updates memory at once and disk asynchronously. Each step checks the static
                // editor for null separately.
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("hideItemCounts", isChecked);
                }
                SharedPreferences.Editor editor2 = AppPreferences.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                break;
            case 1:
                SharedPreferences.Editor editor3 = AppPreferences.editor;
                if (editor3 != null) {
                    editor3.putBoolean("subTitleEnable", isChecked);
                }
                SharedPreferences.Editor editor4 = AppPreferences.editor;
                if (editor4 != null) {
                    editor4.apply();
                }
                break;
            case 2:
                SharedPreferences.Editor editor5 = AppPreferences.editor;
                if (editor5 != null) {
                    editor5.putBoolean("seriesType", isChecked);
                }
                SharedPreferences.Editor editor6 = AppPreferences.editor;
                if (editor6 != null) {
                    editor6.apply();
                }
                break;
            case 3:
                SharedPreferences.Editor editor7 = AppPreferences.editor;
                if (editor7 != null) {
                    editor7.putBoolean("hideLiveTv", isChecked);
                }
                SharedPreferences.Editor editor8 = AppPreferences.editor;
                if (editor8 != null) {
                    editor8.apply();
                }
                break;
            case 4:
                SharedPreferences.Editor editor9 = AppPreferences.editor;
                if (editor9 != null) {
                    editor9.putBoolean("hideFavSeries", isChecked);
                }
                SharedPreferences.Editor editor10 = AppPreferences.editor;
                if (editor10 != null) {
                    editor10.apply();
                }
                break;
            // The default branch covers type 5 (HIDE_RECENT_MOVIE) and any other type value, all
            // writing the recent-movie key.
            default:
                SharedPreferences.Editor editor11 = AppPreferences.editor;
                if (editor11 != null) {
                    editor11.putBoolean("hideRecentWatchMovie", isChecked);
                }
                SharedPreferences.Editor editor12 = AppPreferences.editor;
                if (editor12 != null) {
                    editor12.apply();
                }
                break;
        }
    }
}
