/*
 * Rearranges the buttons of the incoming-call and in-call screens when the orientation changes. It
 * detaches the existing views from their current parents and re-adds them to new LinearLayout
 * containers placed inside the given RelativeLayout. Landscape splits the controls into columns at
 * the screen edges; portrait lines them up in rows along the bottom. Both methods do nothing when
 * rlParent is null. Every size is given in dp and converted to pixels with the activity's display
 * metrics.
 */
package com.dordarex.spikaenterprisev2.call;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds no state; each method works only on the views passed in.
 */
public class CallLayoutHelper {

    /**
     * In landscape, reject sits alone at the left edge and the two accept buttons stack in a
     * column on the right. In any other orientation, all three line up in one centred row near the
     * bottom, in the order reject, accept with camera, accept. Each button must still have a
     * parent, or the getParent() casts throw NullPointerException.
     */
    public void incomingCallConfigChanged(Configuration newConfig, RelativeLayout rlParent, ImageView rejectCall, ImageView acceptCall, ImageView acceptCallWithCamera, Activity activity) {
        // Without a parent to host the new container, no view is moved.
        if (rlParent != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                ((ViewGroup)rejectCall.getParent()).removeView(rejectCall);
                rlParent.removeView((ViewGroup)rejectCall.getParent());
                // addView throws IllegalStateException for a view that still has a parent, so
                // rejectCall is freed first. RelativeLayout then gives it RelativeLayout params,
                // which the casts below rely on. Those lines pin it to the left edge, vertically
                // centred, 50dp in. 50dp becomes 50 × density px, truncated by the int cast: at
                // density 2.625, 131.25 becomes 131.
                rlParent.addView(rejectCall);

                ((RelativeLayout.LayoutParams)rejectCall.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)rejectCall.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)rejectCall.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                // The column is added to rlParent before its params are touched, because a new
                // view has no params until addView supplies RelativeLayout's defaults. It is then
                // pinned to the right edge, vertically centred, with a 50dp right margin.
                LinearLayout buttonLinearLayout = new LinearLayout(activity);
                rlParent.addView(buttonLinearLayout);

                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
                // Vertical orientation stacks acceptCall above acceptCallWithCamera, in the order
                // they are added next.
                buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);

                ((ViewGroup)acceptCall.getParent()).removeView(acceptCall);
                // Each button is freed from its current parent before it joins the column, for the
                // same addView rule.
                buttonLinearLayout.addView(acceptCall);

                ((ViewGroup)acceptCallWithCamera.getParent()).removeView(acceptCallWithCamera);
                // After this add the camera button carries LinearLayout params, so the topMargin
                // cast that follows holds only from here on. That 50dp gap separates the button
                // from acceptCall. The portrait branch sets it back to 0, since the view keeps
                // these params when it moves into another LinearLayout.
                buttonLinearLayout.addView(acceptCallWithCamera);

