package app.ui;

import android.view.View;

import com.velbevel.devplayer.models.EpisodeSeasonModel;

/**
 * Long press on an episode row. kind tells which view was pressed (0 play button, 1 inner layout,
 * 2 outer layout); every kind opens the adapter's player menu for the episode. Returns true, so no
 * click follows the long press.
 */
public final class MultiActionLongClickListener implements View.OnLongClickListener {
    public final EpisodeAdapter owner;
    public final EpisodeAdapter.EpisodeViewHolder holder;
    public final EpisodeSeasonModel episode;
    /**
     * 0, 1 or 2; any other value takes the default branch and acts like 2.
     */
    public final int kind;

    public MultiActionLongClickListener(EpisodeAdapter owner, EpisodeAdapter.EpisodeViewHolder holder, EpisodeSeasonModel episode, int kind) {
        this.owner = owner;
        this.holder = holder;
        this.episode = episode;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Every branch makes the same call; the kind only tells which view was pressed, so a new
        // view needs no new case.
        switch (kind) {
            case 0:
                owner.showPlayerMenu(holder, episode);
                return true;
            case 1:
                owner.showPlayerMenu(holder, episode);
                return true;
            default:
                owner.showPlayerMenu(holder, episode);
                return true;
        }
    }
}
