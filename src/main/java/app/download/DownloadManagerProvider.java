package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import app.db.AppPreferences;
import m7.r_2;
import m7.t_2;
import m7.x_2;
import m7.y_2;

/**
 * Process-wide holder for the download cache, download manager and tracker; each is built lazily
 * on first use and then reused.
 */
public class DownloadManagerProvider {

    public static DownloadManagerProvider instance;

    public Context context;
    public n6.e_2 downloadManager;
    public File directory;
    public DownloadTracker tracker;

    public n7.a_2 downloadCache;


    public DownloadManagerProvider(Context context) {
        this.context = context;
    }

    /**
     * Not synchronized, so two threads calling this at the same moment could each build an
     * instance; the context passed on the first call is the one kept.
     */
    public static DownloadManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerProvider(context);
        }
        return instance;
    }

    public m7.j_2.a_2 createDataSourceFactory() {

        r_2 upstreamFactory =
                new r_2(context, createHttpFactory());
        n7.a_2 downloadCache = getDownloadCache();
        // Reads go through the shared download cache first and fall back to the upstream factory,
        // so downloaded media plays from disk.
        m7.j_2.a_2 downstreamFactory = new n7.d_2(
                downloadCache,
                upstreamFactory,
                new x_2(),
                null,
                2,
                null);
        return downstreamFactory;
    }

    public y_2.b_2 createHttpFactory() {

        SharedPreferences preferences = AppPreferences.preferences;
        // Used when no preferences are loaded or no "userAgent" entry has been stored.
        String userAgent = "VULTURE PLAY";
        if (preferences != null) {
            String readData = preferences.getString("userAgent", "VULTURE PLAY");
            if (readData != null) {
                userAgent = readData;
            }
        }
        y_2.b_2 systemDefaultsFactory = new t_2(userAgent);
        return systemDefaultsFactory;
    }


    /**
     * Synchronized so only one cache object is ever opened over the "downloads" directory.
     */
    public final synchronized n7.a_2 getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "downloads");
            downloadCache = new n7.o_2(downloadContentDirectory, new n7.m_2());
        }

        return downloadCache;
    }

    public final File getDownloadDirectory() {
        if (directory == null) {
            // External app storage can be unavailable, in which case it returns null and internal
            // storage is used.
            directory = context.getExternalFilesDir(null);
            if (directory == null) {
                directory = context.getFilesDir();
            }
        }
        return directory;
    }

    /**
     * The manager and the tracker are created together under the lock, so a non-null manager
     * always means the tracker is set.
     */
    public DownloadTracker getDownloadTracker() {
        synchronized (this) {
            if (downloadManager == null) {
                n6.g_2 storage = new n6.g_2(getDownloadCache(),
                        createHttpFactory());
                downloadManager = new n6.e_2(storage,
                        2,
                        5,
                        new File(getDownloadDirectory(), "actions")
                );
                tracker = new DownloadTracker(context, createDataSourceFactory(), new File(getDownloadDirectory(), "tracked_actions"));
                // Registering the tracker lets it hear about finished or removed downloads and
                // drop them from its tracked list.
                downloadManager.h.add(tracker);
            }
        }
        return tracker;
    }


}
