/*
 * Runs the caller's side of an outgoing audio or video call. It plays a looping ringback tone,
 * shows the callee's avatar and name, animates a pulsing ring, asks for microphone then camera
 * permission, and emits call_request through SocketManager. BaseActivity's call hooks then decide
 * the outcome: an answer starts the call through UtilsCalls, while cancel, rejection, busy or
 * offline stop the tone, show a one-button dialog, close the screen on dismiss and save a call
 * record. Every close path goes through finishActivity, which clears the animating flag, stops the
 * tone and resets UserSingleton's isInIncomingCall.
 */
package com.dordarex.spikaenterprisev2.call;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsCalls;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import org.json.JSONObject;

public class OutgoingCallActivity extends BaseActivity {

    @Bind(R.id.avatar)
    ImageView avatar;
    @Bind(R.id.avatarProgressBar)
    ProgressBar avatarProgressBar;
    @Bind(R.id.userNameTV)
    TextView userNameTV;
    @Bind(R.id.callStatusTV)
    TextView callStatusTV;
    @Bind(R.id.rejectCall)
    ImageView rejectCall;
    @Bind(R.id.viewBorderHolderForAnimate)
    View viewBorderHolderForAnimate;
    /**
     * Callee read from the USER extra; when it is null the screen closes before any request is
     * sent.
     */
    private UserModel userModel;
    private boolean isVideo = false;
    private MediaPlayer mediaPlayer;
    private CallLayoutHelper layoutHelper = new CallLayoutHelper();
    /**
     * Shared with animateViewBorder's end listener: the ring loop reschedules itself only while
     * this is true.
     */
    private boolean animating = false;
    /**
     * Set just before the call request, so a caller-side cancel is saved with the time the call
     * began.
     */
    private long timeOfCallCreated;
    private Vibrator mVibrator;
    /**
     * Factor the ring border grows to: the screen's shorter side divided by the avatar size.
     */
    private float scale;

    /**
     * Both overloads pass the callee and the video flag under USER and IS_VIDEO. This one routes
     * through BaseActivity's own startActivity when the caller is one.
     */
    public static void startActivity(Activity cont, UserModel userModel, boolean isVideo) {
        Intent intent = new Intent(cont, OutgoingCallActivity.class);
        intent.putExtra("USER", userModel);
        intent.putExtra("IS_VIDEO", isVideo);
        if (cont instanceof BaseActivity)
            ((BaseActivity) cont).startActivity(intent);
        else
            cont.startActivity(intent);
    }

    public static void startActivity(Context cont, UserModel userModel, boolean isVideo) {
        Intent intent = new Intent(cont, OutgoingCallActivity.class);
        intent.putExtra("USER", userModel);
        intent.putExtra("IS_VIDEO", isVideo);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not itself an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cont.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outgoing_call);
        setToolbar(R.id.tToolbar, R.layout.custom_call_toolbar);
        ButterKnife.bind(this);

        // The ringback starts before the extras are read, so it plays even if the screen closes at
        // once for a missing user.
        playMusic();

        setMenuLikeBack();

