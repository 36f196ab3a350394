package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps one download action per media URI, persisted in a download index table and reloaded
 * when the tracker is created.
 */
public class DownloadTracker implements DownloadManager.Listener {
    /** 2.14 has no public ActionFile: the tracked requests are kept in a download index table. */
    public final DefaultDownloadIndex actionArchive;
    public final Handler handler;
    public final CopyOnWriteArraySet<Listener> listeners;
    public final HashMap<Uri, DownloadRequest> trackedActions;

    public interface Listener {
        void onTrackedActionsChanged();
    }

    @Override
    public void onInitialized(DownloadManager downloadManager) {
    }

    @Override
    public void onIdle(DownloadManager downloadManager) {
    }


    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, File actionFile, DatabaseProvider databaseProvider) {
        // The returned application context is not stored.
        context.getApplicationContext();
        // The table is named after the action file, so it stays apart from the manager's own.
        this.actionArchive = new DefaultDownloadIndex(databaseProvider, actionFile.getName());
        Objects.requireNonNull(context.getResources());
        this.listeners = new CopyOnWriteArraySet<>();
        this.trackedActions = new HashMap<>();
        HandlerThread handlerThread = new HandlerThread("DownloadTracker");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        // 2.14 reads a 2.9 action file without deserializers: its actions are moved into the
        // index once (as completed downloads) and the file is deleted.
        try {
            ActionFileUpgradeUtil.upgradeAndDelete(actionFile, null, actionArchive, true, true);
            try (DownloadCursor storedActions = actionArchive.getDownloads()) {
                while (storedActions.moveToNext()) {
                    DownloadRequest action = storedActions.getDownload().request;
                    trackedActions.put(action.uri, action);
                }
            }
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to load tracked actions", e);
        }
    }


    /**
     * 2.9 dropped a remove action on state 2 (completed) and any other action on state 4 (failed).
     * In 2.14 a failed download comes here in state 4 (STATE_FAILED), and a finished removal comes
     * to onDownloadRemoved.
     */
    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download downloadEvent, @Nullable Exception finalException) {
        if (downloadEvent.state == Download.STATE_FAILED) {
            onDownloadRemoved(downloadManager, downloadEvent);
        }
    }

    @Override
    public void onDownloadRemoved(DownloadManager downloadManager, Download downloadEvent) {
        Uri uri = downloadEvent.request.uri;
        if (trackedActions.remove(uri) != null) {
            Iterator<Listener> it = listeners.iterator();
            while (it.hasNext()) {
                it.next().onTrackedActionsChanged();
            }
            // The array is copied here so the background write does not read the map while it
            // changes.
            handler.post(new TrackedActionsSaver(this, trackedActions.values().toArray(new DownloadRequest[0])));
        }
    }

    public List<StreamKey> getActionsForUri(Uri uri) {
        // A URI with no tracked action gives an empty list, never null.
        if (!trackedActions.containsKey(uri)) {
            return Collections.emptyList();
        }
        DownloadRequest downloadAction = trackedActions.get(uri);
        return downloadAction.streamKeys;
    }

    /** The stream keys the players ask for; same as getActionsForUri. */
    public List<StreamKey> getOfflineStreamKeys(Uri uri) {
        return getActionsForUri(uri);
    }
}
