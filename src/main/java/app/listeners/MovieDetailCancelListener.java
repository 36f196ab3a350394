/*
 * Closes the dialog on any button click and does nothing else. The single shared instance holds no
 * state, so any dialog can use it.
 */
package app.listeners;

import android.content.DialogInterface;

import com.velbevel.devplayer.activities.MovieDetailActivity;

/**
 * Dialog listener for MovieDetailActivity that only dismisses the dialog.
 */
public final class MovieDetailCancelListener implements DialogInterface.OnClickListener {
    public static final MovieDetailCancelListener instance = new MovieDetailCancelListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
