/*
 * Runs the full-screen incoming-call prompt. One of the static starters packs the caller, the
 * video flag and sometimes a token into the intent. onCreate then rings or vibrates according to
 * the ringer mode, sizes and fades in the controls, sends call_received over the socket, and asks
 * for microphone and then camera permission. Accept, reject, back, a refused permission and the
 * BaseActivity hooks callCancel and callRejectMine all end in finishActivity. That method stops
 * the border loop, the ringtone and the vibration, and clears the UserSingleton isInIncomingCall
 * flag that onCreate set; a cancel also posts a missed-call notification.
 */
package com.dordarex.spikaenterprisev2.call;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.gcm.GcmMessageHandler;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsCalls;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.io.File;

import org.json.JSONObject;

public class IncomingCallActivity extends BaseActivity{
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
    @Bind(R.id.acceptCall)
    ImageView acceptCall;
    @Bind(R.id.acceptCallWithCamera)
    ImageView acceptCallWithCamera;
    @Bind(R.id.viewBorderHolderForAnimate)
    View viewBorderHolderForAnimate;

    /**
     * Caller read from the USER extra; its _id is the userId in every socket payload this screen
     * sends.
     */
    private UserModel userModel;
    private boolean isVideo = false;
    private CallLayoutHelper layoutHelper = new CallLayoutHelper();
    /**
     * Keeps the border pulse going: animateViewBorder restarts itself at each end only while this
     * is true, so stopRingingAnimation ends the loop after the current 1000 ms pass.
     */
    private boolean animating = false;

    /**
     * Set at the end of a successful onCreate, then saved with rejected or canceled call records
     * and printed in the missed-call text.
     */
    private long timeOfCallCreated;
    /**
     * Both the player and the vibrator stay null when the ringer mode skipped them, which is why
     * stopMediaPlayer checks for null.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;
    private String mibevoToken;
    /**
     * Growth factor for the border pulse, computed once in onCreate from the screen and avatar
     * sizes.
     */
    private float scale;

    /**
     * The token is passed on to UtilsCalls.startCall when the call is accepted. The Context
     * starter leaves it unset, so it reads as null.
     */
    public static void startActivity(Activity activity, UserModel userModel, boolean isVideo , String mibevoToken) {
        Intent intent = new Intent(activity, IncomingCallActivity.class);
        intent.putExtra("USER", userModel);
        intent.putExtra("IS_VIDEO", isVideo);
        intent.putExtra("mibevoToken",mibevoToken);
        // A BaseActivity caller starts the screen through its own startActivity; any other
        // activity uses the platform call.
        if(activity instanceof BaseActivity){
            ((BaseActivity) activity).startActivity(intent);
        }else{
            activity.startActivity(intent);
        }
    }

