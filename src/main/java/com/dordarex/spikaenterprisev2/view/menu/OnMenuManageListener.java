/*
 * Declares a pair of callbacks reporting that a menu has opened or closed.
 */
package com.dordarex.spikaenterprisev2.view.menu;

public interface OnMenuManageListener {

    void onMenuOpened();

    void onMenuClosed();

}
