/*
 * Stores the checked state of playback settings switches as booleans in the app's shared
 * preferences. Each public static instance has a fixed kind, and onCheckedChanged picks the
 * preference key from that kind, writes isChecked and calls apply. The parental lock switch then
 * calls AppUtils.refreshData, and the hide all movie categories switch drops the cached movie
 * category list. Nothing is written when AppPreferences.editor is null.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;


import app.cache.AllMovieCategoryCache;
import app.core.AppUtils;
import app.db.AppPreferences;

/**
 * Setting toggle listeners that store the switch state in preferences.
 * Handles: openSles, hideParentalLockedCategories, hideEpg, hideFavLive, hideAllMovieCategories, hideSeriesName, hideUncategorizedSeries
 */
public final class PlaybackSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses the preference key. Values 0 to 5 have their own cases, and any other value falls
     * through to the "hideUnCategorySeriesEnable" key.
     */
    public final int kind;

    /**
     * There is one shared instance per switch. Several keys differ from the field names: openSles
     * writes "OpenSLES" and hideSeriesName writes "isHideSeriesName".
     */
    public static final PlaybackSettingToggleListener openSles = new PlaybackSettingToggleListener(0);
    public static final PlaybackSettingToggleListener hideParentalLockedCategories = new PlaybackSettingToggleListener(1);
    public static final PlaybackSettingToggleListener hideEpg = new PlaybackSettingToggleListener(2);
    public static final PlaybackSettingToggleListener hideFavLive = new PlaybackSettingToggleListener(3);
    public static final PlaybackSettingToggleListener hideAllMovieCategories = new PlaybackSettingToggleListener(4);
    public static final PlaybackSettingToggleListener hideSeriesName = new PlaybackSettingToggleListener(5);
    public static final PlaybackSettingToggleListener hideUncategorizedSeries = new PlaybackSettingToggleListener(6);

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("OpenSLES", isChecked);
                }

                // apply updates the in-memory values at once and writes to disk in the background.
                // Without it, the putBoolean stays pending in the editor.
                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
            case 1: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("hideParentalLockedCat", isChecked);
                }

                // The value is applied before the refresh below, so the refresh already sees the
                // new flag.
                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                // The cached category lists were built under the old value.
                AppUtils.refreshData();
                return;
            }
            case 2: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("hideEpg", isChecked);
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
                    editor.putBoolean("hideFavLive", isChecked);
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
                    // Writes "hideAllMovieCat", not the field name.
                    editor.putBoolean("hideAllMovieCat", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }

                // Cleared after the new value is applied, so a rebuild of the movie categories
                // reads the updated flag.
                AllMovieCategoryCache.categories = null;
                return;
            }
            case 5: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("isHideSeriesName", isChecked);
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
                    editor.putBoolean("hideUnCategorySeriesEnable", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
        }
    }

    public PlaybackSettingToggleListener(int kind) {
        this.kind = kind;
    }
}
