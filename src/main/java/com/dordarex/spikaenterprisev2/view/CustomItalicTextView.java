/*
 * A TextView that sets the regular typeface from FontsHolder in its one-, two- and three-argument
 * constructors. Each of these calls setFont after the superclass constructor has run, so the
 * typeface set in code replaces any typeface given through attributes or style.
 */
package com.dordarex.spikaenterprisev2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.utils.FontsHolder;

public class CustomItalicTextView extends TextView {


    public CustomItalicTextView(Context context) {
        super(context);

        setFont(context);
    }

    public CustomItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFont(context);
    }

    public CustomItalicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setFont(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomItalicTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * Asks FontsHolder for its instance for this context each time the font is applied.
     */
    private void setFont(Context context){
        setTypeface(FontsHolder.getInstance(context).getTypefaceRegular());
    }
}