    public static void startActivity(Context context, UserModel userModel, boolean isVideo) {
        Intent intent = new Intent(context, IncomingCallActivity.class);
        intent.putExtra("USER", userModel);
        intent.putExtra("IS_VIDEO", isVideo);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityFromPush(Context context, UserModel userModel, boolean isVideo, String mibevoToken) {
        Intent intent = new Intent(context, IncomingCallActivity.class);
        intent.putExtra("USER", userModel);
        intent.putExtra("IS_VIDEO", isVideo);
        intent.putExtra("mibevoToken",mibevoToken);
        // FROM_PUSH makes onCreate add the lock-screen and wake flags, and CLEAR_TOP removes
        // activities above an existing copy of this screen in the task.
        intent.putExtra("FROM_PUSH",true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);

        setToolbar(R.id.tToolbar, R.layout.custom_call_toolbar);
        ButterKnife.bind(this);

        // Only a start from a push shows over the keyguard, turns the screen on and keeps it on.
        if(getIntent().getBooleanExtra("FROM_PUSH",false)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent mode neither rings nor vibrates, vibrate mode only vibrates, and normal mode does
        // both; any other value does nothing.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                startVibrate();
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                playMusic();
                startVibrate();
                break;
        }

        // Raised before the caller is checked, so even a screen that closes at once for a null
        // caller sets it and then clears it in finishActivity.
        UserSingleton.getInstance().isInIncomingCall = true;

        setMenuLikeBack();

        // The controls start hidden and are faded in by showAnimation 500 ms later.
        avatar.setVisibility(View.INVISIBLE);
        callStatusTV.setVisibility(View.INVISIBLE);
        userNameTV.setVisibility(View.INVISIBLE);
        rejectCall.setVisibility(View.INVISIBLE);
        acceptCall.setVisibility(View.INVISIBLE);

        // A duration of 0 hides the border at once until startRingingAnimation fades it in.
        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 0, null);

        userModel = getIntent().getExtras().getParcelable("USER");
        isVideo = getIntent().getBooleanExtra("IS_VIDEO", false);
        mibevoToken=getIntent().getStringExtra("mibevoToken");
        int sw = getResources().getDisplayMetrics().widthPixels;
        int sh = getResources().getDisplayMetrics().heightPixels;
        // The avatar is a square of the shorter screen side divided by 2.5: on 1080×1920 that is
        // (int) 432 px.
        int whRect = (int) (sw/2.5);
        if(sw>sh) whRect = (int) (sh/2.5);
        avatar.getLayoutParams().width = whRect;
        avatar.getLayoutParams().height = whRect;

        // Without a caller the screen closes at once, and none of the listeners, animations,
        // socket messages or permission requests below are set up.
        if(userModel == null){
            finishActivity();
        }else{
            // Both operands are ints, so the division truncates: 1080/432 = 2.5 becomes 2, and the
            // border grows to twice its size.
            if(sw>sh){
                scale = sh/whRect;
            }else{
                scale = sw/whRect;
            }

            // The camera button exists only for video calls; INVISIBLE keeps its place in the
            // layout until showAnimation fades it in.
            if(!isVideo) acceptCallWithCamera.setVisibility(View.GONE);
            else {
                acceptCallWithCamera.setVisibility(View.INVISIBLE);
            }
            callStatusTV.setText(getString(R.string.calling));
            userNameTV.setText(userModel.name);
            UtilsImage.setImageWithLoader(avatar, R.drawable.avatar_male, avatarProgressBar, Utils.getAvatarUrl(userModel));

            rejectCall.setOnClickListener(rejectCallClicked);
            acceptCall.setOnClickListener(acceptCallClicked);
            acceptCallWithCamera.setOnClickListener(acceptCallWithCameraClicked);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAnimation();
                }
            }, 500);

            // Sends an empty payload, so no user id is included in call_received.
            sendCallReceived();

            // The microphone is asked for first with code 2; the camera (code 6) is asked for here
            // only when audio is already granted, and otherwise from the result of request 2.
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        2);
            }else{
                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CAMERA},
                            6);
                }
            }

            timeOfCallCreated = System.currentTimeMillis();
        }
    }

    private void startRingingAnimation(){
        // The entrance animation ends late, so the screen may be finishing already: then no loop
        // starts.
        if(isFinishing()) return;
        animating = true;

        // Fades the border in over 100 ms while the first scale-and-fade pass starts.
        AnimationUtils.fade(viewBorderHolderForAnimate, 0f, 1f, 100, null);
        animateViewBorder();
    }

    private void stopRingingAnimation(){
        animating = false;

        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 100, null);
    }

    private void animateViewBorder() {
        // Each pass scales the border from 1 to scale while fading it out over 1000 ms, and the
        // end listener chains the next pass.
        AnimationUtils.scale(viewBorderHolderForAnimate, 1f, scale, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if(animating)
                    animateViewBorder();
            }
        });

        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 1000, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Hands the new configuration and the three call buttons to CallLayoutHelper, but only
        // when the layout holds rlForFragment.
        RelativeLayout rlParent = (RelativeLayout) findViewById(R.id.rlForFragment);
        if(rlParent != null){
            layoutHelper.incomingCallConfigChanged(newConfig, rlParent, rejectCall, acceptCall, acceptCallWithCamera, getActivity());
        }
    }

    private View.OnClickListener rejectCallClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendRejectCall();
        }
    };

    private View.OnClickListener acceptCallClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendAcceptCall(false);
        }
    };

    private View.OnClickListener acceptCallWithCameraClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendAcceptCall(true);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 2 is the microphone request and code 6 is the camera request made in onCreate.
        switch (requestCode) {
            case 2: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && Utils.checkGrantResults(grantResults)) {
                    // Once audio is granted, the chain moves on to the camera request if camera
                    // permission is still missing.
                    if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CAMERA},
                                6);
                    }
                } else {
                    // Declining or cancelling the microphone request rejects the call.
                    sendRejectCall();
                }
                return;
            }
            case 6: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    sendRejectCall();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared here as well, so a screen destroyed without going through finishActivity still
        // drops the flag.
        UserSingleton.getInstance().isInIncomingCall = false;

        super.onDestroy();
    }

    /**
     * The controls fade in over 500 ms while the avatar pops from 0 to 1.2 in 333 ms and then
     * settles to 1 in 166 ms; the ringing loop starts only when that second scale ends.
     */
    private void showAnimation(){
        AnimationUtils.fadeThenGoneOrVisible(rejectCall, 0f,1f,500);
        AnimationUtils.fadeThenGoneOrVisible(acceptCall, 0f,1f,500);
        AnimationUtils.fadeThenGoneOrVisible(userNameTV, 0f,1f,500);
        AnimationUtils.fadeThenGoneOrVisible(callStatusTV, 0f,1f,500);
        AnimationUtils.fadeThenGoneOrVisible(avatar, 0f,1f,500);
        AnimationUtils.scale(avatar, 0f,1.2f, 333,new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                AnimationUtils.scale(avatar, 1.2f,1f, 166,new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        startRingingAnimation();
                    }
                });
            }
        });
        if(isVideo){
            AnimationUtils.fadeThenGoneOrVisible(acceptCallWithCamera, 0f,1f,500);
        }
    }

    /**
     * The socket answer goes out first, then this screen closes, and then UtilsCalls.startCall
     * receives the offered video flag and the chosen camera flag separately, together with the
     * token.
     */
    private void sendAcceptCall(boolean acceptWithCamera){

        JSONObject emitMessage = EmitCallJsonCreator.createEmitCallAnswerMessage(userModel._id);
        SocketManager.getInstance().emitEnterpriseMessage("call_answer", emitMessage);

        finishActivity();
        UtilsCalls.startCall(getActivity(), userModel, isVideo, acceptWithCamera, true,mibevoToken);
    }

    private void sendRejectCall(){
        // Sends reason USER_REJECTED (3) and records a rejected incoming call stamped with the
        // time this screen opened.
        JSONObject emitMessage = EmitCallJsonCreator.createEmitCallRejectedMessage(userModel._id, EmitCallJsonCreator.RejectType.USER_REJECTED);
        SocketManager.getInstance().emitEnterpriseMessage("call_reject", emitMessage);

        UtilsCalls.saveIncomingRejected(isVideo, timeOfCallCreated, userModel);

        finishActivity();
    }

    private void sendCallReceived(){
        JSONObject emitMessage = new JSONObject();
        SocketManager.getInstance().emitEnterpriseMessage("call_received", emitMessage);
    }

    @Override
    protected void callCancel() {

        // The notification task runs its background and main-thread parts after this screen has
        // begun finishing, and both read userModel, isVideo and timeOfCallCreated.
        sendMissedCallNotification();

        stopMediaPlayer();
        UtilsCalls.saveIncomingCanceled(isVideo, timeOfCallCreated, userModel);
        finishActivity();
    }

    @Override
    protected void callRejectMine() {
        // Unlike callCancel, this neither saves a call record nor posts a notification.
        stopMediaPlayer();
        finishActivity();
    }

    private void stopMediaPlayer(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
        }
        if(mVibrator != null && mVibrator.hasVibrator()){
            mVibrator.cancel();
        }
    }

    private void playMusic(){
        // The ringtone loops until stopMediaPlayer stops it.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ringtone);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void startVibrate(){
        mVibrator = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
        // The pattern alternates off and on durations in ms, starting with 200 off and 100 on;
        // repeat index 0 replays it from the start until cancel.
        long[] pattern = {200, 100, 300, 200, 500, 100};
        if(mVibrator.hasVibrator()){
            mVibrator.vibrate(pattern, 0);
        }
    }

    private void finishActivity(){
        // Shared exit for every path that closes the screen.
        stopRingingAnimation();
        stopMediaPlayer();
        UserSingleton.getInstance().isInIncomingCall = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Pressing back counts as a reject, so the caller receives call_reject and the call is
        // saved as rejected.
        sendRejectCall();
        finishActivity();
    }

    private void sendMissedCallNotification() {

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs on a worker thread because the avatar may have to be downloaded.
                String avatarUrl = Utils.getAvatarUrl(userModel.avatar);
                Bitmap largeIcon = null;
                Bitmap temp;
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // The cache file is named by the hash code of the URL, so the same URL reuses
                    // one file; on a miss the bitmap is downloaded and then saved there.
                    String avatarNameForSave = String.valueOf(avatarUrl.hashCode());
                    File fileAvatar = new File(Utils.getAvatarImageFolderPath(), avatarNameForSave);

                    if (fileAvatar.exists()) {
                        temp = BitmapFactory.decodeFile(fileAvatar.getAbsolutePath());
                    } else {
                        temp = Utils.getBitmapFromURL(avatarUrl);
                        Utils.saveBitmapToFile(temp,fileAvatar.getAbsolutePath());
                    }
                    largeIcon = Utils.getCircleBitmap(temp, SpikaApp.getAppContext());
                } else {
                    // With no avatar URL, the bundled male avatar is used as the large icon.
                    largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male);
                }

                return largeIcon;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // Falls back to the bundled avatar when decoding or downloading gave no bitmap.
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male);

                Intent pushIntent = new Intent(getActivity(), HomeActivity.class);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushIntent.putExtra("MISSED_CALL", true);
                // A random request code from GcmMessageHandler.randInt(0, 9999999) makes each
                // PendingIntent distinct, and FLAG_ONE_SHOT lets it be used only once.
                PendingIntent contentIntent = PendingIntent.getActivity(getActivity(), GcmMessageHandler.randInt(0, 9999999), pushIntent,
                        PendingIntent.FLAG_ONE_SHOT);
                Notification.Builder notificationBuilder = new Notification.Builder(getActivity());

                notificationBuilder.setContentTitle(getString(R.string.missed_call));
                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSmallIcon(R.mipmap.ic_small_notification_icon);
                // On builds over 19 the named sound and vibrate defaults are used, while older
                // builds pass the raw value 515.
                if (Utils.isBuildOver(19)) {
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                } else {
                    notificationBuilder.setDefaults(515);
                }

                String notificationText = getString(R.string.missed_call_notification);
                if(isVideo) notificationText = getString(R.string.missed_video_call_notification);
                // In the string resource, %% is replaced by the caller's name and ?? by the call's
                // start time formatted as d.M.yyyy. HH:mm:ss.
                notificationText = notificationText.replace("%%", userModel.name);
                notificationText = notificationText.replace("??", Utils.generateDate("d.M.yyyy. HH:mm:ss", timeOfCallCreated));

                notificationBuilder.setContentText(notificationText);
                notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(notificationText));
                // Lollipop and later get a category and high priority; older builds show the text
                // as a ticker instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setCategory(Notification.CATEGORY_PROMO);
                    notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                } else {
                    notificationBuilder.setTicker(notificationText);
                }

                notificationBuilder.setLargeIcon(bitmap);

                Notification notification = notificationBuilder.build();

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The tag is the caller's id and the id is fixed at 97, so a newer missed call
                // from the same caller replaces the older notification.
                mNotificationManager.notify(userModel._id, 97, notification);
            }
        }.execute();
    }

}
