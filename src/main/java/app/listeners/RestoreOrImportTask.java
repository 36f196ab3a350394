/*
 * Runs one unit of background work as a Callable whose result type depends on kind. A backup
 * builds JSON from the activity's six flags and writes it to the given Uri, or, without a Uri, to
 * a file in the backup directory. A restore reads JSON from the Uri or from backupPath and passes
 * each selected section to BackupHelper. An M3U import delegates to M3uUrlUtil.parseStreams. The
 * BackUpActivity fields are read only when call runs, so the flags must be set before the task
 * executes.
 */
package app.listeners;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.devplayer.activities.ImportM3uActivity;
import com.velbevel.vultureplay.R;

import app.core.AppUtils;
import app.core.BackupHelper;
import app.core.M3uUrlUtil;
import app.core.StorageUtilsKt;
import app.core.ToastRunnable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background work for {@link BackUpActivity} (writing or restoring a backup)
 * and for {@link ImportM3uActivity} (parsing an M3U file).
 * Returns a Boolean result or the parsed stream list.
 */
public final class RestoreOrImportTask implements Callable {

  /** 0 = backup/restore, 1 = parse M3U. */
  public final int kind;

  /**
   * Holds the activity for kind 0 and the file path for kind 1; the two constructors swap which
   * object goes in which field.
   */
  public final Object input;

  /**
   * Holds the content Uri, possibly null, for kind 0 and the ImportM3uActivity for kind 1.
   */
  public final Object context;

  public RestoreOrImportTask(BackUpActivity activity, Uri dataUri) {
    this.kind = 0;
    this.input = activity;
    this.context = dataUri;
  }

  public RestoreOrImportTask(String filePath, ImportM3uActivity activity) {
    this.kind = 1;
    this.input = filePath;
    this.context = activity;
  }

