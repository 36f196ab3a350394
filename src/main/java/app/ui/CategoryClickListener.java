/*
 * Passes the tapped profile category to the adapter's listener through onCategorySelected. Both
 * branches do the same thing, so the kind has no effect. The listener is read from the adapter on
 * each tap and is not null-checked, so it must be set by then.
 */
package app.ui;

import android.view.View;

import com.velbevel.devplayer.models.CategoryModel;

public final class CategoryClickListener implements View.OnClickListener {
    public final int kind;
    public final ProfileCategoryAdapter owner;
    public final CategoryModel category;
    public CategoryClickListener(ProfileCategoryAdapter owner, CategoryModel category, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.category = category;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.listener.onCategorySelected(category);
                break;
            default:
                owner.listener.onCategorySelected(category);
                break;
        }
    }
}
