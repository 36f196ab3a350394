/*
 * Stores the checked state of data settings switches as booleans in the app's shared preferences.
 * Each public static instance has a fixed kind, and onCheckedChanged picks the preference key from
 * that kind, writes isChecked and calls apply. apply updates the in-memory values at once and
 * writes to disk in the background. The hide all series switch also drops the cached series
 * category list so it is rebuilt under the new value. Nothing is written when
 * AppPreferences.editor is null.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;


import app.cache.AllSeriesCategoryCache;
import app.db.AppPreferences;

/**
 * Setting toggle listeners that store the switch state in preferences.
 * Handles: openGlPixelFormat, autoDataUpdateEnable, hideEpgProgressBar, movieType, hideAllSeriesCategories, hideFavMovie, hideRecentWatchLive
 */
public final class DataSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses the preference key. Values 0 to 5 have their own cases, and any other value falls
     * through to the hideRecentWatchLive key.
     */
    public final int kind;

    /**
     * There is one shared instance per switch. The key written is the string in the matching case,
     * which does not always match the field name: openGlPixelFormat writes "openGLPixelFormat".
     */
    public static final DataSettingToggleListener openGlPixelFormat = new DataSettingToggleListener(0);
    public static final DataSettingToggleListener autoDataUpdateEnable = new DataSettingToggleListener(1);
    public static final DataSettingToggleListener hideEpgProgressBar = new DataSettingToggleListener(2);
    public static final DataSettingToggleListener movieType = new DataSettingToggleListener(3);
    public static final DataSettingToggleListener hideAllSeriesCategories = new DataSettingToggleListener(4);
    public static final DataSettingToggleListener hideFavMovie = new DataSettingToggleListener(5);
    public static final DataSettingToggleListener hideRecentWatchLive = new DataSettingToggleListener(6);

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("openGLPixelFormat", isChecked);
                }

                // apply is what makes the change take effect. Without it, the putBoolean stays
                // pending in the editor.
                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
            case 1: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("autoDataUpdateEnable", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
            case 2: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    // The key is spelled "hideEpgProgressbar" with a lower-case b, and readers
                    // must use the same spelling.
                    editor.putBoolean("hideEpgProgressbar", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
            case 3: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("movieType", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
            case 4: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    // Writes "hideAllSeriesCat", not the field name.
                    editor.putBoolean("hideAllSeriesCat", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }

                // Cleared after the new value is applied, so a rebuild of the series categories
                // reads the updated flag.
                AllSeriesCategoryCache.categories = null;
                return;
            }
            case 5: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("hideFavMovie", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
            // Reached by kind 6 and by any kind outside 0 to 5.
            default: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("hideRecentWatchLive", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
        }
    }

    public DataSettingToggleListener(int kind) {
        this.kind = kind;
    }
}
