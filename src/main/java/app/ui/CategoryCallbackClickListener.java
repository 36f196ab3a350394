/*
 * Forwards a tap on a playlist category row to the adapter's category listener. The kind has no
 * effect on the result: both branches call onCategoryClick with the stored category. Both also
 * skip the call when the adapter has no listener, in which case the tap is ignored.
 */
package app.ui;

import android.view.View;

import com.velbevel.devplayer.models.CategoryModel;

public final class CategoryCallbackClickListener implements View.OnClickListener {
    public final int kind;
    public final PlaylistCategoryAdapter owner;
    public final CategoryModel category;
    public CategoryCallbackClickListener(PlaylistCategoryAdapter owner, CategoryModel category, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.category = category;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // The listener is read from the adapter at tap time, so a listener set after
                // binding still takes effect.
                PlaylistCategoryAdapter.OnCategoryClickListener listener = owner.listener;
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
                break;
            }
            default: {
                PlaylistCategoryAdapter.OnCategoryClickListener listener = owner.listener;
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
                break;
            }
        }
    }
}
