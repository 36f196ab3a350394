/*
 * Saves the movie dashboard layout chosen in a radio group to shared preferences as an int.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.velbevel.vultureplay.R;

import app.db.AppPreferences;

public final class MovieViewModeListener implements RadioGroup.OnCheckedChangeListener {

    public static final MovieViewModeListener INSTANCE = new MovieViewModeListener();

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // radioMovieVertically gives 2, radioMovieOnlyCat gives 3, and any other id gives 1. A
        // null editor skips the save.
        int viewMode = checkedId != R.id.radioMovieVertically ? checkedId != R.id.radioMovieOnlyCat ? 1 : 3 : 2;
        SharedPreferences.Editor editor = AppPreferences.editor;
        if (editor != null) {
            editor.putInt("movieDashboardContentView", viewMode);
        }
        SharedPreferences.Editor editor2 = AppPreferences.editor;
        if (editor2 != null) {
            editor2.apply();
        }
    }
}
