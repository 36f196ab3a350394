/*
 * A single click handler whose constructors each fix a kind code and store three objects in
 * target, parent and model. onClick switches on that code, casts the three fields back to the
 * types the matching constructor stored, and runs one action. Kinds 0 and 3 select a category in a
 * list adapter and notify its listener, kind 1 closes a swipe row and asks to edit a user profile,
 * kind 2 toggles a category's parental lock in the database and swaps its icon, kind 4 opens
 * StreamActivity, and the default branch turns a sort radio choice into a code and closes the
 * dialog. What each field holds depends on kind, so the casts only hold for the pairing its
 * constructor set.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import app.core.AppUtils;
import app.core.ToastHelper;
import app.db.AppPreferences;
import app.db.CategoryRepository;
import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.ParentalControlActivity;
import com.velbevel.devplayer.activities.StreamActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.MultiUserDBModel;
import com.velbevel.vultureplay.R;

import app.callbacks.FolderSortListener;

public final class DispatchClickListener
implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; each constructor writes a fixed value, and any value the
     * switch does not list, such as 6, falls through to the sort-dialog branch.
     */
    public final int kind;
    /**
     * Holds a view holder, adapter or radio group depending on kind; kinds 2 and 4 keep the
     * adapter here, while kinds 0, 1 and 3 keep it in parent.
     */
    public final Object target;
    public final Object parent;
    public final Object model;

    public DispatchClickListener(RadioGroup radioGroup, FolderSortListener folderSortListener, Dialog dialog) {
        this.kind = 6;
        this.target = radioGroup;
        this.parent = folderSortListener;
        this.model = dialog;
    }

    public DispatchClickListener(CategoryAdapter.ViewHolder viewHolder, CategoryAdapter categoryAdapter, CategoryModel categoryModel) {
        this.kind = 0;
        this.target = viewHolder;
        this.parent = categoryAdapter;
        this.model = categoryModel;
    }

    public DispatchClickListener(UserProfileAdapter.UserViewHolder userViewHolder, UserProfileAdapter userProfileAdapter, MultiUserDBModel multiUserDBModel) {
        this.kind = 1;
        this.target = userViewHolder;
        this.parent = userProfileAdapter;
        this.model = multiUserDBModel;
    }

    /**
     * Argument order differs from the other constructors: the adapter goes into target and the
     * view holder into parent, and the kind 2 branch reads them back the same way.
     */
    public DispatchClickListener(ParentalCategoryAdapter parentalAdapter, CategoryModel categoryModel, ParentalCategoryAdapter.ParentalCategoryViewHolder parentalCategoryViewHolder) {
        this.kind = 2;
        this.target = parentalAdapter;
        this.model = categoryModel;
        this.parent = parentalCategoryViewHolder;
    }

    public DispatchClickListener(CategoryAdapter3.CategoryViewHolder categoryViewHolder, CategoryAdapter3 categoryAdapter3, CategoryModel categoryModel) {
        this.kind = 3;
        this.target = categoryViewHolder;
        this.parent = categoryAdapter3;
        this.model = categoryModel;
    }

    /**
     * The first model goes into model and the second into parent; the kind 4 branch changes the
     * first and sends the second.
     */
    public DispatchClickListener(CategoryListAdapter categoryListAdapter, CategoryModel categoryModel, CategoryModel categoryModel2) {
        this.kind = 4;
        this.target = categoryListAdapter;
        this.model = categoryModel;
        this.parent = categoryModel2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                CategoryAdapter.ViewHolder viewHolder = (CategoryAdapter.ViewHolder)this.target;
                CategoryAdapter categoryAdapter = (CategoryAdapter)this.parent;
                CategoryModel categoryModel = (CategoryModel)this.model;
                // Focus moves to the clicked row, then the selection and isFirstLoad are set
                // before the listener call and the full redraw that follows it.
                viewHolder.container.requestFocus();
                categoryAdapter.selectedCategory = categoryModel;
                categoryAdapter.isFirstLoad = true;
                categoryAdapter.listener.onCategoryClick(categoryModel);
                categoryAdapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                UserProfileAdapter.UserViewHolder userViewHolder = (UserProfileAdapter.UserViewHolder)this.target;
                UserProfileAdapter userProfileAdapter = (UserProfileAdapter)this.parent;
                MultiUserDBModel multiUserDBModel = (MultiUserDBModel)this.model;
                userViewHolder.swipeLayout.close(true);
                userProfileAdapter.listener.onEditProfile(multiUserDBModel);
                return;
            }
            case 2: {
                ParentalCategoryAdapter parentalAdapter = (ParentalCategoryAdapter)this.target;
                CategoryModel categoryModel = (CategoryModel)this.model;
                ParentalCategoryAdapter.ParentalCategoryViewHolder parentalCategoryViewHolder = (ParentalCategoryAdapter.ParentalCategoryViewHolder)this.parent;
                // The password flag is set on the hosting activity only when the adapter's context
                // is a ParentalControlActivity; other contexts skip this step.
                Context context = parentalAdapter.context;
                if (context instanceof ParentalControlActivity) {
                    ((ParentalControlActivity)context).passwordVerified = true;
                }
                AppUtils.refreshData();
                // selected means the category is locked: when true its row is deleted and the flag
                // cleared, when false addParentalControl adds a row and the flag is set.
                if (categoryModel.selected) {
                    // unlock: remove the parental control row of this category for the current user
                    categoryModel.selected = false;
                    CategoryRepository repository = parentalAdapter.prefs;
                    String categoryId = categoryModel.categoryId;
                    // The handle is kept on the repository so the finally block closes that same
                    // database whether the delete succeeds or throws; a null handle skips the
                    // delete entirely.
                    SQLiteDatabase database = repository.getWritableDatabase();
                    repository.database = database;
                    if (database != null) {
                        try {
                            SharedPreferences preferences = AppPreferences.prefs;
                            // Falls back to "-1" when preferences are not loaded or the stored
                            // value is null. Example: with userId "7" and categoryId "12", rows
                            // with category_id 12 and userid 7 are deleted.
                            String userId = "-1";
                            if (preferences != null) {
                                String string = preferences.getString("userId", "-1");
                                if (string != null) {
                                    userId = string;
                                }
                            }
                            // String.valueOf turns a null categoryId into the text "null" rather
                            // than passing null as a bind argument.
                            database.delete("table_parental_control", "category_id=? AND userid=?",
                                    new String[]{String.valueOf(categoryId), userId});
                        }
                        catch (Exception exception) {
                            // A failed delete is only logged; the flag was already cleared, so the
                            // icon still switches to unlocked.
                            exception.printStackTrace();
                        }
                        finally {
                            SQLiteDatabase opened = repository.database;
                            if (opened != null) {
                                opened.close();
                            }
                        }
                    }
                } else {
                    parentalAdapter.prefs.addParentalControl(categoryModel, false);
                    categoryModel.selected = true;
                }
                // The icon follows the flag after the toggle: locked shows ic_password and
                // unlocked shows ic_unlock; a holder with no lock icon is left unchanged.
                ImageView lockIcon = parentalCategoryViewHolder.lockIcon;
                if (lockIcon != null) {
                    Drawable drawable;
                    if (categoryModel.selected) {
                        Context iconContext = parentalAdapter.context;
                        Object lock = androidx.core.content.ContextCompat.class;
                        drawable = androidx.core.content.ContextCompat.getDrawable(iconContext, R.drawable.ic_password);
                    } else {
                        Context iconContext = parentalAdapter.context;
                        Object lock = androidx.core.content.ContextCompat.class;
                        drawable = androidx.core.content.ContextCompat.getDrawable(iconContext, R.drawable.ic_unlock);
                    }
                    lockIcon.setImageDrawable(drawable);
                }
                return;
            }
            case 3: {
                CategoryAdapter3.CategoryViewHolder categoryViewHolder = (CategoryAdapter3.CategoryViewHolder)this.target;
                CategoryAdapter3 categoryAdapter3 = (CategoryAdapter3)this.parent;
                CategoryModel categoryModel = (CategoryModel)this.model;
                // Same selection flow as kind 0, but CategoryAdapter3 sets focusRequested where
                // the other adapter sets isFirstLoad.
                categoryViewHolder.outer.requestFocus();
                categoryAdapter3.selectedCategory = categoryModel;
                categoryAdapter3.focusRequested = true;
                categoryAdapter3.clickListener.onCategoryClick(categoryModel);
                categoryAdapter3.notifyDataSetChanged();
                return;
            }
            case 4: {
                CategoryListAdapter categoryListAdapter = (CategoryListAdapter)this.target;
                CategoryModel categoryModel = (CategoryModel)this.model;
                CategoryModel categoryModel2 = (CategoryModel)this.parent;
                // The adapter's type is stamped on the first model, then StreamActivity is started
                // from the adapter's context with the second model passed as the "model" extra.
                Intent intent = new Intent(categoryListAdapter.context, StreamActivity.class);
                categoryModel.categoryType = categoryListAdapter.type;
                intent.putExtra("model", categoryModel2);
                categoryListAdapter.context.startActivity(intent);
                return;
            }
            case 5: {
                CheckBox checkBox = (CheckBox)this.target;
                Dialog dialog = (Dialog)this.parent;
                Activity activity = (Activity)this.model;
                // The dialog closes only once the box is ticked. The flag is written and applied
                // through the shared editor, and each step is skipped if the editor is null.
                // Unticked, a toast is shown and the dialog stays open.
                if (checkBox.isChecked()) {
                    SharedPreferences.Editor editor = AppPreferences.editor;
                    if (editor != null) {
                        editor.putBoolean("showAgreement", true);
                    }
                    SharedPreferences.Editor applyEditor = AppPreferences.editor;
                    if (applyEditor != null) {
                        applyEditor.apply();
                    }
                    dialog.dismiss();
                } else {
                    String message = activity.getString(R.string.accept_terms_error);
                    ToastHelper.makeToast(AppActivity.getAppContext(), message, 3000, 3).show();
                }
                return;
            }
            default: {
                RadioGroup radioGroup = (RadioGroup)this.target;
                FolderSortListener sortingCallBack = (FolderSortListener)this.parent;
                Dialog dialog = (Dialog)this.model;
                // Maps the checked id to a sort code: rb_atoz gives 1, rb_ztoa gives 2, and
                // anything else gives 0, including no selection, which Android reports as -1. The
                // dialog is dismissed after the callback runs.
                int checkedRadioButtonId = radioGroup.getCheckedRadioButtonId();
                if (checkedRadioButtonId != R.id.rb_atoz) {
                    if (checkedRadioButtonId != R.id.rb_ztoa) {
                        sortingCallBack.onSortChanged(0);
                    } else {
                        sortingCallBack.onSortChanged(2);
                    }
                } else {
                    sortingCallBack.onSortChanged(1);
                }
                dialog.dismiss();
                return;
            }
        }
    }
}
