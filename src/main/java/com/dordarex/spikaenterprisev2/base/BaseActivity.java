/*
 * Base screen that every activity extends. It builds a Retrofit client, keeps shared toolbar,
 * progress-dialog and banner helpers, and turns local broadcasts about app lifecycle, network,
 * calls, device blocking and tokens into overridable hook methods. State is shared with other
 * screens through UserSingleton flags such as isInCall, isActiveInternetConnection and
 * activeActivityClassName. Most receivers live from onCreate to onDestroy, so paused activities in
 * the back stack still react to them; three receivers live only from onResume to onPause, so only
 * the visible screen handles them. When a token expires, reLogin fetches the server time, derives
 * a secret from it, signs in again and then calls the caller's onNewToken.
 */
package com.dordarex.spikaenterprisev2.base;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.dordarex.spikaenterprisev2.GroupDetailsActivity;
import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.RoomDetailsActivity;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.UserDetailsActivity;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponse;
import com.dordarex.spikaenterprisev2.api.retrofit.CustomResponseNoNewToken;
import com.dordarex.spikaenterprisev2.api.retrofit.LoginRetroApiInterface;
import com.dordarex.spikaenterprisev2.call.EmitCallJsonCreator;
import com.dordarex.spikaenterprisev2.call.IncomingCallActivity;
import com.dordarex.spikaenterprisev2.call.OutgoingCallActivity;
import com.dordarex.spikaenterprisev2.call.vidyoconnector.MibevoActivity;
import com.dordarex.spikaenterprisev2.chat.ChatActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.dialogs.BasicProgressDialog;
import com.dordarex.spikaenterprisev2.dialogs.PinDialog;
import com.dordarex.spikaenterprisev2.managers.CallInBackgroundViewManager;
import com.dordarex.spikaenterprisev2.managers.ShowInAppNotificationManager;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.Message;
import com.dordarex.spikaenterprisev2.models.SignInDataModel;
import com.dordarex.spikaenterprisev2.models.TestApiModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.models.call_models.CallFailedModel;
import com.dordarex.spikaenterprisev2.models.call_models.CallRequestModel;
import com.dordarex.spikaenterprisev2.models.post_models.PostSignInModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.AnimationUtils;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.SecretGeneratorUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BaseActivity extends AppCompatActivity {

    /**
     * The single progress dialog this activity owns. showProgress replaces it and hideProgress
     * dismisses it and sets it to null.
     */
    private BasicProgressDialog basicDialog;
    /**
     * Created in onCreate, so it is null before that runs. getRetrofit hands it to the re-login
     * calls and to subclasses.
     */
    protected Retrofit client;
    protected Toolbar toolbar;
    /**
     * Played by showNotification for each in-app message banner unless the IS_SILENT preference is
     * true.
     */
    protected MediaPlayer mpNotificationSound;
    private ShowInAppNotificationManager showInAppNotificationManager;
    private CallInBackgroundViewManager callInBackgroundViewManager;
    /**
     * Set by showPinDialog. The dismiss listener clears it, except when the dismissal comes from
     * onConfigurationChanged.
     */
    protected PinDialog pinDialog;
    /**
     * True only between onResume and onPause. showPinDialog refuses to open a dialog while it is
     * false.
     */
    protected boolean isActiveActivity = false;
    /**
     * Stops a second pin dialog from being stacked on one that is already open.
     */
    protected boolean isDialogShown = false;
    /**
     * One-shot flag: the next FINISH_ACTIVITY broadcast clears it instead of finishing this
     * activity.
     */
    protected boolean dontFinishActivity = false;
    /**
     * Folds overlapping reLogin calls into a single sign-in. Only a successful sign-in sets it
     * back to false.
     */
    private boolean reLoginStarted = false;
    /**
     * Lets the old pin dialog's dismiss listener skip clearing isDialogShown and pinDialog, which
     * by then may belong to the replacement dialog.
     */
    private boolean isDismissedOnConfigChanged = false;
    /**
     * One-shot flags: each one makes the next hideProgress or showProgress call do nothing and
     * then resets itself.
     */
    protected boolean doNotHideProgressNow = false;
    protected boolean doNotShowProgressNow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and out of non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Read and connect timeouts are both 15 minutes, so long uploads and downloads are not cut
        // off early.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.MINUTES)
                .connectTimeout(15, TimeUnit.MINUTES).build();
        // The base URL is read once, when the activity is created. The scalars converter comes
        // before Gson, so String and primitive bodies are sent as plain text and every other type
        // goes through Gson.
        client = new Retrofit.Builder()
                .baseUrl(UserSingleton.getInstance().getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        // Receivers registered here stay active until onDestroy, so activities lower in the back
        // stack also get finish, network, call and token events.
        LocalBroadcastManager.getInstance(this).registerReceiver(resumeApplicationReceiver,
                new IntentFilter("APPLICATION_TO_FOREGROUND"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pauseApplicationReceiver,
                new IntentFilter("APPLICATION_TO_BACKGROUND"));

        LocalBroadcastManager.getInstance(this).registerReceiver(disconnectFromNetworkReceiver,
                new IntentFilter("DISCONNECTED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(connectFromNetworkReceiver,
                new IntentFilter("CONNECTED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(finishActivityReceiver,
                new IntentFilter("FINISH_ACTIVITY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(missedCallReceiver,
                new IntentFilter("MISSED_CALL_NOTIFICATION"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callFailedReceiver,
                new IntentFilter("CALL_FAILED"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callCancelReceiver,
                new IntentFilter("CALL_CANCEL"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callCloseReceiver,
                new IntentFilter("CALL_CLOSE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callRejectMineReceiver,
                new IntentFilter("CALL_REJECT_MINE"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(callAnswerReceiver,
                new IntentFilter("CALL_ANSWER"));
        LocalBroadcastManager.getInstance(this).registerReceiver(deviceBlockedReceiver,
                new IntentFilter("DEVICE_BLOCKED"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(invalidTokenBroadcastReceiver,
                new IntentFilter("OPEN_SOURCE_INVALID_TOKEN"));

        // One player per activity, reused for every banner sound.
        mpNotificationSound = MediaPlayer.create(getActivity(), R.raw.notification);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears all of this app's status-bar notifications whenever any screen comes to the
        // front.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        // Only these five screen types are stored as the active screen. Any other screen leaves
        // the previously stored class name in place.
        if (getActivity() instanceof ChatActivity ||
                getActivity() instanceof HomeActivity ||
                getActivity() instanceof UserDetailsActivity ||
                getActivity() instanceof RoomDetailsActivity ||
                getActivity() instanceof GroupDetailsActivity) {
            UserSingleton.getInstance().activeActivityClassName = getActivity().getClass().getName();
        }

        // Set before showPinDialog can run below, because that method requires the activity to be
        // active.
        isActiveActivity = true;
        // Registered only while in the foreground, so message banners, incoming-call screens and
        // permission dialogs appear once, on the visible activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(newMessageBroadcastReceiver,
                new IntentFilter("NEW_MESSAGE_IN_APP_NOTIFICATION"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(incomingCallReceiver,
                new IntentFilter("INCOMING_CALL"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(noPermissionSocket,
                new IntentFilter("NO_PERMISSION_SOCKET_ERROR"));

        UserSingleton.getInstance().setIsAppActive(true);

        // One-shot flag owned by UserSingleton. It is cleared before acting so that later resumes
        // do not restart the socket again.
        if (UserSingleton.getInstance().forceStartSocketAndCheckForPinDialog) {
            LogCS.e("FORCE START SOCKET AND CHECK DIALOG");
            UserSingleton.getInstance().forceStartSocketAndCheckForPinDialog = false;

            SocketManager.getInstance().initSocketManager();
            SocketManager.getInstance().tryToReconnectToEnterprise();
            showPinDialog();
        }

        // Brings the no-internet banner in line with the current connection state on every resume,
        // without animation.
        checkForNoInternet();

        // While a call is active, every screen except the call screen shows a call banner over its
        // content. When the call ends, the next resume removes the banner.
        if (UserSingleton.getInstance().isInCall) {
            if (!(getActivity() instanceof MibevoActivity)) {
                if (callInBackgroundViewManager == null) {
                    callInBackgroundViewManager = new CallInBackgroundViewManager(getActivity());
                }
                ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
                // isViewsNotNull returning true means the banner is already attached, so it is not
                // added a second time.
                if (content != null && !callInBackgroundViewManager.isViewsNotNull()) {
                    callInBackgroundViewManager.showView(content);
                }
            }
        } else {
            if (callInBackgroundViewManager != null && callInBackgroundViewManager.isViewsNotNull()) {
                callInBackgroundViewManager.destroyView();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: the three foreground-only receivers are removed and the app is marked
        // inactive.
        isActiveActivity = false;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(newMessageBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(incomingCallReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(noPermissionSocket);
        UserSingleton.getInstance().setIsAppActive(false);
    }

    @Override
    protected void onDestroy() {
        // Removes exactly the receivers registered in onCreate, before super.onDestroy runs.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resumeApplicationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pauseApplicationReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(disconnectFromNetworkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectFromNetworkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(finishActivityReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(missedCallReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callFailedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callCancelReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callCloseReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callRejectMineReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(callAnswerReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deviceBlockedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(invalidTokenBroadcastReceiver);
        super.onDestroy();
    }

    public Retrofit getRetrofit() {
        return client;
    }
    /**
     * Returns this activity. It gives the anonymous receivers and callbacks an easy Context.
     */
    public Activity getActivity() {return this;}

    /**
     * Every startActivity call, including those made by subclasses, slides the new screen in from
     * the bottom.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_up);
    }

    /**
     * Calls super.startActivity to bypass the bottom slide above and uses a left-to-right slide
     * instead.
     */
    public void startActivityFromLeft(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * If a dialog is already showing, it is dismissed before a new one is created, so at most one
     * progress dialog exists. Exceptions thrown while showing are printed and swallowed.
     */
    public void showProgress() {
       if (doNotShowProgressNow) {
           doNotShowProgressNow = false;
       } else {
           try {

               if (basicDialog != null && basicDialog.isShowing()) {
                   basicDialog.dismiss();
                   basicDialog = null;
               }

               basicDialog = new BasicProgressDialog(this);
               basicDialog.show();

           } catch (Exception e) {

               e.printStackTrace();
           }
       }
    }

    /**
     * basicDialog is set to null even when it was not showing, so a later showProgress always
     * builds a fresh dialog.
     */
    public void hideProgress() {
        if (doNotHideProgressNow) {
            doNotHideProgressNow = false;
        } else {
            try {

                if (basicDialog != null && basicDialog.isShowing()) {
                    basicDialog.dismiss();
                }

                basicDialog = null;
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after setContentView. It inflates the custom layout into the toolbar, sets the
     * insets to zero so the layout spans the full width, and hides the default title.
     * setToolbarTitle, setMenuLikeBack and onSettingsButtonClickListener all use the toolbar field
     * it sets.
     */
    protected void setToolbar(int toolbarId, int toolbarLayout) {
        toolbar = (Toolbar) findViewById(toolbarId);
        View customToolbarView = getLayoutInflater().inflate(toolbarLayout, null);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetsAbsolute(0,0);
        toolbar.addView(customToolbarView);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void setToolbarTitle(String title) {
        if (toolbar != null) {
            TextView t = (TextView) toolbar.findViewById(R.id.toolbarTitle);
            if (t != null) {
                t.setText(title);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does not shift.
     * Layouts without the view are skipped.
     */
    protected void showHideMenuToolbar(boolean toShow) {
        View sidebarButtonMaterial = findViewById(R.id.sidebarBtnMaterial);
        if (sidebarButtonMaterial != null) {
            if (!toShow) sidebarButtonMaterial.setVisibility(View.INVISIBLE);
            else sidebarButtonMaterial.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the toolbar so only the menu button is visible and the three right-side controls are
     * hidden.
     */
    public void showOnlyMenuToolbar() {
        showHideMenuToolbar(true);
        showHideRightToolbarButton(false);
        showHideSubRightToolbarButton(false);
        showHideRightTextToolbarButton(false);
    }

    protected void showHideRightToolbarButton(boolean toShow) {
        View rightIcon = findViewById(R.id.rightIcon);
        if (rightIcon != null) {
            if (!toShow) rightIcon.setVisibility(View.INVISIBLE);
            else rightIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void showHideSubRightToolbarButton(boolean toShow) {
        View rightSubIcon = findViewById(R.id.subRightIcon);
        if (rightSubIcon != null) {
            if (!toShow) rightSubIcon.setVisibility(View.INVISIBLE);
            else rightSubIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void showHideRightTextToolbarButton(boolean toShow) {
        View rightText = findViewById(R.id.rightText);
        if (rightText != null) {
            if (!toShow) rightText.setVisibility(View.INVISIBLE);
            else rightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Intents without the NEW_MESSAGE_NOTIFICATION extra are ignored. Subclasses change the
     * behaviour by overriding receiveNewMessage.
     */
    private BroadcastReceiver newMessageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("NEW_MESSAGE_NOTIFICATION")) {
                Message model = intent.getParcelableExtra("NEW_MESSAGE_NOTIFICATION");
                receiveNewMessage(model);
            }
        }
    };

    protected void receiveNewMessage(Message model) {
        showNotification(model);
    }

    /**
     * A banner appears only for messages whose sender is not the current user. A message with a
     * null user always gets one. The banner is attached to the first child of the content view,
     * and its click listener is set again for each message.
     */
    protected void showNotification(Message model) {
        if (model.user == null || !(UserSingleton.getInstance().getUser()._id.equals(model.user._id))) {
            if (showInAppNotificationManager == null)
                showInAppNotificationManager = new ShowInAppNotificationManager(getActivity());
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content != null) {
                ViewGroup viewGroup = (ViewGroup) content.getChildAt(0);
                showInAppNotificationManager.setData(model, viewGroup);
                showInAppNotificationManager.setOnNotificationClickedListener(new ShowInAppNotificationManager.OnNotificationClicked() {
                    @Override
                    public void onNotificationClicked(Message messageEnterpriseModel) {
                        BaseActivity.this.onNotificationClicked(messageEnterpriseModel);
                    }
                });
            }

            // The IS_SILENT preference in SILENT_DATA defaults to false, so the sound plays unless
            // silence was saved explicitly.
            SharedPreferences saveData = getActivity().getSharedPreferences("SILENT_DATA", MODE_PRIVATE);
            if (!saveData.getBoolean("IS_SILENT", false)) {
                mpNotificationSound.start();
            }
        }
    }

    /**
     * By default a banner tap opens the chat for that message. Subclasses override this to handle
     * it in place.
     */
    protected void onNotificationClicked(Message model) {
        ChatActivity.startChatActivityWithNewEnterpriseModel(getActivity(), model, null, null, false);
    }

    private BroadcastReceiver resumeApplicationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fired for every living activity, each of which then runs onApplicationResumed, which
            // by default may show the pin dialog.
            LogCS.e("******* RESUMED IN BASED: *******" + getActivity().getClass().getName());
            onApplicationResumed();
        }
    };

    private BroadcastReceiver pauseApplicationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogCS.e("******* PAUSED IN BASED: *******" + getActivity().getClass().getName());
            onApplicationPaused();
        }
    };

    /**
     * Uses the animated banner variants, which do nothing if the banner is already in the target
     * state.
     */
    private BroadcastReceiver disconnectFromNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNoInternetConnectionWithAnimation();
        }
    };

    private BroadcastReceiver connectFromNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The banner is hidden first, then subclasses get the reconnectToInternet hook.
            hideNoInternetConnectionWithAnimation();
            reconnectToInternet();
        }
    };

    private BroadcastReceiver finishActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A set dontFinishActivity flag spares this activity from one FINISH_ACTIVITY
            // broadcast; every other receiving activity finishes.
            if (dontFinishActivity) {
                dontFinishActivity = false;
            } else {
                finish();
            }
        }
    };

    private BroadcastReceiver missedCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            missedCallNotificationFromServer();
        }
    };

    private BroadcastReceiver incomingCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the user is idle, the incoming-call screen opens and mediaType 2 is passed as
            // the boolean flag. When a call is already in progress or ringing, the caller is
            // rejected over the socket with reason code 2.
            if (!UserSingleton.getInstance().isInCall && !UserSingleton.getInstance().isInIncomingCall) {
                CallRequestModel callRequestModel = intent.getParcelableExtra("DATA");
                IncomingCallActivity.startActivity(getActivity(), callRequestModel.user, callRequestModel.mediaType == 2, callRequestModel.mibevoToken);
                incomingCall();
            } else {
                CallRequestModel callRequestModel = intent.getParcelableExtra("DATA");
                JSONObject emitMessage = EmitCallJsonCreator.createEmitCallRejectedMessage(callRequestModel.user._id, 2);
                SocketManager.getInstance().emitEnterpriseMessage("call_reject", emitMessage);
            }
        }
    };

    private BroadcastReceiver callFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // failedType 2 maps to busy, 1 to offline and 3 to rejected. Any other value is
            // ignored.
            CallFailedModel callFailedModel = intent.getParcelableExtra("DATA");
            if (callFailedModel.failedType == 2) userBusy();
            else if (callFailedModel.failedType == 1) userOffline();
            else if (callFailedModel.failedType == 3) userRejected();
        }
    };

    private BroadcastReceiver callCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // callCancel runs on the UI thread, and the call banner is removed if it is attached.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callCancel();
                }
            });
            if (callInBackgroundViewManager != null && callInBackgroundViewManager.isViewsNotNull()) {
                callInBackgroundViewManager.destroyView();
            }
        }
    };

    private BroadcastReceiver callCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the call banner after the callClose hook runs.
            callClose();
            if (callInBackgroundViewManager != null && callInBackgroundViewManager.isViewsNotNull()) {
                callInBackgroundViewManager.destroyView();
            }
        }
    };

    private BroadcastReceiver callRejectMineReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            callRejectMine();
        }
    };

    private BroadcastReceiver callAnswerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the token from the answered call's data to the callAnswer hook.
            CallRequestModel model = intent.getParcelableExtra("DATA");
            callAnswer(model.mibevoToken);
        }
    };

    private BroadcastReceiver deviceBlockedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a UUID extra are ignored.
            if (intent.hasExtra("UUID")) {
                UserSingleton.deviceBlocked(intent.getStringExtra("UUID"), getActivity());
            }
        }
    };

    private BroadcastReceiver invalidTokenBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every activity still registered finishes when the token is reported invalid.
            finish();
        }
    };


    /**
     * Needs setToolbar to have run first, because it looks the menu button up inside toolbar. It
     * turns the button into an arrow that acts as back.
     */
    public void setMenuLikeBack() {
        MaterialMenuView menuView = (MaterialMenuView) toolbar.findViewById(R.id.sidebarBtnMaterial);
        menuView.setState(MaterialMenuDrawable.IconState.ARROW);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Entry point for token refresh. While one attempt is running, further calls are dropped, and
     * only the customResponse of the first call is told about the new token. The stored SHA1
     * password hash is reused, so the user is not asked to sign in again.
     */
    public void reLogin(final CustomResponse<?> customResponse) {
        if (!reLoginStarted) {
            reLoginStarted = true;
            String sha1Password = SpikaApp.getEnterpriseSharedPreferences().getCustomString("SHA1_PASSWORD");
            getTimeForSecret(sha1Password, customResponse);
        }
    }

    /**
     * The server time from testApi is divided by 10000 using integer division. For example,
     * 1234567890123 becomes 123456789, so the derived secret stays the same for blocks of 10000
     * time units. A fixed prefix is joined to that number and hashed with SHA1 before signing in.
     * Hashing exceptions are printed and the sign-in step is not run.
     */
    private void getTimeForSecret(final String sha1Password, final CustomResponse<?> customResponse) {
        LoginRetroApiInterface retroApiInterface = getRetrofit().create(LoginRetroApiInterface.class);
        Call<TestApiModel> call = retroApiInterface.testApi(UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponseNoNewToken<TestApiModel>(getActivity(), true, true) {
            @Override
            public void onCustomSuccess(Call<TestApiModel> call, Response<TestApiModel> response) {
                super.onCustomSuccess(call, response);

                TestApiModel temp = response.body();
                long time = temp.time / 10000;
                String timePlusSalt = "SECRET_SALT_PLACEHOLDER" + time;

                try {
                    String sha1Secret = SecretGeneratorUtils.SHA1(timePlusSalt);
                    BaseActivity.this.loginToServer(sha1Password, sha1Secret, customResponse);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the sign-in body from the stored username, password hash, time secret, push token,
     * organization and device UUID. The UUID is also sent as the second argument of signIn.
     */
    private void loginToServer(String sha1Password, String sha1Secret, final CustomResponse<?> customResponse) {

        final PostSignInModel postModel = new PostSignInModel(SpikaApp.getEnterpriseSharedPreferences().getCustomString("USERNAME_LOGIN"),
                sha1Password, sha1Secret, SpikaApp.getEnterpriseSharedPreferences().getPushToken(), SpikaApp.getEnterpriseSharedPreferences().getCustomString("ORGANIZATION_LOGIN"), UserSingleton.getUUID(getActivity()));

        LoginRetroApiInterface retroApiInterface = getRetrofit().create(LoginRetroApiInterface.class);
        Call<SignInDataModel> call = retroApiInterface.signIn(postModel, UserSingleton.getUUID(getActivity()));
        call.enqueue(new CustomResponseNoNewToken<SignInDataModel>(getActivity(), true, false) {
            @Override
            public void onCustomSuccess(Call<SignInDataModel> call, Response<SignInDataModel> response) {
                super.onCustomSuccess(call, response);
                SignInDataModel model = response.body();

                // The token and the user are each replaced only when the response includes them.
                if (model.data.newToken != null)
                    UserSingleton.getInstance().updateToken(model.data.newToken);
                if (model.data.user != null)
                    UserSingleton.getInstance().updateUser(model.data.user);

                // The socket re-authenticates before onNewToken lets the original request
                // continue. The guard is cleared last, so a new reLogin can start after this.
                SocketManager.getInstance().reLoginEnterpriseSocket();
                customResponse.onNewToken();
                reLoginStarted = false;
            }

            @Override
            public void onCustomFailed(Call<SignInDataModel> call, Response<SignInDataModel> response) {
                // A failed sign-in is treated as an invalid token, using
                // CustomResponse.INVALID_TOKEN_CODE.
                UserSingleton.invalidToken(BaseActivity.this.getActivity(), CustomResponse.INVALID_TOKEN_CODE);
            }
        });
    }

    /**
     * Runs only for configuration changes the activity handles itself. Any open pin dialog is torn
     * down and rebuilt for the new configuration, and isDismissedOnConfigChanged protects the new
     * dialog from the old dialog's dismiss listener.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pinDialog != null && isDialogShown) {
            isDismissedOnConfigChanged = true;
            pinDialog.dismiss();
            pinDialog = null;
            isDialogShown = false;
            showPinDialog();

        }
    }

    /**
     * Empty hook for subclasses, called from the APPLICATION_TO_BACKGROUND broadcast.
     */
    protected void onApplicationPaused() {

    }

    /**
     * Each return of the app to the foreground may ask for the passcode again.
     */
    protected void onApplicationResumed() {
        showPinDialog();
    }

    protected void showPinDialog() {
        LogCS.w("is active activity: " + isActiveActivity);
        LogCS.w("is dialog shown: " + isDialogShown);
        // A dialog opens only if the activity is visible, no pin dialog is open and a passcode is
        // enabled. A set DON_T_SHOW_PINCODE flag is consumed instead, skipping exactly one prompt.
        if (isActiveActivity && !isDialogShown && SpikaApp.getEnterpriseSharedPreferences().isPasscodeEnabled()) {
            if (SpikaApp.getEnterpriseSharedPreferences().getCustomBoolean("DON_T_SHOW_PINCODE")) {
                SpikaApp.getEnterpriseSharedPreferences().setCustomBoolean("DON_T_SHOW_PINCODE", false);
            } else {
                isDialogShown = true;
                pinDialog = PinDialog.startDialog(getActivity(), PinDialog.PasscodeType.PASSCODE_CHECK);
                // The listener clears the dialog state only for a normal dismissal, and it always
                // resets the config-change flag.
                pinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isDismissedOnConfigChanged) {
                            isDialogShown = false;
                            pinDialog = null;
                        }
                        isDismissedOnConfigChanged = false;
                    }
                });
            }
        }
    }

    /**
     * Empty hook for subclasses, called after the connection comes back.
     */
    protected void reconnectToInternet() {

    }

    /**
     * Reads the shared connection flag and switches the banner without animation, for use on
     * resume.
     */
    public void checkForNoInternet() {
        if (UserSingleton.getInstance().isActiveInternetConnection) {
            hideNoInternetConnection();
        } else {
            showNoInternetConnection();
        }
    }

    public void showNoInternetConnection() {
        TextView noInternetConnection = (TextView) findViewById(R.id.noInternetConnection);
        if (noInternetConnection != null) {
            noInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoInternetConnection() {
        TextView noInternetConnection = (TextView) findViewById(R.id.noInternetConnection);
        if (noInternetConnection != null) {
            noInternetConnection.setVisibility(View.GONE);
        }
    }

    /**
     * Animates only when the banner is visible, so repeated CONNECTED broadcasts do not collapse
     * it again.
     */
    public void hideNoInternetConnectionWithAnimation() {
        TextView noInternetConnection = (TextView) findViewById(R.id.noInternetConnection);
        if (noInternetConnection != null && noInternetConnection.getVisibility() == View.VISIBLE) {
            AnimationUtils.animateViewToOpenCollapse(false, noInternetConnection, getActivity());
        }
    }

    /**
     * Animates only when the banner is not yet visible, so repeated DISCONNECTED broadcasts do not
     * open it again.
     */
    public void showNoInternetConnectionWithAnimation() {
        TextView noInternetConnection = (TextView) findViewById(R.id.noInternetConnection);
        if (noInternetConnection != null && noInternetConnection.getVisibility() != View.VISIBLE) {
            AnimationUtils.animateViewToOpenCollapse(true, noInternetConnection, getActivity());
        }
    }

    /**
     * With a null user, only a toast is shown and no call screen is started.
     */
    public void makeCall(UserModel user, boolean isVideo) {
        if (user != null) {
            OutgoingCallActivity.startActivity(getActivity(), user, isVideo);
        } else {
            Toast.makeText(getActivity(), "NO USER FOUND", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The hooks from here down have empty defaults. Subclasses override the ones they need, and
     * the receivers above call them.
     */
    protected void userBusy() {

    }

    protected void userOffline() {

    }

    protected void callCancel() {

    }

    protected void callClose() {

    }

    protected void callRejectMine() {

    }

    protected void userRejected() {

    }

    protected void callAnswer(String mibevoToken) {

    }

    protected void incomingCall() {

    }

    protected void missedCallNotificationFromServer() {

    }

    /**
     * Registered only while the activity is resumed, so the permission error dialog appears on the
     * visible screen.
     */
    private BroadcastReceiver noPermissionSocket = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            noPermissionSocket();
        }
    };

    /**
     * Default handling is a one-button error dialog. Subclasses may override it.
     */
    protected void noPermissionSocket() {
        BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.you_have_no_permission));
    }

    /**
     * Needs setToolbar to have run first and a toolbar layout that contains a settings button.
     */
    protected void onSettingsButtonClickListener(View.OnClickListener listener) {
        ImageButton settings = (ImageButton) toolbar.findViewById(R.id.settings);
        settings.setOnClickListener(listener);
    }
}
