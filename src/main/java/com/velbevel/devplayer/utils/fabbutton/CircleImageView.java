package com.velbevel.devplayer.utils.fabbutton;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velbevel.vultureplay.R;

/**
 * The round face of a {@link FabButton}: a filled circle under the button's icon. {@link #animator}
 * grows a translucent ring around the circle from {@link #startValue} to {@link #endValue} (a
 * fraction of the free space between circle and view edge); the ring is drawn while
 * {@link #isAnimating} is set.
 */
public class CircleImageView extends AppCompatImageView {
    public boolean isAnimating;
    public float startValue = 0f;
    public float endValue = 1f;
    public final ValueAnimator animator;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showShadow = true;
    private float ringFraction;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(getResources().getColor(R.color.colorAccent));
        ringPaint.setColor(getResources().getColor(R.color.colorAccent));
        ringPaint.setAlpha(80);
        setScaleType(ScaleType.CENTER_INSIDE);
        // The animator takes the 0 and 1 that startValue and endValue hold at this point. Changing
        // those fields later leaves its range as it is.
        animator = ValueAnimator.ofFloat(startValue, endValue);
        animator.setDuration(600L);
        animator.addUpdateListener(animation -> {
            // ringFraction runs from 0 to 1. On a 100 px wide view, outer is 50 and the circle
            // radius is 37.5, so at 0.5 the ring radius is 37.5 + 12.5 * 0.5 = 43.75.
            ringFraction = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Nothing in this class sets isAnimating to true. Whoever starts the animator sets
                // it, and the end of the animation clears it.
                isAnimating = false;
                invalidate();
            }
        });
        updateShadow();
    }

    /** The shadow is drawn as a dark blur under the circle (it needs a software layer). */
    public void setShowShadow(boolean show) {
        showShadow = show;
        updateShadow();
        invalidate();
    }

    private void updateShadow() {
        if (showShadow) {
            // On older Android versions a shadow layer on a drawn circle shows only with software
            // rendering. Turning the shadow off does not change the layer type back.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            circlePaint.setShadowLayer(4f, 0f, 2f, Color.argb(100, 0, 0, 0));
        } else {
            circlePaint.clearShadowLayer();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy);
        // The circle leaves a quarter of the radius free for the ring and the progress around it.
        float radius = outer * 0.75f;
        if (isAnimating) {
            canvas.drawCircle(cx, cy, radius + (outer - radius) * ringFraction, ringPaint);
        }
        // The circle is drawn after the ring so it covers the ring's inner part. super.onDraw then
        // draws the icon on top of both.
        canvas.drawCircle(cx, cy, radius, circlePaint);
        super.onDraw(canvas);
    }
}
