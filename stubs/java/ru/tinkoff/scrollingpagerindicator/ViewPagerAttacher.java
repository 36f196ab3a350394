// Stand-in for ru.tinkoff's ViewPagerAttacher (the scrollingpagerindicator library is not served
// by any registry): makes a ScrollingPagerIndicator follow an androidx ViewPager, its page count
// (also when the adapter's data or the adapter itself changes) and its scrolling.
package ru.tinkoff.scrollingpagerindicator;

import android.database.DataSetObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerAttacher implements ScrollingPagerIndicator.PagerAttacher<ViewPager> {
    private ScrollingPagerIndicator indicator;
    private ViewPager pager;
    private PagerAdapter adapter;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCount();
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // a jump without scrolling (setCurrentItem without smooth scroll) reports only this
            indicator.setCurrentPosition(position);
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterChangeListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter,
                                     @Nullable PagerAdapter newAdapter) {
            observe(newAdapter);
            updateCount();
        }
    };

    @Override
    public void attachToPager(ScrollingPagerIndicator indicator, ViewPager pager) {
        this.indicator = indicator;
        this.pager = pager;
        // A pager with no adapter yet is accepted here and shows no dots until an adapter is set,
        // unlike the scrollingpagerindicator library, whose attachToPager throws
        // IllegalStateException when the pager has no adapter.
        observe(pager.getAdapter());
        pager.addOnPageChangeListener(pageChangeListener);
        pager.addOnAdapterChangeListener(adapterChangeListener);
        updateCount();
    }

    @Override
    public void detachFromPager() {
        observe(null);
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.removeOnAdapterChangeListener(adapterChangeListener);
    }

    private void observe(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
    }

    private void updateCount() {
        indicator.setDotCount(adapter == null ? 0 : adapter.getCount());
        indicator.setCurrentPosition(pager.getCurrentItem());
    }
}
