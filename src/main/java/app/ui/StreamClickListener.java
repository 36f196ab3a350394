/*
 * Click handler for a stream item in a backdrop pager, with its behaviour fixed by the kind passed
 * to the constructor. Kind 0 opens the stream, first asking for the parental password when the
 * category is locked and a password is stored. Any other kind passes the stream to the owning
 * fragment when that fragment is a HomeFragment.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.DialogUtils;
import app.db.CategoryRepository;
import app.ui2.HomeFragment;
import com.velbevel.devplayer.models.StreamDataModel;

public final class StreamClickListener
implements View.OnClickListener {
    public final int kind;
    public final BackdropPagerAdapter owner;
    public final StreamDataModel model;

    public StreamClickListener(BackdropPagerAdapter streamListFragment2, StreamDataModel streamDataModel, int n) {
        this.kind = n;
        this.owner = streamListFragment2;
        this.model = streamDataModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                BackdropPagerAdapter listOwner = this.owner;
                StreamDataModel model = this.model;
                CategoryRepository repository = new CategoryRepository(listOwner.context);
                String categoryId = model.categoryId;
                String streamType = model.streamType;
                // locked categories ask for the parental password first, if one is set
                if (repository.isCategoryLocked(categoryId, streamType, false)) {
                    // The password is read through a second repository instance. A zero-length
                    // result opens the stream directly; otherwise the password dialog gets a
                    // ChannelActionCallback carrying the clicked view and model.
                    String password = new CategoryRepository(listOwner.context).getParentalPassword("");
                    if (password.length() != 0) {
                        DialogUtils.showPasswordDialog(listOwner.context, password, new ChannelActionCallback(listOwner, view, model));
                    } else {
                        listOwner.openStream(view, model);
                    }
                } else {
                    listOwner.openStream(view, model);
                }
                return;
            }
            default: {
                BackdropPagerAdapter listOwner = this.owner;
                StreamDataModel model = this.model;
                Fragment fragment = listOwner.fragment;
                // Fragments of any other type ignore the click.
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment)fragment).onStreamClick(model);
                }
                return;
            }
        }
    }
}
