/*
 * Carries picker results back into BackUpActivity: either a path from the file dialog or a content
 * Uri from an activity result. A chosen restore file is stored in backupPath and shown in the
 * tvPath label. Activity results also start runBackupOrRestore with the Uri, so the task can read
 * or write through the content resolver. Instances differ only by kind, which is fixed at
 * construction.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.vultureplay.R;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import kotlin.jvm.internal.Intrinsics;

/**
 * Receives results for BackUpActivity from two sources: the file picker dialog through
 * onSelectedFilePaths, and activity results through onActivityResult. For those, kind 0 handles
 * the result of writing a backup, and the other kinds handle choosing a restore file.
 */
public final class BackUpResultListener implements ActivityResultCallback<ActivityResult>, DialogSelectionListener {

    /**
     * Screen that receives the selected path and the call that starts the task.
     */
    public final BackUpActivity activity;

    /**
     * 0 is for a backup destination result. 1 and any other value, including the 2 used by the
     * file dialog, take the restore branch in onActivityResult.
     */
    public final int kind;

    public BackUpResultListener(BackUpActivity backUpActivity, int i) {
        this.kind = i;
        this.activity = backUpActivity;
    }

    @Override
    public void onSelectedFilePaths(String[] strArr) {
        BackUpActivity backUpActivity = this.activity;
        // Only the first selected path is used; any further selections are ignored.
        String fitem = strArr[0];
        TextView textView = (TextView) backUpActivity.findCachedView(R.id.tvPath);
        if (textView != null) {
            // A null or empty selection leaves backupPath unchanged and clears the path label.
            boolean isEmpty = true;
            if (fitem != null) {
                if (fitem.length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
            }
            if (!isEmpty) {
                Intrinsics.checkNotNullExpressionValue(fitem, "filePath");
                // backupPath is set only when the label view exists. Without tvPath, the selection is
                // dropped.
                backUpActivity.backupPath = fitem;
            } else {
                fitem = "";
            }
            // The label shows the stored path, or is emptied when nothing usable was picked.
            textView.setText(fitem);
        }
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        ActivityResult activityResult2;
        String path;
        Uri data2;
        int kind = this.kind;
        String path2 = "";
        Uri uri = null;
        switch (kind) {
            case 0:
                BackUpActivity backUpActivity = this.activity;
                activityResult2 = (ActivityResult) activityResult;
                // -1 is Activity.RESULT_OK. A cancelled or failed pick returns without starting
                // anything.
                if (activityResult2.getResultCode() == -1) {
                    Intent resultData = activityResult2.getData();
                    if (resultData != null) {
                        uri = resultData.getData();
                    }
                    // The task runs even when the result carries no data, in which case it gets a
                    // null Uri. backupPath is not changed on this branch.
                    backUpActivity.runBackupOrRestore(uri);
                    TextView textView = (TextView) backUpActivity.findCachedView(R.id.tvPath);
                    if (textView != null) {
                        Intent resultIntent = activityResult2.getData();
                        // The label shows the Uri's path part, or "" when the Uri or its path is
                        // missing.
                        path = "";
                        if (!(resultIntent == null || (data2 = resultIntent.getData()) == null)) {
                            String dataPath = data2.getPath();
                            if (dataPath != null) {
                                path = dataPath;
                            }
                        }
                        textView.setText(path);
                        return;
                    }
                    return;
                }
                return;
            case 1:
            default:
                BackUpActivity backUpActivity2 = this.activity;
                activityResult2 = (ActivityResult) activityResult;
                // Same RESULT_OK test as above; any other code leaves backupPath and the label
                // unchanged.
                if (activityResult2.getResultCode() == -1) {
                    Intent resultIntent2 = activityResult2.getData();
                    if (resultIntent2 != null) {
                        Uri data3 = resultIntent2.getData();
                        if (data3 != null) {
                            String path4 = data3.getPath();
                            if (path4 != null) {
                                path2 = path4;
                            }
                        }
                    }
                    // backupPath takes the Uri path, which may be empty. The restore still starts with
                    // the Uri, which the task reads first.
                    backUpActivity2.backupPath = path2;
                    TextView textView2 = (TextView) backUpActivity2.findCachedView(R.id.tvPath);
                    if (textView2 != null) {
                        textView2.setText(backUpActivity2.backupPath);
                    }
                    Intent intent2 = activityResult2.getData();
                    if (intent2 != null) {
                        uri = intent2.getData();
                    }
                    // A result with no data sets backupPath to "" and passes a null Uri. The task
                    // then tries to open an empty file path, reports that it is unable to restore,
                    // and returns false.
                    backUpActivity2.runBackupOrRestore(uri);
                    return;
                }
                return;
        }
    }
}
