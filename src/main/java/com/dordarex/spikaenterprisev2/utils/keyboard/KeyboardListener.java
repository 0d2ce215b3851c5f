/*
 * Callback interface that reports a keyboard visibility change together with a height.
 */
package com.dordarex.spikaenterprisev2.utils.keyboard;

public interface KeyboardListener {

    void onVisibilityChanged(boolean visible, int height);
}
