/*
 * Drives one caller-supplied container for the attachment menu. setMenuLayout must come first,
 * because it stores the container, inflates the buttons into it and hides it; openMenu and
 * closeMenu dereference that container. A single click listener sends each button press, by view
 * id, to the buttons listener. Open and close share the container's ViewPropertyAnimator: each
 * cancels the other's running animation before starting, so only the last call's end action runs.
 * The container's visibility is the only open/closed state, and closeMenu reads it to decide
 * whether to animate.
 */
package com.dordarex.spikaenterprisev2.view.menu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dordarex.spikaenterprisev2.R;

/**
 * The chat's attachment menu. It fills the given container with the attachment buttons, keeps it
 * hidden until openMenu, and grows it out of the pressed button. Opening and closing are reported
 * when their animation ends; button presses go straight to the buttons listener, which closes the
 * menu itself.
 */
public class MenuManager {

    /**
     * Milliseconds, used for both the grow and the shrink animation.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Null until setMenuLayout runs, so openMenu or closeMenu called earlier throws
     * NullPointerException.
     */
    private RelativeLayout menuLayout;
    private OnMenuManageListener onMenuManageListener;
    private OnMenuButtonsListener onMenuButtonsListener;

    /**
     * Ids outside the eight buttons are ignored, and so is every press while no buttons listener
     * is set.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onMenuButtonsListener == null) return;
            switch (view.getId()) {
                case R.id.btnMenuGallery:
                    onMenuButtonsListener.onGalleryClicked();
                    break;
                case R.id.btnMenuCamera:
                    onMenuButtonsListener.onCameraClicked();
                    break;
                case R.id.btnMenuFile:
                    onMenuButtonsListener.onFileClicked();
                    break;
                case R.id.btnMenuLocation:
                    onMenuButtonsListener.onLocationClicked();
                    break;
                case R.id.btnMenuContact:
                    onMenuButtonsListener.onContactClicked();
                    break;
                case R.id.btnMenuAudio:
                    onMenuButtonsListener.onAudioClicked();
                    break;
                case R.id.btnMenuVideo:
                    onMenuButtonsListener.onVideoClicked();
                    break;
                case R.id.btnMenuLongText:
                    onMenuButtonsListener.onLongTextClicked();
                    break;
            }
        }
    };

    /**
     * The id must name a RelativeLayout in the activity's content view; the cast throws
     * ClassCastException for any other view type.
     */
    public void setMenuLayout(Activity activity, int menuLayoutId, OnMenuManageListener manageListener, OnMenuButtonsListener buttonsListener) {
        setMenuLayout(activity, (RelativeLayout) activity.findViewById(menuLayoutId), manageListener, buttonsListener);
    }

    public void setMenuLayout(Activity activity, RelativeLayout layout, OnMenuManageListener manageListener, OnMenuButtonsListener buttonsListener) {
        menuLayout = layout;
        onMenuManageListener = manageListener;
        onMenuButtonsListener = buttonsListener;

        // attachToRoot true adds the inflated buttons as children of menuLayout, so they are found
        // there by id below.
        LayoutInflater.from(activity).inflate(R.layout.layout_menu_attach_buttons, menuLayout, true);
        // Each id must exist in the inflated layout; a missing one makes findViewById return null
        // and setOnClickListener throw.
        int[] buttons = {R.id.btnMenuGallery, R.id.btnMenuCamera, R.id.btnMenuFile, R.id.btnMenuLocation,
                R.id.btnMenuContact, R.id.btnMenuAudio, R.id.btnMenuVideo, R.id.btnMenuLongText};
        for (int id : buttons) {
            menuLayout.findViewById(id).setOnClickListener(onButtonClickListener);
        }
        // Hidden from the start, so a closeMenu before any openMenu takes its no-animation path.
        menuLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the menu growing out of the anchor's centre; onMenuOpened follows the animation.
     */
    public void openMenu(final View anchor) {
        // A cancelled ViewPropertyAnimator skips its withEndAction, so a close that is still
        // running will not hide the menu or report onMenuClosed after this open.
        menuLayout.animate().cancel();
        // The menu is visible at full scale until the posted runnable shrinks it, so alpha 0 keeps
        // it from flashing for that frame.
        menuLayout.setAlpha(0f);
        menuLayout.setVisibility(View.VISIBLE);
        // The pivot needs the menu's laid-out position, so the animation starts on the next pass.
        menuLayout.post(new Runnable() {
            @Override
            public void run() {
                int[] anchorLocation = new int[2];
                int[] menuLocation = new int[2];
                anchor.getLocationOnScreen(anchorLocation);
                menuLayout.getLocationOnScreen(menuLocation);
                // The pivot is in the menu's own coordinates: the anchor's screen offset from the
                // menu plus half its size. Example: anchor at x 40 with width 48 and menu at x 0
                // gives a pivot x of 40 + 24 = 64.
                menuLayout.setPivotX(anchorLocation[0] - menuLocation[0] + anchor.getWidth() / 2f);
                menuLayout.setPivotY(anchorLocation[1] - menuLocation[1] + anchor.getHeight() / 2f);
                // Scale drops to 0 only after the pivot is set, so the growth starts from a point
                // over the anchor.
                menuLayout.setScaleX(0f);
                menuLayout.setScaleY(0f);
                menuLayout.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Runs only if the animation finishes uncancelled; a closeMenu
                                // during it suppresses this call.
                                if (onMenuManageListener != null) onMenuManageListener.onMenuOpened();
                            }
                        }).start();
            }
        });
    }

    /**
     * Shrinks the menu back into its pivot and hides it; onMenuClosed follows, also when the menu
     * was already hidden.
     */
    public void closeMenu() {
        // Stops a running open animation, so its onMenuOpened never fires once closing has begun.
        menuLayout.animate().cancel();
        // Reporting the close even when hidden lets callers always wait for onMenuClosed.
        if (menuLayout.getVisibility() != View.VISIBLE) {
            if (onMenuManageListener != null) onMenuManageListener.onMenuClosed();
            return;
        }
        // Shrinks toward whatever pivot the last openMenu set.
        menuLayout.animate().alpha(0f).scaleX(0f).scaleY(0f).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The hidden container is put back to full scale and opacity; openMenu
                        // sets its own start values again anyway.
                        menuLayout.setVisibility(View.GONE);
                        menuLayout.setScaleX(1f);
                        menuLayout.setScaleY(1f);
                        menuLayout.setAlpha(1f);
                        if (onMenuManageListener != null) onMenuManageListener.onMenuClosed();
                    }
                }).start();
    }
}
