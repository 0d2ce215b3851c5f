/*
 * Runs a one-to-one audio or video call screen on top of a native connector. onCreate reads the
 * call from the intent extras, marks the user as in a call, wires the controls and
 * camera/participant listeners, and connects. SDK callbacks hop to the UI thread to update the
 * status, the camera counters and the controls. Every way out, whether a button, broadcast,
 * connect failure, remote leave, remote close or onDestroy, goes through hangUp. The callEnded
 * flag lets hangUp run once and then stops the controls, layout changes and foreground/background
 * switches from touching the connector.
 */
package com.dordarex.spikaenterprisev2.call.vidyoconnector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.HomeActivity;
import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.SpikaApp;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.call.CallLayoutHelper;
import com.dordarex.spikaenterprisev2.call.EmitCallJsonCreator;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.dordarex.spikaenterprisev2.utils.UtilsCalls;
import com.mibevo.MibevoClient.Connector.Connector;
import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.LocalCamera;
import com.mibevo.MibevoClient.Device.RemoteCamera;
import com.mibevo.MibevoClient.Endpoint.Participant;

import java.util.ArrayList;

/**
 * The call itself, over the Mibevo Connector. Both sides join the resource named by the call's token.
 * Back leaves the screen with the call still running (the other screens then show the in-call bar);
 * the call ends with the end button, the bar's end button, "call_close" from the other side, the other
 * side leaving, or a lost connection.
 */
public class MibevoActivity extends BaseActivity {

    /**
     * Host used when no custom host preference is stored.
     */
    private static final String DEFAULT_HOST = "prod.mibevo.local";

    private RelativeLayout rlParent;
    private FrameLayout videoFrame;
    private View callInfoLayout;
    private TextView callStatusTV, switchCameraLabelTV, endCallTV, switchScaleTypeLabelTV, muteLabelTV, speakerLabelTV, videoLabelTV;
    private ImageView iconSwitchCameraIV, endCall, iconSwitchScaleTypeIV, iconMuteIV, iconSpeakerIV, iconVideoIV;

    /**
     * Null when native creation failed and after onDestroy; every use below checks for null first.
     */
    private Connector connector;
    private UserModel userModel;
    /**
     * cameraOn is the user's camera state; the connector takes its inverse as the camera privacy
     * flag.
     */
    private boolean isVideo, isIncoming, cameraOn;
    private boolean microphoneOn = true, speakerOn = true, fillVideo = true;
    /**
     * Set at the start of hangUp (or on the early exit in onCreate) and never cleared.
     */
    private boolean callEnded = false;
    /**
     * Counts are kept by the camera added/removed callbacks: more than one local camera enables
     * switching, and any remote camera hides the call info.
     */
    private int localCameras, remoteCameras;
    /**
     * timeOfCall is when this screen opened and is logged as the call's time. timeOfTalkStarted
     * stays 0 until the other side first joins.
     */
    private long timeOfCall, timeOfTalkStarted;
    private CallLayoutHelper layoutHelper = new CallLayoutHelper();

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static void startActivity(Activity activity, UserModel userModel, boolean isVideo, boolean acceptWithCamera, boolean isIncoming, String mibevoToken) {
        Intent intent = new Intent(activity, MibevoActivity.class);
        intent.putExtra("USER", userModel);
        intent.putExtra("IS_VIDEO", isVideo);
        intent.putExtra("ACCEPT_WITH_CAMERA", acceptWithCamera);
        intent.putExtra("IS_INCOMING", isIncoming);
        intent.putExtra("mibevoToken", mibevoToken);
        if (activity instanceof BaseActivity)
            ((BaseActivity) activity).startActivity(intent);
        else
            activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mibevo);
        // Keeps the display awake for the whole call, including audio-only calls.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rlParent = (RelativeLayout) findViewById(R.id.rlParent);
        videoFrame = (FrameLayout) findViewById(R.id.videoFrame);
        callInfoLayout = findViewById(R.id.callInfoLayout);
        callStatusTV = (TextView) findViewById(R.id.callStatusTV);
        iconSwitchCameraIV = (ImageView) findViewById(R.id.iconSwitchCameraIV);
        endCall = (ImageView) findViewById(R.id.endCall);
        iconSwitchScaleTypeIV = (ImageView) findViewById(R.id.iconSwitchScaleTypeIV);
        iconMuteIV = (ImageView) findViewById(R.id.iconMuteIV);
        iconSpeakerIV = (ImageView) findViewById(R.id.iconSpeakerIV);
        iconVideoIV = (ImageView) findViewById(R.id.iconVideoIV);
        switchCameraLabelTV = (TextView) findViewById(R.id.switchCameraLabelTV);
        endCallTV = (TextView) findViewById(R.id.endCallTV);
        switchScaleTypeLabelTV = (TextView) findViewById(R.id.switchScaleTypeLabelTV);
        muteLabelTV = (TextView) findViewById(R.id.muteLabelTV);
        speakerLabelTV = (TextView) findViewById(R.id.speakerLabelTV);
        videoLabelTV = (TextView) findViewById(R.id.videoLabelTV);

