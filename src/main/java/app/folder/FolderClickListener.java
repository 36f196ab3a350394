/*
 * Handles the folder screen's toolbar taps, with one instance per button told apart by kind. The
 * list and grid buttons store the chosen layout in AppPrefs and have FolderFragment redraw. The
 * search buttons swap the normal app bar and the search bar. The sort button opens a dialog whose
 * Save button passes the radio group and the dialog to DispatchClickListener together with a
 * SortOrderListener for the fragment.
 */
package app.folder;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.velbevel.vultureplay.R;

import app.prefs.AppPrefs;
import app.ui.DispatchClickListener;

/**
 * Toolbar buttons of FolderFragment. Kind 0 shows the folders as a list, 1 as a grid, 2 closes the
 * search bar, 3 and 6 go back, 4 opens the search bar, 5 asks for the sort order.
 */
public final class FolderClickListener implements View.OnClickListener {
    public final FolderFragment fragment;
    public final int kind;

    public FolderClickListener(FolderFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
            case 1: {
                // "folderviewtype" 0 is the list, 1 the grid; the reload lays the folders out anew.
                SharedPreferences.Editor editor = AppPrefs.editor;
                // The editor is null until AppPrefs is bound, so the choice is then not stored,
                // but the fragment still updates its toggle and reloads.
                if (editor != null) {
                    editor.putInt("folderviewtype", kind).apply();
                }
                fragment.updateViewToggle();
                fragment.loadFolders();
                return;
            }
            case 2:
                fragment.closeSearch();
                return;
            // Any of the three cached views may be missing, so each one is checked before use: the
            // app bar hides, the search bar shows, and the search field takes focus.
            case 4: {
                View appBar = fragment.findCachedView(R.id.rl_appbar);
                View searchBar = fragment.findCachedView(R.id.rl_search_appbar);
                View search = fragment.findCachedView(R.id.et_search);
                if (appBar != null) appBar.setVisibility(View.GONE);
                if (searchBar != null) searchBar.setVisibility(View.VISIBLE);
                if (search != null) search.requestFocus();
                return;
            }
            case 5:
                showSortDialog();
                return;
            // Kinds 3 and 6 land here, and so does any other kind not matched above.
            default: {
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }
                return;
            }
        }
    }

    /**
     * The shared sort dialog with the orders a folder list has: default (0), A to Z (1), Z to A
     * (2); the stored "foldersort" is checked. Save goes to SortOrderListener.
     */
    private void showSortDialog() {
        Dialog dialog = new Dialog(fragment.requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sort_alert_box);
        if (dialog.getWindow() != null) {
            // A transparent window background lets only the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The shared sort layout also has top-added and channel-order choices, so hiding them
        // leaves only the three folder orders.
        dialog.findViewById(R.id.rb_top_added).setVisibility(View.GONE);
        dialog.findViewById(R.id.rb_channel_asc).setVisibility(View.GONE);
        dialog.findViewById(R.id.rb_channel_desc).setVisibility(View.GONE);
        SharedPreferences prefs = AppPrefs.prefs;
        // With no prefs, or a stored value other than 1 or 2, Default is checked. For example, a
        // stored 2 checks rb_ztoa.
        int sortOrder = prefs != null ? prefs.getInt("foldersort", 0) : 0;
        int checkedId = sortOrder == 1 ? R.id.rb_atoz : sortOrder == 2 ? R.id.rb_ztoa : R.id.rb_Default;
        ((RadioButton) dialog.findViewById(checkedId)).setChecked(true);
        RadioGroup radioGroup = dialog.findViewById(R.id.rg_radiogroup);
        Button positive = dialog.findViewById(R.id.btn_positive);
        positive.setOnClickListener(new DispatchClickListener(radioGroup, new SortOrderListener(fragment), dialog));
        Button negative = dialog.findViewById(R.id.btn_negative);
        // Cancel only closes the dialog; the stored order is left as it was.
        negative.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
