/*
 * Runs a filter step for the stream screen, using search text captured when the Runnable was
 * created. Type 0 filters the stream list through the activity and chooses a flag from the live
 * item layout preference. Any other type filters the category list through its adapter's Filter.
 * The activity's fields are read when run() executes, not when the Runnable is built.
 */
package app.listeners;

import android.content.SharedPreferences;

import app.db.AppPreferences;
import app.ui.CategoryAdapter3;

import com.velbevel.devplayer.activities.StreamActivity;

import java.util.Collection;

public final class StreamRunnable implements Runnable {
    public final int type;
    public final StreamActivity activity;
    public final CharSequence query;

    public StreamRunnable(StreamActivity streamActivity, CharSequence charSequence, int type) {
        this.type = type;
        this.activity = streamActivity;
        this.query = charSequence;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                StreamActivity activity = this.activity;
                CharSequence query = this.query;

                boolean defaultItemType;
                // areEqual tolerates a null streamType, which simply counts as not live.
                if (kotlin.jvm.internal.Intrinsics.areEqual(activity.streamType, "live")) {
                    SharedPreferences sharedPreferences = AppPreferences.prefs;
                    // liveItemType defaults to 1 when prefs are null or the key is unset. A stored
                    // 1 makes the second argument true, and a stored 2 makes it false. Non-live
                    // streams always pass false, and the third argument is false in both calls.
                    if ((sharedPreferences == null ? 1 : sharedPreferences.getInt("liveItemType",
                            1)) == 1) {
                        defaultItemType = true;
                    } else {
                        defaultItemType = false;
                    }
                    activity.applyFilter(query.toString(), defaultItemType, false);
                    return;
                }
                activity.applyFilter(query.toString(), false, false);
                return;


            default:
                StreamActivity activity2 = this.activity;
                CharSequence query2 = this.query;
                CategoryAdapter3 categoryAdapter3 = activity2.categoryAdapter;
                // Filtering is skipped when there is no adapter, or when the category list is null
                // or empty.
                if (categoryAdapter3 != null) {
                    Collection categoryOriginalItems = activity2.categories;
                    boolean isEmpty = true;
                    if (!(categoryOriginalItems == null || categoryOriginalItems.isEmpty())) {
                        isEmpty = false;
                    }
                    if (!isEmpty) {
                        categoryAdapter3.getFilter().filter(query2.toString());
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
