/*
 * A single callback object that serves several listener interfaces: activity results, LiveData,
 * the file picker, ExoPlayer's listener set and pull-to-refresh. Each constructor stores its
 * argument in target and fixes mode to a value from 0 to 9. Each callback method then switches on
 * mode and casts target back to the type it expects. An instance must only be registered for the
 * callback that matches its constructor. For example, a mode 5 instance works as a file-picker
 * listener, but used as an activity-result callback it falls to the default branch, and the cast
 * to RecordingActivity throws ClassCastException.
 */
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

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import app.db.AppPreferences;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import app.folder.FolderFragment;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;
import state.PlayerState;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import app.ui.ProfileCategoryAdapter;
import app.ui.CategoryListAdapter;
import app.ui.ParentalCategoryAdapter;
import app.ui.StreamListAdapter;
import app.ui2.EpgFragment;
import app.ui2.ParentalCategoryFragment;

import java.util.ArrayList;
import java.util.Collection;

public final class CallbackAdapter
        implements ActivityResultCallback<ActivityResult>,
        Observer,
        DialogSelectionListener,
        ListenerSet.Event,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Chooses the branch in every callback; it is set once by the constructor and never changes,
     * so each instance keeps a single behaviour.
     */
    public final int mode;
    /**
     * The screen the callback acts on, or for modes 8 and 9 the exception it forwards; it is held
     * as Object and cast back inside each branch.
     */
    public final Object target;

    // Constructor to handle different types
    public CallbackAdapter(MultiUserActivity target) { this.mode = 0; this.target = target; }
    public CallbackAdapter(RecordingActivity target) { this.mode = 1; this.target = target; }
    public CallbackAdapter(EpgFragment target) { this.mode = 2; this.target = target; }
    public CallbackAdapter(ParentalCategoryFragment target) { this.mode = 3; this.target = target; }
    public CallbackAdapter(StreamLivePlayerActivity target) { this.mode = 4; this.target = target; }
    public CallbackAdapter(ImportVpnActivity target) { this.mode = 5; this.target = target; }
    public CallbackAdapter(FolderFragment target) { this.mode = 6; this.target = target; }
    public CallbackAdapter(com.github.angads25.filepicker.view.FilePickerDialog target) { this.mode = 7; this.target = target; }
    /**
     * Modes 8 and 9 carry an error rather than a screen and are only handled by invoke.
     */
    public CallbackAdapter(Exception target) { this.mode = 8; this.target = target; }
    public CallbackAdapter(DefaultDrmSessionManager.MissingSchemeDataException target) { this.mode = 9; this.target = target; }

    /**
     * Does not check mode: only a mode 5 instance (ImportVpnActivity) passes the cast, and any
     * other target throws ClassCastException.
     */
    @Override
    public void onSelectedFilePaths(String[] strings) {
        ImportVpnActivity activity = (ImportVpnActivity) target;
        // Only element 0 is read, so any extra selections are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        String path = strings[0];
        TextView view = (TextView) activity.findCachedView(R.id.tvPath);
        if (view != null) {
            // A null or empty path clears the field, so the path view never shows stale text after
            // an empty selection.
            view.setText(path == null || path.length() == 0 ? "" : path);
        }
    }

    /**
     * Mode 0 refreshes a MultiUserActivity, and every other mode is treated as a
     * RecordingActivity, so this callback only fits instances built in modes 0 and 1.
     */
    @Override
    public void onActivityResult(ActivityResult o) {
        switch (mode) {
            case 0: {
                MultiUserActivity activity = (MultiUserActivity) target;
                ActivityResult result = (ActivityResult) o;
                // -1 is Activity.RESULT_OK; a cancelled launch or any other code leaves the
                // screen's data as it was.
                if (result.getResultCode() == -1) {
                    activity.refreshData();
                }
                return;
            }
            default: {
                RecordingActivity activity = (RecordingActivity) target;
                ActivityResult result = (ActivityResult) o;
                if (result.getResultCode() == -1) {
                    activity.refreshData();
                }
                return;
            }
        }
    }

    /**
     * Every mode other than 2 is treated as a FolderFragment (mode 6) and asked to reload, so this
     * callback only fits modes 2 and 6.
     */
    @Override
    public void onRefresh() {
        switch (mode) {
            case 2: {
                EpgFragment fragment = (EpgFragment) target;
                return;
            }
            default: {
                FolderFragment fragment = (FolderFragment) target;
                FolderFragment instance = FolderFragment.current;
                fragment.refresh();
                return;
            }
        }
    }

    /**
     * ExoPlayer's DRM error event (2.9's EventDispatcher.Event is 2.14's ListenerSet.Event). 2.14's
     * listener also takes a window index and media period; these are 0 and none, as for a
     * dispatcher made without them.
     */
    @Override
    public void invoke(Object o) {
        // o is a listener taken from the set, so the set must hold DrmSessionEventListener
        // instances. Mode 8 forwards a plain Exception, and every other mode expects a
        // MissingSchemeDataException target (mode 9).
        switch (mode) {
            case 8: {
                Exception exception = (Exception) target;
                ((DrmSessionEventListener) o).onDrmSessionManagerError(0, null, exception);
                return;
            }
            default: {
                DefaultDrmSessionManager.MissingSchemeDataException error = (DefaultDrmSessionManager.MissingSchemeDataException) target;
                ((DrmSessionEventListener) o).onDrmSessionManagerError(0, null, error);
                return;
            }
        }
    }

    /**
     * Mode 3 receives a category list for a ParentalCategoryFragment, while every other mode
     * receives a stream list and expects a StreamLivePlayerActivity (mode 4); instances from any
     * other constructor fail the cast.
     */
    @Override
    public void onChanged(Object o) {
        switch (mode) {
            case 3: {
                ParentalCategoryFragment fragment = (ParentalCategoryFragment) target;
                ArrayList list = (ArrayList) o;
                // The list is stored before the context check, so the fragment keeps the latest
                // data even when it is detached and the view update is skipped.
                fragment.categories = list;
                // A null context means the fragment is not attached; requireContext further down
                // would throw, so the whole view update is skipped.
                if (fragment.getContext() != null) {
                    View progressBar = fragment.findCachedView(R.id.include_progress_bar);
                    if (progressBar != null) {
                        // 8 is View.GONE; the loading indicator is hidden whether or not any
                        // categories arrived.
                        progressBar.setVisibility(8);
                    }
                    Collection categories = fragment.categories;
                    // A non-empty list shows the recycler and builds a new adapter; a null or
                    // empty list takes the else branch and shows the no-data layout instead.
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
                        String categoryType = fragment.type;
                        // Each emission builds a fresh adapter and stores it on the fragment,
                        // replacing the previous one rather than updating it.
                        fragment.adapter = new ParentalCategoryAdapter(categoryList, context, categoryType);
                        RecyclerView recyclerView = (RecyclerView) fragment.findCachedView(R.id.recyclerView);
                        ParentalCategoryAdapter adapter = fragment.adapter;
                        // A tension of 1.0 makes rows slide up slightly past their place and then
                        // settle.
                        OvershootInterpolator interpolator = new OvershootInterpolator(1.0F);
                        SlideInUpAnimator animator = new SlideInUpAnimator(interpolator);
                        if (recyclerView != null) {
                            recyclerView.setItemAnimator(animator);
                        }
                        if (!((Object) adapter instanceof CategoryListAdapter) && !((Object) adapter instanceof StreamListAdapter)) {
                            boolean isOtherAdapter = (Object) adapter instanceof ProfileCategoryAdapter;
                        }
                        // The animation style comes from the shared "moviecatanimation"
                        // preference, which defaults to SlideInBottom when the key is missing. If
                        // the preferences are not loaded, the empty string matches no case, and
                        // the plain adapter is set further down.
                        SharedPreferences prefs = AppPreferences.sharedPreferences;
                        String animation;
                        if (prefs == null || (animation = prefs.getString("moviecatanimation", "SlideInBottom")) == null) {
                            animation = "";
                        }
                        switch (animation) {
                            case "SlideInBottom": {
                                AnimationAdapter animationAdapter = new SlideInBottomAnimationAdapter(adapter);
                                animationAdapter.setDuration(1000);
                                // With setFirstOnly(false), the 1000 ms animation replays every
                                // time a row is bound, not only the first time it appears.
                                animationAdapter.setFirstOnly(false);
                                if (recyclerView == null) {
                                    return;
                                }
                                // The slide adapter is wrapped again in a scale-in adapter, so
                                // rows both slide and scale; a null recycler returns early, so no
                                // adapter is attached at all.
                                recyclerView.setAdapter(new ScaleInAnimationAdapter(animationAdapter));
                                return;
                            }
                            case "SlideInRight": {
                                AnimationAdapter animationAdapter = new SlideInRightAnimationAdapter(adapter);
                                animationAdapter.setDuration(1000);
                                animationAdapter.setFirstOnly(false);
                                if (recyclerView == null) {
                                    return;
                                }
                                recyclerView.setAdapter(new ScaleInAnimationAdapter(animationAdapter));
                                return;
                            }
                            case "SlideInLeft": {
                                AnimationAdapter animationAdapter = new SlideInLeftAnimationAdapter(adapter);
                                animationAdapter.setDuration(1000);
                                animationAdapter.setFirstOnly(false);
                                if (recyclerView == null) {
                                    return;
                                }
                                recyclerView.setAdapter(new ScaleInAnimationAdapter(animationAdapter));
                                return;
                            }
                        }
                        // Reached for any preference value other than the three styles; the
                        // adapter is attached without animation wrappers.
                        if (recyclerView != null) {
                            recyclerView.setAdapter(adapter);
                        }
                    } else {
                        // 0 is View.VISIBLE; the empty-state layout takes the place of the hidden
                        // list.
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
                // A null or empty result falls back to a one-element list holding currentStream,
                // so streamList is never empty, although its single element may be null.
                if (list == null || list.isEmpty()) {
                    ArrayList streams = activity.streamList = new ArrayList<>();
                    StreamDataModel current = activity.currentStream;
                    streams.add(current);
                } else {
                    activity.streamList = list;
                }
                StreamDataModel stream = activity.currentStream;
                if (stream != null) {
                    // The stream id is written to the shared PlayerState singleton before any
                    // playback starts.
                    PlayerState.getInstance().currentStreamId = stream.streamId;
                    // The id is recorded even for an unplayable stream, but only a playable one is
                    // handed to playStream.
                    if (stream.isPlayable()) {
                        activity.playStream(stream.getStreamUrl());
                    }
                }
                return;
            }
        }
    }

}
