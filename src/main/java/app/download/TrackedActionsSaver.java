package app.download;

import android.util.Log;

import java.io.IOException;

/**
 * Writes a snapshot of tracked actions to the archive on the tracker's background thread; a failed
 * write is only logged.
 */
public class TrackedActionsSaver implements Runnable {
    public final n6.b_2[] actions;
    public final DownloadTracker tracker;

    public TrackedActionsSaver(DownloadTracker tracker, n6.b_2[] downloadActionArr) {
        this.tracker = tracker;
        this.actions = downloadActionArr;
    }

    @Override
    public void run() {
        try {
            tracker.actionArchive.b(actions);
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to store tracked actions", e);
        }
    }


}
