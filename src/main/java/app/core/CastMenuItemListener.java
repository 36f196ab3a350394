/*
 * Handles clicks in a popup menu for either a single stream or a series episode, choosing between
 * local playback and casting by the clicked item id. Each constructor fixes kind, and kind decides
 * how the shared model and extra fields are cast back when a click arrives: kind 0 holds a
 * StreamDataModel and a type string, kind 1 an EpisodeSeasonModel and an episode list. Both
 * branches read the context, cast session and stream id the same way.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.devplayer.models.EpisodeSeasonModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.vultureplay.R;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;

import app.db.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class CastMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final Object model;
    public final Context context;
    /**
     * Holds the type string for kind 0 and the episode list for kind 1; onMenuItemClick casts it
     * back according to kind.
     */
    public final Object extra;
    public final CastSession castSession;
    public final String streamId;

    /**
     * 0 for stream menus, 1 for episode menus; any value other than 0 takes the episode branch.
     */
    public final int kind;


    public CastMenuItemListener(StreamDataModel model, Context context, String streamId, String type, CastSession castSession) {
        kind = 0;
        this.model = model;
        this.context = context;
        this.streamId = streamId;
        this.extra = type;
        this.castSession = castSession;
    }


    public CastMenuItemListener(Context context, EpisodeSeasonModel model, ArrayList episodes, CastSession castSession, String streamId) {
        kind = 1;
        this.context = context;
        this.model = model;
        this.extra = episodes;
        this.castSession = castSession;
        this.streamId = streamId;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem it) {
        switch (kind) {
            case 0: {
                StreamDataModel model = (StreamDataModel) this.model;
                Context context = this.context;
                String streamId = this.streamId;
                String type = (String) this.extra;
                CastSession castSession = this.castSession;

                int itemId = it.getItemId();
                // Play acts only for stream types "live" and "movie"; any other type, including
                // null, does nothing, since areEqual compares without throwing on null.
                if (itemId == R.id.play) {
                    String streamType = model.streamType;
                    if (Intrinsics.areEqual(streamType, "live")) {
                        PlayerLauncher.playLive(context, model, streamId, type);
                    } else if (Intrinsics.areEqual(streamType, "movie")) {
                        PlayerLauncher.playMovie(context, model, streamId, type);
                    }
                } else if (itemId == R.id.play_with_cast) {
                    StreamMenuHelper.castStream(context, castSession, model);
                }
                // Returning false reports the click as not consumed, for every item including play
                // and cast.
                return false;
            }
            default: {
                Context context = this.context;
                EpisodeSeasonModel model = (EpisodeSeasonModel) this.model;
                ArrayList episodes = (ArrayList) this.extra;
                CastSession castSession = this.castSession;
                String streamId = this.streamId;

                int itemId = it.getItemId();
                if (itemId == R.id.play) {
                    // Episode playback needs both the AppUtils.isActive check and the "isActive"
                    // preference; when the preferences object is null the preference counts as
                    // true.
                    if (AppUtils.isActive()) {
                        SharedPreferences prefs = AppPreferences.sharedPreferences;
                        boolean isActive = prefs != null ? prefs.getBoolean("isActive", true) : true;
                        if (isActive) {
                            PlayerLauncher.playEpisode(context, model, episodes, null);
                        }
                    }
                } else if (itemId == R.id.play_with_cast) {
                    // Casting an episode passes the stream id, while playing it passes the episode
                    // list and null instead.
                    StreamMenuHelper.castEpisode(context, castSession, model, streamId);
                }
                return false;
            }
        }
    }
}
