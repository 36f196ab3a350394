/*
 * Stores the checked state of general settings switches as booleans in the app's shared
 * preferences. Each public static instance has a fixed kind, and onCheckedChanged picks the
 * preference key from that kind, writes isChecked and calls apply. apply updates the in-memory
 * values at once and writes to disk in the background. The hide live categories switch also drops
 * the cached live category list so it is rebuilt under the new value. Nothing is written when
 * AppPreferences.editor is null.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;


import app.cache.LiveCategoryCache;
import app.db.AppPreferences;

/**
 * Setting toggle listeners that store the switch state in preferences.
 * Handles: castRedirect, autoPlay, resumeEnable, hideLiveCategories, hideMovieName, hideUncategorizedMovies, liveType
 */
public final class GeneralSettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses the preference key. Values 0 to 5 have their own cases, and any other value falls
     * through to the "live_type" key.
     */
    public final int kind;

    /**
     * There is one shared instance per switch. Several keys differ from the field names:
     * castRedirect writes "isRedirectionCastEnable" and autoPlay writes "auto_play".
     */
    public static final GeneralSettingToggleListener castRedirect = new GeneralSettingToggleListener(0);
    public static final GeneralSettingToggleListener autoPlay = new GeneralSettingToggleListener(1);
    public static final GeneralSettingToggleListener resumeEnable = new GeneralSettingToggleListener(2);
    public static final GeneralSettingToggleListener hideLiveCategories = new GeneralSettingToggleListener(3);
    public static final GeneralSettingToggleListener hideMovieName = new GeneralSettingToggleListener(4);
    public static final GeneralSettingToggleListener hideUncategorizedMovies = new GeneralSettingToggleListener(5);
    public static final GeneralSettingToggleListener liveType = new GeneralSettingToggleListener(6);

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("isRedirectionCastEnable", isChecked);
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
                    editor.putBoolean("auto_play", isChecked);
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
                    editor.putBoolean("resumeEnable", isChecked);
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
                    // Writes "hideAllLiveCat", not the field name.
                    editor.putBoolean("hideAllLiveCat", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }

                // Cleared after the new value is applied, so a rebuild of the live categories
                // reads the updated flag.
                LiveCategoryCache.categories = null;
                return;
            }
            case 4: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putBoolean("isHideMovieName", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
            case 5: {
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    // Writes "hideUnCategoryMovieEnable" for hideUncategorizedMovies.
                    editor.putBoolean("hideUnCategoryMovieEnable", isChecked);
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
                    editor.putBoolean("live_type", isChecked);
                }

                editor = AppPreferences.editor;
                if (editor != null) {
                    editor.apply();
                }
                return;
            }
        }
    }

    public GeneralSettingToggleListener(int kind) {
        this.kind = kind;
    }
}
