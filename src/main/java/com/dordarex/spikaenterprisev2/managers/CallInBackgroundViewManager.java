/*
 * Shows a bar at the bottom of a FrameLayout-based view group while a call runs in the background,
 * and takes it away again. showView pushes the group's first child up by the bar's height, then
 * inflates and adds the bar. It wires the maximize and end buttons and labels the bar with the
 * name of the user in the call. destroyView reverses these steps and clears both view references,
 * and isViewsNotNull reports whether a bar is held.
 */
package com.dordarex.spikaenterprisev2.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.call.vidyoconnector.MibevoActivity;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;

public class CallInBackgroundViewManager {

    private View parentView;
    private ViewGroup contentView;
    private Context context;

    public CallInBackgroundViewManager(Context context) {
        this.context = context;
    }

    /**
     * The group's first child and the added bar must use FrameLayout.LayoutParams, or the casts
     * throw. Each call overwrites the stored references, so a bar left over from an earlier call
     * can no longer be reached by destroyView.
     */
    public void showView(ViewGroup viewGroup) {
        contentView = viewGroup;

        ViewGroup rl = (ViewGroup) contentView.getChildAt(0);
        ((FrameLayout.LayoutParams) rl.getLayoutParams()).bottomMargin = (int) context.getResources().getDimension(R.dimen.height_of_call_in_background_view);

        // A view inflated with a null root has no layout params. addView gives it the parent's
        // defaults, which is why the height and gravity are set only after it is added.
        parentView = LayoutInflater.from(context).inflate(R.layout.inflate_call_in_background, null, false);

        contentView.addView(parentView);

        ImageButton maximizeCall = parentView.findViewById(R.id.maximizeCall);
        maximizeCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent flowIntent = new Intent(context, MibevoActivity.class);
                // REORDER_TO_FRONT brings an existing MibevoActivity instance forward instead of
                // starting a new one.
                flowIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(flowIntent);
            }
        });

        ImageButton endCall = parentView.findViewById(R.id.endCallInBackground);
        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyView();
                // The bar is removed here, but ending the call itself is left to whatever receives
                // the local END_CALL_FROM_BACKGROUND_VIEW broadcast.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("END_CALL_FROM_BACKGROUND_VIEW"));
            }
        });

        parentView.getLayoutParams().height =  (int) context.getResources().getDimension(R.dimen.height_of_call_in_background_view);
        ((FrameLayout.LayoutParams) parentView.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        TextView centerText = parentView.findViewById(R.id.centerTextViewInCallInBackground);
        // Falls back to the generic in-call string when no user is recorded as being in the call.
        if (UserSingleton.getInstance().userInCall != null) {
            centerText.setText(UserSingleton.getInstance().userInCall.name);
        } else {
            centerText.setText(context.getString(R.string.in_call));
        }
    }

    /**
     * Every step is guarded by a null check, so calling this twice, or before showView, does no
     * harm. Resetting the margin gives the first child back the space the bar took.
     */
    public void destroyView() {
        if (contentView != null) {
            ViewGroup rl = (ViewGroup) contentView.getChildAt(0);
            ((FrameLayout.LayoutParams) rl.getLayoutParams()).bottomMargin = 0;
        }

        if (parentView != null) parentView.setVisibility(View.GONE);

        if (parentView != null && contentView != null) {
            contentView.removeView(parentView);
        }

        parentView = null;
        contentView = null;
    }

    public boolean isViewsNotNull() {
        return parentView != null && contentView != null;
    }
}
