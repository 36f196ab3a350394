/*
 * Handles long presses on three kinds of rows through one OnLongClickListener, choosing the
 * behaviour by the kind fixed in the constructor. A catch-up programme row opens a popup with cast
 * and external-player options. A stream row runs the holder's long-press action, after a password
 * check if its category is locked. A folder row opens a dialog showing the folder's name, path,
 * size, media count and last-modified time. Every branch returns true, so the press is reported as
 * consumed even when no popup or dialog appears.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.devplayer.models.EpgListing;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.ndplayer.models.FolderModel;
import com.velbevel.vultureplay.R;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;

import java.io.File;
import java.util.ArrayList;

import kotlin.jvm.internal.Ref;
import app.core.DialogUtils;
import app.core.ExternalPlayerMenuListener;
import app.core.StreamMenuHelper;
import app.db.CategoryRepository;
import app.db.ExternalPlayerDatabase;
import app.files.FilterableAdapter;
import app.listeners.DialogDismissListener;
import app.viewholder.ItemLongClickAction;
import app.viewholder.StreamViewHolder;
import app.storage.FileUtils;

/** @noinspection TypeMayBeWeakened*/
public final class ActionLongClickListener implements View.OnLongClickListener {
    /**
     * Chooses the branch: 0 for a catch-up row, 1 for a stream row, and any other value for a
     * folder row.
     */
    public final int kind;
    public final Object target;
    public final Object data;
    public ActionLongClickListener(CatchUpAdapter adapter, EpgListing epgListing) {
        kind = 0;
        target = adapter;
        data = epgListing;
    }
    public ActionLongClickListener(StreamDataModel model, StreamViewHolder holder) {
        kind = 1;
        // For kind 1 the model is the target and the holder is the data, the reverse of the other
        // constructors.
        target = model;
        data = holder;
    }
    public ActionLongClickListener(FilterableAdapter adapter, FolderModel model) {
        kind = 2;
        target = adapter;
        data = model;
    }
    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0: {
                CatchUpAdapter adapter = (CatchUpAdapter) target;
                EpgListing epgListing = (EpgListing) data;
                Context context = adapter.context;
                String streamId = adapter.streamId;
                PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.inflate(R.menu.menu_only_vls_mx);
                // Holds the cast session read below. It is handed to the menu listener along with
                // the programme, stream id and player list.
                Ref.ObjectRef sessionHolder = new Ref.ObjectRef();
                // the popup is shown only when a cast session or an external player is available
                int shownItems = 0;
                try {
                    sessionHolder.element = CastContext.getSharedInstance(context).getSessionManager().getCurrentSession();
                    Session session = CastContext.getSharedInstance(context).getSessionManager().getCurrentSession();
                    sessionHolder.element = session;
                    // Only a connected session makes the third menu item (index 2) visible and
                    // counts as one reason to show the popup.
                    if (session != null && session.isConnected()) {
                        shownItems = 1;
                    }
                    popupMenu.getMenu().getItem(2).setVisible(shownItems != 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("df", "" + e);
                }
                // A non-empty list of saved external players adds its entries to the menu. It adds
                // exactly one to shownItems whatever its length, so shownItems ends at 0, 1 or 2.
                ArrayList<ExternalPlayerModelClass> list = new ExternalPlayerDatabase(context).getExternalPlayers();
                if (!list.isEmpty()) {
                    shownItems++;
                    StreamMenuHelper.populateExternalPlayerMenu(popupMenu, list);
                }
                popupMenu.setOnMenuItemClickListener(new ExternalPlayerMenuListener(list, context, epgListing, streamId, popupMenu, sessionHolder));
                // Example: with no connected session and no external players, shownItems stays 0
                // and no popup appears, yet the press still counts as handled.
                if (shownItems > 0) {
                    popupMenu.show();
                }
                return true;
            }
            case 1: {
                StreamDataModel model = (StreamDataModel) target;
                StreamViewHolder holder = (StreamViewHolder) data;
                if (model != null) {
                    // Uses the same lock check as the click listener, here through the shared
                    // CategoryRepository instance; a null model does nothing.
                    if (CategoryRepository.getInstance().isLocked(model.categoryId, model.streamType, false)) {
                        String password = CategoryRepository.getInstance().getPassword("");
                        // A password of length zero means the long press goes straight to the
                        // holder.
                        if (password.length() != 0) {
                            DialogUtils.showPasswordDialog(holder.context, password, new ItemLongClickAction(holder, view));
                        } else {
                            holder.onItemLongClick(view);
                        }
                    } else {
                        holder.onItemLongClick(view);
                    }
                }
                return true;
            }
            default: {
                FilterableAdapter adapter = (FilterableAdapter) target;
                FolderModel model = (FolderModel) data;
                Context context = adapter.context;
                // Without a context, no dialog is built.
                if (context != null) {
                    // Any exception while building or filling the dialog is printed and otherwise
                    // ignored.
                    try {
                        Dialog dialog = new Dialog(context);
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams params;
                        if (window == null) {
                            params = null;
                        } else {
                            params = window.getAttributes();
                        }
                        // The bottom-to-top animation style is written into the window attributes
                        // only when both the window and its attributes exist.
                        if (params != null) {
                            params.windowAnimations = R.style.DialogAnimationBottomToTop;
                        }
                        dialog.requestWindowFeature(1);
                        dialog.setContentView(R.layout.folder_info_alert);
                        dialog.setCanceledOnTouchOutside(false);
                        // The fields are filled and the dialog shown only if the dialog has a
                        // window.
                        if (dialog.getWindow() != null) {
                            TextView folderNameView = (TextView) dialog.findViewById(R.id.tv_folder_name);
                            TextView pathView = (TextView) dialog.findViewById(R.id.tv_path);
                            TextView sizeView = (TextView) dialog.findViewById(R.id.tv_size);
                            TextView countView = (TextView) dialog.findViewById(R.id.tv_count);
                            TextView timeView = (TextView) dialog.findViewById(R.id.tv_folder_time);
                            Button okButton = (Button) dialog.findViewById(R.id.btn_ok);
                            pathView.setText(model.folderPath);
                            folderNameView.setText(model.folderName);
                            // Example: a fileCount of 12 reads "12 Media files".
                            countView.setText(model.fileCount + " Media files");
                            // The size is computed from the folder path at press time and shown
                            // twice: formatted, then raw. A size of 2048 gives the formatted text
                            // followed by " (2048 bytes)".
                            long size = FileUtils.getFolderSize(new File(model.folderPath));
                            sizeView.setText(FileUtils.formatSize(size) + " (" + size + " bytes)");
                            timeView.setText(FileUtils.getLastModified(model.folderPath));
                            okButton.setOnClickListener(new DialogDismissListener(dialog, 18));
                            Window dialogWindow = dialog.getWindow();
                            if (dialogWindow != null) {
                                // A zero colour is fully transparent, so the dialog shows no
                                // window background of its own.
                                dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
                            }
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
    }
}
