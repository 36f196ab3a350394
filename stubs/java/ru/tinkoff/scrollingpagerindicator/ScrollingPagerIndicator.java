// Stand-in for ru.tinkoff's ScrollingPagerIndicator, which no registry serves: a small working
// replacement that draws one dot per page of the attached pager, the current page's dot larger
// and in the selected colour, the highlight sliding between dots while the pages scroll. When
// there are more pages than visibleDotCount, the row of dots scrolls so the current one stays
// in view.
package ru.tinkoff.scrollingpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScrollingPagerIndicator extends View {

    /** Connects the indicator to a pager of type T: the dot count, the current page and its scrolling. */
    public interface PagerAttacher<T> {
        void attachToPager(ScrollingPagerIndicator indicator, T pager);

        void detachFromPager();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float selectedDotSize;
    private final float spacing;
    private final int visibleDotCount = 5;
    private final int dotColor = Color.argb(128, 255, 255, 255);
    private final int selectedDotColor = Color.WHITE;
    private int dotCount;
    private int currentPosition;
    private float offset;
    private PagerAttacher<?> attacher;

    public ScrollingPagerIndicator(Context context) {
        this(context, null);
    }

    public ScrollingPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes reach only View: dot sizes, colours and the visible count are fixed here,
        // unlike the library, which reads them from its spi_ attributes.
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        selectedDotSize = 10 * density;
        spacing = 8 * density;
    }

    public void attachToPager(ViewPager pager) {
        attachToPager(pager, new ViewPagerAttacher());
    }

    /** Detaches from any earlier pager, then follows pager through attacher. */
    public <T> void attachToPager(T pager, PagerAttacher<T> attacher) {
        if (this.attacher != null) {
            this.attacher.detachFromPager();
        }
        this.attacher = attacher;
        attacher.attachToPager(this, pager);
    }

    public void setDotCount(int count) {
        dotCount = count;
        currentPosition = Math.max(0, Math.min(currentPosition, count - 1));
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        offset = 0;
        invalidate();
    }

    /** The pager is between page and page + 1, by offset (0 to 1). */
    public void onPageScrolled(int page, float offset) {
        if (page < 0 || page >= dotCount) {
            return;
        }
        currentPosition = page;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int shown = Math.min(dotCount, visibleDotCount);
        int width = (int) Math.ceil(Math.max(0, shown) * (selectedDotSize + spacing));
        int height = (int) Math.ceil(selectedDotSize);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotCount <= 1) {
            // a single page needs no indicator
            return;
        }
        float step = selectedDotSize + spacing;
        float position = currentPosition + offset;
        int shown = Math.min(dotCount, visibleDotCount);
        // the first visible dot: keeps the current dot in the middle once the row has to scroll
        float first = Math.max(0, Math.min(position - (shown - 1) / 2f, dotCount - shown));
        float rowWidth = shown * step;
        float startX = (getWidth() - rowWidth) / 2f + step / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < dotCount; i++) {
            float x = startX + (i - first) * step;
            if (x < -step || x > getWidth() + step) {
                continue;
            }
            // how close this dot is to the current position: 1 on it, 0 one page or more away
            float nearness = Math.max(0, 1 - Math.abs(i - position));
            float size = dotSize + (selectedDotSize - dotSize) * nearness;
            paint.setColor(blend(dotColor, selectedDotColor, nearness));
            canvas.drawCircle(x, centerY, size / 2f, paint);
        }
    }

    private static int blend(int from, int to, float amount) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * amount),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * amount),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * amount),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * amount));
    }
}
