/*
 * Applies a search text to a StreamFragment's lists when run: kind 0 filters streams and any other
 * kind filters categories. Both branches first check that the fragment and the text are non-null
 * and fail fast otherwise.
 */
package app.ui2;

import android.content.SharedPreferences;

import java.util.Collection;

import app.db.AppPreferences;
import app.ui.CategoryAdapter3;
import kotlin.jvm.internal.Intrinsics;

public final class FilterRunnable implements Runnable {

	public final int kind;
	public final StreamFragment owner;
	public final CharSequence text;

	@Override
	public final void run() {
		switch (this.kind) {
			case 0 -> {
				Intrinsics.checkNotNullParameter(owner,
						"this$0");

				Intrinsics.checkNotNullParameter(text,
						"$s");

				// The second filterStreams flag is true only for live content shown at item type
				// 1, the case that uses the channel adapter; missing preferences count as type 1.
				if (Intrinsics.areEqual(owner.type, "live")) {
					SharedPreferences prefs = AppPreferences.prefs;
					int liveItemType = prefs != null ? prefs.getInt("liveItemType", 1) : 1;
					if (liveItemType == 1) {
						owner.filterStreams(text.toString(), true, false);
						return;
					}
				}

				owner.filterStreams(text.toString(), false, false);
			}
			default -> {
				Intrinsics.checkNotNullParameter(owner,
						"this$0");

				Intrinsics.checkNotNullParameter(text, "$s");
				// Nothing is filtered until the category adapter exists and there are categories
				// to filter.
				CategoryAdapter3 adapter = owner.categoryAdapter;
				if (adapter != null) {
					boolean isEmpty;
					Collection categories = owner.categories;
					if (categories == null || categories.isEmpty()) {
						isEmpty = true;
					} else {
						isEmpty = false;
					}

					if (!isEmpty) {
						adapter.getFilter()
								.filter(text.toString());
					}
				}
			}
		}
	}

	public FilterRunnable(StreamFragment owner, CharSequence text, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.text = text;
	}
}
