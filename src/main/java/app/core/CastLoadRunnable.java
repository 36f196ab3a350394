/*
 * Starts playback of one media item on a connected cast device when run. It takes the session's
 * RemoteMediaClient, attaches a CastStatusListener built from the context and that client, then
 * sends a load request that autoplays from the start. Both mode branches carry out the same steps,
 * so the mode passed in does not change what run does.
 */
package app.core;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kotlin.jvm.internal.Intrinsics;

public final class CastLoadRunnable implements Runnable {
    public final MediaInfo mediaInfo;
    public final CastSession castSession;
    public final Context context;
    public final int mode;
    /**
     * The session is asked for its remote client each time run executes, so the client used is
     * whatever the session holds at that moment.
     */
    public CastLoadRunnable(MediaInfo mediaInfo, CastSession castSession, Context context, int i) {
        mode = i;
        this.mediaInfo = mediaInfo;
        this.castSession = castSession;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                MediaInfo mediaInfo = this.mediaInfo;
                CastSession castSession = this.castSession;
                Context context = this.context;
                Intrinsics.checkNotNullParameter(mediaInfo, "$mediaInfo");
                Intrinsics.checkNotNullParameter(castSession, "$it");
                Intrinsics.checkNotNullParameter(context, "$context");
                // The client can be null; then no listener is registered and no load is sent, and
                // run returns without any error.
                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    // The listener is registered before load so it is in place for status updates
                    // caused by this load. Each run adds another listener to the same client.
                    remoteMediaClient.registerCallback(new app.cast.CastStatusListener(context, remoteMediaClient));
                }
                MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
                builder.setMediaInfo(mediaInfo);
                // Autoplay with current time 0 starts the item from its beginning rather than at
                // any earlier position.
                builder.setAutoplay(Boolean.TRUE);
                builder.setCurrentTime(0L);
                com.google.android.gms.cast.MediaLoadRequestData mediaLoadRequestData = builder.build();
                if (remoteMediaClient != null) {
                    remoteMediaClient.load(mediaLoadRequestData);
                }
                return;
            }
            default: {
                MediaInfo mediaInfo = this.mediaInfo;
                CastSession castSession = this.castSession;
                Context context = this.context;
                Intrinsics.checkNotNullParameter(mediaInfo, "$mediaInfo");
                Intrinsics.checkNotNullParameter(castSession, "$it");
                Intrinsics.checkNotNullParameter(context, "$context");
                // Same null-client handling and the same register-then-load order as mode 0.
                RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
                if (remoteMediaClient != null) {
                    remoteMediaClient.registerCallback(new app.cast.CastStatusListener(context, remoteMediaClient));
                }
                MediaLoadRequestData.Builder builder = new MediaLoadRequestData.Builder();
                builder.setMediaInfo(mediaInfo);
                builder.setAutoplay(Boolean.TRUE);
                builder.setCurrentTime(0L);
                com.google.android.gms.cast.MediaLoadRequestData mediaLoadRequestData = builder.build();
                if (remoteMediaClient != null) {
                    remoteMediaClient.load(mediaLoadRequestData);
                }
                return;
            }
        }
    }
}
