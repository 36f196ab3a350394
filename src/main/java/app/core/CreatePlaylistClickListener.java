/*
 * Validates a new playlist name typed into a dialog, rejects it if the current user already has a
 * playlist category with that name, and otherwise stores a new category and reopens the
 * add-to-playlist dialog for the same stream. The stream type is read from a shared Ref at click
 * time, so a value set on it after construction is the one used. Two FavouriteStore instances take
 * part: one for the duplicate lookup, whose database is closed afterwards, and a new one for the
 * insert.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.vultureplay.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Ref;

import app.db.AppPreferences;
import app.db.FavouriteStore;

import app.listeners.ToastUtils;

import app.callbacks.EmptyAction;

import kotlin.jvm.internal.Intrinsics;

public final class CreatePlaylistClickListener implements View.OnClickListener {

    public final EditText nameInput;
    public final Context context;
    public final Dialog dialog;
    public final StreamDataModel model;
    public final Ref.ObjectRef<String> streamType;
    public final EmptyAction callback;

    public CreatePlaylistClickListener(EditText nameInput, Context context, Dialog dialog, StreamDataModel model, Ref.ObjectRef<String> streamType, EmptyAction callback) {
        this.nameInput = nameInput;
        this.context = context;
        this.dialog = dialog;
        this.model = model;
        this.streamType = streamType;
        this.callback = callback;
    }

    @Override
    public void onClick(View it) {
        String name = nameInput.getText().toString();
        // Trim characters up to and including space from both ends
        int end = name.length() - 1;
        int start = 0;
        boolean startFound = false;
        // Example: "  My List " (length 10) moves start from 0 to 2, then end from 9 to 8, giving
        // "My List"; an empty or all-blank name leaves start past end, so the result is the empty
        // string.
        while (start <= end) {
            // Compares the character code against 32, so control characters count as blank too;
            // the first phase tests the start index, the second the end index.
            boolean isBlank = Intrinsics.compare(name.charAt(!startFound ? start : end), 32) <= 0;
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else {
                if (!isBlank) {
                    break;
                }
                end--;
            }
        }
        String search = name.subSequence(start, end + 1).toString();
        boolean result = true;
        // An empty trimmed name keeps result true, which shows an error on the input and focuses
        // it instead of saving.
        if (search.length() != 0) {
            result = false;
        }
        if (result) {
            nameInput.setError(context.getString(R.string.please_enter_the_new_playlist_name));
            nameInput.requestFocus();
            nameInput.requestFocusFromTouch();
        } else {
            String categoryTypeName = streamType.element;
            FavouriteStore store = new FavouriteStore(context);

            Cursor cursor = null;
            boolean exists;
            try {
                String query = "SELECT *FROM table_playlist_categories WHERE userid=? AND category_name=? LIMIT 1";
                SharedPreferences prefs = AppPreferences.sharedPreferences;
                // Without preferences or a stored id, the lookup runs with user id "-1".
                String userId = "-1";
                if (prefs != null) {
                    String storedUserId = prefs.getString("userId", "-1");
                    if (storedUserId != null) {
                        userId = storedUserId;
                    }
                }
                SQLiteDatabase readableDatabase = store.getReadableDatabase();
                // Kept on the store so the finally block can close it even when the query throws.
                store.database = readableDatabase;
                if (readableDatabase != null) {
                    cursor = readableDatabase.rawQuery(query, new String[]{userId, search});
                }
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                // Only the row count matters; a null cursor counts as no match.
                exists = (cursor == null ? 0 : cursor.getCount()) > 0;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup is treated as no duplicate, so the insert still goes ahead.
                exists = false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                SQLiteDatabase database = store.database;
                if (database != null) {
                    database.close();
                }
            }

            // The duplicate check matches name and user only, not the category type.
            if (exists) {
                ToastUtils.showToast(context.getString(R.string.playlist_name_exist_error), 3000, 3);
            } else {
                CategoryModel category = new CategoryModel();
                category.categoryName = search;
                category.categoryType = categoryTypeName;

                String timestamp = "";
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    Date date = new Date(System.currentTimeMillis());
                    timestamp = formatter.format(date);
                } catch (Exception ignored) {
                }
                // The id is the current local time as fourteen digits, year through seconds; if
                // formatting throws, the id stays empty.
                category.categoryId = timestamp;

                ArrayList<CategoryModel> list = new ArrayList<>();
                list.add(category);

                // A positive value from insertItems counts as success; the create dialog is
                // dismissed before the add-to-playlist dialog opens for the same model and
                // callback.
                if (new FavouriteStore(context).insertItems(list, "playlist_category", false) > 0L) {
                    ToastHelper.create(AppActivity.getAppContext(), context.getString(R.string.playlist_successfully_created), 2000, 1).show();
                    dialog.dismiss();
                    PlaylistDialogs.showAddToPlaylistDialog(context, model, callback);
                } else {
                    ToastUtils.showToast(context.getString(R.string.error_add_playlist_data), 3000, 3);
                }
            }
        }
    }
}