        // A missing user ends here, before any in-call state is set or the receiver is registered.
        userModel = getIntent().getParcelableExtra("USER");
        if (userModel == null) {
            // Opened from the in-call bar after this screen was gone: there is no call to show.
            callEnded = true;
            finish();
            return;
        }
        isVideo = getIntent().getBooleanExtra("IS_VIDEO", false);
        isIncoming = getIntent().getBooleanExtra("IS_INCOMING", false);
        // An outgoing video call starts with the camera on. An incoming video call starts with it
        // on only if it was accepted with camera. A voice call always starts with it off.
        cameraOn = isVideo && (!isIncoming || getIntent().getBooleanExtra("ACCEPT_WITH_CAMERA", false));
        String token = getIntent().getStringExtra("mibevoToken");
        timeOfCall = System.currentTimeMillis();

        // Cleared only in hangUp, which every later exit path reaches, including onDestroy.
        UserSingleton.getInstance().isInCall = true;
        UserSingleton.getInstance().userInCall = userModel;
        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(endCallFromBackgroundReceiver,
                new IntentFilter("END_CALL_FROM_BACKGROUND_VIEW"));

        ((TextView) findViewById(R.id.userNameTV)).setText(userModel.name);
        callStatusTV.setText(getString(R.string.calling));
        // All six controls share one listener that tells them apart by view identity.
        for (View control : new View[]{iconSwitchCameraIV, endCall, iconSwitchScaleTypeIV, iconMuteIV, iconSpeakerIV, iconVideoIV}) {
            control.setOnClickListener(controlClicked);
        }
        // Both camera counts are still 0 here, so camera switching starts disabled and the call
        // info starts visible.
        updateControls();
        // onConfigurationChanged only fires on later changes, so a screen opened in landscape has
        // to be arranged once here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            arrangeControls(getResources().getConfiguration());
        }

        connector = new Connector(videoFrame, Connector.ConnectorViewStyle.MIBEVO_CONNECTORVIEWSTYLE_Default, 1, "warning", "", 0);
        // A native pointer of 0 means the connector was not created.
        if (connector.GetObjectPtr() == 0) {
            LogCS.e("MIBEVO CONNECTOR NOT CREATED");
            // Nulled before hangUp so that hangUp skips disconnect. The call is still logged, the
            // in-call state cleared and the other side told.
            connector = null;
            hangUp(true);
            return;
        }
        connector.registerParticipantEventListener(participantListener);
        connector.registerLocalCameraEventListener(localCameraListener);
        connector.registerRemoteCameraEventListener(remoteCameraListener);
        // Applied before connecting, so a call that starts with the camera off never sends video.
        connector.setCameraPrivacy(!cameraOn);
        // Recomputes the video box each time the frame is laid out, for example after rotation or
        // a size change.
        videoFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                showVideo();
            }
        });

        String host = SpikaApp.getEnterpriseSharedPreferences().getCustomString("MIBEVO_HOST");
        // An empty or missing preference falls back to the default host.
        if (TextUtils.isEmpty(host)) host = DEFAULT_HOST;
        // Both sides of the call get this token, so it also names the resource they meet in.
        connector.connect(host, token, UserSingleton.getInstance().getUser().name, token, connectListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Once the call has ended, the connector is no longer switched between foreground and
        // background.
        if (connector != null && !callEnded)
            connector.setMode(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Foreground);
    }

    @Override
    protected void onStop() {
        if (connector != null && !callEnded)
            connector.setMode(Connector.ConnectorMode.MIBEVO_CONNECTORMODE_Background);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // If the system destroys the screen while the call is live, this ends it and tells the
        // other side. After a normal hangUp it returns at once.
        hangUp(true);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(endCallFromBackgroundReceiver);
        if (connector != null) {
            // Runs after hangUp's disconnect and releases the connector for good.
            connector.disable();
            connector = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the controls for the new orientation without recreating the screen, so the
        // connection is kept.
        arrangeControls(newConfig);
    }

    /**
     * Leaves the screen without ending the call: the home screen comes in front and shows the in-call
     * bar, whose maximize button brings this screen back.
     */
    @Override
    public void onBackPressed() {
        // REORDER_TO_FRONT brings the existing home screen forward instead of stacking a new one.
        // This screen is not finished, so the connection stays up.
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * The other side ended the call.
     */
    @Override
    protected void callClose() {
        // No call_close is sent back, because the other side already ended the call.
        hangUp(false);
    }

    private void arrangeControls(Configuration config) {
        layoutHelper.onCallConfigurationChanged(config, rlParent, iconSwitchCameraIV, endCall, iconSwitchScaleTypeIV,
                switchCameraLabelTV, endCallTV, switchScaleTypeLabelTV, iconMuteIV, iconSpeakerIV, iconVideoIV,
                muteLabelTV, speakerLabelTV, videoLabelTV, getActivity());
    }

    /**
     * Ends the call once: tells the other side when asked, writes the call log (duration counted from
     * the moment the other side joined), clears the in-call state, leaves the resource and closes.
     */
    private void hangUp(boolean tellOtherSide) {
        // The flag is set before anything else so that re-entry, such as finish leading to
        // onDestroy and back into hangUp, returns at once.
        if (callEnded) return;
        callEnded = true;

        if (tellOtherSide) {
            // The other side gets "call_close" (CALL_CLOSE -> its callClose()); the payload is the
            // same {userId} as call_cancel's.
            SocketManager.getInstance().emitEnterpriseMessage("call_close", EmitCallJsonCreator.createEmitCallCancelMessage(userModel._id));
        }

        // If the other side joined and the hang-up comes 95,400 ms later, the duration is 95 s. If
        // nobody joined, the duration is 0, yet the call is still saved through the success-call
        // helpers.
        long duration = timeOfTalkStarted == 0 ? 0 : (System.currentTimeMillis() - timeOfTalkStarted) / 1000;
        if (isIncoming)
            UtilsCalls.saveIncomingSuccessCall(isVideo, timeOfCall, userModel, duration);
        else
            UtilsCalls.saveOutgoingSuccessCall(isVideo, timeOfCall, userModel, duration);

        UserSingleton.getInstance().isInCall = false;
        UserSingleton.getInstance().userInCall = null;

        // Skipped when the connector was never created.
        if (connector != null) connector.disconnect();
        finish();
    }

    /**
     * Shows the call in the whole frame (fill) or in the largest 4:3 box centred in it (fit).
     */
    private void showVideo() {
        // Guards against layout passes that arrive after the call ended or without a connector.
        if (connector == null || callEnded) return;
        int width = videoFrame.getWidth();
        int height = videoFrame.getHeight();
        int boxWidth = width, boxHeight = height;
        // In fit mode the box is the largest 4:3 box in landscape or 3:4 box in portrait. Portrait
        // 1080x1920: 1080*4=4320 is not above 1920*3=5760, so boxHeight=1440, drawn at y=240.
        // Landscape 1920x1080: 5760 > 4320, so boxWidth=1440, drawn at x=240.
        if (!fillVideo) {
            int aspectWidth = width > height ? 4 : 3;
            int aspectHeight = width > height ? 3 : 4;
            if (width * aspectHeight > height * aspectWidth) boxWidth = height * aspectWidth / aspectHeight;
            else boxHeight = width * aspectHeight / aspectWidth;
        }
        connector.showViewAt(videoFrame, (width - boxWidth) / 2, (height - boxHeight) / 2, boxWidth, boxHeight);
    }

    private void updateControls() {
        // Switching needs the camera on and at least two local cameras; a disabled switch is
        // dimmed.
        iconSwitchCameraIV.setEnabled(cameraOn && localCameras > 1);
        iconSwitchCameraIV.setAlpha(iconSwitchCameraIV.isEnabled() ? 1f : 0.4f);
        iconMuteIV.setAlpha(microphoneOn ? 1f : 0.4f);
        muteLabelTV.setText(getString(microphoneOn ? R.string.mute : R.string.unmute));
        iconSpeakerIV.setAlpha(speakerOn ? 1f : 0.4f);
        iconVideoIV.setAlpha(cameraOn ? 1f : 0.4f);
        iconSwitchScaleTypeIV.setImageResource(fillVideo ? R.drawable.icon_incall_scale_down : R.drawable.icon_incall_scale_up);
        switchScaleTypeLabelTV.setText(getString(fillVideo ? R.string.mibevo_fit_video : R.string.mibevo_fill_video));
        // The call info stays visible until at least one remote camera is present.
        callInfoLayout.setVisibility(remoteCameras > 0 ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener controlClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The end button is handled before the connector check, so it still ends the call when
            // the connector is missing.
            if (v == endCall) {
                hangUp(true);
                return;
            }
            // Once the call has ended, the other controls do nothing.
            if (connector == null || callEnded) return;
            if (v == iconSwitchCameraIV) {
                connector.cycleCamera();
            } else if (v == iconMuteIV) {
                microphoneOn = !microphoneOn;
                // Each toggle flips the local flag and passes its inverse to the connector as the
                // privacy setting.
                connector.setMicrophonePrivacy(!microphoneOn);
            } else if (v == iconSpeakerIV) {
                speakerOn = !speakerOn;
                connector.setSpeakerPrivacy(!speakerOn);
            } else if (v == iconVideoIV) {
                cameraOn = !cameraOn;
                connector.setCameraPrivacy(!cameraOn);
            } else if (v == iconSwitchScaleTypeIV) {
                fillVideo = !fillVideo;
                // Only the local layout changes here; showVideo recomputes the box for the new
                // fill or fit mode.
                showVideo();
            }
            // Icons and labels are refreshed after every toggle so they match the flags.
            updateControls();
        }
    };

    private BroadcastReceiver endCallFromBackgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ended from this side, so the other side is told.
            hangUp(true);
        }
    };

    // Connector callbacks may come on the SDK's threads: UI work goes through runOnUiThread.

    private Connector.IConnect connectListener = new Connector.IConnect() {
        @Override
        public void onSuccess() {
            // Success is only logged; the status text changes when a participant joins.
            LogCS.i("MIBEVO CONNECTED");
        }

        @Override
        public void onFailure(final Connector.ConnectorFailReason reason) {
            // A failed connect ends the call and tells the other side, posted to the UI thread
            // because the SDK may call from its own thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogCS.e("MIBEVO CONNECT FAILED: " + reason);
                    hangUp(true);
                }
            });
        }

        @Override
        public void onDisconnected(Connector.ConnectorDisconnectReason reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dropped connection is treated like hanging up here, so the other side gets
                    // call_close.
                    hangUp(true);
                }
            });
        }
    };

    private Connector.IRegisterParticipantEventListener participantListener = new Connector.IRegisterParticipantEventListener() {
        @Override
        public void onParticipantJoined(Participant participant) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the first join sets the start time, so a rejoin does not shorten the
                    // logged duration.
                    if (timeOfTalkStarted == 0) timeOfTalkStarted = System.currentTimeMillis();
                    callStatusTV.setText(getString(R.string.in_call));
                }
            });
        }

        @Override
        public void onParticipantLeft(Participant participant) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The other side left, so nothing is sent back.
                    hangUp(false);
                }
            });
        }

        // Group participant changes do not matter in a one-to-one call and are ignored.
        @Override
        public void onDynamicParticipantChanged(ArrayList<Participant> participants) {
        }

        @Override
        public void onLoudestParticipantChanged(Participant participant, boolean audioOnly) {
        }
    };

    private Connector.IRegisterLocalCameraEventListener localCameraListener = new Connector.IRegisterLocalCameraEventListener() {
        @Override
        public void onLocalCameraAdded(LocalCamera localCamera) {
            changeCameraCount(1, 0);
        }

        @Override
        public void onLocalCameraRemoved(LocalCamera localCamera) {
            changeCameraCount(-1, 0);
        }

        // Camera selection needs no handling; only the added/removed counts drive the controls.
        @Override
        public void onLocalCameraSelected(LocalCamera localCamera) {
        }

        @Override
        public void onLocalCameraStateUpdated(LocalCamera localCamera, Device.DeviceState state) {
        }
    };

    private Connector.IRegisterRemoteCameraEventListener remoteCameraListener = new Connector.IRegisterRemoteCameraEventListener() {
        @Override
        public void onRemoteCameraAdded(RemoteCamera remoteCamera, Participant participant) {
            changeCameraCount(0, 1);
        }

        @Override
        public void onRemoteCameraRemoved(RemoteCamera remoteCamera, Participant participant) {
            changeCameraCount(0, -1);
        }

        @Override
        public void onRemoteCameraStateUpdated(RemoteCamera remoteCamera, Participant participant, Device.DeviceState state) {
        }
    };

    /**
     * The deltas are applied on the UI thread, so the counters are changed only there. For
     * example, two local cameras added gives localCameras 2, which enables switching while the
     * camera is on.
     */
    private void changeCameraCount(final int local, final int remote) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                localCameras += local;
                remoteCameras += remote;
                updateControls();
            }
        });
    }
}
