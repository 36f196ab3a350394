/*
 * Builds and caches the offline-download machinery: a single provider instance lazily creates the
 * download directory, a non-evicting cache stored under it, data source factories that read
 * through that cache, and a download manager paired with a tracker. getDownloadTracker wires these
 * together on its first call. The manager, tracker and cache then stay in public fields that later
 * calls reuse. Nothing touches storage until a method needs it. The HTTP user agent is read again
 * from shared preferences each time an HTTP factory is made.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import app.db.AppPreferences;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DefaultDownloaderFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public class DownloadManagerProvider {

    /**
     * Set by getInstance. The context from the first call is kept for every later call.
     */
    public static DownloadManagerProvider instance;

    public Context context;
    public DownloadManager downloadManager;
    public File directory;
    public DownloadTracker tracker;

    public Cache downloadCache;


    public DownloadManagerProvider(Context context) {
        this.context = context;
    }

    /**
     * Once an instance exists, the context argument is ignored and the existing provider is
     * returned.
     */
    public static DownloadManagerProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerProvider(context);
        }
        return instance;
    }

    public DataSource.Factory createDataSourceFactory() {

        // The HTTP factory is wrapped in a DefaultDataSourceFactory, so the upstream can also open
        // non-HTTP URIs such as local files.
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(context, createHttpFactory());
        Cache downloadCache = getDownloadCache();
        // Reads try the download cache first and fall back to upstream. Cached data is read
        // through a file factory. No write sink is given, so data fetched upstream here is not
        // added to the cache. The flags argument is 2 and there is no event listener.
        DataSource.Factory downstreamFactory = new CacheDataSourceFactory(
                downloadCache,
                upstreamFactory,
                new FileDataSourceFactory(),
                null,
                2,
                null);
        return downstreamFactory;
    }

    public HttpDataSource.Factory createHttpFactory() {

        SharedPreferences preferences = AppPreferences.prefs;
        // Fallback agent for when preferences aren't set up or the stored value is null. A stored
        // empty string is still used as is.
        String userAgent = "VULTURE PLAY";
        if (preferences != null) {
            String readData = preferences.getString("userAgent", "VULTURE PLAY");
            if (readData != null) {
                userAgent = readData;
            }
        }
        HttpDataSource.Factory systemDefaultsFactory = new DefaultHttpDataSourceFactory(userAgent);
        return systemDefaultsFactory;
    }


    /**
     * Synchronized so that concurrent first calls build only one SimpleCache, which locks its
     * folder. NoOpCacheEvictor means cached content is never evicted automatically.
     */
    public final synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), "downloads");
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
        }

        return downloadCache;
    }

    /**
     * Prefers app-specific external storage and falls back to internal files when
     * getExternalFilesDir returns null. The first choice is cached in the field for later calls.
     */
    public final File getDownloadDirectory() {
        if (directory == null) {
            directory = context.getExternalFilesDir(null);
            if (directory == null) {
                directory = context.getFilesDir();
            }
        }
        return directory;
    }

    /**
     * The manager, index and tracker are built once under the provider's lock. Later calls only
     * return the tracker.
     */
    public DownloadTracker getDownloadTracker() {
        synchronized (this) {
            if (downloadManager == null) {
                // 2.14 has no DownloaderConstructorHelper: downloaders reach the cache and the
                // network through a CacheDataSource.Factory.
                CacheDataSource.Factory storage = new CacheDataSource.Factory().setCache(getDownloadCache())
                        .setUpstreamDataSourceFactory(createHttpFactory());
                // 2.14 keeps the manager's downloads in a database index instead of the "actions"
                // file; a file left by the 2.9 manager is moved into the index once.
                ExoDatabaseProvider databaseProvider = new ExoDatabaseProvider(context);
                // The manager's index uses the default table, separate from the tracker's named
                // table on the same database provider.
                DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(databaseProvider);
                try {
                    // An IO failure here is only logged, and setup continues with whatever the
                    // index already holds.
                    ActionFileUpgradeUtil.upgradeAndDelete(new File(getDownloadDirectory(), "actions"), null, downloadIndex, true, false);
                } catch (IOException e) {
                    Log.e("DownloadManagerProvider", "Failed to upgrade the action file", e);
                }
                // Downloaders read and write through the cache-backed storage factory, so
                // downloaded data lands in the same cache that playback reads from.
                downloadManager = new DownloadManager(context, downloadIndex, new DefaultDownloaderFactory(storage));
                // At most 2 downloads at once, each retried 5 times, as the 2.9 constructor set.
                downloadManager.setMaxParallelDownloads(2);
                downloadManager.setMinRetryCount(5);
                // The tracker gets a read-through factory, its own action file beside the
                // manager's, and the same database provider.
                tracker = new DownloadTracker(context, createDataSourceFactory(), new File(getDownloadDirectory(), "tracked_actions"), databaseProvider);
                // Registering the tracker lets it hear about failed or removed downloads and
                // drop them from its tracked list.
                downloadManager.addListener(tracker);
            }
        }
        // Returned outside the lock. It is set by the first call that builds the manager.
        return tracker;
    }

    /** Callers that say build... get the same factories as create.... */
    public DataSource.Factory buildDataSourceFactory() {
        return createDataSourceFactory();
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return createHttpFactory();
    }
}
