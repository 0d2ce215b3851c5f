// Stands in for com.balysv.materialmenu.MaterialMenuDrawable (material-menu library, not served
// by Maven Central): only the members this app calls, drawn with three canvas lines.
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Burger, arrow, X or check icon. Each icon is three line segments in a unit square, so any two
 * icons morph into each other by moving the segment ends.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER(new float[]{0.15f, 0.3f, 0.85f, 0.3f, 0.15f, 0.5f, 0.85f, 0.5f, 0.15f, 0.7f, 0.85f, 0.7f}),
        ARROW(new float[]{0.15f, 0.5f, 0.45f, 0.2f, 0.15f, 0.5f, 0.85f, 0.5f, 0.15f, 0.5f, 0.45f, 0.8f}),
        X(new float[]{0.2f, 0.2f, 0.8f, 0.8f, 0.5f, 0.5f, 0.5f, 0.5f, 0.2f, 0.8f, 0.8f, 0.2f}),
        CHECK(new float[]{0.15f, 0.55f, 0.4f, 0.8f, 0.4f, 0.8f, 0.4f, 0.8f, 0.4f, 0.8f, 0.85f, 0.25f});

        final float[] lines;

        IconState(float[] lines) {
            this.lines = lines;
        }
    }

    /**
     * A pair of icons for setTransformationOffset.
     */
    public enum AnimationState {
        BURGER_ARROW(IconState.BURGER, IconState.ARROW),
        BURGER_X(IconState.BURGER, IconState.X),
        ARROW_X(IconState.ARROW, IconState.X);

        final IconState first;
        final IconState second;

        AnimationState(IconState first, IconState second) {
            this.first = first;
            this.second = second;
        }
    }

    private static final int ANIMATION_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] lines = IconState.BURGER.lines.clone();
    private float rotation;
    private ValueAnimator animator;

    public MaterialMenuDrawable(int color, float strokeWidth) {
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setIconState(IconState state) {
        cancelAnimation();
        rotation = 0;
        System.arraycopy(state.lines, 0, lines, 0, lines.length);
        invalidateSelf();
    }

    /**
     * Morphs from the icon now shown to the given one.
     */
    public void animateIconState(IconState state) {
        cancelAnimation();
        final float[] from = lines.clone();
        final float[] to = state.lines;
        final float fromRotation = rotation;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                interpolate(from, to, fraction);
                rotation = fromRotation * (1 - fraction);
                invalidateSelf();
            }
        });
        animator.start();
    }

    /**
     * Offset 0 shows the first icon and 1 the second. From 1 to 2 the icon goes back to the first
     * one while turning half a circle, so the way back differs from the way there.
     */
    public void setTransformationOffset(AnimationState state, float offset) {
        cancelAnimation();
        if (offset <= 1) {
            interpolate(state.first.lines, state.second.lines, Math.max(offset, 0));
            rotation = 0;
        } else {
            float fraction = Math.min(offset, 2) - 1;
            interpolate(state.second.lines, state.first.lines, fraction);
            rotation = 180 * fraction;
        }
        invalidateSelf();
    }

    private void interpolate(float[] from, float[] to, float fraction) {
        for (int i = 0; i < lines.length; i++) {
            lines[i] = from[i] + (to[i] - from[i]) * fraction;
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        canvas.save();
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        for (int i = 0; i < lines.length; i += 4) {
            // A collapsed segment would still leave a round dot, so it is skipped.
            if (Math.abs(lines[i] - lines[i + 2]) + Math.abs(lines[i + 1] - lines[i + 3]) < 0.01f) continue;
            canvas.drawLine(bounds.left + lines[i] * size, bounds.top + lines[i + 1] * size,
                    bounds.left + lines[i + 2] * size, bounds.top + lines[i + 3] * size, paint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