        // These views stay hidden until showAnimation fades them in 500 ms later, and the ring
        // border is faded to clear instantly.
        avatar.setVisibility(View.INVISIBLE);
        callStatusTV.setVisibility(View.INVISIBLE);
        userNameTV.setVisibility(View.INVISIBLE);
        rejectCall.setVisibility(View.INVISIBLE);
        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 0, null);

        userModel = getIntent().getExtras().getParcelable("USER");
        isVideo = getIntent().getBooleanExtra("IS_VIDEO", false);

        // The avatar side is the shorter screen edge divided by 2.5: on a 1080 x 1920 portrait
        // screen, 1080 / 2.5 gives 432 pixels.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int imageSize = (int) (width / 2.5);

        if (width > height)
            imageSize = (int) (height / 2.5);
        avatar.getLayoutParams().width = imageSize;
        avatar.getLayoutParams().height = imageSize;

        if (userModel == null) {
            finishActivity();
        } else {
            if (width > height) {
                // Both operands are int, so the quotient is truncated before it becomes a float:
                // 1080 / 432 gives 2, not 2.5.
                scale = height / imageSize;
            } else {
                scale = width / imageSize;
            }
            callStatusTV.setText(getString(R.string.calling));
            userNameTV.setText(userModel.name);
            UtilsImage.setImageWithLoader(avatar, R.drawable.avatar_male, avatarProgressBar, Utils.getAvatarUrl(userModel));
            rejectCall.setOnClickListener(rejectCallClicked);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnimation();
                }
            }, 500);


            // Permissions are chained: microphone first with request code 2, and camera with code
            // 6 only once audio is held, here or in onRequestPermissionsResult. The call request
            // is sent whatever the outcome, and a later denial cancels it.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 2);
            } else {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 6);
            }

            timeOfCallCreated = System.currentTimeMillis();
            sendCallRequest();
        }
    }

    /**
     * Sets animating before starting the loop; animateViewBorder reschedules itself only while
     * this flag stays true. The entrance animation ends late, so the screen may be finishing
     * already: then no loop starts.
     */
    private void startRingingAnimation() {
        if (isFinishing()) return;
        animating = true;
        AnimationUtils.fade(viewBorderHolderForAnimate, 0f, 1f, 100, null);
        animateViewBorder();
    }

    /**
     * Clearing the flag lets the current pulse finish without scheduling another, while the fade
     * hides the border.
     */
    private void stopRingingAnimation() {
        animating = false;
        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 100, null);
    }

    /**
     * One ring pulse: over 1000 ms the border grows from 1 to scale while fading from opaque to
     * clear. When the scale ends, the next pulse starts only if animating is still set.
     */
    private void animateViewBorder() {
        AnimationUtils.scale(viewBorderHolderForAnimate, 1f, scale, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animating) animateViewBorder();
            }
        });
        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 1000, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the microphone result: a grant leads to the camera request, while a denial or
        // an empty result cancels the call. Code 6 is the camera result: a grant leaves the call
        // ringing and anything else cancels it.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && Utils.checkGrantResults(grantResults)) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 6);
                } else
                    sendCallCancel();
                break;
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else
                    sendCallCancel();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Reset here as well as in finishActivity, so the flag is cleared even when the screen is
        // destroyed without passing through that method.
        UserSingleton.getInstance().isInIncomingCall = false;
        super.onDestroy();
    }

    /**
     * Entrance sequence posted from onCreate. Four views fade in over 500 ms while the avatar
     * overshoots from 0 to 1.2 in 333 ms and settles back to 1 in 166 ms; the ring loop begins
     * only after that settle.
     */
    private void showAnimation() {
        AnimationUtils.fadeThenGoneOrVisible(rejectCall, 0f, 1f, 500);
        AnimationUtils.fadeThenGoneOrVisible(userNameTV, 0f, 1f, 500);
        AnimationUtils.fadeThenGoneOrVisible(callStatusTV, 0f, 1f, 500);
        AnimationUtils.fadeThenGoneOrVisible(avatar, 0f, 1f, 500);
        AnimationUtils.scale(avatar, 0f, 1.2f, 333, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimationUtils.scale(avatar, 1.2f, 1f, 166, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        startRingingAnimation();
                    }
                });
            }
        });

    }

    private void sendCallRequest() {
        // The message is built from the callee's id and whether video is wanted.
        JSONObject obj = EmitCallJsonCreator.createEmitCallRequestMessage(userModel._id, isVideo);
        SocketManager.getInstance().emitEnterpriseMessage("call_request", obj);
    }

    /**
     * Caller-side hang-up used by the reject button, back press and permission denial. It tells
     * the server, closes the screen, then saves a cancelled record stamped with the call's
     * creation time.
     */
    private void sendCallCancel() {
        JSONObject obj = EmitCallJsonCreator.createEmitCallCancelMessage(userModel._id);
        SocketManager.getInstance().emitEnterpriseMessage("call_cancel", obj);
        finishActivity();

        UtilsCalls.saveOutgoingCancelCall(isVideo, timeOfCallCreated, userModel);
    }

    private View.OnClickListener rejectCallClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCallCancel();
        }
    };

    private void stopMediaPlayer() {
        if (mediaPlayer != null)
            mediaPlayer.stop();
    }

    private void playMusic() {
        // MediaPlayer.create returns a prepared player, so start can follow directly.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ringback);
        mediaPlayer.setLooping(true); // Set looping
        mediaPlayer.start();
    }

    /**
     * Stops the ring loop and the tone and clears the UserSingleton flag before finish.
     */
    private void finishActivity() {
        stopRingingAnimation();
        stopMediaPlayer();
        UserSingleton.getInstance().isInIncomingCall = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        sendCallCancel();
        finishActivity();
    }

    @Override
    protected void callAnswer(String mibevoToken) {
        // The token from the answer is handed to UtilsCalls.startCall with the same user and video
        // flag, then this screen closes.
        UtilsCalls.startCall(getActivity(), userModel, isVideo, false, false, mibevoToken);
        finishActivity();
    }

    @Override
    protected void callCancel() {
        // The tone stops at once, but the screen stays open until the dialog is dismissed. The
        // record uses the current time rather than timeOfCallCreated.
        stopMediaPlayer();
        BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.call_cancel_title), getString(R.string.call_cancel_desc));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity();
            }
        });
        UtilsCalls.saveOutgoingUserRejected(isVideo, System.currentTimeMillis(), userModel);
    }

    @Override
    protected void userRejected() {
        // Follows the same pattern as callCancel, with the rejection strings.
        stopMediaPlayer();
        BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.user_reject_title), getString(R.string.user_reject_desc));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity();
            }
        });
        UtilsCalls.saveOutgoingUserRejected(isVideo, System.currentTimeMillis(), userModel);
    }

    @Override
    protected void userBusy() {
        // Busy case: the record is saved through saveOutgoingUserBusy with the current time.
        stopMediaPlayer();
        BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.user_busy_title), getString(R.string.user_busy_desc));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity();
            }
        });
        UtilsCalls.saveOutgoingUserBusy(isVideo, System.currentTimeMillis(), userModel);
    }

    @Override
    protected void userOffline() {
        // Offline case: the record is saved as unreachable.
        stopMediaPlayer();
        BasicDialog dialog = BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.user_offline_title), getString(R.string.user_offline_desc));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finishActivity();
            }
        });
        UtilsCalls.saveOutgoingUserUnreachable(isVideo, System.currentTimeMillis(), userModel);
    }
}
