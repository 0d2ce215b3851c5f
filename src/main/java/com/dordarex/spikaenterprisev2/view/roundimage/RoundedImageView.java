package com.dordarex.spikaenterprisev2.view.roundimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view with rounded corners, an optional oval shape and a border, as drawn by the
 * roundedimageview library.
 */
public class RoundedImageView extends com.makeramen.roundedimageview.RoundedImageView {

    /**
     * Each constructor only forwards to the library view. This class adds no behaviour of its own.
     */
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
