/*
 * Receives two lists for CategoryDialogFragment, chosen by type: type 0 receives categories and
 * any other type receives streams. A null emission is stored as an empty list, and the progress
 * spinner is hidden once data arrives. For streams, it installs a vertical ChannelListAdapter that
 * carries the current selected stream and category and a LivePlayerCallback. It then scrolls to
 * the row whose streamId matches the selected stream.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;

import app.ui.ChannelListAdapter;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class StreamListObserver implements Observer {

    public final int type;
    public final CategoryDialogFragment host;

    public StreamListObserver(
        final CategoryDialogFragment host,
        final int type
    ) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onChanged(
        final Object o
    ) {
        // Acts as a flag: it becomes Unit.INSTANCE only when a non-null list was stored, and
        // otherwise the empty-list fallback runs.
        Unit result = null;
        switch (this.type) {
            case 0: {
                final CategoryDialogFragment host = this.host;
                final ArrayList list = (ArrayList) o;
                if (list != null) {
                    // The emitted list is cast to ArrayList and stored as received.
                    host.setCategoriesList(list);
                    result = Unit.INSTANCE;
                }
                if (result == null) {
                    host.setCategoriesList(new ArrayList<>());
                }
                // The category is shown before the spinner is hidden, so the spinner covers the
                // redraw; loadCategories picks the category of the playing stream.
                host.loadCategories();
                final View cachedView = host.findViewCached(R.id.include_progress_bar);
                if (cachedView != null) {
                    cachedView.setVisibility(8);
                }
                return;
            }
            default: {
                final CategoryDialogFragment host = this.host;
                final ArrayList list = (ArrayList) o;
                if (list != null) {
                    host.setStreamsList(list);
                    result = Unit.INSTANCE;
                }
                if (result == null) {
                    host.setStreamsList(new ArrayList<>());
                }
                // The spinner is hidden before the context check, so it disappears even when the
                // fragment is detached.
                final View cachedView = host.findViewCached(R.id.include_progress_bar);
                if (cachedView != null) {
                    cachedView.setVisibility(8);
                }
                final Context context = host.getContext();
                // Without a context, the stream list is stored but no adapter is built.
                if (context != null) {
                    final RecyclerView recyclerView = (RecyclerView) host.findViewCached(R.id.recyclerView);
                    if (recyclerView != null) {
                        // The value 1 is LinearLayoutManager.VERTICAL, and false keeps the normal
                        // item order.
                        recyclerView.setLayoutManager(new LinearLayoutManager(context, 1, false));
                    }
                    // A new adapter is built on each emission using the host's current selected
                    // stream and category, with a callback bound to the host and this context.
                    host.setStreamAdapter(new ChannelListAdapter(context, host.getStreamsList(), host.getSelectedStream(), host.getSelectedCategory(), true, new LivePlayerCallback(host, context)));
                    final RecyclerView recyclerView2 = (RecyclerView) host.findViewCached(R.id.recyclerView);
                    if (recyclerView2 != null) {
                        recyclerView2.setAdapter(host.getStreamAdapter());
                    }
                    // Scroll to the currently selected stream
                    final int size = host.getStreamsList().size();
                    // A linear search for the selected streamId, in which the first match decides
                    // the scroll. For example, a match at index 7 calls scrollToPosition(7). If
                    // nothing matches, no scroll happens.
                    for (int index = 0; index < size; index++) {
                        final Object value = host.getStreamsList().get(index);
                        Intrinsics.checkNotNullExpressionValue(value, "streamList[index]");
                        final StreamDataModel streamDataModel = (StreamDataModel) value;
                        final StreamDataModel selectedStream = host.getSelectedStream();
                        // Runs only when the list is non-empty, and then requires a selected
                        // stream: a null selection throws here. An empty list never reaches this
                        // check.
                        Intrinsics.checkNotNull(selectedStream);
                        // Intrinsics.areEqual compares the ids with equals and accepts null ids on
                        // either side.
                        if (Intrinsics.areEqual(selectedStream.streamId, streamDataModel.streamId)) {
                            final RecyclerView recyclerView3 = (RecyclerView) host.findViewCached(R.id.recyclerView);
                            if (recyclerView3 == null) {
                                // If the recycler view is missing, the search stops, since nothing
                                // can be scrolled.
                                return;
                            }
                            recyclerView3.scrollToPosition(index);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }
}
