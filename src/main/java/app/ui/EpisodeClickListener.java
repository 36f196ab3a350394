/*
 * Sends a tap on an episode row to the adapter's onEpisodeClick, along with the tapped view and
 * the episode. All three branches make that same call, so the kind passed to the constructor does
 * not change what happens.
 */
package app.ui;

import android.view.View;

import com.velbevel.devplayer.models.EpisodeSeasonModel;

public final class EpisodeClickListener implements View.OnClickListener {
    public final int kind;
    public final EpisodeAdapter owner;
    public final EpisodeSeasonModel episode;
    public EpisodeClickListener(EpisodeAdapter owner, EpisodeSeasonModel episode, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.episode = episode;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.onEpisodeClick(view, episode);
                break;
            case 1:
                owner.onEpisodeClick(view, episode);
                break;
            default:
                owner.onEpisodeClick(view, episode);
                break;
        }
    }
}
