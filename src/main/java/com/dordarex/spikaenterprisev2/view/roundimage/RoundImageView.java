/*
 * Round image view: its constructor sets the parent RoundedImageView to oval mode with a white
 * border of width 2.0, so each instance gets the same look.
 */
package com.dordarex.spikaenterprisev2.view.roundimage;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

public class RoundImageView extends RoundedImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOval(true);
        setBorderColor(ContextCompat.getColor(context,android.R.color.white));
        setBorderWidth(2.0F);
    }
}
