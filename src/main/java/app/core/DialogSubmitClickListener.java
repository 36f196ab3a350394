/*
 * Handles the submit button of two input dialogs, and which constructor built the listener decides
 * the mode. Mode 0 checks a file name and a duration, starts a timed recording of a stream in the
 * background and closes the dialog at once. Mode 1 checks a new category name and writes it to the
 * playlist category table for the stored user. It then calls CacheConfirmListener.onConfirm and
 * closes the dialog. The generic fields second, model and extra hold different types in each mode
 * and are cast back in onClick, so mode and field types must stay matched.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.vultureplay.R;

import java.io.FileOutputStream;

import kotlin.jvm.internal.Ref;
import app.db.FavouriteStore;
import kotlin.jvm.internal.Intrinsics;

public final class DialogSubmitClickListener implements View.OnClickListener {
    public final EditText input;
    public final Object second;
    public final Object model;
    public final Object extra;
    public final Dialog dialog;
    public final int mode;
    /**
     * Mode 0: second is the duration field, model is the context and extra is the stream to
     * record.
     */
    public DialogSubmitClickListener(EditText editText, EditText editText2, Context context, StreamDataModel streamDataModel, Dialog dialog) {
        mode = 0;
        input = editText;
        second = editText2;
        model = context;
        extra = streamDataModel;
        this.dialog = dialog;
    }

    /**
     * Mode 1: second is the activity, model is the category being renamed and extra is the confirm
     * callback.
     */
    public DialogSubmitClickListener(EditText editText, Activity activity, CategoryModel categoryModel, app.callbacks.CacheConfirmListener cacheConfirmListener, Dialog dialog) {
        mode = 1;
        input = editText;
        second = activity;
        model = categoryModel;
        extra = cacheConfirmListener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                EditText editText = input;
                EditText editText2 = (EditText) second;
                Context context = (Context) model;
                StreamDataModel dataModel = (StreamDataModel) extra;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(dataModel, "$model");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                String nameText = editText.getText().toString();
                String durationText = editText2.getText().toString();
                // The name is checked first, so with both fields empty only the name field gets
                // focus and an error. The dialog stays open on either error.
                if (TextUtils.isEmpty(nameText)) {
                    editText.requestFocus();
                    editText.setError(context.getString(R.string.please_enter_file));
                    return;
                } else if (TextUtils.isEmpty(durationText)) {
                    editText2.requestFocus();
                    editText2.setError(context.getString(R.string.enter_duration_validation));
                    return;
                } else {
                    // The duration is entered in minutes; for example "30" gives 30 * 60 * 1000 =
                    // 1,800,000 ms.
                    long durationMillis = AppUtils.parseInt(durationText) * 60 * 1000L;
                    String safeName = PlayerLauncher.getStreamUrl(dataModel);
                    // The recording file gets a .ts extension, so "match" becomes "match.ts".
                    String fileName = Intrinsics.stringPlus(nameText, ".ts");
                    Intrinsics.checkNotNullParameter(fileName, "originalFileName");
                    // These holders are shared by RecordingTask and RecordingSubscriber, so values
                    // the task sets, such as the output stream or file name, are visible to the
                    // subscriber afterwards.
                    Ref.ObjectRef<FileOutputStream> fileOutputStreamVar = new Ref.ObjectRef<>();
                    Ref.ObjectRef<String> valueHolder = new Ref.ObjectRef<>();
                    valueHolder.element = StorageUtilsKt.getRecordingDirectory();
                    Ref.ObjectRef<String> valueHolder2 = new Ref.ObjectRef<>();
                    valueHolder2.element = fileName;
                    // The task runs on the IO scheduler and its result is delivered on the main
                    // thread. There RecordingSubscriber gets the context, the duration, the shared
                    // holders and the stream URL.
                    io.reactivex.Observable.fromCallable(new RecordingTask(safeName, valueHolder, valueHolder2, fileOutputStreamVar, durationMillis))
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new RecordingSubscriber(context, durationMillis, fileOutputStreamVar, valueHolder2, safeName));
                    // Dismissal does not wait for the recording; it happens right after
                    // subscribing.
                    dialog.dismiss();
                    return;
                }
            }
            default: {
                EditText editText = input;
                Activity activity = (Activity) second;
                CategoryModel cacheConfirmListener = (CategoryModel) model;
                app.callbacks.CacheConfirmListener callBack = (app.callbacks.CacheConfirmListener) extra;
                Dialog dialog = this.dialog;
                Intrinsics.checkNotNullParameter(activity, "$context");
                Intrinsics.checkNotNullParameter(cacheConfirmListener, "$model");
                Intrinsics.checkNotNullParameter(callBack, "$callBack");
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                // The text of a null field is taken as String.valueOf(null). Only an empty string
                // counts as missing, and then the dialog stays open with an error.
                if ((String.valueOf(editText == null ? null : editText.getText()).length() == 0 ? 1 : 0) != 0) {
                    if (editText != null) {
                        editText.setError(activity.getString(R.string.required));
                    }
                    if (editText != null) {
                        editText.requestFocus();
                    }
                    if (editText != null) {
                        editText.requestFocusFromTouch();
                    }
                } else {
                    // The model's name is changed in memory before the database write, so it keeps
                    // the new name even when the write fails.
                    cacheConfirmListener.categoryName = String.valueOf(editText == null ? null : editText.getText());
                    String categoryName6 = cacheConfirmListener.categoryName;
                    Object categoryId6 = cacheConfirmListener.categoryId;
                    FavouriteStore favouriteStore = new FavouriteStore(activity);
                    try {
                        favouriteStore.database = favouriteStore.getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("category_name", categoryName6);
                        SQLiteDatabase database = favouriteStore.database;
                        if (database != null) {
                            SharedPreferences preferences = app.db.AppPreferences.sharedPreferences;
                            // "-1" is used when preferences are absent or hold no userId, and the
                            // update then targets rows stored under that id.
                            String userId = "-1";
                            if (preferences != null) {
                                String storedUserId = preferences.getString("userId", "-1");
                                if (storedUserId != null) {
                                    userId = storedUserId;
                                }
                            }
                            // Values are bound as arguments instead of being concatenated into the clause
                            database.update("table_playlist_categories", cv, "userid=? AND category_id=?", new String[]{userId, String.valueOf(categoryId6)});
                        }
                    } catch (Exception e) {
                        // An Exception is only printed. Flow continues to close the database and
                        // confirm, so the caller gets onConfirm even if the update failed.
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        // Any other Throwable closes the database before it is rethrown.
                        SQLiteDatabase openDatabase = favouriteStore.database;
                        if (openDatabase != null) {
                            openDatabase.close();
                        }
                        throw throwable;
                    }
                    // On the normal path and after an Exception, the database is closed here once
                    // the update step is over.
                    SQLiteDatabase usedDatabase = favouriteStore.database;
                    if (usedDatabase != null) {
                        usedDatabase.close();
                    }
                    // Confirm runs before dismiss, while the dialog is still showing.
                    callBack.onConfirm();
                    dialog.dismiss();
                }
                return;
            }
        }
    }
}
