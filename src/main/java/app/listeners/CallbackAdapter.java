package app.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevel.devplayer.activities.MultiUserActivity;
import com.velbevel.devplayer.activities.RecordingActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;
import com.velbevel.vultureplay.R;

import app.animadapters.AnimationAdapter;
import app.animadapters.SlideInBottomAdapter;
import app.animadapters.SlideInLeftAdapter;
import app.animadapters.SlideInRightAdapter;
import app.animadapters.WrappedAnimationAdapter;
import app.db.AppPreferences;
import app.dispatch.ListenerDispatcher;
import app.events.ErrorListener;
import app.folder.FolderFragment;
import app.itemanimators.InterpolatedItemAnimator;
import app.playback.PlayerState;
import app.selection.PathSelectionListener;
import app.ui.CategoryAdapter2;
import app.ui.CategoryListAdapter;
import app.ui.ParentalCategoryAdapter;
import app.ui.StreamListAdapter;
import app.ui2.EpgFragment;
import app.ui2.ParentalCategoryFragment;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Shared callback whose meaning depends on the constructor used: mode records the target type, and
 * each method casts target back to the type that mode implies.
 */
public final class CallbackAdapter
        implements ActivityResultCallback,
        Observer,
        PathSelectionListener,
        ListenerDispatcher.Event,
        SwipeRefreshLayout.OnRefreshListener {

    public final int mode;
    public final Object target;

    // Constructor to handle different types
    public CallbackAdapter(MultiUserActivity target) { this.mode = 0; this.target = target; }
    public CallbackAdapter(RecordingActivity target) { this.mode = 1; this.target = target; }
    public CallbackAdapter(EpgFragment target) { this.mode = 2; this.target = target; }
    public CallbackAdapter(ParentalCategoryFragment target) { this.mode = 3; this.target = target; }
    public CallbackAdapter(StreamLivePlayerActivity target) { this.mode = 4; this.target = target; }
    public CallbackAdapter(ImportVpnActivity target) { this.mode = 5; this.target = target; }
    public CallbackAdapter(FolderFragment target) { this.mode = 6; this.target = target; }
    public CallbackAdapter(com.github.angads25.filepicker.view.b_2 target) { this.mode = 7; this.target = target; }
    public CallbackAdapter(Exception target) { this.mode = 8; this.target = target; }
    public CallbackAdapter(com.google.android.exoplayer2.drm.b_2.d_2 target) { this.mode = 9; this.target = target; }

    /**
     * Only valid for an adapter built around an ImportVpnActivity; any other target fails the
     * cast.
     */
    @Override
    public void onPathSelected(String[] strings) {
        ImportVpnActivity activity = (ImportVpnActivity) target;
        int i = ImportVpnActivity.DEFAULT_INDEX;
        // Only the first selected path is shown; an empty array throws here.
        String path = strings[0];
        TextView view = (TextView) activity.findCachedView(R.id.tvPath);
        if (view != null) {
            // A null or empty path clears the label instead of showing "null".
            view.setText(path == null || path.length() == 0 ? "" : path);
        }
    }

    @Override
    public void onActivityResult(Object o) {
        // Mode 0 refreshes the multi-user screen, every other mode is treated as the recording
        // screen.
        switch (mode) {
            case 0: {
                MultiUserActivity activity = (MultiUserActivity) target;
                ActivityResult result = (ActivityResult) o;
                int i = MultiUserActivity.DEFAULT_INDEX;
                // -1 is Activity.RESULT_OK; cancelled or failed results leave the data as is.
                if (result.getResultCode() == -1) {
                    activity.refreshData();
                }
                return;
            }
            default: {
                RecordingActivity activity = (RecordingActivity) target;
                ActivityResult result = (ActivityResult) o;
                int i = RecordingActivity.DEFAULT_INDEX;
                if (result.getResultCode() == -1) {
                    activity.refreshData();
                }
                return;
            }
        }
    }

    @Override
    public void onRefresh() {
        // For mode 2 a pull-to-refresh does nothing; all other modes are assumed to be a folder
        // fragment.
        switch (mode) {
            case 2: {
                EpgFragment fragment = (EpgFragment) target;
                int i = EpgFragment.DEFAULT_INDEX;
                return;
            }
            default: {
                FolderFragment fragment = (FolderFragment) target;
                FolderFragment instance = FolderFragment.instance;
                fragment.refresh();
                return;
            }
        }
    }

    @Override
    public void onError(Object o) {
        // Mode 8 reports the wrapped exception; any other mode reports the stored DRM error
        // object.
        switch (mode) {
            case 8: {
                Exception exception = (Exception) target;
                ((ErrorListener) o).handleError(exception);
                return;
            }
            default: {
                com.google.android.exoplayer2.drm.b_2.d_2 error = (com.google.android.exoplayer2.drm.b_2.d_2) target;
                ((ErrorListener) o).handleError(error);
                return;
            }
        }
    }

    @Override
    public void onChanged(Object o) {
        // Mode 3 fills the parental category list; any other mode is the live player receiving its
        // stream list.
        switch (mode) {
            case 3: {
                ParentalCategoryFragment fragment = (ParentalCategoryFragment) target;
                ArrayList list = (ArrayList) o;
                int i = ParentalCategoryFragment.DEFAULT_INDEX;
                fragment.categories = list;
                // The fragment may already be detached when the data arrives, so the views are
                // only touched while a context exists.
                if (fragment.getContext() != null) {
                    View progressBar = fragment.findCachedView(R.id.include_progress_bar);
                    if (progressBar != null) {
                        // 8 is View.GONE and 0 is View.VISIBLE: with data the list is shown and
                        // the empty layout hidden, without data the reverse.
                        progressBar.setVisibility(8);
                    }
                    Collection categories = fragment.categories;
                    if (!(categories == null || categories.isEmpty())) {
                        View noDataLayout = fragment.findCachedView(R.id.includeNoDataLayout);
                        if (noDataLayout != null) {
                            noDataLayout.setVisibility(8);
                        }
                        ViewGroup group = (RecyclerView) fragment.findCachedView(R.id.recyclerView);
                        if (group != null) {
                            group.setVisibility(0);
                        }
                        ArrayList<CategoryModel> categoryList = fragment.categories;
                        Context context = fragment.requireContext();
                        String categoryType = fragment.categoryType;
                        fragment.adapter = new ParentalCategoryAdapter(categoryList, context, categoryType);
                        RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(R.id.recyclerView);
                        ParentalCategoryAdapter adapter = fragment.adapter;
                        OvershootInterpolator interpolator = new OvershootInterpolator(1.0F);
                        InterpolatedItemAnimator animator = new InterpolatedItemAnimator(interpolator);
                        if (recyclerView != null) {
                            recyclerView.setItemAnimator(animator);
                        }
                        if (!((Object) adapter instanceof CategoryListAdapter) && !((Object) adapter instanceof StreamListAdapter)) {
                            boolean isOtherAdapter = (Object) adapter instanceof CategoryAdapter2;
                        }
                        SharedPreferences prefs = AppPreferences.sharedPreferences;
                        String animation;
                        // A missing preference store or value falls back to an empty name, which
                        // matches no case and uses the plain adapter.
                        if (prefs == null || (animation = prefs.getString("moviecatanimation", "SlideInBottom")) == null) {
                            animation = "";
                        }
                        switch (animation) {
                            case "SlideInBottom": {
                                AnimationAdapter animationAdapter = new SlideInBottomAdapter(adapter);
                                // Each item animates for 1000 ms, and firstOnly false repeats the
                                // animation whenever a row is bound again, not just on first
                                // display.
                                animationAdapter.duration = 1000;
                                animationAdapter.firstOnly = false;
                                if (recyclerView == null) {
                                    return;
                                }
                                recyclerView.setAdapter(new WrappedAnimationAdapter(animationAdapter, 0.0F, 2));
                                return;
                            }
                            case "SlideInRight": {
                                AnimationAdapter animationAdapter = new SlideInRightAdapter(adapter);
                                animationAdapter.duration = 1000;
                                animationAdapter.firstOnly = false;
                                if (recyclerView == null) {
                                    return;
                                }
                                recyclerView.setAdapter(new WrappedAnimationAdapter(animationAdapter, 0.0F, 2));
                                return;
                            }
                            case "SlideInLeft": {
                                AnimationAdapter animationAdapter = new SlideInLeftAdapter(adapter);
                                animationAdapter.duration = 1000;
                                animationAdapter.firstOnly = false;
                                if (recyclerView == null) {
                                    return;
                                }
                                recyclerView.setAdapter(new WrappedAnimationAdapter(animationAdapter, 0.0F, 2));
                                return;
                            }
                        }
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        View noDataLayout = fragment.findCachedView(R.id.includeNoDataLayout);
                        if (noDataLayout != null) {
                            noDataLayout.setVisibility(0);
                        }
                        ViewGroup group = (RecyclerView) fragment.findCachedView(R.id.recyclerView);
                        if (group != null) {
                            group.setVisibility(8);
                        }
                    }
                }
                return;
            }
            default: {
                StreamLivePlayerActivity activity = (StreamLivePlayerActivity) target;
                ArrayList list = (ArrayList) o;
                StreamLivePlayerActivity.Companion companion = StreamLivePlayerActivity.Companion;
                // With no list, a one-item list holding only the current stream is used, so
                // playback can go on; this item may be null.
                if (list == null || list.isEmpty()) {
                    ArrayList streams = activity.streamList = new ArrayList<>();
                    StreamDataModel current = activity.currentStream;
                    streams.add(current);
                } else {
                    activity.streamList = list;
                }
                StreamDataModel stream = activity.currentStream;
                if (stream != null) {
                    // The global player state is set to the current stream before playback starts.
                    PlayerState.getInstance().currentStreamId = stream.streamId;
                    if (stream.isPlayable()) {
                        activity.playStream(stream.getStreamUrl());
                    }
                }
                return;
            }
        }
    }

}
