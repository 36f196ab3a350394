package com.velbevel.devplayer.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row that slides open to show the actions behind it. It holds two children: the first is the
 * secondary layout (the actions, aligned to the right edge), the second is the main layout drawn
 * on top of it. Dragging the main layout to the left reveals the secondary one; a release past
 * half of its width opens the row, otherwise it closes again.
 */
public class SwipeRevealLayout extends FrameLayout {
    private final ViewDragHelper dragHelper;
    private boolean opened;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public boolean isOpened() {
        return opened;
    }

    public void open(boolean animation) {
        moveTo(-secondaryWidth(), animation);
        // The state is set at once, even while the slide is still animating.
        opened = true;
    }

    public void close(boolean animation) {
        moveTo(0, animation);
        opened = false;
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int secondaryWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void moveTo(int left, boolean animation) {
        View main = mainView();
        if (main == null) return;
        if (animation) {
            dragHelper.smoothSlideViewTo(main, left, main.getTop());
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            // offsetLeftAndRight takes a delta, so the current left is subtracted to land exactly
            // on the target.
            main.offsetLeftAndRight(left - main.getLeft());
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 1) {
            // The secondary layout keeps to the right edge; the main layout keeps its open state.
            View secondary = getChildAt(0);
            int width = right - left;
            secondary.layout(width - secondary.getMeasuredWidth(), secondary.getTop(), width, secondary.getBottom());
            if (opened) {
                View main = mainView();
                // super.onLayout puts the main view back at left 0, so an open row is shifted
                // again by the secondary width to stay open across layouts.
                main.offsetLeftAndRight(-secondary.getMeasuredWidth() - main.getLeft());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always true, so the layout keeps getting the rest of a gesture that started on it.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == mainView();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // The main view can only slide left, and no further than the secondary layout is wide.
            return Math.max(-secondaryWidth(), Math.min(0, left));
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return secondaryWidth();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int width = secondaryWidth();
            // Any leftward fling opens and any rightward fling closes; only a release without
            // velocity goes by position. With a 200 px wide secondary layout, a main view at left
            // -120 opens (120 > 100) and one at -90 closes.
            boolean open = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > width / 2);
            // This is set at release, before the settle animation ends, so isOpened() already
            // reports the target state.
            opened = open;
            dragHelper.settleCapturedViewAt(open ? -width : 0, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }
    }
}
