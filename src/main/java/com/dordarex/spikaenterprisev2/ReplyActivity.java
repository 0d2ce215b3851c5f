/*
 * A quick-reply screen opened from a message notification. It shows the sender's name and avatar
 * and either the message text or its image, all taken from intent extras. It also cancels that
 * room's notification. Sending encrypts the typed text, posts it to the room through Retrofit and
 * closes the screen at once. The request finishes in the background, and a failure is reported by
 * a separate system notification that leads to HomeActivity. The right button opens HomeActivity
 * with the same push data, and the left button just closes the screen.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.MessageRetroApiInterface;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.gcm.GcmMessageHandler;
import com.dordarex.spikaenterprisev2.models.GetMessageModel;
import com.dordarex.spikaenterprisev2.models.NotificationModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendMessageModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Utils;
import com.dordarex.spikaenterprisev2.utils.UtilsImage;
import com.dordarex.spikaenterprisev2.utils.cryptor.Cryptor;
import com.dordarex.spikaenterprisev2.view.roundimage.RoundedImageView;

import retrofit2.Call;
import retrofit2.Response;

public class ReplyActivity extends BaseActivity {

    @Bind(R.id.nameOfUser) TextView nameOfUser;
    @Bind(R.id.avatar) ImageView avatar;
    @Bind(R.id.avatarProgressBar) ProgressBar avatarProgressBar;
    @Bind(R.id.message) TextView message;
    @Bind(R.id.image) RoundedImageView image;
    @Bind(R.id.imageProgressBar) ProgressBar imageProgressBar;
    @Bind(R.id.btnSend) ImageButton btnSend;
    @Bind(R.id.etMessage) EditText etMessage;
    @Bind(R.id.leftButton) Button leftButton;
    @Bind(R.id.rightButton) Button rightButton;

    /**
     * pushData and roomID come from the launching intent. sendMessage holds the last text sent and
     * stays null until a send happens.
     */
    private NotificationModel pushData;
    private String roomID;
    /**
     * This field shares its name with the method; Java keeps field and method names apart.
     */
    private String sendMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        ButterKnife.bind(this);
        String imageAvatarUrl = getIntent().getStringExtra("USER_IMAGE_URL");
        String name = getIntent().getStringExtra("USER_NAME");
        String messageText = getIntent().getStringExtra("MESSAGE_STRING");
        String imageUrl = getIntent().getStringExtra("IMAGE");
        roomID = getIntent().getStringExtra("ROOM_ID");

        // The push payload is not read here; it is only forwarded to HomeActivity by the right
        // button and by the failure notification.
        pushData = (NotificationModel) getIntent().getSerializableExtra("PUSH_DATA");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with the room ID as tag and id 99. A notification with
        // another tag or id stays visible.
        mNotificationManager.cancel(roomID, 99);

        UtilsImage.setImageWithLoader(avatar,R.drawable.avatar_male, avatarProgressBar,imageAvatarUrl);

        if(name !=null){
            nameOfUser.setText(name);
        }

        // An empty or null image URL means a text message: the text view keeps its default
        // visibility and is filled only when text was supplied. Otherwise the text view is hidden
        // and the image is loaded with a spinner, with -1 passed where the avatar call passes a
        // placeholder drawable.
        if (TextUtils.isEmpty(imageUrl)) {
            if (messageText != null) {
                message.setText(messageText);
            }
        } else {
            image.setCornerRadius(10);
            message.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            imageProgressBar.setVisibility(View.VISIBLE);
            UtilsImage.setImageWithLoader(image,-1, imageProgressBar,imageUrl);
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing. Non-empty input is queued for sending, and the
                // activity finishes before the response arrives, so the outcome is visible only
                // through the failure notification.
                if(etMessage.getText().toString().length()!=0){
                    sendMessage();
                    finish();
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pushIntent = new Intent(getActivity(), HomeActivity.class);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extras match those of the failure notification's intent, so HomeActivity
                // receives the same keys from both paths.
                pushIntent.putExtra("PUSH_DATA", pushData);
                // This is null unless a send ran earlier in this activity's life.
                pushIntent.putExtra("MESSAGE_STRING", sendMessage);
                startActivity(pushIntent);
                finish();
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Reads the input, stores it in the sendMessage field for the failure notification, encrypts
     * it with the shared Cryptor, and enqueues the request with the user's token and device UUID.
     */
    private void sendMessage() {

        sendMessage = etMessage.getText().toString();
        MessageRetroApiInterface retroApiInterface = getRetrofit().create(MessageRetroApiInterface.class);
        // The room ID is sent with the encrypted text and the fixed arguments 1 and "".
        SendMessageModel postModel = new SendMessageModel(roomID, Cryptor.getInstance().encryptString(sendMessage) , 1,"");
        Call<GetMessageModel> call = retroApiInterface.sendMessage(postModel, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(getActivity()));

        call.enqueue(new CustomResponse<GetMessageModel>(getActivity(), false, false) {
            @Override
            public void onNewToken() {
                //try again now with a new token...
                sendMessage();
            }

            @Override
            public void onCustomSuccess(Call<GetMessageModel> call, Response<GetMessageModel> response) {
                super.onCustomSuccess(call, response);
            }

            @Override
            public void onCustomFailed(Call<GetMessageModel> call, Response<GetMessageModel> response) {
                super.onCustomFailed(call, response);
                // Runs after the base failure handling. It relies on the sendMessage field set
                // above to fill the notification text.
                sendErrorNotification();
            }
        });
    }

    /**
     * Posts a notification whose tap opens HomeActivity with the push data and the failed text.
     * Tapping it lets the user reach the room again after the quick reply has closed.
     */
    private void sendErrorNotification() {

        Intent pushIntent = new Intent(getActivity(), HomeActivity.class);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pushIntent.putExtra("PUSH_DATA", pushData);
        pushIntent.putExtra("MESSAGE_STRING", sendMessage);

        // FLAG_ONE_SHOT makes this PendingIntent usable for one launch. The request code is taken
        // from GcmMessageHandler.randInt over 0 to 9999999.
        PendingIntent intent = PendingIntent.getActivity(getActivity(), GcmMessageHandler.randInt(0,9999999), pushIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder notificationBuilder = new Notification.Builder(getActivity());
        notificationBuilder.setContentTitle(getString(R.string.failed));

        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSmallIcon(R.mipmap.ic_small_notification_icon);

        if(Utils.isBuildOver(Build.VERSION_CODES.KITKAT)){
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }else{
            notificationBuilder.setDefaults(515);
        }

        // The first "%%" and every later one in the localized template is replaced by the failed
        // text. For example "Could not send: %%" with "hi" becomes "Could not send: hi".
        String message = getString(R.string.send_message_notification_failed);
        message = message.replace("%%", sendMessage);

        notificationBuilder.setContentText(message);
        // From Lollipop on, the notification gets a category and high priority. Older builds get a
        // ticker with the same text instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            notificationBuilder.setCategory(Notification.CATEGORY_PROMO);
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }else{
            notificationBuilder.setTicker(message);
        }
        Notification notification = notificationBuilder.build();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 98 with no tag means a newer failure replaces the previous failure
        // notification rather than adding another.
        mNotificationManager.notify(98, notification);
    }

}
