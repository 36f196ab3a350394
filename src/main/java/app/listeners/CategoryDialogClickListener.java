/*
 * Click handler for CatchUpActivity: mode 0 opens a full-screen category picker, and any other
 * mode acts as a back press. The picker lists owner.categories through a SeasonCategoryAdapter
 * that marks owner.selectedCategory. Selections go to a TypeSelectionCallback, which is given both
 * the activity and the dialog. The close icon dismisses the dialog through DialogDismissListener.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.devplayer.activities.CatchUpActivity;
import com.velbevel.vultureplay.R;

import app.ui.SeasonCategoryAdapter;

import java.util.Collection;

public final class CategoryDialogClickListener implements View.OnClickListener {

    public final int mode;
    public final CatchUpActivity activity;

    public CategoryDialogClickListener(CatchUpActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                CatchUpActivity owner = activity;
                Collection collection = owner.categories;
                // Nothing opens while the category list is null or empty, so clicks are ignored
                // until categories have loaded.
                if (!(collection == null || collection.isEmpty())) {
                    Dialog dialog = new Dialog(owner);
                    // 1 is Window.FEATURE_NO_TITLE, and it has to be requested before
                    // setContentView.
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.show_category_dialog);
                    if (dialog.getWindow() != null) {
                        ImageView imageView = (ImageView) dialog.findViewById(R.id.ivCancel);
                        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                        if (recyclerView != null) {
                            // 1 is vertical orientation, and false keeps the list unreversed.
                            recyclerView.setLayoutManager(new LinearLayoutManager(owner, 1, false));
                        }
                        if (recyclerView != null) {
                            recyclerView.setAdapter(new SeasonCategoryAdapter(owner.categories, owner, owner.selectedCategory, new TypeSelectionCallback(owner, dialog)));
                        }
                        // The close icon is not null-checked, so the layout must contain ivCancel.
                        imageView.setOnClickListener(new DialogDismissListener(dialog, 0));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // -1 is MATCH_PARENT for both width and height, so the dialog fills
                            // the screen.
                            window.setLayout(-1, -1);
                        }
                        Window window2 = dialog.getWindow();
                        if (window2 != null) {
                            window2.setBackgroundDrawable(new ColorDrawable(androidx.core.content.ContextCompat.getColor(owner, R.color.colorOverlay)));
                        }
                        dialog.show();
                    }
                }
                break;
            }
            default: {
                CatchUpActivity owner = activity;
                // Going through the dispatcher runs any registered back callbacks, just as a real
                // back press would.
                owner.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
        }
    }
}
