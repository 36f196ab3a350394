/*
 * Layers a progress ring over a CircleImageView. The constructor adds the image view to fill the
 * frame and gives it the icon from android:src. setProgress stores a clamped percentage and
 * invalidates. dispatchDraw then paints the ring after the children, so it lies on top.
 */
package com.velbevel.devplayer.utils.fabbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velbevel.vultureplay.R;

/**
 * Round button with a progress ring, as the auto-play countdown uses it: {@link #circleImageView}
 * shows the icon (android:src) and {@link #setProgress} fills the ring clockwise from the top, 0 to
 * 100.
 */
public class FabButton extends FrameLayout {
    public final CircleImageView circleImageView;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress;

    public FabButton(Context context) {
        this(context, null);
    }

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        circleImageView = new CircleImageView(context);
        // Reads android:src from the same attributes; when it is absent the drawable is null and
        // no icon shows.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src});
        circleImageView.setImageDrawable(a.getDrawable(0));
        a.recycle();
        addView(circleImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6f * getResources().getDisplayMetrics().density);
        ringPaint.setColor(getResources().getColor(R.color.colorWhite));
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The ring is inset by half the stroke so it stays inside the view; at density 2.0 the
        // stroke is 12 px, and a 100 x 80 view gives size 80, left 10 and bounds from (16, 6) to
        // (84, 74).
        float inset = ringPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        ringBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 gives a 90 degree arc.
        canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, ringPaint);
    }
}
