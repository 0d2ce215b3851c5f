/*
 * Drives the app's calling through Robolectric from sign-in to hang-up, with peers on the other
 * side of each call. setUp records every activity's lifecycle in alive and resumed, grants
 * permissions and starts the server. Each test signs in and acts through tap, longTap and
 * TestSupport.click, following every screen change with open, which turns the next started intent
 * into a real activity and pauses the one below it. A Peer emits call events over its own socket
 * and await takes those it receives, while a MediaPeer joins the call's media and records joins,
 * leaves and cameras. tearDown closes sockets, destroys every activity and signs out, then checks
 * the call log is empty.
 */
package com.dordarex.spikaenterprisev2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dordarex.spikaenterprisev2.api.retrofit.LoginRetroApiInterface;
import com.dordarex.spikaenterprisev2.call.IncomingCallActivity;
import com.dordarex.spikaenterprisev2.call.OutgoingCallActivity;
import com.dordarex.spikaenterprisev2.call.vidyoconnector.MibevoActivity;
import com.dordarex.spikaenterprisev2.database.tables.CallLogJsonDB;
import com.dordarex.spikaenterprisev2.models.CallLogModel;
import com.dordarex.spikaenterprisev2.models.SignInDataModel;
import com.dordarex.spikaenterprisev2.models.UserModel;
import com.dordarex.spikaenterprisev2.models.post_models.PostSignInModel;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.SecretGeneratorUtils;
import com.mibevo.MibevoClient.Connector.Connector;
import com.mibevo.MibevoClient.Device.Device;
import com.mibevo.MibevoClient.Device.RemoteCamera;
import com.mibevo.MibevoClient.Endpoint.Participant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The call jobs, from the launcher through sign-in, against the server stand-in and the video SDK's native
 * stand-in. The other side of a call is a user signed in on a plain socket.io client, and a second Connector.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Server user ids as they appear in events, intents and the call log.
     */
    private static final String ALICE = "5c0b00000000000000000001";
    private static final String BOB = "5c0b00000000000000000002";
    private static final String CAROL = "5c0b00000000000000000003";

    /** The activities created and not destroyed, and those of them resumed, as Android keeps them. */
    private static final List<Activity> alive = new ArrayList<>();
    /**
     * pause and resume consult it, so an activity is never paused twice or resumed twice in a row.
     */
    private static final Set<Activity> resumed = new HashSet<>();
    private String baseUrl;
    /**
     * Each Peer adds itself here so tearDown can close its socket.
     */
    private final List<Peer> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The lists are static and outlive a test, so each test starts them empty.
        alive.clear();
        resumed.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { alive.add(a); }
            public void onActivityDestroyed(Activity a) { alive.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { resumed.add(a); }
            public void onActivityPaused(Activity a) { resumed.remove(a); }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
        // The user lets the app use the storage, the microphone and the camera.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The server's base URL, used by each Peer's Retrofit client and socket.
        baseUrl = TestSupport.startServer();
        // Any data source gets an empty MediaInfo, so the shadow MediaPlayer finds media to
        // prepare instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Frames come as the clock moves: the ringing pulse repeats for as long as a call rings.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        // Sockets close first, so no call event reaches the app while its screens are torn down.
        for (Peer peer : peers) peer.socket.close();
        // Every screen closed and signed out as the drawer does: the app's statics (the broadcast manager, the
        // database, the user) outlive a test.
        for (int i = alive.size() - 1; i >= 0; i--) destroy(alive.get(i));
        UserSingleton.getInstance().singOut(RuntimeEnvironment.getApplication(), false);
        // Every test thereby also checks that signing out leaves the call log empty.
        assertEntries(callLog());
        TestSupport.stopServer();
    }

    @Test
    public void placeAudioCallFromUsersListAnsweredAndClosedByTheOtherSide() throws Exception {
        Peer bob = new Peer("bob", "bob12345");
        HomeActivity home = signIn();
        Call call = answeredCall(home, bob, "Audio");
        assertEquals("In call", text(call.screen.get(), R.id.callStatusTV));
        assertEquals(Collections.singletonList("Alice Anders"), call.media.joined);
        // An audio call keeps the app's camera off, as the peer's connection reports it.
        assertTrue(call.media.state("Alice Anders").getBoolean("cameraPrivacy"));
        assertTrue(UserSingleton.getInstance().isInCall);

        // The peer hangs up; the call screen must then finish and leave the media.
        bob.emit("call_close", "userId", ALICE);
        TestSupport.waitFor("the call to close", () -> call.screen.get().isFinishing());
        assertEquals(Collections.singletonList("Alice Anders"), call.media.left);
        assertFalse(UserSingleton.getInstance().isInCall);
        // Status 1, type 1 (audio, as mediaType 1), placed by the app.
        assertEntries(callLog(), "1 1 out " + BOB);
    }

    @Test
    public void callFromUserDetailsEndsAsRejectedBusyCancelledOrOffline() throws Exception {
        Peer bob = new Peer("bob", "bob12345");
        HomeActivity home = signIn();
        TestSupport.click(home, R.id.tvTabUsers);
        // The long press opens a menu whose "User details" item starts the details screen.
        longTap(home, "Bob Berg");
        tap(home, "User details");
        UserDetailsActivity details = open(home, UserDetailsActivity.class).get();

        // rightIcon places a video call (mediaType 2); subRightIcon, used below, an audio one (1).
        TestSupport.click(details, R.id.rightIcon);
        OutgoingCallActivity out = open(details, OutgoingCallActivity.class).get();
        assertEquals("Bob Berg", text(out, R.id.userNameTV));
        assertEquals(2, bob.await("call_request").getInt("mediaType"));
        // Each reject type brings its own dialog title; dismiss presses its button and waits for
        // the screen to close.
        bob.emit("call_reject", "userId", ALICE, "rejectType", 3);
        dismiss(out, "Call rejected");

        TestSupport.click(details, R.id.subRightIcon);
        out = open(details, OutgoingCallActivity.class).get();
        assertEquals(1, bob.await("call_request").getInt("mediaType"));
        bob.emit("call_reject", "userId", ALICE, "rejectType", 2);
        dismiss(out, "User busy");

        TestSupport.click(details, R.id.subRightIcon);
        final OutgoingCallActivity cancelled = open(details, OutgoingCallActivity.class).get();
        bob.await("call_request");
        // The click waits until the cancel button is shown.
        TestSupport.waitFor("the cancel button", () -> cancelled.findViewById(R.id.rejectCall).isShown());
        TestSupport.click(cancelled, R.id.rejectCall);
        // Cancelling finishes the screen at once and sends call_cancel with the app user's id.
        assertTrue(cancelled.isFinishing());
        assertEquals(ALICE, bob.await("call_cancel").getJSONObject("user").getString("_id"));

        // With reconnection off in Peer, the closed socket stays down and the callee counts as
        // offline.
        bob.socket.close();
        TestSupport.waitFor("Bob to go offline", () -> !bob.socket.connected());
        Thread.sleep(1000);
        TestSupport.click(details, R.id.subRightIcon);
        dismiss(open(details, OutgoingCallActivity.class).get(), "User offline");

        // Newest first: offline (7), cancelled (3), busy (2), then the rejected video call (4,
        // type 2), all placed by the app.
        assertEntries(callLog(), "7 1 out " + BOB, "3 1 out " + BOB, "2 1 out " + BOB, "4 2 out " + BOB);
    }

    @Test
    public void answerVideoCallWithCameraThenRefuseSecondCallAsBusyAndHangUp() throws Exception {
        HomeActivity home = signIn();
        Peer bob = new Peer("bob", "bob12345");
        Peer carol = new Peer("carol", "carol123");
        // A video request, so the answer with camera is offered.
        bob.emit("call_request", "userId", ALICE, "mediaType", 2);
        final IncomingCallActivity incoming = incoming(home);
        assertEquals("Bob Berg", text(incoming, R.id.userNameTV));
        TestSupport.waitFor("the camera answer", () -> incoming.findViewById(R.id.acceptCallWithCamera).isShown());
        TestSupport.click(incoming, R.id.acceptCallWithCamera);
        // The answer carries the token the video screen receives and the media peer connects with.
        String token = bob.await("call_answer").getString("mibevoToken");
        assertTrue(incoming.isFinishing());
        ActivityController<MibevoActivity> screen = open(incoming, MibevoActivity.class);
        assertEquals(token, screen.get().getIntent().getStringExtra("mibevoToken"));
        MediaPeer media = new MediaPeer(token, "Bob Berg");
        assertEquals(Collections.singletonList("Alice Anders"), media.joined);
        // One remote camera, because answering with camera turns the app's camera on.
        assertEquals(1, media.remoteCameras);

        carol.emit("call_request", "userId", ALICE, "mediaType", 1);
        // A second call during a call is refused with failedType 2, and no new screen starts.
        assertEquals(2, carol.await("call_failed").getInt("failedType"));
        assertNull(Shadows.shadowOf(screen.get()).getNextStartedActivity());

        // Hanging up sends call_close with the app user's id and leaves the media.
        TestSupport.click(screen.get(), R.id.endCall);
        assertEquals(ALICE, bob.await("call_close").getJSONObject("user").getString("_id"));
        assertEquals(Collections.singletonList("Alice Anders"), media.left);
        assertTrue(screen.get().isFinishing());
        // A received video call with status 1.
        assertEntries(callLog(), "1 2 in " + BOB);
    }

    @Test
    public void rejectIncomingAudioCallByButtonOrByDenyingTheMicrophone() throws Exception {
        HomeActivity home = signIn();
        Peer bob = new Peer("bob", "bob12345");
        bob.emit("call_request", "userId", ALICE, "mediaType", 1);
        final IncomingCallActivity incoming = incoming(home);
        // An audio request hides the answer with camera.
        assertEquals(View.GONE, incoming.findViewById(R.id.acceptCallWithCamera).getVisibility());
        TestSupport.waitFor("the reject button", () -> incoming.findViewById(R.id.rejectCall).isShown());
        TestSupport.click(incoming, R.id.rejectCall);
        // The reject button sends call_failed with failedType 3.
        assertEquals(3, bob.await("call_failed").getInt("failedType"));
        assertTrue(incoming.isFinishing());
        // Home comes back once the incoming screen finishes, ready for the next call.
        resume(home);

        // With the microphone denied, the incoming screen asks for it with request code 2.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        bob.emit("call_request", "userId", ALICE, "mediaType", 1);
        IncomingCallActivity again = incoming(home);
        assertEquals(2, Shadows.shadowOf(again).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand; it refuses the call like the button, and the screen
        // closes before any ringing.
        again.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(3, bob.await("call_failed").getInt("failedType"));
        assertTrue(again.isFinishing());
        assertNoPulse(again);
        // Both refusals log status 4, audio, received.
        assertEntries(callLog(), "4 1 in " + BOB, "4 1 in " + BOB);
    }

    @Test
    public void inCallControlsAndTheBackgroundBar() throws Exception {
        Peer bob = new Peer("bob", "bob12345");
        HomeActivity home = signIn();
        Call call = answeredCall(home, bob, "Video");
        MibevoActivity screen = call.screen.get();
        // A video call starts with everything on: front camera, no privacy flags, foreground.
        assertEquals("{\"name\":\"Alice Anders\",\"camera\":\"Front camera\",\"cameraPrivacy\":false,\"microphonePrivacy\":false,"
                + "\"speakerPrivacy\":false,\"mode\":\"Foreground\"}", call.media.state("Alice Anders").toString());
        assertEquals(1, call.media.remoteCameras);

        // Each toggle shows up in the state the peer's connection reports.
        TestSupport.click(screen, R.id.iconMuteIV);
        assertTrue(call.media.state("Alice Anders").getBoolean("microphonePrivacy"));
        assertEquals("Unmute", text(screen, R.id.muteLabelTV));
        TestSupport.click(screen, R.id.iconSpeakerIV);
        assertTrue(call.media.state("Alice Anders").getBoolean("speakerPrivacy"));
        TestSupport.click(screen, R.id.iconVideoIV);
        // Turning the camera off removes the app's camera on the peer's side and disables
        // switching cameras until it is back on.
        assertTrue(call.media.state("Alice Anders").getBoolean("cameraPrivacy"));
        assertEquals(0, call.media.remoteCameras);
        assertFalse(screen.findViewById(R.id.iconSwitchCameraIV).isEnabled());
        TestSupport.click(screen, R.id.iconVideoIV);
        assertEquals(1, call.media.remoteCameras);
        TestSupport.click(screen, R.id.iconSwitchCameraIV);
        assertEquals("Back camera", call.media.state("Alice Anders").getString("camera"));

        // After back, the call goes to the background and Home shows the in-call bar with the
        // peer's name.
        leave(call, home);
        assertEquals("Background", call.media.state("Alice Anders").getString("mode"));
        assertEquals("Bob Berg", text(home, R.id.centerTextViewInCallInBackground));
        TestSupport.click(home, R.id.maximizeCall);
        Intent back = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MibevoActivity.class.getName(), back.getComponent().getClassName());
        // The bar brings the existing call screen forward instead of starting a new one.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // That reorder is played by hand: Home pauses, the same controller restarts and resumes
        // the screen, and the call returns to the foreground.
        pause(home);
        call.screen.restart().resume();
        assertEquals("Foreground", call.media.state("Alice Anders").getString("mode"));

        leave(call, home);
        TestSupport.click(home, R.id.endCallInBackground);
        // Ending from the bar removes the bar from Home's views.
        assertNull(home.findViewById(R.id.maximizeCall));
        assertEquals(ALICE, bob.await("call_close").getJSONObject("user").getString("_id"));
        assertEquals(Collections.singletonList("Alice Anders"), call.media.left);
        assertTrue(screen.isFinishing());
        assertFalse(UserSingleton.getInstance().isInCall);
        assertEntries(callLog(), "1 2 out " + BOB);
    }

    @Test
    public void callLogListsMarksAndActsOnCalls() throws Exception {
        HomeActivity home = signIn();
        Peer bob = new Peer("bob", "bob12345");
        bob.emit("call_request", "userId", ALICE, "mediaType", 2);
        final IncomingCallActivity incoming = incoming(home);
        // Cancelled before any answer, the request becomes a missed call and the incoming screen
        // finishes.
        bob.emit("call_cancel", "userId", ALICE);
        TestSupport.waitFor("the missed call", () -> incoming.isFinishing());
        resume(home);
        final TextView missed = (TextView) home.findViewById(R.id.tvMissedCallsCount);
        TestSupport.waitFor("the missed calls count", () -> missed.isShown() && "1".equals(missed.getText().toString()));

        TestSupport.click(home, R.id.tvTabCalls);
        // A new missed call shows in red until it is seen.
        assertEquals(home.getResources().getColor(R.color.red_color), find(home, "Missed Video call").getCurrentTextColor());
        // Opening the calls tab marks it seen: the count hides, the row turns gray and the stored
        // entry loses its flag.
        TestSupport.waitFor("the missed call seen", () -> !missed.isShown());
        assertEquals(home.getResources().getColor(R.color.best_gray), find(home, "Missed Video call").getCurrentTextColor());
        assertFalse(callLog().get(0).isNewMissedCall);

        // rightIcon on the calls tab lists users to call; the third user has no peer socket, so
        // the call ends as offline.
        TestSupport.click(home, R.id.rightIcon);
        tap(home, "Carol Cruz");
        tap(home, "Audio");
        OutgoingCallActivity out = open(home, OutgoingCallActivity.class).get();
        assertEquals(CAROL, ((UserModel) out.getIntent().getParcelableExtra("USER"))._id);
        dismiss(out, "User offline");
        resume(home);
        // The offline call (status 7, audio, placed) above the missed video call (6, received).
        assertEntries(callLog(), "7 1 out " + CAROL, "6 2 in " + BOB);

        // The offline call's row reads "User unreachable"; its menu starts chat or user details,
        // which are only checked, not opened.
        tap(home, "User unreachable");
        tap(home, "Chat");
        assertStarted(home, "chat.ChatActivity");
        tap(home, "User unreachable");
        tap(home, "User details");
        assertEquals(CAROL, ((UserModel) assertStarted(home, "UserDetailsActivity").getParcelableExtra("TARGET_USER"))._id);
        // Calling back from a missed video call starts a video call to its caller.
        tap(home, "Missed Video call");
        tap(home, "Video");
        Intent callBack = assertStarted(home, "call.OutgoingCallActivity");
        assertEquals(BOB, ((UserModel) callBack.getParcelableExtra("USER"))._id);
        assertTrue(callBack.getBooleanExtra("IS_VIDEO", false));

        tap(home, "User unreachable");
        tap(home, "Delete");
        // Deleting takes only that row and its entry.
        TestSupport.waitFor("the row to go", () -> TestSupport.find(root(home), "User unreachable") == null);
        assertEntries(callLog(), "6 2 in " + BOB);

        TestSupport.click(home, R.id.subRightIcon);
        // Deleting all empties the log and shows the empty list's text.
        tap(home, "Delete all calls");
        find(home, "No calls yet");
        assertEntries(callLog());
    }

    // ---- the other side

    /** A user signed in through the app's own Retrofit interface, on a plain socket.io client that keeps what it gets. */
    private class Peer {
        final Socket socket;
        final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

        /**
         * Signs in through the app's own Retrofit interface, then opens a socket with the token it
         * gets.
         */
        Peer(String user, String password) throws Exception {
            LoginRetroApiInterface api = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                    .build().create(LoginRetroApiInterface.class);
            String uuid = "peer-" + user;
            // The server's time goes into the sign-in hash divided by 10000, so 1234567 and
            // 1230000 both give 123.
            long time = api.testApi(uuid).execute().body().time;
            SignInDataModel signIn = api.signIn(new PostSignInModel(user, SecretGeneratorUtils.SHA1(password + "YOUR_SECRET_SALT"),
                    SecretGeneratorUtils.SHA1("SECRET_SALT_PLACEHOLDER" + time / 10000), "", "demo", uuid), uuid).execute().body();
            IO.Options options = new IO.Options();
            // forceNew gives each peer its own connection rather than sharing one for the same
            // URL.
            options.forceNew = true;
            // No reconnection, so a closed socket stays offline.
            options.reconnection = false;
            // The socket authenticates with the sign-in token and the same UUID used to sign in.
            options.query = "token=" + signIn.data.newToken + "&UUID=" + uuid;
            socket = IO.socket(baseUrl, options);
            // Listeners go on before connect, so no event is missed; each keeps its name and first
            // argument.
            for (final String event : new String[]{"call_request", "call_answer", "call_failed", "call_cancel", "call_close"}) {
                socket.on(event, args -> events.add(new Object[]{event, args.length > 0 ? args[0] : null}));
            }
            socket.connect();
            // Added before the wait, so tearDown closes the socket even if connecting times out.
            peers.add(this);
            TestSupport.waitFor(user + "'s socket", socket::connected);
        }

        void emit(String event, Object... keysAndValues) throws Exception {
            JSONObject data = new JSONObject();
            // Arguments pair up as key then value; an odd count throws.
            for (int i = 0; i < keysAndValues.length; i += 2) data.put((String) keysAndValues[i], keysAndValues[i + 1]);
            socket.emit(event, data);
        }

        /** Waits for the event and takes it out of the ones kept. */
        JSONObject await(final String event) throws Exception {
            // The earliest matching event is taken and removed, so two awaits for one name need
            // two events.
            TestSupport.waitFor(event, () -> find(event) != null);
            Object[] found = find(event);
            events.remove(found);
            return (JSONObject) found[1];
        }

        private Object[] find(String event) {
            // Events arrive on the socket's thread, and iterating a synchronized list needs its
            // lock held.
            synchronized (events) {
                for (Object[] e : events) if (e[0].equals(event)) return e;
            }
            return null;
        }
    }

    /** The other side's media: a second Connector of this process joining the call's resource. */
    static class MediaPeer implements Connector.IConnect, Connector.IRegisterParticipantEventListener,
            Connector.IRegisterRemoteCameraEventListener {
        final Connector connector = new Connector(null, Connector.ConnectorViewStyle.MIBEVO_CONNECTORVIEWSTYLE_Default, 1, "", "", 0);
        final List<String> joined = new ArrayList<>(), left = new ArrayList<>();
        int remoteCameras;

        MediaPeer(String token, String name) {
            connector.registerParticipantEventListener(this);
            connector.registerRemoteCameraEventListener(this);
            // connect must accept the call's token; a failure reported later fails the test in
            // onFailure.
            assertTrue(connector.connect("peer", token, name, token, this));
        }

        /** What the connection reports of the named participant. */
        JSONObject state(String name) throws Exception {
            JSONArray participants = new JSONObject(connector.getStatsJson()).getJSONArray("participants");
            for (int i = 0; i < participants.length(); i++) {
                if (name.equals(participants.getJSONObject(i).getString("name"))) return participants.getJSONObject(i);
            }
            // A name missing from the stats fails the test, listing who is there.
            throw new AssertionError(name + " is not in the call: " + participants);
        }

        public void onSuccess() {
        }

        public void onFailure(Connector.ConnectorFailReason reason) {
            throw new AssertionError("peer failed to connect: " + reason);
        }

        public void onDisconnected(Connector.ConnectorDisconnectReason reason) {
        }

        public void onParticipantJoined(Participant participant) {
            joined.add(participant.getName());
        }

        public void onParticipantLeft(Participant participant) {
            left.add(participant.getName());
        }

        public void onDynamicParticipantChanged(ArrayList<Participant> participants) {
        }

        public void onLoudestParticipantChanged(Participant participant, boolean audioOnly) {
        }

        public void onRemoteCameraAdded(RemoteCamera camera, Participant participant) {
            // Tracks how many remote cameras are shown now: added ones count up, removed ones
            // down.
            remoteCameras++;
        }

        public void onRemoteCameraRemoved(RemoteCamera camera, Participant participant) {
            remoteCameras--;
        }

        public void onRemoteCameraStateUpdated(RemoteCamera camera, Participant participant, Device.DeviceState state) {
        }
    }

    /**
     * Pairs the app's call screen with the peer's media for one answered call.
     */
    private static class Call {
        ActivityController<MibevoActivity> screen;
        MediaPeer media;
    }

    // ---- steps

    /** Alice calls Bob from the users list (long press, then "Audio" or "Video"); Bob answers and joins the call's media. */
    private static Call answeredCall(HomeActivity home, Peer bob, String kind) throws Exception {
        TestSupport.click(home, R.id.tvTabUsers);
        longTap(home, "Bob Berg");
        tap(home, kind);
        final ActivityController<OutgoingCallActivity> out = open(home, OutgoingCallActivity.class);
        JSONObject request = bob.await("call_request");
        assertEquals(ALICE, request.getJSONObject("user").getString("_id"));
        // Video requests carry mediaType 2, audio ones 1.
        assertEquals(kind.equals("Video") ? 2 : 1, request.getInt("mediaType"));
        bob.emit("call_answer", "userId", ALICE);
        // The answer finishes the outgoing screen, which has started the video screen.
        TestSupport.waitFor("the answer", () -> out.get().isFinishing());
        assertNoPulse(out.get());
        Call call = new Call();
        call.screen = open(out.get(), MibevoActivity.class);
        // The request already carries the token the call screen gets and the peer connects with.
        String token = request.getString("mibevoToken");
        assertEquals(token, call.screen.get().getIntent().getStringExtra("mibevoToken"));
        call.media = new MediaPeer(token, "Bob Berg");
        return call;
    }

    /** A call screen closed before its ringing began: the ringing pulse never starts. */
    private static void assertNoPulse(Activity screen) {
        View pulse = screen.findViewById(R.id.viewBorderHolderForAnimate);
        // Three seconds pass first; the scale must then stay exactly the same over twenty 100 ms
        // steps.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        float size = pulse.getScaleX();
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertEquals(size, pulse.getScaleX(), 0f);
        }
    }

    /** Back on the call screen: Home comes to the front with the in-call bar. */
    private static void leave(Call call, HomeActivity home) {
        // Back starts Home; the screen is then paused and stopped as when Home covers it.
        call.screen.get().onBackPressed();
        Intent intent = Shadows.shadowOf(call.screen.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        call.screen.pause().stop();
        resume(home);
    }

    /** Alice signs in from the launcher; the splash and login screens are gone when Home shows. */
    private static HomeActivity signIn() throws Exception {
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        // Destroys the splash and login screens, which finish along the way.
        reap();
        return home;
    }

    /** Destroys the activities that finished, as Android does soon after. */
    private static void reap() {
        // A copy is walked because each destroy removes its activity from alive.
        for (Activity activity : new ArrayList<>(alive)) if (activity.isFinishing()) destroy(activity);
    }

    private static void destroy(Activity activity) {
        // A resumed activity is paused first, so its lifecycle stays in order before destroy.
        pause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    private static IncomingCallActivity incoming(final HomeActivity home) throws Exception {
        // The call arrives over the socket on another thread, so the test waits; peek leaves the
        // intent for open to take.
        TestSupport.waitFor("the incoming call", () -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        return open(home, IncomingCallActivity.class).get();
    }

    /** The activity that `from` started, created and resumed, with `from` paused under it. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call sees the next one started.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        // Finished activities go before the caller pauses under the new screen.
        reap();
        pause(from);
        // setup creates, starts and resumes the new activity.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static Intent assertStarted(Activity from, String name) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals("com.dordarex.spikaenterprisev2." + name, intent.getComponent().getClassName());
        return intent;
    }

    private static void pause(Activity activity) {
        if (resumed.contains(activity)) InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }

    private static void resume(Activity activity) {
        reap();
        if (!resumed.contains(activity)) InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the dialog with this title over the call screen and presses its button; the screen then closes. */
    private static void dismiss(final Activity activity, final String title) throws Exception {
        find(activity, title);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogOk).performClick();
        TestSupport.waitFor("the call screen to close", activity::isFinishing);
    }

    static List<CallLogModel> callLog() throws Exception {
        final List<List<CallLogModel>> result = new ArrayList<>();
        // The log is read asynchronously; the first list delivered is the result.
        CallLogJsonDB.getCallLogsAsync(list -> result.add(list));
        TestSupport.waitFor("the call log", () -> !result.isEmpty());
        return result.get(0);
    }

    /** Entries newest first, each as "status type in|out userId". */
    private static void assertEntries(List<CallLogModel> log, String... expected) {
        List<String> actual = new ArrayList<>();
        for (CallLogModel m : log) {
            // For example "1 2 in " followed by the id, for a received video call with status 1.
            actual.add(m.callStatus + " " + m.callType + " " + (m.isMeInitiator ? "out " : "in ") + m.targetUser._id);
        }
        assertEquals(Arrays.asList(expected), actual);
    }

    private static TextView find(final Activity activity, final String text) throws Exception {
        // Waits until the text appears, then looks it up again to return the view.
        TestSupport.waitFor(text, () -> TestSupport.find(root(activity), text) != null);
        return TestSupport.find(root(activity), text);
    }


    /** Waits for the text on the activity's screen (or its dialog) and taps it, or the nearest parent that takes taps. */
    private static void tap(Activity activity, String text) throws Exception {
        View view = find(activity, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static void longTap(Activity activity, String text) throws Exception {
        View view = find(activity, text);
        while (!view.hasOnLongClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
    }

    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog comes first, so its texts are found before the screen under it.
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }
}
