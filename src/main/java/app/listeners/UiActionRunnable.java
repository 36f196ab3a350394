/*
 * Bundles three unrelated deferred actions behind one Runnable: resetting the speed-test display,
 * switching the live player to another stream, and forwarding an upstream-discarded event to an
 * ExoPlayer listener. Each constructor fixes kind and stores its arguments in untyped fields. run
 * casts them back according to kind, so the constructor used decides which branch runs and which
 * casts succeed.
 */
package app.listeners;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;

import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import kotlin.jvm.internal.Intrinsics;

// Kind 0 resets the speed test results, kind 1 switches the live player to a stream, kind 2 delivers a player event
public final class UiActionRunnable implements Runnable {
    /**
     * Set only by the constructors, to 0, 1 or 2.
     */
    public final int kind;
    /**
     * Untyped slots: receiver is the object acted on, and first to third are its arguments, cast
     * in run per kind.
     */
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
                // Only the upload layout is null-checked here; a null ping or download layout
                // fails at removeAllViews.
                Intrinsics.checkNotNullParameter(chartUpload, "$chartUpload");
                ((TextView) activity.findCachedView(R.id.ping_text)).setText("0 ms");
                // Each reading is set to zero and its chart layout emptied, so charts added later
                // by ChartRunnable start from an empty layout.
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
                CategoryModel category = (CategoryModel) this.second;
                ArrayList lists = (ArrayList) this.third;
                StreamLivePlayerActivity.Companion companion = StreamLivePlayerActivity.Companion;
                Intrinsics.checkNotNullParameter(stream, "$it");
                Intrinsics.checkNotNullParameter(lists, "$lists");
                // The stream, its category and the list are stored before playback starts, so the
                // activity's state already describes the new stream while it loads.
                activity.currentStream = stream;
                activity.currentCategory = category;
                activity.streamList = lists;
                String url = stream.getStream_url();
                // A null stream URL is replaced by "0" before being passed on.
                activity.playStreamByUrl(url == null ? "0" : url);
                return;
            }
            default: {
                // ExoPlayer's MediaSourceEventListener.EventDispatcher telling one listener that
                // upstream data was discarded. 2.14 keeps the dispatcher's listener entries
                // private, so the entry is its listener.
                MediaSourceEventListener entry = (MediaSourceEventListener) this.receiver;
                MediaSourceEventListener.EventDispatcher dispatcher = (MediaSourceEventListener.EventDispatcher) this.first;
                MediaSource.MediaPeriodId id = (MediaSource.MediaPeriodId) this.second;
                MediaLoadData data = (MediaLoadData) this.third;
                // Runs the listener's callback with the dispatcher's window index and the
                // captured id and load data.
                entry.onUpstreamDiscarded(dispatcher.windowIndex, id, data);
                return;
            }
        }
    }

    /**
     * Kind 0 takes the speed-test activity plus its ping, download and upload chart layouts, in
     * that order.
     */
    public UiActionRunnable(SpeedTestActivity receiver, LinearLayout first, LinearLayout second, LinearLayout third) {
        kind = 0;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 1 takes the player, the stream to play, its category (not null-checked) and the stream
     * list.
     */
    public UiActionRunnable(StreamLivePlayerActivity receiver, StreamDataModel first, CategoryModel second, ArrayList third) {
        kind = 1;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Kind 2 takes the listener, its dispatcher, the period id and the discarded load data.
     */
    public UiActionRunnable(MediaSourceEventListener receiver, MediaSourceEventListener.EventDispatcher first, MediaSource.MediaPeriodId second, MediaLoadData third) {
        kind = 2;
        this.receiver = receiver;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
