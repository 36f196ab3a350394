/*
 * Resets the detail screen's scroll position to the top whenever the watched view gains focus.
 */
package app.listeners;

import android.view.View;
import android.widget.ScrollView;

import com.velbevel.devplayer.activities.SeriesDetailActivity;
import com.velbevel.vultureplay.R;


// Scrolls the series details back to the top when the view gains focus
public final class ScrollOnFocusListener implements View.OnFocusChangeListener {
    public final SeriesDetailActivity activity;

    @Override
    public final void onFocusChange(View view, boolean z) {
        SeriesDetailActivity seriesDetailActivity = this.activity;
        // Only gaining focus acts. Losing focus leaves the scroll where it is, and a missing
        // scroll view is skipped.
        if (z) {
            ScrollView scrollView = (ScrollView) seriesDetailActivity.getCachedView(R.id.scrollView);
            if (scrollView != null) {
                scrollView.setScrollY(0);
            }
        }
    }

    public ScrollOnFocusListener(SeriesDetailActivity activity) {
        this.activity = activity;
    }
}
