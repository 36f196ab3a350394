/*
 * Handles clicks on the stream screen's controls, one listener instance per control, with kind
 * fixed at construction. Each branch reads and writes StreamActivity state directly. Category and
 * sort choices go through DialogUtils, with callbacks back into the activity. View-size and
 * item-type choices are saved to AppPreferences and then rebuild the list. The search branches
 * toggle the search bar and call searchStreams. SharedPreferences apply updates the in-memory
 * values at once, so the item-type branch can read back the type it just saved.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

import com.velbevel.devplayer.activities.StreamActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;
import java.util.Collection;

import androidx.core.content.ContextCompat;
import app.core.AppUtils;
import app.core.DialogUtils;
import app.db.AppPreferences;
import app.ui.ChannelListAdapter;
import app.ui.StreamListAdapter;
import kotlin.jvm.internal.Intrinsics;

// Click handler for the stream screen; kind selects the action:
// 0 categories, 1 sort, 2 back, 3 item size, 4 item layout, 5 search toggle, otherwise run search
public final class StreamClickListener implements View.OnClickListener {
    /**
     * Set once per listener, so the same class serves several controls.
     */
    public final int kind;
    public final StreamActivity activity;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                StreamActivity streamActivity = activity;
                Collection categories = streamActivity.categories;
                // The dialog is shown only for a non-null, non-empty category list; otherwise the
                // click does nothing.
                if (!(categories == null || categories.isEmpty())) {
                    ArrayList<CategoryModel> categoryList = streamActivity.categories;
                    Intrinsics.checkNotNull(categoryList);
                    // Passes the current selection so the dialog can mark it; the chosen category
                    // comes back through StreamCategoryListener.
                    DialogUtils.showCategoryDialog(streamActivity, categoryList, streamActivity.selectedCategory, new StreamCategoryListener(streamActivity));
                }
                return;
            }
            case 1: {
                StreamActivity streamActivity = activity;
                // The sort dialog receives the stream type, and StreamRefreshListener is its
                // callback once a sort is picked.
                DialogUtils.showSortDialog(streamActivity, streamActivity.streamType, new StreamRefreshListener(streamActivity));
                return;
            }
            case 2: {
                ComponentActivity componentActivity = activity;
                // Case 2 is back navigation, through the activity's back dispatcher.
                componentActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 3: {
                StreamActivity streamActivity = activity;
                // Flips the flag and keeps the new value in one step, so the saved value matches
                // the activity.
                boolean smallView = streamActivity.isSmallView ^= true;
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    // The shared editor and prefs may be null. Writes are then skipped, and reads
                    // of liveItemType fall back to 1.
                    editor.putBoolean("isStreamSmallView", smallView);
                }
                SharedPreferences.Editor editor1 = AppPreferences.editor;
                if (editor1 != null) {
                    editor1.apply();
                }
                // Item size is reapplied first. The layout manager is rebuilt only when the item
                // type is not 1, and missing prefs count as type 1.
                streamActivity.updateItemSize();
                SharedPreferences preferences = AppPreferences.prefs;
                if ((preferences == null ? 1 : preferences.getInt("liveItemType", 1)) != 1) {
                    streamActivity.setupLayoutManager();
                }
                return;
            }
            case 4: {
                StreamActivity streamActivity = activity;
                SharedPreferences preferences = AppPreferences.prefs;
                int itemType;
                if (preferences == null) {
                    itemType = 1;
                } else {
                    itemType = preferences.getInt("liveItemType", 1);
                }
                // Cycles the item type 1 -> 2 -> 3 -> 1
                int newItemType = 3;
                // Types 1 and 2 set the default-view flag. Type 3 and any unknown value clear it
                // and wrap to 1. For example, type 2 leaves newItemType at 3 with the flag true.
                if (itemType != 1) {
                    if (itemType != 2) {
                        if (itemType != 3) {
                            streamActivity.isDefaultViewType = false;
                        } else {
                            streamActivity.isDefaultViewType = false;
                        }
                        newItemType = 1;
                    } else {
                        streamActivity.isDefaultViewType = true;
                    }
                } else {
                    streamActivity.isDefaultViewType = true;
                    newItemType = 2;
                }
                SharedPreferences.Editor editor = AppPreferences.editor;
                if (editor != null) {
                    editor.putInt("liveItemType", newItemType);
                }
                SharedPreferences.Editor editor1 = AppPreferences.editor;
                if (editor1 != null) {
                    editor1.apply();
                }
                // Both adapters are cleared before the layout manager is rebuilt for the new type.
                streamActivity.listAdapter = null;
                streamActivity.gridAdapter = null;
                streamActivity.setupLayoutManager();
                // Live streams in type 1 take the grid adapter path; every other combination
                // clears the list adapter's filter instead.
                if (Intrinsics.areEqual(streamActivity.streamType, "live")) {
                    SharedPreferences preferences1 = AppPreferences.prefs;
                    if ((preferences1 == null ? 1 : preferences1.getInt("liveItemType", 1)) == 1) {
                        ChannelListAdapter channelAdapter = streamActivity.gridAdapter;
                        if (channelAdapter == null) {
                            streamActivity.setupAdapter();
                            streamActivity.loadStreams();
                            return;
                        }
                        // An empty filter string clears any active search before the adapter is
                        // set up again and the streams reload.
                        channelAdapter.getFilter().filter("");
                        streamActivity.setupAdapter();
                        streamActivity.loadStreams();
                        return;
                    }
                }
                StreamListAdapter streamAdapter = streamActivity.listAdapter;
                if (streamAdapter != null) {
                    streamAdapter.getFilter().filter("");
                }
                streamActivity.setupAdapter();
                streamActivity.loadStreams();
                return;
            }
            case 5: {
                StreamActivity streamActivity = activity;
                // The flag is toggled in both branches before the views change, so the next click
                // takes the other path.
                boolean searchVisible = streamActivity.isSearchVisible;
                if (searchVisible) {
                    streamActivity.isSearchVisible = !searchVisible;
                    // Closing search: the keyboard is hidden, the bar is set to GONE (8) and an
                    // empty search restores the unfiltered list.
                    AppUtils.hideKeyboard(streamActivity, view);
                    RelativeLayout layout = (RelativeLayout) streamActivity.findCachedView(R.id.rl_search_appbar);
                    if (layout != null) {
                        layout.setVisibility(8);
                    }
                    streamActivity.searchStreams("");
                    ImageView searchIcon = (ImageView) streamActivity.findCachedView(R.id.ivSearch);
                    if (searchIcon != null) {
                        // Focus returns to the search icon, also in touch mode, so it does not
                        // stay inside the hidden bar.
                        searchIcon.requestFocus();
                    }
                    ImageView searchIcon1 = (ImageView) streamActivity.findCachedView(R.id.ivSearch);
                    if (searchIcon1 != null) {
                        searchIcon1.requestFocusFromTouch();
                    }
                    ImageView searchIcon2 = (ImageView) streamActivity.findCachedView(R.id.ivSearch);
                    if (searchIcon2 != null) {
                        Object lock = ContextCompat.class;
                        // The icon goes back to the search image, which marks that the next click
                        // opens search.
                        searchIcon2.setImageDrawable(ContextCompat.getDrawable(streamActivity, R.drawable.ic_search));
                    }
                } else {
                    streamActivity.isSearchVisible = !searchVisible;
                    // Opening search: an empty search is run only if old text remains, which
                    // avoids a reload when the field is already empty.
                    if (((EditText) streamActivity.findCachedView(R.id.et_searchText)).getText().toString().length() > 0) {
                        streamActivity.searchStreams("");
                    }
                    EditText searchText = (EditText) streamActivity.findCachedView(R.id.et_searchText);
                    if (searchText != null) {
                        searchText.setText("");
                    }
                    ImageView searchIcon = (ImageView) streamActivity.findCachedView(R.id.ivSearch);
                    if (searchIcon != null) {
                        Object lock = ContextCompat.class;
                        searchIcon.setImageDrawable(ContextCompat.getDrawable(streamActivity, R.drawable.ic_cancel));
                    }
                    RelativeLayout layout = (RelativeLayout) streamActivity.findCachedView(R.id.rl_search_appbar);
                    if (layout != null) {
                        // 0 is VISIBLE; the bar is shown before the field is made focusable and
                        // focused.
                        layout.setVisibility(0);
                    }
                    EditText searchText1 = (EditText) streamActivity.findCachedView(R.id.et_searchText);
                    if (searchText1 != null) {
                        searchText1.setFocusable(true);
                    }
                    EditText searchText2 = (EditText) streamActivity.findCachedView(R.id.et_searchText);
                    if (searchText2 != null) {
                        searchText2.requestFocus();
                    }
                    ImageView searchIcon1 = (ImageView) streamActivity.findCachedView(R.id.ivSearch);
                    if (searchIcon1 != null) {
                        // Moving down from the icon leads to the text field.
                        searchIcon1.setNextFocusDownId(R.id.et_searchText);
                    }
                    EditText searchText3 = (EditText) streamActivity.findCachedView(R.id.et_searchText);
                    if (searchText3 != null) {
                        searchText3.requestFocusFromTouch();
                    }
                }
                return;
            }
            default: {
                StreamActivity streamActivity = activity;
                EditText searchText = (EditText) streamActivity.findCachedView(R.id.et_searchText);
                // Runs the search with the field's current text converted to a String.
                streamActivity.searchStreams(String.valueOf(searchText != null ? searchText.getText() : null));
                return;
            }
        }
    }

    /**
     * Any kind outside 0 to 5 runs a search.
     */
    public StreamClickListener(StreamActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
