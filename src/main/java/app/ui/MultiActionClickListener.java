/*
 * Click handler for four adapters, each picked by its constructor and stored with a row position.
 * Kind 0 opens a remove menu for an external player, kind 1 reports an installed app's label and
 * package, kind 2 selects a season, and any other kind advances a detail screen's backdrop images.
 * onClick casts target back to the adapter its kind implies and reads that adapter's fields
 * directly.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.velbevel.devplayer.activities.MovieDetailActivity;
import com.velbevel.devplayer.activities.SeriesDetailActivity;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public final class MultiActionClickListener
implements View.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * Position captured when the listener was built; the branches index lists with it, so it must
     * still be in range when the click arrives or get throws.
     */
    public final int position;

    public MultiActionClickListener(ImagePagerAdapter adapter, int position) {
        this.kind = 3;
        this.target = adapter;
        this.position = position;
    }

    public MultiActionClickListener(ExternalPlayerAdapter adapter, int position) {
        this.kind = 0;
        this.target = adapter;
        this.position = position;
    }

    public MultiActionClickListener(SeasonAdapter adapter, int position) {
        this.kind = 2;
        this.target = adapter;
        this.position = position;
    }

    public MultiActionClickListener(AppListAdapter adapter, int position) {
        this.kind = 1;
        this.target = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ExternalPlayerAdapter adapter = (ExternalPlayerAdapter)this.target;
                int position = this.position;
                // Same popup flow as the long-click listener: the package name is read now and
                // passed to the menu listener together with the position.
                String app_name = adapter.players.get(position).packageName;
                PopupMenu popup = new PopupMenu(adapter.context, view);
                popup.inflate(R.menu.menu_remove_player);
                popup.setOnMenuItemClickListener(new RemovePlayerMenuListener(adapter, position, app_name, popup));
                popup.show();
                return;
            }
            case 1: {
                AppListAdapter appListAdapter = (AppListAdapter)this.target;
                int position = this.position;
                // The entry is looked up twice by position: once for its label through the
                // adapter's PackageManager and once for its package name.
                appListAdapter.clickListener.onAppSelected(appListAdapter.apps.get(position).loadLabel(appListAdapter.packageManager).toString(), appListAdapter.apps.get(position).packageName);
                return;
            }
            case 2: {
                SeasonAdapter seasonAdapter = (SeasonAdapter)this.target;
                int position = this.position;
                // The season is selected on the activity before the adapter's listener is told
                // through onAction.
                seasonAdapter.activity.selectSeason(position, false);
                seasonAdapter.listener.onAction();
                return;
            }
            default: {
                ImagePagerAdapter imageAdapter = (ImagePagerAdapter)this.target;
                int position = this.position;
                Context context = imageAdapter.context;
                // Movie screens delegate to scrollToNextImage, series screens move their own
                // pager, and any other context does nothing.
                if (context instanceof MovieDetailActivity) {
                    ((MovieDetailActivity)context).scrollToNextImage(position);
                } else if (context instanceof SeriesDetailActivity) {
                    SeriesDetailActivity activity = (SeriesDetailActivity)context;
                    try {
                        Collection<String> urls = activity.backdropUrls;
                        if (!(urls == null || urls.isEmpty())) {
                            ArrayList<String> currentUrls = activity.backdropUrls;
                            Objects.requireNonNull(currentUrls);
                            // Example: with 4 URLs, position 3 is the last and nothing moves,
                            // while position 1 smoothly moves the pager to item 2.
                            if (position != currentUrls.size() - 1) {
                                // advance the backdrop pager to the following image
                                int next = position + 1;
                                ArrayList<String> latestUrls = activity.backdropUrls;
                                Objects.requireNonNull(latestUrls);
                                if (next < latestUrls.size()) {
                                    // A missing pager view is skipped, and any exception in this
                                    // block is only logged.
                                    ViewPager pager = (ViewPager)activity.getCachedView(R.id.viewPager);
                                    if (pager != null) {
                                        pager.setCurrentItem(next, true);
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                return;
            }
        }
    }
}
