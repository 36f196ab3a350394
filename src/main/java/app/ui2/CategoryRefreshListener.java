/*
 * Drives pull-to-refresh for a CategoryFragment: a swipe asks through a dialog whether to refresh,
 * and the observer side takes in the reloaded categories.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.DialogUtils;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.vultureplay.R;

import java.util.ArrayList;

public final class CategoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener, Observer {

	public final CategoryFragment owner;

	@Override
	public void onRefresh() {
		Context context = owner.getContext();
		if (context != null) {
			DialogUtils.showRefreshDataDialog(context, owner.getType(), new CategoryRefreshCallback(owner));
		}
	}

	@Override
	public void onChanged(Object value) {
		View progressBar = owner.findCachedView(R.id.include_progress_bar);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		// A fresh list replaces the old one each time, so reloads never stack items; a null value
		// leaves it empty before the adapter is rebuilt.
		owner.setCategories(new ArrayList());
		if (value != null)
			owner.getCategories().addAll((ArrayList<CategoryModel>) value);
		owner.setupAdapter();
	}

	public CategoryRefreshListener(CategoryFragment owner, int kind) {
		this.owner = owner;
	}
}
