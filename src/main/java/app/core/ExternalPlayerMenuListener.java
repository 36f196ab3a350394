/*
 * Handles a popup menu that offers playing an EPG listing's stream in installed external players,
 * through Cast, or in MX or VLC. Items for the external players use their list index as item id,
 * and a match starts PlayExternalPlayerActivity with the stream URL and the player's app and
 * package names. The fixed items are then checked by resource id: Cast loads the URL into the
 * session held in the shared Ref, while MX and VLC hand the URL to PlayerLauncher and dismiss the
 * popup. Every URL comes from PlayerLauncher.buildStreamUrl.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;
import com.velbevel.devplayer.models.EpgListing;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.vultureplay.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

import kotlin.jvm.internal.Ref;

import app.db.AppPreferences;

import app.cast.CastStatusListener;

public final class ExternalPlayerMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final ArrayList externalPlayers;
    public final Context context;
    public final EpgListing model;
    public final String streamId;
    public final PopupMenu popup;
    /**
     * Read at click time, so a session stored into it after construction is used; a null element
     * makes the Cast item do nothing.
     */
    public final Ref.ObjectRef castSessionHolder;


    public ExternalPlayerMenuListener(ArrayList externalPlayers, Context context, EpgListing model, String streamId, PopupMenu popup, Ref.ObjectRef castSessionHolder) {
        this.externalPlayers = externalPlayers;
        this.context = context;
        this.model = model;
        this.streamId = streamId;
        this.popup = popup;
        this.castSessionHolder = castSessionHolder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        ArrayList externalPlayers = this.externalPlayers;
        Context context = this.context;
        EpgListing model = this.model;
        String streamId = this.streamId;
        PopupMenu popup = this.popup;
        Ref.ObjectRef castSessionHolder = this.castSessionHolder;
        try {
            // Item ids 0 to size-1 map to externalPlayers entries and the loop stops at the first
            // match; with three players, item id 2 launches the third entry.
            if (!externalPlayers.isEmpty()) {
                int size = externalPlayers.size();
                int i = 0;
                while (true) {
                    if (i < size) {
                        int next = i + 1;
                        if (it.getItemId() == i) {
                            Intent intent = new Intent(context, PlayExternalPlayerActivity.class);
                            String url = PlayerLauncher.buildStreamUrl(model, streamId);

                            intent.putExtra("url", url);
                            intent.putExtra("app_name", ((ExternalPlayerModelClass) externalPlayers.get(i)).appName);
                            intent.putExtra("package_name", ((ExternalPlayerModelClass) externalPlayers.get(i)).packageName);
                            // The activity starts only when both AppUtils.isActive and the
                            // "isActive" preference (true when preferences are missing) hold; the
                            // intent is built either way.
                            if (AppUtils.isActive()) {
                                SharedPreferences prefs = AppPreferences.sharedPreferences;
                                boolean isActive = prefs != null ? prefs.getBoolean("isActive", true) : true;
                                if (isActive) {
                                    context.startActivity(intent);
                                }
                            }
                            break;
                        } else {
                            i = next;
                        }
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the external-player step, such as an entry that is not an
            // ExternalPlayerModelClass, is printed and the fixed-item checks below still run.
            e.printStackTrace();
        }

        // These checks run after the external-player loop whether or not it matched.
        int itemId = it.getItemId();
        if (itemId == R.id.play_with_cast) {

            CastSession castSession = (CastSession) castSessionHolder.element;
            if (castSession == null) return false;

            String url = PlayerLauncher.buildStreamUrl(model, streamId);

            // An empty URL skips casting and falls through to the final return false.
            if (url.length() > 0) {
                MediaMetadata mediaMetadata = new MediaMetadata(1);
                String title = model.getTitle();
                if (title == null) {
                    title = "";
                }
                // A null title is sent as an empty string under the Cast SDK title key.
                mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", title);

                MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(url);
                mediaInfoBuilder.setStreamType(1);

                mediaInfoBuilder.setContentType("video/mp4");
                mediaInfoBuilder.setMetadata(mediaMetadata);
                MediaInfo mediaInfo = mediaInfoBuilder.build();
                RemoteMediaClient rem = castSession.getRemoteMediaClient();
                if (rem != null) {
                    // Registering before load lets the listener receive status changes caused by
                    // this load.
                    rem.registerCallback(new CastStatusListener(context, rem));
                }

                MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder();
                requestBuilder.setMediaInfo(mediaInfo);
                // Playback starts automatically from position 0.
                requestBuilder.setAutoplay(true);
                requestBuilder.setCurrentTime(0L);
                MediaLoadRequestData mediaLoadRequestData = requestBuilder.build();
                if (rem == null) {
                    return false;
                }
                rem.load(mediaLoadRequestData);
                return false;
            }

        } else if (itemId == R.id.play_with_mx) {
            if (AppUtils.isActive()) {
                SharedPreferences prefs = AppPreferences.sharedPreferences;
                boolean isActive = prefs != null ? prefs.getBoolean("isActive", true) : true;
                if (isActive) {
                    String url = PlayerLauncher.buildStreamUrl(model, streamId);
                    if (url.length() > 0) {
                        PlayerLauncher.launchExternalPlayer(context, url, "mx");
                    }
                }
            }
            // The popup is dismissed even when the active checks block launching or the URL is
            // empty; the VLC branch does the same.
            popup.dismiss();
        } else if (itemId == R.id.play_with_vlc) {
            if (AppUtils.isActive()) {
                SharedPreferences prefs = AppPreferences.sharedPreferences;
                boolean isActive = prefs != null ? prefs.getBoolean("isActive", true) : true;
                if (isActive) {
                    String url = PlayerLauncher.buildStreamUrl(model, streamId);
                    if (url.length() > 0) {
                        PlayerLauncher.launchExternalPlayer(context, url, "vlc");
                    }
                }
            }
            popup.dismiss();
        }
        // Every path returns false, leaving the click unconsumed.
        return false;
    }
}
