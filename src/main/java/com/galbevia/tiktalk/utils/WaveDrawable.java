/*
 * startAnimation runs a ValueAnimator that sweeps fraction from 0 to 1 every 3 seconds and
 * requests a redraw on each step. draw turns fraction into WAVES rings spaced evenly in phase, and
 * each ring's radius grows and its alpha shrinks as its phase rises. Until startAnimation is
 * called, fraction stays 0 and the rings are drawn still.
 */
package com.galbevia.tiktalk.utils;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Rings spreading out from the centre up to a radius, fading as they grow.
 */
public class WaveDrawable extends Drawable {

    /**
     * Number of rings, each offset from the next by 1/WAVES of a cycle.
     */
    private static final int WAVES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    /**
     * Set through setAlpha and multiplied into the colour's own alpha in draw.
     */
    private int alpha = 255;
    private float fraction;
    private Interpolator waveInterpolator = new LinearInterpolator();

    public WaveDrawable(int color, int radius) {
        this.color = color;
        this.radius = radius;
        paint.setStyle(Paint.Style.STROKE);
        // The stroke scales with the size: radius 48 gives a 2-pixel ring.
        paint.setStrokeWidth(radius / 24f);
        paint.setColor(color);
    }

    /**
     * Sets how each ring's radius grows over its cycle.
     */
    public void setWaveInterpolator(Interpolator interpolator) {
        waveInterpolator = interpolator;
    }

    /**
     * Starts the waves, repeating until the drawable is gone.
     */
    public void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // RESTART jumps fraction from 1 back to 0. The modulo in draw wraps each ring the same
        // way, and a ring at phase near 1 is almost transparent when it jumps.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // Example: colour alpha 200 and setAlpha(128) give 200 * 128 / 255 = 100 in integer
        // arithmetic.
        int baseAlpha = Color.alpha(color) * alpha / 255;
        for (int i = 0; i < WAVES; i++) {
            // Example: fraction 0.5 with 3 waves gives phases 0.5, 0.833 and (0.5 + 0.667) % 1 =
            // 0.167 under the default linear interpolator.
            float phase = waveInterpolator.getInterpolation((fraction + (float) i / WAVES) % 1f);
            // The fade is linear in phase: with base alpha 100, a ring at phase 0.5 is drawn with
            // alpha 50 and reaches 0 at full radius.
            paint.setAlpha((int) (baseAlpha * (1f - phase)));
            canvas.drawCircle(cx, cy, radius * phase, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, since the rings fade and everything outside them is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
