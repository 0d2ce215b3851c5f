// Stands in for com.balysv.materialmenu.MaterialMenuView (material-menu library, not served by
// Maven Central): only the members this app calls.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A toolbar button showing a MaterialMenuDrawable (white, 24dp, centred in the view).
 */
public class MaterialMenuView extends View {

    private MaterialMenuDrawable drawable;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Colour and stroke width are fixed here, and attrs only reaches View. The library's
        // MaterialMenuView instead reads them from its XML attributes.
        drawable = new MaterialMenuDrawable(Color.WHITE, 2 * density);
        drawable.setCallback(this);
        setClickable(true);
    }

    public void setState(MaterialMenuDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        drawable.animateIconState(state);
    }

    public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float offset) {
        drawable.setTransformationOffset(state, offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(Math.min(width, height), (int) (24 * getResources().getDisplayMetrics().density));
        int left = getPaddingLeft() + (width - size) / 2;
        int top = getPaddingTop() + (height - size) / 2;
        drawable.setBounds(left, top, left + size, top + size);
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }
}
