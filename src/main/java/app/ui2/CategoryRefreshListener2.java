/*
 * Handles the swipe-to-refresh gesture and each new category list for a CategoryFragment2. A
 * refresh gesture opens a refresh dialog whose callbacks are bound to the same fragment. When a
 * list arrives, it is stored on the fragment and the progress bar is hidden. Then either a fresh
 * ProfileCategoryAdapter is installed and the recycler view shown, or the no-data layout is shown
 * instead. The host fragment holds the list, the adapter and the cached views, so it is the only
 * state this listener touches.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;
import java.util.Collection;

import app.ui.ProfileCategoryAdapter;
import kotlin.jvm.internal.Intrinsics;
import app.core.DialogUtils;

/**
 * One instance acts both as the refresh listener of the swipe layout and as the observer of the
 * category list.
 */
public final class CategoryRefreshListener2 implements SwipeRefreshLayout.OnRefreshListener, Observer {

    public final CategoryFragment2 host;

    public CategoryRefreshListener2(
        final CategoryFragment2 host,
        final int type
    ) {
        this.host = host;
    }

    @Override
    public void onRefresh() {
        final CategoryFragment2 host = this.host;
        final Context context = host.getContext();
        // A detached fragment has no context, so the refresh gesture is ignored and no dialog
        // appears.
        if (context != null) {
            DialogUtils.showRefreshDataDialog(context, host.getType(), new RefreshCallbacks(host));
        }
    }

    @Override
    public void onChanged(
        final Object o
    ) {
        final CategoryFragment2 host = this.host;
        // The cast assumes the observed data is an ArrayList; the list is stored first and then
        // read back through getCategoryList, so the branch below follows whatever the host keeps.
        final ArrayList list = (ArrayList) o;
        final View cachedView = host.findViewCached(R.id.include_progress_bar);
        if (cachedView != null) {
            // The value 8 is View.GONE and 0 is View.VISIBLE, here and below. The spinner is
            // hidden before the context check, so it disappears even when the views are not
            // updated.
            cachedView.setVisibility(8);
        }
        host.setCategoryList(list);
        // Without a context, the list is still stored on the host but no view changes.
        if (host.getContext() != null) {
            final Collection categories = host.getCategoryList();
            if (categories != null && !categories.isEmpty()) {
                final View noDataView = host.findViewCached(R.id.includeNoDataLayout);
                if (noDataView != null) {
                    noDataView.setVisibility(8);
                }
                final ViewGroup recyclerGroup = (RecyclerView) host.findViewCached(R.id.recyclerView);
                if (recyclerGroup != null) {
                    recyclerGroup.setVisibility(0);
                }
                // requireContext is used here while the check above uses getContext.
                final Context context = host.requireContext();
                final ArrayList<CategoryModel> categoryList = host.getCategoryList();
                Intrinsics.checkNotNull(categoryList);
                final String streamType = host.getType();
                // Each emission builds a new adapter that replaces the previous one, passing the
                // host fragment and its current stream type.
                host.setAdapter(new ProfileCategoryAdapter(context, categoryList, streamType, host));
                final RecyclerView recyclerView = (RecyclerView) host.findViewCached(R.id.recyclerView);
                if (recyclerView != null) {
                    recyclerView.setAdapter(host.getAdapter());
                }
                final RecyclerView.Adapter adapter = host.getAdapter();
                if (adapter != null) {
                    // The observer is registered on the freshly created adapter, so every adapter
                    // that is installed gets one.
                    final ProgressVisibilityObserver observer = new ProgressVisibilityObserver(host);
                    adapter.registerAdapterDataObserver(observer);
                }
            } else {
                // A null or empty list shows the no-data layout and hides the recycler view.
                final View noDataView = host.findViewCached(R.id.includeNoDataLayout);
                if (noDataView != null) {
                    noDataView.setVisibility(0);
                }
                final ViewGroup recyclerGroup = (RecyclerView) host.findViewCached(R.id.recyclerView);
                if (recyclerGroup != null) {
                    recyclerGroup.setVisibility(8);
                }
            }
        }
    }
}
