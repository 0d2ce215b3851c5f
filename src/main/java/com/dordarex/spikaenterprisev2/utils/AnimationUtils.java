package com.dordarex.spikaenterprisev2.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Property animations used across the screens. Every method starts its animator at once (or after
 * the given delay) and passes the optional listener to it.
 */
public class AnimationUtils {

    /**
     * In milliseconds, and used only by open/collapse; the other methods take their duration from
     * the caller.
     */
    private static final long OPEN_COLLAPSE_DURATION = 300;

    public static void fade(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, View.ALPHA, from, to), duration, 0, listener);
    }

    /**
     * Scales both axes together.
     */
    public static void scale(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to));
        // Scales around the view's current pivot, which by default is its centre.
        start(animator, duration, 0, listener);
    }

    public static void translateX(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        translateX(view, from, to, duration, 0, listener);
    }

    /**
     * delay is in milliseconds before the animation starts.
     */
    public static void translateX(View view, float from, float to, long duration, long delay, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, from, to), duration, delay, listener);
    }

    public static void translateY(View view, float from, float to, long duration, Animator.AnimatorListener listener) {
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to), duration, 0, listener);
    }

    /**
     * Fades the view; it is made visible first, and gone at the end when it faded out to 0.
     */
    public static void fadeThenGoneOrVisible(final View view, float from, final float to, long duration) {
        // Made visible first, so a fade-in of a gone view can be seen.
        view.setVisibility(View.VISIBLE);
        fade(view, from, to, duration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Compared exactly with 0f: a fade to a small alpha that is not zero leaves the
                // view visible.
                view.setVisibility(to == 0f ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * Opens the view by growing its height from 0 to its full height, or collapses it to 0 and
     * makes it gone. The view's own layout height is restored at the end.
     */
    public static void animateViewToOpenCollapse(final boolean open, final View view, Context context) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Without layout params there is nothing to animate; the view jumps straight to its end
        // state.
        if (params == null) {
            view.setVisibility(open ? View.VISIBLE : View.GONE);
            return;
        }
        final int originalHeight = params.height;

        int fullHeight;
        // A fixed height is the target. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 are not
        // positive, so those views are measured instead.
        if (originalHeight > 0) {
            fullHeight = originalHeight;
        } else {
            // Measures at the parent's width, or at the screen width before layout, with height
            // unbounded to get the content's natural height.
            int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
            if (width <= 0) width = context.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            fullHeight = view.getMeasuredHeight();
        }

        // A collapse starts from the current on-screen height if there is one, so an interrupted
        // open collapses from where it is; otherwise from the full height.
        int from = open ? 0 : (view.getVisibility() == View.VISIBLE && view.getHeight() > 0 ? view.getHeight() : fullHeight);
        int to = open ? fullHeight : 0;

        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the height and sets the params again, which requests a new
                // layout.
                params.height = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (open) view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!open) view.setVisibility(View.GONE);
                // The own height, for example WRAP_CONTENT, is put back so later layouts size the
                // view as before.
                params.height = originalHeight;
                view.setLayoutParams(params);
            }
        });
        // Set before start, so the view does not show at its old height before the first frame.
        params.height = from;
        view.setLayoutParams(params);
        animator.setDuration(OPEN_COLLAPSE_DURATION);
        animator.start();
    }

    private static void start(Animator animator, long duration, long delay, Animator.AnimatorListener listener) {
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }
}
