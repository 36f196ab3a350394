/*
 * Callable for the live stream player that either rebuilds its category list or loads the streams
 * of its current category. It returns Boolean true when the resulting list is non-empty. With
 * loadAll set, it fills player.categoryList with each live category that has streams, adds an
 * uncategorised entry last and a favourites entry first when those have streams. Otherwise it
 * takes the category at player.categoryIndex, shows its name in the title view and stores its
 * streams in player.streamList. Results are written to the player's fields, not returned.
 */
package app.download;

import android.widget.TextView;

import app.db.CategoryRepository;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;

public final class LoadCategoriesTask implements Callable {
    public final boolean loadAll;
    public final StreamLivePlayerActivity player;

    @Override
    public final Object call() {
        StreamLivePlayerActivity player = this.player;
        boolean result;
        if (loadAll) {
            // Starts false, so any exception below returns false and leaves a partly filled list
            // on the player.
            result = false;
            try {
                player.categoryList = new ArrayList<>();
                ArrayList<CategoryModel> list = new CategoryRepository(player).getCategories("live", "live", true);
                if (!list.isEmpty()) {
                    for (CategoryModel model : list) {
                        // Each category costs its own repository query. Only categories with at
                        // least one live stream are kept, in repository order.
                        if (new CategoryRepository(player).hasStreams(model.categoryId, "live", "live")) {
                            ArrayList<CategoryModel> categories = player.categoryList;
                            if (categories == null) {
                                continue;
                            }
                            categories.add(model);
                        }
                    }
                }
                // The "-2" pseudo-category is appended last, named UnCategories, when it has live
                // streams.
                if (new CategoryRepository(player).hasStreams("-2", "live", "live")) {
                    CategoryModel model = new CategoryModel();
                    model.categoryName = "UnCategories";
                    model.categoryId = "-2";
                    ArrayList<CategoryModel> categories = player.categoryList;
                    if (categories != null) {
                        categories.add(model);
                    }
                }
                // Favourites are queried with the favourite type and inserted at index 0, ahead of
                // every other category.
                if (new CategoryRepository(player).hasStreams("-3", "favourite", "live")) {
                    CategoryModel model = new CategoryModel();
                    model.categoryName = "FAVORITES";
                    model.categoryId = "-3";
                    ArrayList<CategoryModel> categories = player.categoryList;
                    if (categories != null) {
                        categories.add(0, model);
                    }
                }
                Collection<CategoryModel> categories = player.categoryList;
                // True only when at least one real or pseudo category made it into the list.
                result = categories != null && !categories.isEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<CategoryModel> categories = player.categoryList;
            // categoryIndex must be in range for the list. The chosen model becomes the player's
            // current category.
            player.currentCategory = categories == null ? null : categories.get(player.categoryIndex);
            TextView title = (TextView) player.findCachedViewById(R.id.tvTitle);
            if (title != null) {
                CategoryModel current = player.currentCategory;
                String name;
                // A missing category or name leaves the title blank rather than null.
                if (current == null || (name = current.categoryName) == null) {
                    name = "";
                }
                title.setText(name);
            }
            CategoryRepository repository = new CategoryRepository(player);
            CategoryModel current = player.currentCategory;
            // A null current category passes a null id to the repository. The streams are stored
            // on the player, and the result reports whether there are any.
            result = !(player.streamList = repository.getStreams(current != null ? current.categoryId : null, "live", "live")).isEmpty();
        }
        return result;
    }

    /**
     * loadAll selects the rebuild path; false loads the current category's streams.
     */
    public LoadCategoriesTask(boolean loadAll, StreamLivePlayerActivity player) {
        this.loadAll = loadAll;
        this.player = player;
    }
}
