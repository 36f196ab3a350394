package app.ui;

import android.content.Context;
import android.view.View;

import com.velbevel.devplayer.models.StreamDataModel;

import app.core.DialogUtils;
import app.db.CategoryRepository;

/**
 * Long press on a channel row of ChannelListAdapter: opens the channel menu, behind the parental
 * password when the channel's category is locked (the same gate as the stream rows). Returns true,
 * so no click follows the long press.
 */
public final class ChannelLongClickListener implements View.OnLongClickListener {
    /**
     * Its categoryId and streamType decide the lock check.
     */
    public final StreamDataModel model;
    public final ChannelListAdapter adapter;
    public final ChannelListAdapter.ChannelViewHolder holder;

    public ChannelLongClickListener(StreamDataModel model, ChannelListAdapter adapter, ChannelListAdapter.ChannelViewHolder holder) {
        this.model = model;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View view) {
        Context context = view.getContext();
        CategoryRepository repository = new CategoryRepository(context);
        if (repository.isLocked(model.categoryId, model.streamType, false)) {
            // Only a non-empty stored password leads to the dialog.
            String password = repository.getPassword("");
            // A locked category with an empty stored password opens straight away.
            if (password.length() != 0) {
                // The handler is given the same holder, view and model the menu would open with.
                DialogUtils.showPasswordDialog(context, password, new StreamActionHandler(holder, view, model));
            } else {
                holder.showChannelMenu(view, model);
            }
        } else {
            holder.showChannelMenu(view, model);
        }
        // The press is consumed even when the password dialog opens instead of the menu.
        return true;
    }
}