                ((LinearLayout.LayoutParams)acceptCallWithCamera.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
            } else {

                // Portrait builds a full-width horizontal row pinned to the bottom with a 50dp
                // bottom margin, its children centred horizontally.
                LinearLayout buttonLinearLayout = new LinearLayout(activity);
                rlParent.addView(buttonLinearLayout);

                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
                buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                buttonLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                // The container that still holds rejectCall is taken off rlParent first, while
                // rejectCall.getParent() still names it. Then all three buttons are freed from
                // their parents so they can join the new row.
                rlParent.removeView((ViewGroup)rejectCall.getParent());
                ((ViewGroup)rejectCall.getParent()).removeView(rejectCall);
                ((ViewGroup)acceptCall.getParent()).removeView(acceptCall);
                ((ViewGroup)acceptCallWithCamera.getParent()).removeView(acceptCallWithCamera);

                // The add order sets the left-to-right order. The two buttons after reject get a
                // 30dp left gap each, which is 90 px at density 3, and the camera button's top
                // margin is cleared.
                buttonLinearLayout.addView(rejectCall);
                buttonLinearLayout.addView(acceptCallWithCamera);
                ((LinearLayout.LayoutParams)acceptCallWithCamera.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
                ((LinearLayout.LayoutParams)acceptCallWithCamera.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, activity.getResources().getDisplayMetrics());

                // acceptCall goes last, at the right end of the row, with the same 30dp gap.
                buttonLinearLayout.addView(acceptCall);
                ((LinearLayout.LayoutParams)acceptCall.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());

            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onCallConfigurationChanged(Configuration newConfig, RelativeLayout rlParent, ImageView iconSwitchCameraIV, ImageView endCall, ImageView iconSwitchScaleTypeIV, TextView switchCameraLabelTV, TextView endCallTV, TextView switchScaleTypeLabelTV, ImageView iconMuteIV, ImageView iconSpeakerIV, ImageView iconVideoIV, TextView muteLabelTV, TextView speakerLabelTV, TextView videoLabelTV, Activity activity) {

        // Without a parent to host the new containers, nothing is rearranged.
        if (rlParent != null) {

            // Both branches assume every icon is still inside a wrapper that sits inside a row.
            // For a detached icon, getParent() is null and the cast-and-remove chain throws
            // NullPointerException.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                ((ViewGroup)iconSwitchCameraIV.getParent().getParent()).removeView((ViewGroup) iconSwitchCameraIV.getParent());
                rlParent.removeView((ViewGroup)iconSwitchCameraIV.getParent().getParent());
                ((ViewGroup)endCall.getParent().getParent()).removeView((ViewGroup) endCall.getParent());
                ((ViewGroup)iconSwitchScaleTypeIV.getParent().getParent()).removeView((ViewGroup) iconSwitchScaleTypeIV.getParent());

                // The left column takes the full parent height, with 20dp top, bottom and left
                // margins, and stacks its children vertically, centred.
                LinearLayout buttonLinearLayout = new LinearLayout(activity);
                rlParent.addView(buttonLinearLayout);

                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).height = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                buttonLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                buttonLinearLayout.setOrientation(LinearLayout.VERTICAL);
                // Each wrapper gets weight 1 and height 0 below, so the height is split by weight
                // alone: a column 900 px tall gives each wrapper 300 px.
                buttonLinearLayout.setWeightSum(3);

                // The wrappers are added before their params are edited, because after addView
                // they carry the LinearLayout params that the casts below expect. The order is top
                // to bottom: switch camera, end call, scale type.
                buttonLinearLayout.addView((ViewGroup) iconSwitchCameraIV.getParent());
                buttonLinearLayout.addView((ViewGroup) endCall.getParent());
                buttonLinearLayout.addView((ViewGroup) iconSwitchScaleTypeIV.getParent());

                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchCameraIV.getParent()).getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchCameraIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchCameraIV.getParent()).getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) endCall.getParent()).getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) endCall.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) endCall.getParent()).getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchScaleTypeIV.getParent()).getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchScaleTypeIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchScaleTypeIV.getParent()).getLayoutParams()).height = 0;

                ((RelativeLayout.LayoutParams)switchCameraLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams)switchCameraLabelTV.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)endCallTV.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams)endCallTV.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)switchScaleTypeLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams)switchScaleTypeLabelTV.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                // The labels just above now wrap their text and centre it horizontally; the cast
                // to RelativeLayout.LayoutParams requires each label's parent to be a
                // RelativeLayout. Zeroing the icon padding undoes the 20dp top padding the
                // portrait branch sets.
                iconSwitchCameraIV.setPadding(0, 0, 0, 0);
                endCall.setPadding(0, 0, 0, 0);
                iconSwitchScaleTypeIV.setPadding(0, 0, 0, 0);

                ((ViewGroup)iconMuteIV.getParent().getParent()).removeView((ViewGroup) iconMuteIV.getParent());
                rlParent.removeView((ViewGroup)iconMuteIV.getParent().getParent());
                ((ViewGroup)iconSpeakerIV.getParent().getParent()).removeView((ViewGroup) iconSpeakerIV.getParent());
                ((ViewGroup)iconVideoIV.getParent().getParent()).removeView((ViewGroup) iconVideoIV.getParent());

                // The right column mirrors the left one for mute, speaker and video, pinned to the
                // right edge with a 20dp right margin instead of a left one.
                LinearLayout buttonLinearLayoutRight = new LinearLayout(activity);
                rlParent.addView(buttonLinearLayoutRight);

                ((RelativeLayout.LayoutParams)buttonLinearLayoutRight.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)buttonLinearLayoutRight.getLayoutParams()).height = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)buttonLinearLayoutRight.getLayoutParams()).bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)buttonLinearLayoutRight.getLayoutParams()).rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)buttonLinearLayoutRight.getLayoutParams()).topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                buttonLinearLayoutRight.setGravity(Gravity.CENTER_VERTICAL);
                buttonLinearLayoutRight.setOrientation(LinearLayout.VERTICAL);
                buttonLinearLayoutRight.setWeightSum(3);

                // The order is top to bottom: mute, speaker, video; the weights below give each a
                // third of the column height.
                buttonLinearLayoutRight.addView((ViewGroup) iconMuteIV.getParent());
                buttonLinearLayoutRight.addView((ViewGroup) iconSpeakerIV.getParent());
                buttonLinearLayoutRight.addView((ViewGroup) iconVideoIV.getParent());

                ((LinearLayout.LayoutParams)((ViewGroup) iconMuteIV.getParent()).getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconMuteIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconMuteIV.getParent()).getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSpeakerIV.getParent()).getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSpeakerIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSpeakerIV.getParent()).getLayoutParams()).height = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconVideoIV.getParent()).getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconVideoIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconVideoIV.getParent()).getLayoutParams()).height = 0;

                ((RelativeLayout.LayoutParams)muteLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams)muteLabelTV.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)speakerLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams)speakerLabelTV.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)videoLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((RelativeLayout.LayoutParams)videoLabelTV.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                // As on the left side, the icon padding is cleared and the labels above wrap their
                // text, centred.
                iconMuteIV.setPadding(0, 0, 0, 0);
                iconSpeakerIV.setPadding(0, 0, 0, 0);
                iconVideoIV.setPadding(0, 0, 0, 0);
            } else {

                ((ViewGroup)iconSwitchCameraIV.getParent().getParent()).removeView((ViewGroup) iconSwitchCameraIV.getParent());
                rlParent.removeView((ViewGroup)iconSwitchCameraIV.getParent().getParent());
                ((ViewGroup)endCall.getParent().getParent()).removeView((ViewGroup) endCall.getParent());
                ((ViewGroup)iconSwitchScaleTypeIV.getParent().getParent()).removeView((ViewGroup) iconSwitchScaleTypeIV.getParent());

                // Portrait turns the first group into a full-width row pinned to the bottom, with
                // 20dp bottom, left and right margins and its children centred. Width 0 with
                // weight 1 per wrapper, against a weight sum of 3, splits the width into equal
                // thirds.
                LinearLayout buttonLinearLayout = new LinearLayout(activity);
                rlParent.addView(buttonLinearLayout);

                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)buttonLinearLayout.getLayoutParams()).rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                buttonLinearLayout.setGravity(Gravity.CENTER);
                buttonLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                buttonLinearLayout.setWeightSum(3);
                // The row needs an id because the second row is placed ABOVE it, and
                // RelativeLayout rules refer to siblings by id. generateViewId exists only from
                // API 17, so older releases get the fixed id 99.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    buttonLinearLayout.setId(View.generateViewId());
                }else {
                    buttonLinearLayout.setId(99);
                }


                // The order is left to right: switch camera, end call, scale type. With the
                // weights set next, a 1080 px parent at density 3 loses 2 × 60 px of margin,
                // leaving 960 px, so each wrapper is 320 px wide.
                buttonLinearLayout.addView((ViewGroup) iconSwitchCameraIV.getParent());
                buttonLinearLayout.addView((ViewGroup) endCall.getParent());
                buttonLinearLayout.addView((ViewGroup) iconSwitchScaleTypeIV.getParent());

                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchCameraIV.getParent()).getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchCameraIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchCameraIV.getParent()).getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) endCall.getParent()).getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) endCall.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) endCall.getParent()).getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchScaleTypeIV.getParent()).getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchScaleTypeIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSwitchScaleTypeIV.getParent()).getLayoutParams()).width = 0;

                ((RelativeLayout.LayoutParams)switchCameraLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)endCallTV.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)switchScaleTypeLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;

                // The labels above are stretched to the full width of their parent. Each icon gets
                // a 20dp top padding, 60 px at density 3, which the landscape branch sets back to
                // zero.
                iconSwitchCameraIV.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()), 0, 0);
                endCall.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()), 0, 0);
                iconSwitchScaleTypeIV.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()), 0, 0);

                ((ViewGroup)iconMuteIV.getParent().getParent()).removeView((ViewGroup) iconMuteIV.getParent());
                rlParent.removeView((ViewGroup)iconMuteIV.getParent().getParent());
                ((ViewGroup)iconSpeakerIV.getParent().getParent()).removeView((ViewGroup) iconSpeakerIV.getParent());
                ((ViewGroup)iconVideoIV.getParent().getParent()).removeView((ViewGroup) iconVideoIV.getParent());

                // The second row holds mute, speaker and video. Its ABOVE rule reads
                // buttonLinearLayout.getId(), so the id must already be set, as it is in the block
                // above; without an id the rule has no sibling to anchor to.
                LinearLayout buttonLinearLayoutAbove = new LinearLayout(activity);
                rlParent.addView(buttonLinearLayoutAbove);

                ((RelativeLayout.LayoutParams)buttonLinearLayoutAbove.getLayoutParams()).addRule(RelativeLayout.ABOVE, buttonLinearLayout.getId());
                ((RelativeLayout.LayoutParams)buttonLinearLayoutAbove.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)buttonLinearLayoutAbove.getLayoutParams()).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                ((RelativeLayout.LayoutParams)buttonLinearLayoutAbove.getLayoutParams()).rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
                buttonLinearLayoutAbove.setGravity(Gravity.CENTER);
                buttonLinearLayoutAbove.setOrientation(LinearLayout.HORIZONTAL);
                buttonLinearLayoutAbove.setWeightSum(3);

                // The order is left to right: mute, speaker, video; the weights below give each a
                // third of the row width.
                buttonLinearLayoutAbove.addView((ViewGroup) iconMuteIV.getParent());
                buttonLinearLayoutAbove.addView((ViewGroup) iconSpeakerIV.getParent());
                buttonLinearLayoutAbove.addView((ViewGroup) iconVideoIV.getParent());

                ((LinearLayout.LayoutParams)((ViewGroup) iconMuteIV.getParent()).getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconMuteIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconMuteIV.getParent()).getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSpeakerIV.getParent()).getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSpeakerIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconSpeakerIV.getParent()).getLayoutParams()).width = 0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconVideoIV.getParent()).getLayoutParams()).height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                ((LinearLayout.LayoutParams)((ViewGroup) iconVideoIV.getParent()).getLayoutParams()).weight = (float) 1.0;
                ((LinearLayout.LayoutParams)((ViewGroup) iconVideoIV.getParent()).getLayoutParams()).width = 0;

                ((RelativeLayout.LayoutParams)muteLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)speakerLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                ((RelativeLayout.LayoutParams)videoLabelTV.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;

                // The upper row's icons get the same 20dp top padding as the bottom row, and their
                // labels above span the full width of their parents.
                iconMuteIV.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()), 0, 0);
                iconSpeakerIV.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()), 0, 0);
                iconVideoIV.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics()), 0, 0);
            }
        }
    }
}
