/*
 * Shows an incoming Message as a banner in a given parent and dismisses it after three seconds, on
 * a tap, or through its close button. On the first show, setData builds the banner and adds it.
 * While isShown is true, setData instead refreshes the text and avatar in place through
 * updateData, and either way it restarts the auto-dismiss timer. openAnimation drops the content
 * into view with a bounce, and closeAnimation slides it up and detaches the reused parentView. A
 * tap on the content passes the message to the registered OnNotificationClicked listener before
 * closing.
 */
package com.dordarex.spikaenterprisev2.managers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

public class ShowInAppNotificationManager {
    private View parentView;
    private Context context;

    TextView tvUserName;
    TextView tvFirstParagraph;
    TextView tvSecondParagraph;
    ImageView avatar;
    ImageButton closeButton;
    RelativeLayout rlContentData;

    private boolean isShown = false;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * manager, and the dismiss runnable runs there.
     */
    private Handler autoDismissHandler = new Handler();
    private static final int AUTO_DISMISS_TIMEOUT = 3000;

    private OnNotificationClicked onNotificationClickedListener;

    public ShowInAppNotificationManager(Context context) {
        this.context = context;
        // Inflated once and reused: each showing adds this same view to the parent, and each
        // dismissal removes it.
        parentView = LayoutInflater.from(context).inflate(R.layout.layout_new_message, null, false);
    }

    public void setData(final Message messageEnterpriseModel, final ViewGroup parent) {
        // Cancelling before posting restarts the timer for every message. For example, messages at
        // 0 s and 2 s close the banner at 5 s, not 3 s. The runnable closes against the parent
        // passed in this call.
        autoDismissHandler.removeCallbacksAndMessages(null);
        autoDismissHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeAnimation(parent);
            }
        }, AUTO_DISMISS_TIMEOUT);

        if (isShown) {
            updateData(messageEnterpriseModel, parent);
        } else {
            tvUserName = (TextView) parentView.findViewById(R.id.tvUserName);
            tvFirstParagraph = (TextView) parentView.findViewById(R.id.tvFirstParagraph);
            tvSecondParagraph = (TextView) parentView.findViewById(R.id.tvSecondParagraph);
            avatar = (ImageView) parentView.findViewById(R.id.avatar);
            closeButton = (ImageButton) parentView.findViewById(R.id.closeButton);
            rlContentData = (RelativeLayout) parentView.findViewById(R.id.contentData);

            tvUserName.setText(messageEnterpriseModel.user.name);

            // Room takes precedence over group when both are set. With neither set, the text only
            // says that the user sent a message.
            if (messageEnterpriseModel.room != null) {
                String text = messageEnterpriseModel.user.name + " " + context.getString(R.string.posted_in_room) + " " + messageEnterpriseModel.room.name;
                tvFirstParagraph.setText(text);
            } else if (messageEnterpriseModel.group != null) {
                String text = messageEnterpriseModel.user.name + " " + context.getString(R.string.posted_in_group) + " " + messageEnterpriseModel.group.name;
                tvFirstParagraph.setText(text);
            } else {
                String text = messageEnterpriseModel.user.name + " " + context.getString(R.string.sent_message);
                tvFirstParagraph.setText(text);
            }

            tvSecondParagraph.setText(Utils.generateLastMessageText(messageEnterpriseModel, context.getResources()));

            String url = Utils.getAvatarUrl(messageEnterpriseModel.user);
            UtilsImage.setImageWithLoader(avatar, Utils.getDefaultAvatar(messageEnterpriseModel), null, url);

            rlContentData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (onNotificationClickedListener != null)
                        onNotificationClickedListener.onNotificationClicked(messageEnterpriseModel);

                    closeAnimation(parent);
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAnimation(parent);
                }
            });

            isShown = true;
            // The content starts invisible so it does not appear at its resting place before the
            // open animation moves it in from above.
            rlContentData.setVisibility(View.INVISIBLE);

            // Add inflate view to root
            parent.addView(parentView);

            // openAnimation reads rlContentData.getHeight(), which is 0 until the view is laid
            // out. Posting it 100 ms later lets the layout that follows addView run first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openAnimation();
                }
            }, 100);
        }
    }

    /**
     * Slides the content up by its own height over 200 ms. Only when the animation ends does it
     * remove parentView and clear isShown, so isShown stays true meanwhile. It also cancels the
     * pending auto-dismiss so that the dismiss does not run again after a manual close.
     */
    private void closeAnimation(final ViewGroup parent) {
        AnimationUtils.translateY(rlContentData, 0f, -rlContentData.getHeight(), 200, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parent.removeView(parentView);
                isShown = false;
            }
        });
        autoDismissHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs in two stages. Over 300 ms the content moves from one height above its place to 50 past
     * it while scaling from 0.7 to 1.2. When the scale ends, it settles from 50 to 0 and from 1.2
     * to 1 over 100 ms, an overshoot of 400 ms in total.
     */
    private void openAnimation() {
        rlContentData.setVisibility(View.VISIBLE);
        AnimationUtils.translateY(rlContentData, -rlContentData.getHeight(), 50f, 300, null);
        AnimationUtils.scale(rlContentData, 0.7f, 1.2f, 300, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                AnimationUtils.translateY(rlContentData, 50f, 0f, 100, null);
                AnimationUtils.scale(rlContentData, 1.2f, 1f, 100, null);
            }
        });
    }

    /**
     * Relies on the view fields that the first-show branch of setData looks up; before that they
     * are null. The timer is left to setData. The content listener is replaced so a tap reports
     * the newest message, while the close button keeps its listener from the first showing.
     */
    public void updateData(final Message messageEnterpriseModel, final ViewGroup parent) {
        tvUserName.setText(messageEnterpriseModel.user.name);

        if (messageEnterpriseModel.room != null) {
            String text = messageEnterpriseModel.user.name + " " + context.getString(R.string.posted_in_room) + " " + messageEnterpriseModel.room.name;
            tvFirstParagraph.setText(text);
        } else if (messageEnterpriseModel.group != null) {
            String text = messageEnterpriseModel.user.name + " " + context.getString(R.string.posted_in_group) + " " + messageEnterpriseModel.group.name;
            tvFirstParagraph.setText(text);
        } else {
            String text = messageEnterpriseModel.user.name + " " + context.getString(R.string.sent_message);
            tvFirstParagraph.setText(text);
        }

        tvSecondParagraph.setText(Utils.generateLastMessageText(messageEnterpriseModel, context.getResources()));

        String url = Utils.getAvatarUrl(messageEnterpriseModel.user);
        UtilsImage.setImageWithLoader(avatar, Utils.getDefaultAvatar(messageEnterpriseModel), null, url);
        rlContentData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (onNotificationClickedListener != null)
                    onNotificationClickedListener.onNotificationClicked(messageEnterpriseModel);

                closeAnimation(parent);
            }
        });
    }

    public void setOnNotificationClickedListener(OnNotificationClicked onNotificationClickedListener) {
        this.onNotificationClickedListener = onNotificationClickedListener;
    }

    public interface OnNotificationClicked {
        void onNotificationClicked(Message messageEnterpriseModel);
    }


}
