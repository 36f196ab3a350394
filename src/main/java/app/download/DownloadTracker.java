package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps one download action per media URI, persisted to a file and reloaded when the tracker is
 * created.
 */
public class DownloadTracker implements n6.e_2.b_2 {
    public final n6.a_2 actionArchive;
    public final Handler handler;
    public final CopyOnWriteArraySet<Listener> listeners;
    public final HashMap<Uri, n6.b_2> trackedActions;

    public interface Listener {
        void onTrackedActionsChanged();
    }

    @Override
    public void a(n6.e_2 downloadManager) {
    }

    @Override
    public void c(n6.e_2 downloadManager) {
    }


    public DownloadTracker(Context context, m7.j_2.a_2 dataSourceFactory, File actionFile, n6.b_2.a_2... downloadActionDeserializers) {
        // The returned application context is not stored.
        context.getApplicationContext();
        this.actionArchive = new n6.a_2(actionFile);
        Objects.requireNonNull(context.getResources());
        this.listeners = new CopyOnWriteArraySet<>();
        this.trackedActions = new HashMap<>();
        HandlerThread handlerThread = new HandlerThread("DownloadTracker");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
        // With no deserializers passed, the library's default set is used.
        n6.b_2.a_2[] deserializers = downloadActionDeserializers.length <= 0 ? n6.b_2.c() : downloadActionDeserializers;
        try {
            for (n6.b_2 action : actionArchive.a(deserializers)) {
                trackedActions.put(action.c, action);
            }
        } catch (IOException e) {
            Log.e("DownloadTracker", "Failed to load tracked actions", e);
        }
    }


    @Override
    public void b(n6.e_2 downloadManager, n6.e_2.d_2 downloadEvent) {
        Uri uri = downloadEvent.a.c;
        // An action whose d flag is set is dropped on state 2; any other action is dropped on
        // state 4.
        if ((downloadEvent.a.d && downloadEvent.b == 2) || (!downloadEvent.a.d && downloadEvent.b == 4)) {
            if (trackedActions.remove(uri) != null) {
                Iterator<Listener> it = listeners.iterator();
                while (it.hasNext()) {
                    it.next().onTrackedActionsChanged();
                }
                // The array is copied here so the background write does not read the map while it
                // changes.
                handler.post(new TrackedActionsSaver(this, trackedActions.values().toArray(new n6.b_2[0])));
            }
        }
    }

    public List<n6.n_2> getActionsForUri(Uri uri) {
        // A URI with no tracked action gives an empty list, never null.
        if (!trackedActions.containsKey(uri)) {
            return Collections.emptyList();
        }
        n6.b_2 downloadAction = trackedActions.get(uri);
        return downloadAction.e();
    }
}
