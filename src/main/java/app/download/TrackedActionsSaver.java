package app.download;

import android.util.Log;

import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes a snapshot of tracked actions to the archive on the tracker's background thread; a failed
 * write is only logged.
 */
public class TrackedActionsSaver implements Runnable {
    public final DownloadRequest[] actions;
    public final DownloadTracker tracker;

    public TrackedActionsSaver(DownloadTracker tracker, DownloadRequest[] downloadActionArr) {
        this.tracker = tracker;
        this.actions = downloadActionArr;
    }

    @Override
    public void run() {
        try {
            // The archive is a download index (2.14 has no public ActionFile): storing the
            // snapshot removes every stored request that is no longer in it. The tracker only
            // drops requests, so everything in the snapshot is stored already.
            List<DownloadRequest> kept = Arrays.asList(actions);
            List<String> dropped = new ArrayList<>();
            try (DownloadCursor stored = tracker.actionArchive.getDownloads()) {
                while (stored.moveToNext()) {
                    DownloadRequest request = stored.getDownload().request;
                    if (!kept.contains(request)) {
                        dropped.add(request.id);
                    }
                }
            }
            for (String id : dropped) {
                tracker.actionArchive.removeDownload(id);
            }
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to store tracked actions", e);
        }
    }


}
