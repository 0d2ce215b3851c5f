package com.dordarex.spikaenterprisev2.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.MessageRetroApiInterface;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadFileHelper;
import com.dordarex.spikaenterprisev2.api.retrofit_file.UploadRetrofitInterface;
import com.dordarex.spikaenterprisev2.database.tables.MessageJsonDB;
import com.dordarex.spikaenterprisev2.models.GetMessageModel;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.UploadFileResult;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.models.post_models.SendMessageModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Resends the messages kept as unsent in the local store (rows without a server _id), one after
 * another, uploading a kept file first. Every step is told to ChatActivity by a local broadcast
 * carrying "MESSAGE_MODEL":
 * UNDELIVERED_MESSAGE_START_SENDING_, _PROGRESS_ ("PROGRESS" in percent), _SENT_ or _NOT_SENT_
 * FROM_CONNECTIVITY_RECEIVER, and UNDELIVERED_MESSAGES_SENT_FROM_CONNECTIVITY_RECEIVER at the end.
 */
public class OfflineFeatureHelper {

    /** One resend run at a time for the whole app. */
    private static boolean isSending = false;

    private Context context;
    private Retrofit retrofit;
    private final List<Message> queue = new ArrayList<>();

    /**
     * fromConnectivityChange is true when the connection has just come back; otherwise (the app
     * came to the foreground) nothing is tried while the app knows it is offline.
     */
    public void sentUndeliveredMessages(Context context, boolean fromConnectivityChange) {
        if (isSending) return;
        if (!fromConnectivityChange && !UserSingleton.getInstance().isActiveInternetConnection) return;
        if (!SpikaApp.getEnterpriseSharedPreferences().getCustomBoolean("rememberMeUSER")) return;
        UserModel user = UserSingleton.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.myToken)) return;

        isSending = true;
        this.context = context.getApplicationContext();
        this.retrofit = ChatHelper.getRetrofit(this.context);

        MessageJsonDB.getUnDeliveredMessagesAsync(new MessageJsonDB.OnDatabaseFinish() {
            @Override
            public void onGetMessages(List<Message> resultList) {
                queue.clear();
                if (resultList != null) {
                    queue.addAll(resultList);
                }
                LogCS.d("UNDELIVERED MESSAGES: " + queue.size());
                sendNext();
            }
        });
    }

    private void sendNext() {
        if (queue.isEmpty()) {
            isSending = false;
            broadcast("UNDELIVERED_MESSAGES_SENT_FROM_CONNECTIVITY_RECEIVER", null, -1);
            return;
        }
        Message message = queue.remove(0);
        message.status = 1;
        broadcast("UNDELIVERED_MESSAGE_START_SENDING_FROM_CONNECTIVITY_RECEIVER", message, -1);

        if (!TextUtils.isEmpty(message.filePathForUnSentFile)) {
            uploadThenSend(message);
        } else {
            send(message);
        }
    }

    private void uploadThenSend(final Message message) {
        final File file = new File(message.filePathForUnSentFile);
        if (!file.exists()) {
            notSent(message);
            return;
        }
        final long length = Math.max(1, file.length());
        final int[] lastPercent = {-1};

        UploadRetrofitInterface retroApiInterface = retrofit.create(UploadRetrofitInterface.class);
        Call<UploadFileResult> call = retroApiInterface.uploadFile(UploadFileHelper.getMultipart(file.getAbsolutePath(),
                ChatHelper.getMimeType(file.getAbsolutePath(), 0), new UploadFileHelper.UploadProgressListener() {
                    @Override
                    public void onProgress(int readyData) {
                        // One broadcast per whole percent.
                        int percent = (int) (readyData * 100L / length);
                        if (percent != lastPercent[0]) {
                            lastPercent[0] = percent;
                            broadcast("UNDELIVERED_MESSAGE_PROGRESS_FROM_CONNECTIVITY_RECEIVER", message, percent);
                        }
                    }

                    @Override
                    public void fileFinish() {
                    }
                }), UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));
        call.enqueue(new CustomResponseNoNewToken<UploadFileResult>(context, false, false) {
            private boolean done = false;

            @Override
            public void onCustomSuccess(Call<UploadFileResult> call, Response<UploadFileResult> response) {
                super.onCustomSuccess(call, response);
                if (done) return;
                done = true;
                if (response.body() != null && response.body().data != null) {
                    message.file = response.body().data;
                    send(message);
                } else {
                    notSent(message);
                }
            }

            @Override
            public void onCustomFailed(Call<UploadFileResult> call, Response<UploadFileResult> response) {
                super.onCustomFailed(call, response);
                if (done) return;
                done = true;
                notSent(message);
            }

            @Override
            public void onFailure(Call<UploadFileResult> call, Throwable t) {
                super.onFailure(call, t);
                if (done) return;
                done = true;
                notSent(message);
            }
        });
    }

    private void send(final Message message) {
        SendMessageModel postModel = new SendMessageModel(message.roomID, message.message, message.type, message.localID);
        postModel.file = message.file;
        postModel.location = message.location;
        postModel.attributes = message.attributes;

        MessageRetroApiInterface retroApiInterface = retrofit.create(MessageRetroApiInterface.class);
        Call<GetMessageModel> call = retroApiInterface.sendMessage(postModel, UserSingleton.getInstance().getUser().myToken, UserSingleton.getUUID(context));
        LogCS.logCallRetro(call);
        call.enqueue(new CustomResponseNoNewToken<GetMessageModel>(context, false, false) {
            private boolean done = false;

            @Override
            public void onCustomSuccess(Call<GetMessageModel> call, Response<GetMessageModel> response) {
                super.onCustomSuccess(call, response);
                if (done) return;
                done = true;
                if (response.body() != null && response.body().data != null && response.body().data.message != null) {
                    message._id = response.body().data.message._id;
                    message.created = response.body().data.message.created;
                }
                message.status = 2;
                // The kept file is uploaded now; the stored row no longer points at it.
                if (!TextUtils.isEmpty(message.filePathForUnSentFile)) {
                    new File(message.filePathForUnSentFile).delete();
                    message.filePathForUnSentFile = null;
                }
                MessageJsonDB.updateMessageByDatabaseIdAsync(message, message.databaseId, null);
                broadcast("UNDELIVERED_MESSAGE_SENT_FROM_CONNECTIVITY_RECEIVER", message, -1);
                sendNext();
            }

            @Override
            public void onCustomFailed(Call<GetMessageModel> call, Response<GetMessageModel> response) {
                super.onCustomFailed(call, response);
                if (done) return;
                done = true;
                notSent(message);
            }

            @Override
            public void onFailure(Call<GetMessageModel> call, Throwable t) {
                super.onFailure(call, t);
                if (done) return;
                done = true;
                notSent(message);
            }
        });
    }

    private void notSent(Message message) {
        message.status = 3;
        broadcast("UNDELIVERED_MESSAGE_NOT_SENT_FROM_CONNECTIVITY_RECEIVER", message, -1);
        sendNext();
    }

    private void broadcast(String action, Message message, int progress) {
        Intent intent = new Intent(action);
        if (message != null) {
            intent.putExtra("MESSAGE_MODEL", message);
        }
        if (progress >= 0) {
            intent.putExtra("PROGRESS", progress);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
