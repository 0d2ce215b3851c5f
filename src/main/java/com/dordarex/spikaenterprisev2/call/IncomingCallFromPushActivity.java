/*
 * Shows an incoming-call screen started from a push message that can appear over the lock screen.
 * It rings and vibrates according to the ringer mode, and pulses a border around the caller's
 * avatar. startActivity packs the name, id and avatar id into the intent that onCreate reads back.
 * The reject button, the back key and the server's missed-call signal all end in onEndCall, which
 * broadcasts FINISH_ACTIVITY and finishes, while incomingCall and onDestroy silence ringing
 * through stopMediaPlayer. On a missed call, an AsyncTask loads the avatar off the main thread and
 * posts a notification that opens HomeActivity.
 */
package com.dordarex.spikaenterprisev2.call;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.gcm.GcmMessageHandler;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;

import java.io.File;

public class IncomingCallFromPushActivity extends BaseActivity {

    @Bind(R.id.callStatusTV)
    TextView callStatusTV;
    @Bind(R.id.userNameTV)
    TextView userNameTV;
    @Bind(R.id.rejectCall)
    ImageView rejectCall;
    @Bind(R.id.avatar)
    ImageView avatar;
    @Bind(R.id.viewBorderHolderForAnimate)
    View viewBorderHolderForAnimate;
    @Bind(R.id.avatarProgressBar)
    ProgressBar avatarProgressBar;

    /**
     * Filled from the launch intent in onCreate. name and avatarId are read again by the
     * missed-call notification, and userId becomes its tag.
     */
    private String name;
    private String userId;
    /**
     * Factor the border pulse grows to, set once in onCreate from the screen's shorter side.
     */
    private float scale;
    private String avatarId;

    /**
     * While true, each finished pulse starts the next one in animateViewBorder's end listener.
     */
    private boolean animating = false;

