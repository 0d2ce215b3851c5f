/*
 * Drives a two-option toggle of blocked and muted tabs inside a given container, keeping one tab
 * highlighted at a time. Clicking a tab first notifies the listener and then calls setActive.
 * setActive marks the chosen tab and its first child as activated with white text, and resets the
 * other tab to the default color. enableDisableAllButton switches both tabs on or off together,
 * and getRlContainer returns the container that was passed in.
 */
package com.dordarex.spikaenterprisev2.managers;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;

public class BlockedMutedMenuManager {
    private RelativeLayout rlContainer;
    private Context context;

    private OnBlockedMutedMenuButtonClicked listenerOnMenuClicked;

    private RelativeLayout rlBlocked;
    private RelativeLayout rlMuted;

    public BlockedMutedMenuManager(Context context, RelativeLayout container, OnBlockedMutedMenuButtonClicked listener) {
        rlContainer = container;
        listenerOnMenuClicked = listener;
        this.context = context;
        rlBlocked = container.findViewById(R.id.rlBlocked);
        rlMuted = container.findViewById(R.id.rlMuted);
        // Only the blocked container is marked here. Its label keeps the activated state and text
        // color from the layout until setActive first runs.
        rlBlocked.setActivated(true);

        rlBlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerOnMenuClicked != null) listenerOnMenuClicked.onBlocked();
                // The listener is called before the highlight changes, so during the callback the
                // previously chosen tab is still the active one.
                setActive(0);
            }
        });
        rlMuted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerOnMenuClicked != null) listenerOnMenuClicked.onMuted();
                setActive(1);
            }
        });
    }

    /**
     * Any value other than 0 or 1 falls into both else branches and leaves both tabs inactive. The
     * first child of each tab must be a TextView, or the cast throws ClassCastException.
     */
    public void setActive(int which) {
        // 0 - blocked 1- muted
        if (which == 0) {
            rlBlocked.setActivated(true);
            rlBlocked.getChildAt(0).setActivated(true);
            ((TextView) rlBlocked.getChildAt(0)).setTextColor(Color.WHITE);
        } else {
            rlBlocked.setActivated(false);
            rlBlocked.getChildAt(0).setActivated(false);
            ((TextView) rlBlocked.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.default_color));
        }

        if (which == 1) {
            rlMuted.setActivated(true);
            rlMuted.getChildAt(0).setActivated(true);
            ((TextView) rlMuted.getChildAt(0)).setTextColor(Color.WHITE);
        } else {
            rlMuted.setActivated(false);
            rlMuted.getChildAt(0).setActivated(false);
            ((TextView) rlMuted.getChildAt(0)).setTextColor(ContextCompat.getColor(context, R.color.default_color));
        }
    }

    /**
     * A disabled view does not fire its click listener, so with false, taps reach neither the
     * listener callbacks nor setActive. setActive can still be called directly.
     */
    public void enableDisableAllButton(boolean enable) {
        rlBlocked.setEnabled(enable);
        rlMuted.setEnabled(enable);
    }

    public interface OnBlockedMutedMenuButtonClicked {
        void onBlocked();

        void onMuted();
    }

    public RelativeLayout getRlContainer() {
        return rlContainer;
    }
}
