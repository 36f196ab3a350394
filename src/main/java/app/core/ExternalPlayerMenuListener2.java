/*
 * Handles a popup menu for one episode. Item ids from 0 up to the player list size minus one stand
 * for external players. Each launches PlayExternalPlayerActivity with the episode URL and that
 * player's app and package names. Fixed menu ids then delete the episode after confirmation, cast
 * it, or open it in MX or VLC. Both checks run on every click, one after the other.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;
import com.velbevel.devplayer.models.EpisodeSeasonModel;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.vultureplay.R;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;

import dialogs.DeletionHelper;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

public final class ExternalPlayerMenuListener2 implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList externalPlayerList;
    public final Context context;
    public final EpisodeSeasonModel episode;
    public final PopupMenu popup;
    /**
     * Holds a reference, so the cast session is read at click time rather than at construction,
     * and a session set later is still used.
     */
    public final Ref.ObjectRef castSession;
    public final String title;
    public final callbacks.PositionCallback callback;
    public ExternalPlayerMenuListener2(ArrayList list, Context context2, EpisodeSeasonModel episode2, PopupMenu popupMenu, Ref.ObjectRef castSessionVar, String titleText, callbacks.PositionCallback onMenuItemClickListener) {
        externalPlayerList = list;
        context = context2;
        episode = episode2;
        popup = popupMenu;
        castSession = castSessionVar;
        title = titleText;
        callback = onMenuItemClickListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ArrayList<ExternalPlayerModelClass> externalPlayerList = this.externalPlayerList;
        Context context2 = this.context;
        EpisodeSeasonModel episodeModel = this.episode;
        PopupMenu popupMenu = this.popup;
        Ref.ObjectRef value = this.castSession;
        String title2 = this.title;
        callbacks.PositionCallback playerClickCallback = callback;
        Intrinsics.checkNotNullParameter(externalPlayerList, "$externalPlayerList");
        Intrinsics.checkNotNullParameter(context2, "$context");
        Intrinsics.checkNotNullParameter(popupMenu, "$popup");
        Intrinsics.checkNotNullParameter(value, "$castSession");
        try {
            // Each index i is compared with the item id; for example, with three players, id 1
            // launches the second entry and id 5 matches none.
            if (!externalPlayerList.isEmpty()) {
                int size = externalPlayerList.size();
                int i = 0;
                while (true) {
                    int i2 = i + 1;
                    if (menuItem.getItemId() == i) {
                        Intent intent = new Intent(context2, PlayExternalPlayerActivity.class);
                        intent.putExtra("url", PlayerLauncher.getEpisodeUrl(episodeModel));
                        intent.putExtra("app_name", externalPlayerList.get(i).appName);
                        intent.putExtra("package_name", externalPlayerList.get(i).packageName);
                        context2.startActivity(intent);
                        break;
                    } else if (i2 >= size) {
                        break;
                    } else {
                        i = i2;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while building or starting the player intent is printed, and the method
            // goes on to the fixed-id switch.
            e.printStackTrace();
        }
        switch (menuItem.getItemId()) {
            case R.id.delete:
                // Nothing is deleted here; DeletionHelper asks for confirmation, with
                // DeleteEpisodeAction carrying the episode and the callback.
                DeletionHelper.confirmDelete(context2, new DeleteEpisodeAction(context2, episodeModel, playerClickCallback));
                break;
            case R.id.play_with_cast:
                // The holder's current element is cast to CastSession and passed with the episode
                // and title to StreamMenuHelper.
                StreamMenuHelper.castEpisode(context2, (CastSession) value.element, episodeModel, title2);
                break;
            case R.id.play_with_mx:
                if (AppUtils.isActive()) {
                    // Playback needs both AppUtils.isActive() and the "isActive" preference. The
                    // preference counts as true when it is missing or when preferences are not
                    // loaded.
                    if (app.db.AppPreferences.sharedPreferences != null ? app.db.AppPreferences.sharedPreferences.getBoolean("isActive", true) : true) {
                        PlayerLauncher.openExternalPlayer(context2, PlayerLauncher.getEpisodeUrl(episodeModel), "mx");
                    }
                }
                // The popup is dismissed even when the checks block playback.
                popupMenu.dismiss();
                break;
            case R.id.play_with_vlc:
                if (AppUtils.isActive()) {
                    if (app.db.AppPreferences.sharedPreferences != null ? app.db.AppPreferences.sharedPreferences.getBoolean("isActive", true) : true) {
                        PlayerLauncher.openExternalPlayer(context2, PlayerLauncher.getEpisodeUrl(episodeModel), "vlc");
                    }
                }
                // Same checks and dismissal as the MX case, with "vlc" as the player key.
                popupMenu.dismiss();
                break;
        }
        // Returns false, so the click is reported as not consumed.
        return false;
    }
}
