package com.dordarex.spikaenterprisev2.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Multi-line text field that draws a thin line under every text line, like ruled paper, also
 * below the text down to the bottom of the view.
 */
public class LinedEditText extends AppCompatEditText {

    private final Paint linePaint = new Paint();

    public LinedEditText(Context context) {
        super(context);
        init();
    }

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        linePaint.setColor(0x33000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            // Baseline of the first line, then one line height apart down to the visible bottom.
            int baseline = getLineCount() > 0 ? getLineBounds(0, null) : getPaddingTop() + lineHeight;
            int bottom = getScrollY() + getHeight() - getPaddingBottom();
            float left = getScrollX() + getPaddingLeft();
            float right = getScrollX() + getWidth() - getPaddingRight();
            for (float y = baseline + 1; y <= bottom; y += lineHeight) {
                canvas.drawLine(left, y, right, y, linePaint);
            }
        }
        super.onDraw(canvas);
    }
}
