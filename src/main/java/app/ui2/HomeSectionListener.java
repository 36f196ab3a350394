/*
 * Drives the home screen sections of HomeFragment, with one listener instance per section selected
 * by the type value. As a scroll listener, it passes the vertical scroll offset to the dashboard
 * activity so that the app bar color can follow the scroll. As an observer, it stores each emitted
 * list on the fragment and then shows or hides the section's layout, installing a new adapter on
 * that section's RecyclerView. The backdrop branch reads the movie and series lists that the first
 * two branches store, so its fallback content depends on those emissions having arrived first.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.devplayer.activities.DashboardActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;
import java.util.Collection;

import app.ui.CategoryListAdapter;
import app.ui.StreamListAdapter;
import kotlin.jvm.internal.Intrinsics;
import app.db.AppPreferences;

/**
 * The instances share state only through the fragment, which owns every list, adapter and cached
 * view.
 */
public final class HomeSectionListener implements Observer, NestedScrollView.OnScrollChangeListener {

    /**
     * Selects the onChanged branch: 0 recent movies, 1 recent series, 2 backdrop, 3 playlist
     * categories, 4 recently watched movies, and any other value recently watched series.
     * HomeFragment keeps these as movieList, seriesList, streamList, categoryList, favouriteList
     * and recentWatchList, with the adapters recentMovieAdapter, seriesAdapter, pagerAdapter,
     * recentSeriesAdapter (the playlist CategoryListAdapter), favouriteAdapter and
     * recentWatchAdapter.
     */
    public final int type;
    /**
     * Each branch writes its list into this fragment before it touches any view.
     */
    public final HomeFragment fragment;

    public HomeSectionListener(
        final HomeFragment fragment,
        final int type
    ) {
        this.type = type;
        this.fragment = fragment;
    }

    /**
     * Only scrollY is used; the horizontal and previous offsets are ignored.
     */
    @Override
    public void onScrollChange(
        final NestedScrollView v,
        final int scrollX,
        final int scrollY,
        final int oldScrollX,
        final int oldScrollY
    ) {
        final Fragment fragment = this.fragment;
        final FragmentActivity activity = fragment.getActivity();
        // A detached fragment, or a host activity that is not DashboardActivity, leaves the app
        // bar unchanged.
        if (activity != null && activity instanceof DashboardActivity) {
            ((DashboardActivity) activity).updateAppBarColor(scrollY);
        }
    }

