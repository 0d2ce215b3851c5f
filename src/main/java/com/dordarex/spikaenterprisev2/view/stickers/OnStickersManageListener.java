/*
 * Declares a pair of callbacks reporting that the stickers panel opened or closed.
 */
package com.dordarex.spikaenterprisev2.view.stickers;

public interface OnStickersManageListener {

    void onStickersOpened();

    void onStickersClosed();

}
