/*
 * Routes taps from many list rows and one dialog button through a single OnClickListener. Each
 * constructor stores a kind code plus two untyped references, and onClick switches on that code,
 * casts the references back and performs that row's action. Most kinds pass the tapped item to the
 * owning adapter's listener. The category kinds also record the selection and redraw the list, and
 * the stream kind puts a password check in front of the holder's click. The recording and folder
 * kinds start an activity behind a one-second tap guard, and the playlist kinds open rename or
 * delete dialogs for the hosting fragment.
 */
package app.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.EpgListing;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.ndplayer.activities.DetailActivity;
import com.velbevel.ndplayer.models.FileModel;
import com.velbevel.ndplayer.models.FolderModel;
import com.velbevel.ndplayer.player.FilePlayerActivity;

import app.viewholder.ItemClickAction;
import app.viewholder.StreamViewHolder;
import app.db.CategoryRepository;
import app.core.DialogUtils;
import state.PlayerState;
import app.files.FilterableAdapter;
import app.files.RecordingListAdapter;
import app.callbacks.ActionCallback;
import app.models.ClearItem;
import androidx.fragment.app.Fragment;
import app.ui2.CategoryClearAction;
import app.ui2.CategoryFragment;
import app.ui2.CategorySaveCallback;
import app.ui2.EpgReloadCallback;
import app.ui2.HomeFragment;
import app.ui2.ParentalReloadCallback;
import dialogs.DeletionHelper;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is set only by the constructors to a value from 0 to 10;
     * kind 8 has no case of its own and runs the default branch.
     */
    public final int kind;
    /**
     * Usually the owning adapter or callback; for kind 5 it is the stream model instead, which may
     * be null.
     */
    public final Object target;
    /**
     * The item the tap refers to; for kind 5 it is the view holder, and for kind 8 the dialog to
     * close.
     */
    public final Object data;
    public ActionClickListener(CatchUpAdapter owner, EpgListing epgListing) {
        kind = 0;
        target = owner;
        data = epgListing;
    }
    /** @noinspection TypeMayBeWeakened */
    public ActionClickListener(DeleteAdapter owner, ClearItem model) {
        kind = 1;
        target = owner;
        data = model;
    }
    /** @noinspection TypeMayBeWeakened */
    public ActionClickListener(CategoryAdapter owner, CategoryModel model) {
        kind = 2;
        target = owner;
        data = model;
    }
    /** @noinspection TypeMayBeWeakened */
    public ActionClickListener(ChannelListAdapter owner, StreamDataModel model) {
        kind = 3;
        target = owner;
        data = model;
    }
    public ActionClickListener(CategoryAdapter3 owner, CategoryModel model) {
        kind = 4;
        target = owner;
        data = model;
    }
    public ActionClickListener(StreamDataModel model, StreamViewHolder holder) {
        kind = 5;
        target = model;
        data = holder;
    }
    public ActionClickListener(RecordingListAdapter owner, FileModel model) {
        kind = 6;
        target = owner;
        data = model;
    }
    public ActionClickListener(FilterableAdapter owner, FolderModel model) {
        kind = 7;
        target = owner;
        data = model;
    }
    /** Rename (action 0) or delete (any other action) button of a playlist category row. */
    public ActionClickListener(CategoryListAdapter owner, CategoryModel model, int action) {
        kind = action == 0 ? 9 : 10;
        target = owner;
        data = model;
    }
    public ActionClickListener(ActionCallback callback, Dialog dialog) {
        kind = 8;
        target = callback;
        data = dialog;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((CatchUpAdapter) target).listener.onClick((EpgListing) data);
                break;
            case 1:
                ((DeleteAdapter) target).listener.deleteItem((ClearItem) data);
                break;
            case 2: {
                CategoryAdapter owner = (CategoryAdapter) target;
                CategoryModel model = (CategoryModel) data;
                // The selection is stored before the listener runs and the list is redrawn after
                // it, so the rows rebound by notifyDataSetChanged see the new selectedCategory.
                owner.selectedCategory = model;
                owner.listener.onCategoryClick(model);
                owner.notifyDataSetChanged();
                break;
            }
            case 3: {
                ChannelListAdapter owner = (ChannelListAdapter) target;
                StreamDataModel model = (StreamDataModel) data;
                // The last argument tells the listener whether this channel was already the
                // selected one. It is computed before selectedId changes, so a second tap on the
                // same channel passes true. Objects.equals keeps a null selectedId from throwing.
                owner.listener.onChannelSelected(model, owner.category, owner.channels, java.util.Objects.equals(owner.selectedId, model.num));
                // When highlighting is off, selectedId is not updated here, so the flag passed
                // above is not changed by this tap.
                if (owner.highlightSelected) {
                    owner.selectedId = model.num;
                    owner.focusPending = true;
                    owner.notifyDataSetChanged();
                }
                break;
            }
            case 4: {
                CategoryAdapter3 owner = (CategoryAdapter3) target;
                CategoryModel model = (CategoryModel) data;
                // Same steps as kind 2, but through CategoryAdapter3, whose listener field is
                // named clickListener.
                owner.selectedCategory = model;
                owner.clickListener.onCategoryClick(model);
                owner.notifyDataSetChanged();
                break;
            }
            case 5: {
                StreamDataModel model = (StreamDataModel) target;
                StreamViewHolder holder = (StreamViewHolder) data;
                // A null model makes the tap do nothing.
                if (model != null) {
                    // A row whose category is locked for this category id and stream type needs
                    // the password first. The ItemClickAction given to the dialog carries the
                    // holder and the tapped view.
                    if (new CategoryRepository(holder.context).isLocked(model.categoryId, model.streamType, false)) {
                        String password = new CategoryRepository(holder.context).getPassword("");
                        // A password of length zero leaves nothing to check, so the click goes
                        // straight to the holder.
                        if (password.length() != 0) {
                            DialogUtils.showPasswordDialog(holder.context, password, new ItemClickAction(holder, view));
                        } else {
                            holder.onItemClick(view);
                        }
                    } else {
                        holder.onItemClick(view);
                    }
                }
                break;
            }
            case 6: {
                RecordingListAdapter owner = (RecordingListAdapter) target;
                FileModel model = (FileModel) data;
                // ignore taps that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - owner.lastClickTime >= 1000L) {
                    // The adapter's whole file list is handed to the shared PlayerState before the
                    // player starts; the tapped model and its id travel as intent extras.
                    PlayerState.getInstance().files = owner.files;
                    Intent intent = new Intent(owner.context, FilePlayerActivity.class);
                    intent.putExtra("model", model);
                    intent.putExtra("id", model.id);
                    owner.context.startActivity(intent);
                }
                // The time is recorded on every tap, including ignored ones, so a quick run of
                // taps stays blocked. For example, a tap at 5000 ms opens the player, one at 5600
                // ms is dropped and moves the mark, one at 6400 ms is dropped again (800 ms gap),
                // and one at 7500 ms opens it.
                owner.lastClickTime = SystemClock.elapsedRealtime();
                break;
            }
            case 7: {
                FilterableAdapter owner = (FilterableAdapter) target;
                FolderModel model = (FolderModel) data;
                // ignore taps that follow the previous one within a second
                if (SystemClock.elapsedRealtime() - owner.lastClickTime >= 1000L) {
                    // Opens the folder's detail screen, passing its type, path and name as extras.
                    Intent intent = new Intent(owner.context, DetailActivity.class);
                    intent.putExtra("type", model.type);
                    intent.putExtra("folder_path", model.folderPath);
                    intent.putExtra("folder_name", model.folderName);
                    owner.context.startActivity(intent);
                }
                // Uses the same debounce rule as kind 6, with this adapter's own lastClickTime.
                owner.lastClickTime = SystemClock.elapsedRealtime();
                break;
            }
            case 9:
            case 10: {
                CategoryListAdapter owner = (CategoryListAdapter) target;
                CategoryModel model = (CategoryModel) data;
                Fragment fragment = owner.fragment;
                // Only HomeFragment and CategoryFragment host these rows; each reloads them once
                // the playlist is renamed or deleted.
                if (kind == 9) {
                    if (fragment instanceof HomeFragment) {
                        DialogUtils.showRenameDialog(fragment.requireActivity(), model, new ParentalReloadCallback((HomeFragment) fragment));
                    } else if (fragment instanceof CategoryFragment) {
                        DialogUtils.showRenameDialog(fragment.requireActivity(), model, new EpgReloadCallback((CategoryFragment) fragment));
                    }
                } else if (fragment instanceof HomeFragment) {
                    DeletionHelper.confirmDelete(owner.context, new CategorySaveCallback(owner.context, model, (HomeFragment) fragment));
                } else if (fragment instanceof CategoryFragment) {
                    DeletionHelper.confirmDelete(owner.context, new CategoryClearAction(owner.context, model, (CategoryFragment) fragment));
                }
                break;
            }
            default:
                // Reached by kind 8. The callback runs while the dialog is still showing, and the
                // dialog is dismissed only after onAction returns.
                ActionCallback dataAlertBoxCallBack = (ActionCallback) target;
                Dialog dialog = (Dialog) data;
                dataAlertBoxCallBack.onAction();
                dialog.dismiss();
                break;
        }
    }
}
