/*
 * Turns taps on the backup screen into work on BackUpActivity by reading and writing its public
 * fields. The start action copies six checkbox states into activity flags, which
 * RestoreOrImportTask later reads to decide which sections to handle. Before a restore, it also
 * checks backupPath and clears the local stores, then calls runBackupOrRestore. The file action
 * either asks the activity to create a backup file or lets the user pick a restore file. That pick
 * goes through the system document picker or a bundled file picker dialog, whose result goes to
 * BackUpResultListener.
 */
package app.listeners;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.activity.ComponentActivity;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.vultureplay.R;

import app.core.AppUtils;
import app.core.PermissionUtils;
import app.core.ToastHelper;
import app.db.CategoryRepository;
import app.db.DatabaseHelper;
import app.db.ExternalPlayerDatabase;
import app.db.FavouriteStore;
import app.db.MultiUserDatabase;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

/**
 * One click handler shared by several backup screen buttons, selected by action. 0 starts a backup
 * or restore, 1 and 2 both go back, and any other value opens the file picker or creates a
 * backup file.
 */
public final class BackUpClickListener implements View.OnClickListener {

    /**
     * Chooses the branch in onClick. It is fixed at construction, so each instance serves a single
     * button role.
     */
    public final int action;

    /**
     * Screen whose fields this listener reads and writes; every branch acts through it.
     */
    public final BackUpActivity activity;