    @Override
    public void onChanged(
        final Object o
    ) {
        switch (this.type) {
            case 0: {
                final HomeFragment fragment = this.fragment;
                // Each branch casts the emitted value to ArrayList, so every LiveData observed
                // with this listener must emit lists.
                final ArrayList list = (ArrayList) o;
                // The list is stored before the context check, so the backdrop fallback can still
                // use it while the fragment is detached.
                fragment.setMovieList(list);
                final Context context = fragment.getContext();
                if (context != null) {
                    final Collection recentMovies = fragment.getMovieList();
                    // A null or empty list collapses the whole recent movies row instead of
                    // showing an empty strip.
                    if (recentMovies != null && !recentMovies.isEmpty()) {
                        final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_outer_recent_movie);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(0);
                        }
                        final ArrayList<StreamDataModel> movies = fragment.getMovieList();
                        Intrinsics.checkNotNull(movies);
                        // A new StreamListAdapter replaces the previous one on every emission; the
                        // fragment itself is passed in along with the context.
                        fragment.setRecentMovieAdapter(new StreamListAdapter(movies, context, "movie", "-1", false, fragment, false));
                        final RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(R.id.recyclerViewRecentMovie);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(fragment.getRecentMovieAdapter());
                        }
                    } else {
                        final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_outer_recent_movie);
                        if (linearLayout != null) {
                            // Hiding the outer layout also hides its title, not just the list.
                            linearLayout.setVisibility(8);
                        }
                    }
                }
                return;
            }
            case 1: {
                final HomeFragment fragment = this.fragment;
                final ArrayList list = (ArrayList) o;
                // This branch follows the movie branch, using the recent series layout, recycler
                // view and adapter slot.
                fragment.setSeriesList(list);
                final Context context = fragment.getContext();
                if (context != null) {
                    final Collection recentSeries = fragment.getSeriesList();
                    // An empty or null series list hides the recent series row.
                    if (recentSeries != null && !recentSeries.isEmpty()) {
                        final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_outer_recent_series);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(0);
                        }
                        final ArrayList<StreamDataModel> series = fragment.getSeriesList();
                        Intrinsics.checkNotNull(series);
                        // The adapter is built with the series type string and is stored through
                        // setSeriesAdapter before it is attached.
                        fragment.setSeriesAdapter(new StreamListAdapter(series, context, "series", "-1", false, fragment, false));
                        final RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(R.id.recyclerViewRecentSeries);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(fragment.getSeriesAdapter());
                        }
                    } else {
                        final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_outer_recent_series);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(8);
                        }
                    }
                }
                return;
            }
            case 2: {
                final HomeFragment fragment = this.fragment;
                final ArrayList list = (ArrayList) o;
                // With no backdrop data, the backdrop list is rebuilt from the lists already
                // stored: movies first, then series. For example, 3 recent movies and 2 recent
                // series give a backdrop of 5 items. If neither of those lists has arrived yet,
                // the backdrop stays empty and is hidden below.
                if (list == null || list.isEmpty()) {
                    // No backdrop data: fall back to the recent movies and series
                    fragment.setStreamList(new ArrayList<>());
                    final Collection recentMovies = fragment.getMovieList();
                    if (recentMovies != null && !recentMovies.isEmpty()) {
                        // The fresh list is read back through the getter, and each addAll is
                        // guarded by a null check on it.
                        final ArrayList backdrops = fragment.getStreamList();
                        if (backdrops != null) {
                            final ArrayList<StreamDataModel> movies = fragment.getMovieList();
                            Intrinsics.checkNotNull(movies);
                            backdrops.addAll(movies);
                        }
                    }
                    final Collection recentSeries = fragment.getSeriesList();
                    if (recentSeries != null && !recentSeries.isEmpty()) {
                        final ArrayList backdrops = fragment.getStreamList();
                        if (backdrops != null) {
                            final ArrayList<StreamDataModel> series = fragment.getSeriesList();
                            Intrinsics.checkNotNull(series);
                            backdrops.addAll(series);
                        }
                    }
                } else {
                    // A non-empty emission is used exactly as received, without merging in movies
                    // or series.
                    fragment.setStreamList(list);
                }
                // Any exception from the view lookups or from setupPager is caught, and the
                // backdrop is hidden instead of the screen crashing.
                try {
                    final Collection backdrops = fragment.getStreamList();
                    if (backdrops != null && !backdrops.isEmpty()) {
                        final RelativeLayout relativeLayout = (RelativeLayout) fragment.findCachedView(R.id.rl_backdrop);
                        if (relativeLayout != null) {
                            relativeLayout.setVisibility(0);
                        }
                        // NestedScrollView extends FrameLayout, so it is held as a FrameLayout;
                        // this branch only ever makes it visible and never hides it.
                        final FrameLayout nestedScrollView = (NestedScrollView) fragment.findCachedView(R.id.outer_nested_view);
                        if (nestedScrollView != null) {
                            nestedScrollView.setVisibility(0);
                        }
                        final ArrayList<StreamDataModel> backdropStreams = fragment.getStreamList();
                        Intrinsics.checkNotNull(backdropStreams);
                        // The pager is built only from a non-empty list that has been checked for
                        // null.
                        fragment.setupPager(backdropStreams);
                    } else {
                        final RelativeLayout relativeLayout = (RelativeLayout) fragment.findCachedView(R.id.rl_backdrop);
                        if (relativeLayout != null) {
                            relativeLayout.setVisibility(8);
                        }
                    }
                } catch (Exception ex) {
                    // After a failure the backdrop area is hidden, so no half-built pager stays on
                    // screen.
                    final RelativeLayout relativeLayout = (RelativeLayout) fragment.findCachedView(R.id.rl_backdrop);
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(8);
                    }
                }
                return;
            }
            case 3: {
                final HomeFragment fragment = this.fragment;
                final ArrayList list = (ArrayList) o;
                fragment.setCategoryList(list);
                // This branch checks for an activity rather than a context, because the activity
                // is what the CategoryListAdapter receives.
                final FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    final Collection playlists = fragment.getCategoryList();
                    if (playlists != null && !playlists.isEmpty()) {
                        final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_Playlist);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(0);
                        }
                        final ArrayList<CategoryModel> categories = fragment.getCategoryList();
                        // Unlike the other branches, the category list is passed on without
                        // Intrinsics.checkNotNull; the emptiness check above already ruled out
                        // null.
                        fragment.setRecentSeriesAdapter(new CategoryListAdapter(categories, activity, "playlist", fragment));
                        final RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(R.id.recyclerViewPlaylist);
                        if (recyclerView != null) {
                            // The value 1 is LinearLayoutManager.VERTICAL, and false keeps the
                            // normal item order. The layout manager is set again on every
                            // emission.
                            recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext(), 1, false));
                        }
                        final RecyclerView recyclerView2 = (RecyclerView) fragment.findCachedView(R.id.recyclerViewPlaylist);
                        if (recyclerView2 != null) {
                            recyclerView2.setAdapter(fragment.getRecentSeriesAdapter());
                        }
                    } else {
                        final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_Playlist);
                        if (linearLayout != null) {
                            linearLayout.setVisibility(8);
                        }
                    }
                }
                return;
            }
            case 4: {
                final HomeFragment fragment = this.fragment;
                final ArrayList list = (ArrayList) o;
                fragment.setFavouriteList(list);
                // This branch tests the emitted list directly rather than reading it back from the
                // fragment.
                if (list != null && !list.isEmpty()) {
                    final SharedPreferences sharedPreferences = AppPreferences.sharedPreferences;
                    // The login type defaults to "xtream code api" when the preferences object is
                    // missing or holds no value.
                    String loginType = "xtream code api";
                    if (sharedPreferences != null) {
                        final String storedType = sharedPreferences.getString("login_type", "xtream code api");
                        if (storedType != null) {
                            loginType = storedType;
                        }
                    }
                    // Only the m3u login type replaces the heading text; every other type keeps
                    // the text from the layout.
                    if (Intrinsics.areEqual("xtream code m3u", loginType)) {
                        final TextView textView = (TextView) fragment.findCachedView(R.id.text_continue_watch);
                        if (textView != null) {
                            textView.setText(fragment.getString(R.string.continues_watch));
                        }
                    }
                    final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_recent_watch_movie);
                    if (linearLayout != null) {
                        // The row is made visible even when the fragment is detached, but the
                        // adapter is built only when a context exists.
                        linearLayout.setVisibility(0);
                    }
                    final Context context = fragment.getContext();
                    if (context != null) {
                        final ArrayList<StreamDataModel> recentWatchMovies = fragment.getFavouriteList();
                        Intrinsics.checkNotNull(recentWatchMovies);
                        // The adapter takes the recent_watch_movie type and is stored through
                        // setFavouriteAdapter.
                        fragment.setFavouriteAdapter(new StreamListAdapter(recentWatchMovies, context, "recent_watch_movie", "-4", false, fragment, false));
                        final RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(R.id.recyclerViewRecentWatchMovie);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(fragment.getFavouriteAdapter());
                        }
                    }
                } else {
                    // A null or empty list hides the recently watched movies row.
                    final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_recent_watch_movie);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(8);
                    }
                }
                return;
            }
            default: {
                final HomeFragment fragment = this.fragment;
                final ArrayList list = (ArrayList) o;
                // Every type value other than 0 to 4 lands here and is treated as recently watched
                // series.
                fragment.setRecentWatchList(list);
                if (list != null && !list.isEmpty()) {
                    final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_recent_watch_series);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(0);
                    }
                    final Context context = fragment.getContext();
                    if (context != null) {
                        final ArrayList<StreamDataModel> recentWatchSeries = fragment.getRecentWatchList();
                        Intrinsics.checkNotNull(recentWatchSeries);
                        // The adapter is built with the recent_watch_series type and replaces any
                        // earlier adapter on each emission.
                        fragment.setRecentWatchAdapter(new StreamListAdapter(recentWatchSeries, context, "recent_watch_series", "-4", false, fragment, false));
                        final RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(R.id.recyclerViewRecentWatchSeries);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(fragment.getRecentWatchAdapter());
                        }
                    }
                } else {
                    // A null or empty list hides the recently watched series row.
                    final LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(R.id.ll_recent_watch_series);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(8);
                    }
                }
                return;
            }
        }
    }
}