  @Override
  public final Object call() {
    // Any kind other than 0 is treated as an M3U parse.
    switch (this.kind) {
      case 0: {
        BackUpActivity activity = (BackUpActivity) input;
        Uri dataUri = (Uri) context;
        // isBackup is read when call runs, not when the task was built.
        if (activity.isBackup) {
          Boolean v2;
          // A null Uri leaves v2 null, which is the only way to reach the directory fallback
          // below. A failed Uri write yields false and stops there.
          if (dataUri == null) {
            v2 = null;
          } else {
            boolean autoCloseEnabled = activity.autoCloseEnabled;
            boolean showProgress = activity.showProgress;
            boolean storageReady = activity.storageReady;
            boolean dialogShown = activity.dialogShown;
            boolean confirmEnabled = activity.confirmEnabled;
            boolean retryEnabled = activity.retryEnabled;
            boolean written;
            try {
              String json = BackupHelper.buildBackupJson(activity, autoCloseEnabled, showProgress, storageReady, dialogShown, confirmEnabled, retryEnabled);
              // A null descriptor gives a null result and so written false, not a fallback to the
              // directory.
              ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(dataUri, "w");
              Boolean result;
              if (descriptor == null) {
                result = null;
              } else {
                FileOutputStream fos = new FileOutputStream(descriptor.getFileDescriptor());
                // The Uri receives the JSON as plain UTF-8 text, unlike the fallback below, which
                // wraps it in ObjectOutputStream.
                byte[] bytes = json.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                fos.write(bytes);
                fos.close();
                descriptor.close();
                String msg = Intrinsics.stringPlus(activity.getResources().getString(R.string.backup_completed), dataUri.getPath());
                Intrinsics.checkNotNullParameter(msg, "message");
                // The toast is posted with runOnUiThread so it reaches the UI thread whichever
                // thread runs call.
                activity.runOnUiThread(new ToastRunnable(activity, msg, 3000));
                result = Boolean.TRUE;
              }
              written = result != null ? result : false;
            } catch (Exception e) {
              e.printStackTrace();
              written = false;
            }
            v2 = written;
          }
          if (v2 == null) {
            boolean autoCloseEnabled = activity.autoCloseEnabled;
            boolean showProgress = activity.showProgress;
            boolean storageReady = activity.storageReady;
            boolean dialogShown = activity.dialogShown;
            boolean confirmEnabled = activity.confirmEnabled;
            boolean retryEnabled = activity.retryEnabled;
            try {
              String path = StorageUtilsKt.getBackupDirectory();
              // A missing backup directory gives false; it is not created here.
              if (!new File(path).exists()) {
                v2 = false;
              } else {
                String backupPath;
                // With file intents, the name gets a timestamp, as in backup<timestamp>.dev.
                // Otherwise getBackupPath(null) supplies the path, and the file is created here
                // and marked deleteOnExit.
                if (AppUtils.supportsFileIntent()) {
                  backupPath = StorageUtilsKt.getBackupPath("backup" + AppUtils.getTimestamp() + ".dev");
                } else {
                  backupPath = StorageUtilsKt.getBackupPath(null);
                  File file = new File(backupPath);
                  file.deleteOnExit();
                  file.createNewFile();
                }
                String json = BackupHelper.buildBackupJson(activity, autoCloseEnabled, showProgress, storageReady, dialogShown, confirmEnabled, retryEnabled);
                FileOutputStream fos = new FileOutputStream(backupPath);
                // writeObject stores the String in Java serialization form, so the file starts
                // with stream header bytes before the JSON. The restore side skips them by cutting
                // at the first "{".
                new ObjectOutputStream(fos).writeObject(json);
                String msg = Intrinsics.stringPlus(activity.getResources().getString(R.string.backup_completed), backupPath);
                Intrinsics.checkNotNullParameter(msg, "message");
                activity.runOnUiThread(new ToastRunnable(activity, msg, 4000));
                v2 = true;
              }
            } catch (Exception e) {
              e.printStackTrace();
              v2 = false;
            }
          }
          return v2;
        } else {
          String path = activity.backupPath;
          boolean autoCloseEnabled = activity.autoCloseEnabled;
          boolean showProgress = activity.showProgress;
          boolean storageReady = activity.storageReady;
          boolean dialogShown = activity.dialogShown;
          boolean confirmEnabled = activity.confirmEnabled;
          boolean retryEnabled = activity.retryEnabled;
          Intrinsics.checkNotNullParameter(path, "path");
          String fileJson = "";
          String json = null;
          // The Uri is tried first. A null Uri falls back to reading backupPath. A failed Uri read
          // sets the result to "", so the file path is not tried.
          if (dataUri == null) {
            json = null;
          } else {
            try {
              InputStream inputStream = activity.getContentResolver().openInputStream(dataUri);
              BufferedReader bufferedReaderActivity = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
              StringBuilder stringBuilderOutActivity = new StringBuilder();
              // readLine drops line breaks, so lines are joined directly. Valid JSON still parses,
              // because its tokens are separated by punctuation rather than newlines.
              while (true) {
                String line = bufferedReaderActivity.readLine();
                if (line == null) {
                  break;
                }
                stringBuilderOutActivity.append(line);
              }
              // Cutting at the first "{" drops any prefix before the JSON. With no "{", indexOf
              // gives -1, substring throws, and the catch below reports unable_to_restore.
              String substring = stringBuilderOutActivity.substring(stringBuilderOutActivity.indexOf("{"));
              if (substring == null) {
                substring = "";
              }
              json = substring;
            } catch (Exception e) {
              e.printStackTrace();
              String msg = activity.getString(R.string.unable_to_restore);
              Intrinsics.checkNotNullExpressionValue(msg, "context.getString(R.string.unable_to_restore)");
              // DispatchTask is posted to the UI thread with the unable-to-restore message.
              activity.runOnUiThread(new DispatchTask(activity, msg));
              json = "";
            }
          }
          if (json == null) {
            try {
              FileInputStream inputStream = new FileInputStream(path);
              BufferedReader bufferedReaderActivity = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
              StringBuilder stringBuilderOutActivity = new StringBuilder();
              while (true) {
                String line = bufferedReaderActivity.readLine();
                if (line == null) {
                  break;
                }
                stringBuilderOutActivity.append(line);
              }
              // Same reading as above. On failure fileJson stays "", and the method returns false
              // after the message.
              fileJson = stringBuilderOutActivity.substring(stringBuilderOutActivity.indexOf("{"));
            } catch (Exception e) {
              e.printStackTrace();
              String msg = activity.getString(R.string.unable_to_restore);
              Intrinsics.checkNotNullExpressionValue(msg, "context.getString(R.string.unable_to_restore)");
              activity.runOnUiThread(new DispatchTask(activity, msg));
            }
            json = fileJson;
          }
          String localActivity = json;
          // Empty text from either source ends the restore with false before any parsing.
          boolean v2 = localActivity == null || localActivity.length() == 0;
          if (v2) {
            return false;
          } else {
            try {
              JSONObject jsonObject = new JSONObject(localActivity);
              // A backup without multi_users is rejected as a whole.
              if (!jsonObject.has("multi_users")) {
                return false;
              }
              JSONArray jsonArray = jsonObject.getJSONArray("multi_users");
              // If checkMultiUsers returns false, the method returns true without restoring any
              // other section.
              if (!BackupHelper.checkMultiUsers(activity, jsonArray)) {
                return true;
              }
              // Each section needs both its flag and its key. The favourite step has no try of its
              // own, so an error there jumps to the outer catch, returns false and skips every
              // later section.
              if (autoCloseEnabled && jsonObject.has("table_favorite")) {
                BackupHelper.restoreRows(activity, jsonObject.getJSONArray("table_favorite"), "favourite");
              }
              if (showProgress) {
                // Playlist streams and categories share one try, so a failure in streams also
                // skips categories, while later sections still run.
                try {
                  if (jsonObject.has("table_playlist_stream")) {
                    BackupHelper.restoreRows(activity, jsonObject.getJSONArray("table_playlist_stream"), "playlist");
                  }
                  if (jsonObject.has("table_playlist_categories")) {
                    BackupHelper.restoreTable(activity, jsonObject.getJSONArray("table_playlist_categories"), "table_playlist_categories");
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              if (storageReady) {
                // Recent watches work the same way: a failure in the movie rows skips the series
                // rows.
                try {
                  if (jsonObject.has("table_recent_watches")) {
                    BackupHelper.restoreRows(activity, jsonObject.getJSONArray("table_recent_watches"), "recent_watch_movie");
                  }
                  if (jsonObject.has("table_series_recent_watch")) {
                    BackupHelper.restoreSeriesRecentWatch(activity, jsonObject.getJSONArray("table_series_recent_watch"));
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              // External player, parental control and settings each have their own try, so one
              // failing does not stop the next, and the method still returns true.
              try {
                if (confirmEnabled && jsonObject.has("table_external_player")) {
                  BackupHelper.restoreExternalPlayer(activity, jsonObject.getJSONArray("table_external_player"));
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              try {
                if (dialogShown && jsonObject.has("table_parental_control")) {
                  BackupHelper.restoreTable(activity, jsonObject.getJSONArray("table_parental_control"), "table_parental_control");
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              try {
                if (retryEnabled && jsonObject.has("settings")) {
                  // Settings are restored from the JSON object alone, without the activity.
                  BackupHelper.restoreSettings(jsonObject.getJSONObject("settings"));
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
              // true means the JSON parsed and had multi_users, not that every section succeeded.
              return true;
            } catch (Exception e) {
              e.printStackTrace();
              return false;
            }
          }
        }
      }
      default: {
        String filePath = (String) input;
        ImportM3uActivity activity = (ImportM3uActivity) context;
        Intrinsics.checkNotNullParameter(filePath, "$file");
        try {
          // Any exception while parsing gives null instead of a list, so callers must handle a
          // null result.
          return M3uUrlUtil.parseStreams(filePath, activity);
        } catch (Exception e) {
          e.printStackTrace();
          return null;
        }
      }
    }
  }
}
