/*
 * Observes data for a StreamFragment and stores each emitted list in it: kind 0 handles the
 * category list and any other kind the stream list. Both branches hide the progress bar once data
 * arrives.
 */
package app.ui2;

import android.view.View;

import androidx.lifecycle.Observer;

import com.velbevel.devplayer.models.CategoryModel;

import java.util.ArrayList;


public final class CategoryListObserver implements Observer {

	public final int kind;
	public final StreamFragment owner;

	@Override
	public final void onChanged(Object value) {
		switch (this.kind) {
			case 0 -> {
				StreamFragment.Companion companion = StreamFragment.Companion;
				owner.categories = (ArrayList) value;
				boolean isEmpty = false;
				boolean assumeEmpty = false;
				// A non-empty list with no category already chosen selects its first item, while
				// an existing choice is kept and applied again.
				if (value != null && !((ArrayList<CategoryModel>) value).isEmpty()) {
					isEmpty = false;
				} else {
					isEmpty = true;
				}

				assumeEmpty = true;
				if (!isEmpty) {
					if (owner.selectedCategory == null) {
						owner.selectedCategory = (CategoryModel) ((ArrayList<CategoryModel>) value).get(0);
					}

					owner.setSelectedCategory(owner.selectedCategory);
				}

				owner.setupCategoryList();
				// showList gets true only when the value is non-null and non-empty; a null or
				// empty list passes false.
				isEmpty = (boolean) assumeEmpty;
				if (value != null && !((ArrayList<CategoryModel>) value).isEmpty()) {
					isEmpty = false;
				}
				owner.showList(!isEmpty);
				owner.getBinding().getProgressBar().setVisibility(View.GONE);
			}
			default -> {
				StreamFragment.Companion companion = StreamFragment.Companion;
				owner.streams = (ArrayList) value;
				owner.getBinding().getProgressBar().setVisibility(View.GONE);
				owner.setupAdapter();
			}
		}
	}

	public CategoryListObserver(StreamFragment owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