    public BackUpClickListener(BackUpActivity backUpActivity, int i) {
        this.action = i;
        this.activity = backUpActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                BackUpActivity backUpActivity = this.activity;
                // When the permission check fails, nothing else happens: no flags are captured and
                // no task starts.
                if (PermissionUtils.INSTANCE.checkStoragePermissions(backUpActivity)) {
                    // Each checkbox feeds one flag, and a missing view counts as checked. For
                    // example, the favourite box sets autoCloseEnabled, which RestoreOrImportTask
                    // requires before it restores table_favorite. A layout without
                    // checkboxSettings still leaves retryEnabled true.
                    CheckBox chk = (CheckBox) backUpActivity.findCachedView(R.id.checkboxFavorite);
                    backUpActivity.autoCloseEnabled = chk == null ? true : chk.isChecked();
                    CheckBox chk2 = (CheckBox) backUpActivity.findCachedView(R.id.checkboxPlaylist);
                    backUpActivity.showProgress = chk2 == null ? true : chk2.isChecked();
                    CheckBox chk3 = (CheckBox) backUpActivity.findCachedView(R.id.checkboxRecentWatch);
                    backUpActivity.storageReady = chk3 == null ? true : chk3.isChecked();
                    CheckBox chk4 = (CheckBox) backUpActivity.findCachedView(R.id.checkboxExternalPlayer);
                    backUpActivity.confirmEnabled = chk4 == null ? true : chk4.isChecked();
                    CheckBox chk5 = (CheckBox) backUpActivity.findCachedView(R.id.checkboxParentalControl);
                    backUpActivity.dialogShown = chk5 == null ? true : chk5.isChecked();
                    CheckBox chk6 = (CheckBox) backUpActivity.findCachedView(R.id.checkboxSettings);
                    backUpActivity.retryEnabled = chk6 == null ? true : chk6.isChecked();
                    // A restore needs a chosen path. A backup skips every path check and all the
                    // clearing below.
                    if (!backUpActivity.isBackup) {
                        // An empty path means nothing was picked yet, so a toast asks for a file
                        // and no restore starts.
                        if (backUpActivity.backupPath.length() == 0) {
                            String msg2 = backUpActivity.getString(R.string.please_select_file);
                            ToastHelper.makeText(AppActivity.getAppContext(), msg2, 3000, 3).show();
                            return;
                        } else if (Build.VERSION.SDK_INT >= 30 && new File(backUpActivity.backupPath).exists()) {
                            // The steps run in this order: prepareRestore, then clearing of the
                            // favourite, multi-user and external player stores, then
                            // finishRestore, reload and the category clear. All of it finishes
                            // before the task is called, so the stores stay cleared whatever the
                            // task later returns.
                            AppUtils.prepareRestore();
                            new FavouriteStore(backUpActivity).clearBackupData();
                            new MultiUserDatabase(backUpActivity).clear();
                            // Recreate the external player table from scratch
                            ExternalPlayerDatabase playerDatabase = new ExternalPlayerDatabase(backUpActivity);
                            // The helper's database field is opened only when it is null. The
                            // finally block closes it, so afterwards the field points at a closed
                            // database.
                            if (playerDatabase.database == null) {
                                playerDatabase.database = playerDatabase.getWritableDatabase();
                            }
                            // A failing DROP or onCreate is only printed, and the restore still
                            // goes ahead with whatever table state remains.
                            try {
                                SQLiteDatabase sqLiteDatabase = playerDatabase.database;
                                if (sqLiteDatabase != null) {
                                    sqLiteDatabase.execSQL(Intrinsics.stringPlus("DROP TABLE IF EXISTS ", playerDatabase.tableName));
                                    playerDatabase.onCreate(sqLiteDatabase);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                SQLiteDatabase sqLiteDatabase = playerDatabase.database;
                                if (sqLiteDatabase != null) {
                                    sqLiteDatabase.close();
                                }
                            }
                            AppUtils.finishRestore();
                            new DatabaseHelper(backUpActivity).reload();
                            new CategoryRepository(backUpActivity).clear();
                            // A null Uri makes the restore task read from backupPath instead of a
                            // content Uri.
                            backUpActivity.runBackupOrRestore(null);
                        } else if (!new File(backUpActivity.backupPath).exists()) {
                            String msg3 = backUpActivity.getString(R.string.please_select_file);
                            ToastHelper.makeText(AppActivity.getAppContext(), msg3, 3000, 3).show();
                            return;
                        } else {
                            AppUtils.prepareRestore();
                            new FavouriteStore(backUpActivity).clearBackupData();
                            new MultiUserDatabase(backUpActivity).clear();
                            // Recreate the external player table from scratch
                            ExternalPlayerDatabase playerDatabase = new ExternalPlayerDatabase(backUpActivity);
                            if (playerDatabase.database == null) {
                                playerDatabase.database = playerDatabase.getWritableDatabase();
                            }
                            try {
                                SQLiteDatabase sqLiteDatabase = playerDatabase.database;
                                if (sqLiteDatabase != null) {
                                    sqLiteDatabase.execSQL(Intrinsics.stringPlus("DROP TABLE IF EXISTS ", playerDatabase.tableName));
                                    playerDatabase.onCreate(sqLiteDatabase);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                SQLiteDatabase sqLiteDatabase = playerDatabase.database;
                                if (sqLiteDatabase != null) {
                                    sqLiteDatabase.close();
                                }
                            }
                            AppUtils.finishRestore();
                            new DatabaseHelper(backUpActivity).reload();
                            new CategoryRepository(backUpActivity).clear();
                            backUpActivity.runBackupOrRestore(null);
                        }
                    } else {
                        // A backup starts with a null Uri, so RestoreOrImportTask writes into the
                        // backup directory instead of a content Uri.
                        backUpActivity.runBackupOrRestore(null);
                        return;
                    }
                } else {
                    return;
                }
                break;
            // The back press goes through the dispatcher, so callbacks registered on the activity
            // get it before the default handling.
            case 1:
                ComponentActivity backUpActivity2 = this.activity;
                backUpActivity2.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 2:
                ComponentActivity backUpActivity3 = this.activity;
                backUpActivity3.getOnBackPressedDispatcher().onBackPressed();
                return;
            default:
                BackUpActivity backUpActivity4 = this.activity;
                // supportsFileIntent chooses between the system picker and the bundled dialog for
                // restores. A backup calls createBackupFile in either case.
                if (AppUtils.supportsFileIntent()) {
                    if (backUpActivity4.isBackup) {
                        backUpActivity4.createBackupFile();
                    } else {
                        try {
                            // ACTION_GET_CONTENT with the OPENABLE category asks for content that
                            // can be opened as a stream, which the restore task needs for
                            // openInputStream.
                            Intent intent = new Intent("android.intent.action.GET_CONTENT");
                            intent.setType("application/octet-stream");
                            if (Build.VERSION.SDK_INT >= 29) {
                                // setIdentifier exists only from API 29, hence the guard. The
                                // identifier plays no part in how the intent is resolved.
                                intent.setIdentifier(".dev");
                            }
                            intent.addCategory("android.intent.category.OPENABLE");
                            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, OR-ed into the flags
                            // already set.
                            intent.setFlags(intent.getFlags() | 1);
                            // The result arrives through the activity's launcher callback. Any
                            // exception while building or launching the intent is printed, and the
                            // click ends without feedback.
                            backUpActivity4.openDocumentLauncher.launch(intent, null);
                        } catch (Exception e10) {
                            e10.printStackTrace();
                        }
                    }
                } else if (backUpActivity4.isBackup) {
                    backUpActivity4.createBackupFile();
                } else {
                    // The dialog lists only .dev files, and its root, error directory and start
                    // offset are all /mnt.
                    DialogProperties properties = new DialogProperties();
                    properties.extensions = new String[]{".dev"};
                    FilePickerDialog dialog = new FilePickerDialog(backUpActivity4, properties);
                    dialog.setTitle(backUpActivity4.getString(R.string.select_file));
                    properties.root = new File("/mnt");
                    properties.error_dir = new File("/mnt");
                    properties.offset = new File("/mnt");
                    // Kind 2 routes the chosen path to onSelectedFilePaths, which stores it in
                    // backupPath.
                    dialog.setDialogSelectionListener(new BackUpResultListener(backUpActivity4, 2));
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams attributes = window == null ? null : window.getAttributes();
                    if (attributes != null) {
                        attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                    }
                    Window window2 = dialog.getWindow();
                    if (window2 != null) {
                        // -1 is MATCH_PARENT for both width and height, so the dialog fills the
                        // screen.
                        window2.setLayout(-1, -1);
                    }
                    dialog.show();
                }
                return;
        }
    }
}
