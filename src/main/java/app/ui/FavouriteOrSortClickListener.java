/*
 * Click handler with two kinds chosen by constructor: kind 0 toggles a stream's favourite state
 * from a backdrop pager item, and kind 1 saves a sort order picked in a radio dialog. Each branch
 * casts the four shared fields back to the types its constructor stored, so what a field holds
 * depends on kind.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.StreamMenuHelper;
import app.core.ToastHelper;
import app.db.FavouriteStore;
import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.vultureplay.R;

import app.callbacks.CacheConfirmListener;

public final class FavouriteOrSortClickListener
implements View.OnClickListener {
    /**
     * Set only by the constructors: 0 is the favourite toggle, and every other value is handled as
     * the sort dialog.
     */
    public final int kind;
    public final Object target;
    public final Object model;
    public final Object callback;
    public final Object extra;

    public FavouriteOrSortClickListener(RadioGroup radioGroup, String string, CacheConfirmListener cacheConfirmListener, Dialog dialog) {
        this.kind = 1;
        this.target = radioGroup;
        this.model = string;
        this.callback = cacheConfirmListener;
        this.extra = dialog;
    }

    public FavouriteOrSortClickListener(BackdropPagerAdapter streamListFragment2, StreamDataModel streamDataModel, TextView textView, ImageView imageView) {
        this.kind = 0;
        this.target = streamListFragment2;
        this.model = streamDataModel;
        this.callback = textView;
        this.extra = imageView;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                BackdropPagerAdapter streamListFragment2 = (BackdropPagerAdapter)this.target;
                StreamDataModel streamDataModel = (StreamDataModel)this.model;
                TextView textView = (TextView)this.callback;
                ImageView imageView = (ImageView)this.extra;
                // Each check opens a new FavouriteStore on the adapter's context and looks the
                // stream up under "favourite". A stream that is already a favourite is removed
                // through StreamMenuHelper with a BackdropFavouriteCallback; otherwise it is added
                // with an ImageLoadCallback, and both callbacks get the same image view.
                if (new FavouriteStore(streamListFragment2.context).isFavourite(streamDataModel, "favourite")) {
                    if (new FavouriteStore(streamListFragment2.context).isFavourite(streamDataModel, "favourite")) {
                        StreamMenuHelper.removeFromFavourites(streamListFragment2.context, streamDataModel, "favourite", new BackdropFavouriteCallback(imageView, streamListFragment2, streamDataModel));
                    }
                } else if (new FavouriteStore(streamListFragment2.context).isFavourite(streamDataModel, "favourite")) {
                    String message = streamListFragment2.context.getString(R.string.already_fav);
                    ToastHelper.makeToast(AppActivity.getAppContext(), message, 3000, 3).show();
                } else {
                    StreamMenuHelper.addToFavourites(streamListFragment2.context, streamDataModel, new ImageLoadCallback(imageView, streamListFragment2, streamDataModel));
                }
                return;
            }
            default: {
                RadioGroup radioGroup = (RadioGroup)this.target;
                String type = (String)this.model;
                CacheConfirmListener cacheConfirmListener = (CacheConfirmListener)this.callback;
                Dialog dialog = (Dialog)this.extra;
                // Example: with rb_channel_desc checked, the order for this type is saved as "5";
                // no selection or an unlisted id saves "0". The order is saved before onConfirm
                // runs, and the dialog is dismissed last.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_atoz: {
                        AppUtils.saveSortOrder(type, "2");
                        break;
                    }
                    case R.id.rb_channel_asc: {
                        AppUtils.saveSortOrder(type, "4");
                        break;
                    }
                    case R.id.rb_channel_desc: {
                        AppUtils.saveSortOrder(type, "5");
                        break;
                    }
                    case R.id.rb_top_added: {
                        AppUtils.saveSortOrder(type, "1");
                        break;
                    }
                    case R.id.rb_ztoa: {
                        AppUtils.saveSortOrder(type, "3");
                        break;
                    }
                    default: {
                        AppUtils.saveSortOrder(type, "0");
                        break;
                    }
                }
                cacheConfirmListener.onConfirm();
                dialog.dismiss();
                return;
            }
        }
    }
}
