package app.listeners;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;

import app.player.EventDispatcher;
import app.player.SourceInfo;
import kotlin.jvm.internal.Intrinsics;

// Kind 0 resets the speed test results, kind 1 switches the live player to a stream, kind 2 delivers a player event
public final class UiActionRunnable implements Runnable {
    /**
     * Fixed by the constructor used: 0 speed test reset, 1 live stream switch, 2 event delivery.
     * The three Object fields are cast to match that kind.
     */
    public final int kind;
    public final Object receiver;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SpeedTestActivity activity = (SpeedTestActivity) this.receiver;
                LinearLayout chartPing = (LinearLayout) this.first;
                LinearLayout chartDownload = (LinearLayout) this.second;
                LinearLayout chartUpload = (LinearLayout) this.third;
                int defaultSelection = SpeedTestActivity.defaultSelection;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Only the activity and the upload chart are checked; a null ping or download
                // chart fails later at removeAllViews.
                Intrinsics.checkNotNullParameter(chartUpload, "$chartUpload");
                ((TextView) activity.findCachedView(R.id.ping_text)).setText("0 ms");
                chartPing.removeAllViews();
                ((TextView) activity.findCachedView(R.id.down_text)).setText("0 Mbps");
                chartDownload.removeAllViews();
                ((TextView) activity.findCachedView(R.id.upl_text)).setText("0 Mbps");
                chartUpload.removeAllViews();
                return;
            }
            case 1: {
                StreamLivePlayerActivity activity = (StreamLivePlayerActivity) this.receiver;
                StreamDataModel stream = (StreamDataModel) this.first;
                // The category is not null-checked, so it may be null.
                CategoryModel category = (CategoryModel) this.second;
                ArrayList lists = (ArrayList) this.third;
                StreamLivePlayerActivity.Companion companion = StreamLivePlayerActivity.Companion;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullParameter(stream, "$it");
                Intrinsics.checkNotNullParameter(lists, "$lists");
                // The stream, category and list are all stored before playback starts, so the
                // player sees a consistent state.
                activity.currentStream = stream;
                activity.currentCategory = category;
                activity.streamList = lists;
                String url = stream.getStream_url();
                // A null stream URL is passed as "0" rather than null.
                activity.playStreamByUrl(url == null ? "0" : url);
                return;
            }
            default: {
                EventDispatcher.ListenerEntry entry = (EventDispatcher.ListenerEntry) this.receiver;
                EventDispatcher dispatcher = (EventDispatcher) this.first;
                SourceInfo.Id id = (SourceInfo.Id) this.second;
                EventDispatcher.LoadData data = (EventDispatcher.LoadData) this.third;
                // Runs the listener entry's callback through the dispatcher with the captured id
                // and load data.
                dispatcher.dispatch(entry.listener, id, data);
                return;
            }
        }
    }

    public UiActionRunnable(SpeedTestActivity receiver, LinearLayout first, LinearLayout second, LinearLayout third) {
        kind = 0;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public UiActionRunnable(StreamLivePlayerActivity receiver, StreamDataModel first, CategoryModel second, ArrayList third) {
        kind = 1;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public UiActionRunnable(EventDispatcher.ListenerEntry receiver, EventDispatcher first, SourceInfo.Id second, EventDispatcher.LoadData third) {
        kind = 2;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
