/*
 * Handles the clicks of a stream screen's toolbar and menu controls. Each instance runs one
 * action, picked by kind, on the StreamFragment it is bound to. Each branch reads and writes the
 * fragment's fields directly and then calls its setup methods, so the fragment holds all the state
 * the actions share. View choices are saved through AppPreferences. The saved "liveItemType" value
 * later decides how lists are laid out and which adapter is filtered.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.ContextCompat;
import app.core.AppUtils;
import app.core.DialogUtils;
import app.db.AppPreferences;
import app.ui.ChannelListAdapter;
import app.ui.StreamListAdapter;
import kotlin.jvm.internal.Intrinsics;
import com.velbevel.devplayer.activities.DashboardActivity;
import com.velbevel.vultureplay.R;

import java.util.Collection;

public final class ActionClickListener implements View.OnClickListener {

	/**
	 * Chooses the branch of onClick: 0 to 6 each have their own action, and any other value runs a
	 * search with the current text.
	 */
	public final int kind;
	/**
	 * Fragment whose fields and views every branch reads and changes.
	 */
	public final StreamFragment owner;

	@Override
	public final void onClick(View view) {
		switch (this.kind) {
			// Opens the category picker only when the fragment is attached to an activity and has
			// a non-null, non-empty category list; the chosen category is passed on through
			// CategorySelectListener.
			case 0 -> {
				FragmentActivity activity = owner.getActivity();
				if (activity != null) {
					boolean isEmpty;
					emptyCheck: {
						Collection categories = owner.categories;
						if (owner.categories != null && (categories == null || !categories.isEmpty())) {
							isEmpty = false;
							break emptyCheck;
						}

						isEmpty = true;
					}

					if (!isEmpty) {
						DialogUtils.showCategoryDialog(activity, owner.categories,
								owner.selectedCategory, new CategorySelectListener(owner));
					}
				}

			}
			// Opens the sort dialog for the fragment's type, and ReloadCallback lets the fragment
			// reload after a choice; nothing happens when the fragment has no context.
			case 1 ->
			{
				Context context = owner.getContext();
				if (context != null) {
					DialogUtils.showSortDialog(context, owner.type, new ReloadCallback(owner));
				}

			}
			// Acts as a back button by forwarding to the host activity.
			case 2 ->
			{
				ComponentActivity activity = owner.getActivity();
				if (activity != null) {
					activity.onBackPressed();
				}

			}
			// Flips between small and normal item view and saves the choice under
			// "isStreamSmallView" before the menu icon is redrawn.
			case 3 ->
			{
				owner.isSmallView = !owner.isSmallView;
				SharedPreferences.Editor editor = AppPreferences.editor;
				if (editor != null) {
					editor.putBoolean("isStreamSmallView", owner.isSmallView);
				}

				editor = AppPreferences.editor;
				if (editor != null) {
					editor.apply();
				}

				owner.updateMenuIcon();

				SharedPreferences prefs = AppPreferences.prefs;
				// With no preferences the item type counts as 1, so the layout manager is rebuilt
				// only for other stored values such as 2 or 3.
				int liveItemType = prefs == null ? 1 : prefs.getInt("liveItemType", 1);
				if (liveItemType != 1) {
					owner.setupLayoutManager();
				}

			}
			// Opens the navigation drawer and gives it focus, which only happens when the host is
			// a DashboardActivity; each step looks up the drawer again and skips itself if it is
			// missing.
			case 4 ->
			{
				FragmentActivity activity = owner.getActivity();
				if (activity != null && activity instanceof DashboardActivity) {
					DrawerLayout drawer = (DrawerLayout) ((DashboardActivity) activity).findCachedView(R.id.drawer);
					if (drawer != null) {
						drawer.openDrawer(8388611);
					}

					drawer = (DrawerLayout) ((DashboardActivity) activity).findCachedView(R.id.drawer);
					if (drawer != null) {
						drawer.setFocusable(true);
					}

					drawer = (DrawerLayout) ((DashboardActivity) activity).findCachedView(R.id.drawer);
					if (drawer != null) {
						drawer.requestFocus();
					}

					drawer = (DrawerLayout) ((DashboardActivity) activity).findCachedView(R.id.drawer);
					if (drawer != null) {
						drawer.requestFocusFromTouch();
					}
				}

			}
			case 5 ->
			{
				// Cycles the live item type 1 -> 2 -> 3 -> 1
				SharedPreferences prefs = AppPreferences.prefs;
				// A stored value of 3, or any value outside 1 to 3, resets to 1 with list mode
				// off; for example 1 becomes 2 and 2 becomes 3, both with list mode on.
				int itemType = prefs == null ? 1 : prefs.getInt("liveItemType", 1);
				if (itemType != 1) {
					if (itemType != 2) {
						if (itemType != 3) {
							owner.isListMode = false;
							itemType = 1;
						} else {
							owner.isListMode = false;
							itemType = 1;
						}
					} else {
						owner.isListMode = true;
						itemType = 3;
					}
				} else {
					owner.isListMode = true;
					itemType = 2;
				}

				SharedPreferences.Editor editor = AppPreferences.editor;
				if (editor != null) {
					editor.putInt("liveItemType", itemType);
				}

				editor = AppPreferences.editor;
				if (editor != null) {
					editor.apply();
				}

				// Both adapters are dropped before the layout manager is rebuilt, so that
				// setupAdapter creates ones that match the new item type.
				owner.streamAdapter = null;
				owner.liveAdapter = null;
				owner.setupLayoutManager();
				// Live streams at item type 1 use the channel adapter; every other case falls
				// through to the stream adapter below.
				if (Intrinsics.areEqual(owner.type, "live")) {
					prefs = AppPreferences.prefs;
					if ((prefs == null ? 1 : prefs.getInt("liveItemType", 1)) == 1) {
						// Whichever adapter exists has its filter reset with an empty query before
						// the toggle and adapter are set up again; when there is none, only the
						// setup runs.
						ChannelListAdapter liveAdapter = owner.liveAdapter;
						if (liveAdapter == null) {
							owner.setupViewTypeToggle();
							owner.setupAdapter();
							return;
						}

						liveAdapter.getFilter()
								.filter((CharSequence) "");
						owner.setupViewTypeToggle();
						owner.setupAdapter();
						return;
					}
				}

				StreamListAdapter streamAdapter = owner.streamAdapter;
				if (streamAdapter != null) {
					streamAdapter.getFilter().filter((CharSequence) "");
				}

				owner.setupViewTypeToggle();
				owner.setupAdapter();
			}
			// Toggles the toolbar search bar. Closing it hides the keyboard and the bar, clears
			// the query, returns focus to the search icon and restores its search image.
			case 6 -> {
				if (owner.isSearchOpen) {
					owner.isSearchOpen = !owner.isSearchOpen;
					AppUtils.hideKeyboard(owner.getContext(), view);
					RelativeLayout searchBar = (RelativeLayout) owner.getBinding().getToolbarLayout().findViewById(
							R.id.rl_search_appbar);
					if (searchBar != null) {
						searchBar.setVisibility(View.GONE);
					}

					owner.onSearchQuery("");
					ImageView searchIcon = (ImageView) owner.getBinding().getToolbarLayout().findViewById(R.id.ivSearch);
					if (searchIcon != null) {
						searchIcon.requestFocus();
					}

					searchIcon = (ImageView) owner.getBinding().getToolbarLayout().findViewById(R.id.ivSearch);
					if (searchIcon != null) {
						searchIcon.requestFocusFromTouch();
					}

					Context context = owner.getContext();
					if (context != null) {
						searchIcon = (ImageView) owner.getBinding().getToolbarLayout().findViewById(R.id.ivSearch);
						if (searchIcon != null) {
							Object lock = ContextCompat.class;
							searchIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_search));
						}
					}
				} else {
					// Opening clears the running query only if the field held text, then empties
					// the field, swaps the icon to a cancel image, shows the bar and moves focus
					// into the field.
					owner.isSearchOpen = !owner.isSearchOpen;
					EditText searchText = (EditText) owner.getBinding().getToolbarLayout().findViewById(R.id.et_searchText);
					boolean hasText;
					if (searchText.getText().toString().length() > 0) {
						hasText = true;
					} else {
						hasText = false;
					}

					if (hasText) {
						owner.onSearchQuery("");
					}

					searchText = (EditText) owner.getBinding().getToolbarLayout().findViewById(R.id.et_searchText);
					if (searchText != null) {
						searchText.setText("");
					}

					Context context = owner.getContext();
					if (context != null) {
						ImageView searchIcon = (ImageView) owner.getBinding().getToolbarLayout().findViewById(R.id.ivSearch);
						if (searchIcon != null) {
							Object lock = ContextCompat.class;
							searchIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cancel));
						}
					}

					RelativeLayout searchBar = (RelativeLayout) owner.getBinding().getToolbarLayout().findViewById(
							R.id.rl_search_appbar);
					if (searchBar != null) {
						searchBar.setVisibility(View.VISIBLE);
					}

					searchText = (EditText) owner.getBinding().getToolbarLayout().findViewById(R.id.et_searchText);
					if (searchText != null) {
						searchText.setFocusable(true);
					}

					searchText = (EditText) owner.getBinding().getToolbarLayout().findViewById(R.id.et_searchText);
					if (searchText != null) {
						searchText.requestFocus();
					}

					// Pressing down from the search icon then moves focus to the text field.
					ImageView searchIcon = (ImageView) owner.getBinding().getToolbarLayout().findViewById(R.id.ivSearch);
					if (searchIcon != null) {
						searchIcon.setNextFocusDownId(R.id.et_searchText);
					}

					searchText = (EditText) owner.getBinding().getToolbarLayout().findViewById(R.id.et_searchText);
					if (searchText != null) {
						searchText.requestFocusFromTouch();
					}
				}

			}
			// Runs a search with whatever the field holds; if the field is missing the query stays
			// null, and String.valueOf then passes the text "null".
			default ->
			{
				EditText searchText = (EditText) owner.getBinding().getToolbarLayout().findViewById(R.id.et_searchText);
				Editable query = null;
				if (searchText != null) {
					Editable text = searchText.getText();
					query = text;
				}

				owner.onSearchQuery(String.valueOf(query));
			}
		}
	}

	/**
	 * Stores the action kind and the owning fragment; every kind stores the owner the same way.
	 */
	public ActionClickListener(StreamFragment owner, int kind) {
		this.kind = kind;
		switch (this.kind) {
			default -> {
				this.owner = owner;
			}
		}
	}
}