    /**
     * Created only in RINGER_MODE_NORMAL, so it may stay null; stopMediaPlayer checks for that.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity, such as a push
     * handler. CLEAR_TOP drops anything above an existing instance of this screen.
     */
    public static void startActivity(Context act, String name, String _id, String avatarId)
    {
        Intent intent = new Intent(act, IncomingCallFromPushActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("_id", _id);
        intent.putExtra("avatarId", avatarId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call_from_push);
        ButterKnife.bind(this);

        // Lets the screen wake the device, show above the lock screen and stay on while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rejectCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                onEndCall();
            }
        });

        //vibration
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent mode does neither, vibrate mode only vibrates and normal mode rings and vibrates;
        // any other value does nothing.
        switch (am.getRingerMode())
        {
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

        //scale and sizes of the objects
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The avatar side is the shorter screen side divided by 2.5, e.g. 1080x1920 gives 1080 /
        // 2.5 = 432 px.
        int avatarWidth = (int) (width / 2.5);
        if (width > height)
            avatarWidth = (int) (height / 2.5);
        avatar.getLayoutParams().width = avatarWidth;
        avatar.getLayoutParams().height = avatarWidth;

        // Both operands are ints, so the division truncates: 1080 / 432 = 2.5 becomes a scale of
        // 2.
        if (width > height)
            scale = height / avatarWidth;
        else
            scale = width / avatarWidth;

        //required data
        name = getIntent().getStringExtra("name");
        userId = getIntent().getStringExtra("_id");
        avatarId = getIntent().getStringExtra("avatarId");

        // An empty name leaves the layout's own text in place.
        if (!TextUtils.isEmpty(name))
            userNameTV.setText(name);

        // Without an avatar id the default image is shown and the spinner is hidden, since no load
        // will clear it.
        if (!TextUtils.isEmpty(avatarId))
        {
            String url = Utils.getAvatarUrl(avatarId);
            UtilsImage.setImageWithLoader(avatar, R.drawable.avatar_male, avatarProgressBar, url);
        }
        else
        {
            avatar.setImageResource(R.drawable.avatar_male);
            avatarProgressBar.setVisibility(View.GONE);
        }

        callStatusTV.setText(R.string.connecting___);

        //start animation
        startRingingAnimation();

        //when launched from recent apps, open home instead of this screen
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
        {
            // Ringing and animation have already started at this point; finish leads to onDestroy,
            // which stops them.
            HomeActivity.startActivity(getActivity());
            finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed already finishes the screen, but onEndCall still has to send the
        // FINISH_ACTIVITY broadcast.
        super.onBackPressed();
        onEndCall();
    }

    private void onEndCall()
    {
        // Notifies any local receivers registered for FINISH_ACTIVITY before this screen closes.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("FINISH_ACTIVITY"));
        finish();
    }

    private void startRingingAnimation()
    {
        // The holder fades in over 100 ms while the repeating scale-and-fade cycle starts.
        animating = true;
        AnimationUtils.fade(viewBorderHolderForAnimate, 0f, 1f, 100, null);
        animateViewBorder();
    }

    private void stopRingingAnimation()
    {
        // Clearing the flag lets the running 1000 ms cycle finish but prevents the next one.
        animating = false;
        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 100, null);
    }

    private void animateViewBorder()
    {
        // Each cycle scales the border from 1 to scale while fading it out over 1000 ms. The end
        // listener calls this method again, so the pulse repeats until animating is false.
        AnimationUtils.scale(viewBorderHolderForAnimate, 1f, scale, 1000, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);
                if (animating)
                    animateViewBorder();
            }
        });

        AnimationUtils.fade(viewBorderHolderForAnimate, 1f, 0f, 1000, null);
    }

    @Override
    protected void incomingCall()
    {
        super.incomingCall();

        // Ringing stops at once, and the screen closes one second later.
        stopMediaPlayer();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Ends the pulse loop and stops the ringtone and vibration so neither outlasts the screen.
        stopRingingAnimation();
        stopMediaPlayer();
    }

    private void playMusic()
    {
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly. Looping keeps it ringing until stopMediaPlayer runs.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.ringtone);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private void startVibrate()
    {
        mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Values alternate wait and vibrate times in ms, starting with a 200 ms wait. The repeat
        // index 0 loops the whole pattern until cancel.
        long[] pattern = {200, 100, 300, 200, 500, 100};

        if (mVibrator.hasVibrator())
            mVibrator.vibrate(pattern, 0);
    }

    private void stopMediaPlayer()
    {
        // Either object may never have been set, depending on the ringer mode, hence the null
        // checks.
        if (mediaPlayer != null)
            mediaPlayer.stop();

        if (mVibrator != null && mVibrator.hasVibrator())
        {
            mVibrator.cancel();
        }
    }

    @Override
    protected void missedCallNotificationFromServer()
    {
        // The notification is built asynchronously while onEndCall closes the screen right away.
        sendMissedCallNotification();
        onEndCall();
    }

    private void sendMissedCallNotification()
    {
        // Loading the avatar may touch disk or network, so it runs in doInBackground. The
        // notification is then built in onPostExecute on the main thread.
        new AsyncTask<Void, Void, Bitmap>()
        {
            @Override
            protected Bitmap doInBackground(Void... params)
            {
                Bitmap largeIcon;
                String avatarUrl = Utils.getAvatarUrl(avatarId);
                if (!TextUtils.isEmpty(avatarUrl))
                {
                    // Cached avatars are stored under the hash code of their URL; on a miss the
                    // image is downloaded and saved for the next notification.
                    String avatarNameForSave = String.valueOf(avatarUrl.hashCode());
                    Bitmap temp;
                    File fileAvatar = new File(Utils.getAvatarImageFolderPath(), avatarNameForSave);
                    if (fileAvatar.exists())
                    {
                        temp = BitmapFactory.decodeFile(fileAvatar.getAbsolutePath());
                    }
                    else
                    {
                        temp = Utils.getBitmapFromURL(avatarUrl);
                        Utils.saveBitmapToFile(temp, fileAvatar.getAbsolutePath());
                    }
                    largeIcon = Utils.getCircleBitmap(temp, SpikaApp.getAppContext());
                }
                else
                {
                    largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male);
                }
                return largeIcon;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap)
            {
                super.onPostExecute(bitmap);
                // Falls back to the default avatar when loading or decoding produced no bitmap.
                if (bitmap == null)
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_male);

                Intent pushIntent = new Intent(getActivity(), HomeActivity.class);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushIntent.putExtra("MISSED_CALL", true);

                // Each notification gets a request code from randInt(0, 9999999), which varies its
                // pending intent; FLAG_ONE_SHOT lets the intent fire once.
                PendingIntent pending = PendingIntent.getActivity(getActivity(),
                        GcmMessageHandler.randInt(0,9999999), pushIntent, PendingIntent.FLAG_ONE_SHOT);

                Notification.Builder notificationBuilder = new Notification.Builder(getActivity());

                notificationBuilder.setContentTitle(getString(R.string.missed_call));

                notificationBuilder.setWhen(System.currentTimeMillis());

                notificationBuilder.setContentIntent(pending);
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setSmallIcon(R.mipmap.ic_small_notification_icon);

                //sound and vibrate
                if (Utils.isBuildOver(Build.VERSION_CODES.KITKAT))
                {
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND |
                            Notification.DEFAULT_VIBRATE);
                }
                else
                {
                    notificationBuilder.setDefaults(Notification.DEFAULT_SOUND |
                            Notification.DEFAULT_VIBRATE | 512);
                }

                // In the template, %% becomes the caller's name, or empty when it is null, and ??
                // becomes the current time in d.M.yyyy. HH:mm:ss form.
                String text = getString(R.string.missed_call_notification);
                text = text.replace("%%", name == null ? "" : name);
                text = text.replace("??",Utils.generateDate("d.M.yyyy. HH:mm:ss", System.currentTimeMillis()));

                notificationBuilder.setContentText(text);
                notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(text));

                //add ticker text on pre lollipop devices
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    notificationBuilder.setCategory(Notification.CATEGORY_PROMO);
                    notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                }
                else
                {
                    notificationBuilder.setTicker(text);
                }

                notificationBuilder.setLargeIcon(bitmap);

                Notification notification = notificationBuilder.build();

                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // With tag userId and id 97, a later missed call from the same user replaces this
                // notification, while other users get separate ones.
                mNotificationManager.notify(userId, 97, notification);
            }
        }.execute();
    }
}
