/*
 * Drives the app in Robolectric against a local server for account tasks: launch, sign-in, token
 * renewal, phone sign-up, sign-out, device blocking, passcode, profile editing and the drawer.
 * Each test works the real screens through the TestSupport helpers type, click, next and waitFor.
 * It checks both the screens and the server, which it calls over HTTP with api() and token() as a
 * second device would. The alive list, filled by TestSupport.track, lets settle(), close() and
 * backgroundAndBack() drive activity lifecycles by hand through each shadow's controller. tearDown
 * signs out because the app's singletons and preferences carry over from one test to the next.
 */
package com.dordarex.spikaenterprisev2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.database.tables.RecentJsonDB;
import com.dordarex.spikaenterprisev2.dialogs.PinDialog;
import com.dordarex.spikaenterprisev2.home.HomeFragment;
import com.dordarex.spikaenterprisev2.home.SettingsFragment;
import com.dordarex.spikaenterprisev2.managers.socket.SocketManager;
import com.dordarex.spikaenterprisev2.registration.EnterNameAndPasswordActivity;
import com.dordarex.spikaenterprisev2.registration.InsertSMSCodeActivity;
import com.dordarex.spikaenterprisev2.sidebar.FavoritesFragment;
import com.dordarex.spikaenterprisev2.sidebar.InformationFragment;
import com.dordarex.spikaenterprisev2.sidebar.NewsFragment;
import com.dordarex.spikaenterprisev2.singletons.UserSingleton;
import com.dordarex.spikaenterprisev2.utils.Preferences;
import com.dordarex.spikaenterprisev2.utils.SecretGeneratorUtils;
import com.raizlabs.android.dbflow.sql.language.Select;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static com.dordarex.spikaenterprisev2.TestSupport.click;
import static com.dordarex.spikaenterprisev2.TestSupport.next;
import static com.dordarex.spikaenterprisev2.TestSupport.type;
import static com.dordarex.spikaenterprisev2.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Account jobs: start, sign in, re-login, sign-up by phone, sign-out, passcode, own profile, drawer. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Bob's user id in the server's seed data; it is the mute target and the second user id in the
     * private room id the tests post to.
     */
    private static final String BOB_ID = "5c0b00000000000000000002";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once when the test instance is made; the token and the rememberMeUSER flag that the
     * tests check live here.
     */
    private final Preferences prefs = SpikaApp.getEnterpriseSharedPreferences();
    /** The activities created and not destroyed, as Android keeps them. */
    private final List<Activity> alive = new ArrayList<>();
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        // Granted before any activity starts, so the app does not stop to ask for storage access.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // api() appends "api/v2/" straight onto this value, so it must end with a slash.
        baseUrl = TestSupport.startServer();
        // From here on, every activity the app creates is added to alive.
        TestSupport.track(alive);
    }

    @After
    public void tearDown() throws Exception {
        // Signed out as the drawer does: the app's statics outlive a test.
        UserSingleton.getInstance().singOut(app, false);
        TestSupport.stopServer();
    }

    // A remembered user starts straight in Home, which loads the user's details changed elsewhere.
    @Test
    public void rememberedUserStartsInHomeWithFreshDetails() throws Exception {
        // Signs in once so "remember me" is set, then destroys every screen so the next launch
        // starts cold.
        close(TestSupport.signIn("demo", "alice", "alice123"));
        // A second session as "other-device" changes the profile and mute list behind the app's
        // back, so only a fresh load from the server can show them.
        String other = token("alice", "alice123", "other-device");
        api("user/update", other, "other-device", new JSONObject().put("name", "Alice Zed").put("description", "On leave"));
        api("user/mute", other, "other-device", new JSONObject().put("action", "mute").put("target", BOB_ID));

        Activity splash = TestSupport.launch();
        // The splash finishes at once instead of showing its Login button, because the remembered
        // user goes straight to Home.
        assertTrue(splash.isFinishing());
        HomeActivity home = next(splash, HomeActivity.class);
        waitFor("the fresh name", () -> text(home, R.id.tvSidebarMyName).equals("Alice Zed"));
        assertEquals("On leave", UserSingleton.getInstance().getUser().description);
        // The mute made on the other device reaches the singleton as a one-element list holding
        // Bob's id.
        assertEquals(Collections.singletonList(BOB_ID), UserSingleton.getInstance().mutedUsers);
    }

    // An empty field and a wrong password are refused on the login screen; the right password reaches Home.
    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.etOrganization, "demo");
        type(login, R.id.etUsername, "alice");
        // The password is still empty here, so the screen refuses before any request is sent.
        click(login, R.id.btnLogin);
        closeDialog(app.getString(R.string.fill_in_all_fields));

        type(login, R.id.etPassword, "alice999");
        click(login, R.id.btnLogin);
        closeDialog(app.getString(R.string.response_code_sign_in_wrong_user_credentials));
        assertFalse(login.isFinishing());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        // A failed sign-in must not leave the user remembered.
        assertFalse(prefs.getCustomBoolean("rememberMeUSER"));

        type(login, R.id.etPassword, "alice123");
        click(login, R.id.btnLogin);
        waitFor("sign-in", login::isFinishing);
        HomeActivity home = next(login, HomeActivity.class);
        assertEquals("Alice Anders", text(home, R.id.tvSidebarMyName));
        assertTrue(prefs.getCustomBoolean("rememberMeUSER"));
    }

    // An expired token is renewed with the stored credentials and the call made again;
    // when signing in again fails, the invalid-token dialog signs out to the login screen.
    @Test
    public void expiredTokenSignsInAgainOrSignsOut() throws Exception {
        // The server gives tokens a 3000 ms lifetime, and the 3500 ms sleeps below go past it, so
        // the next request meets an expired token.
        baseUrl = TestSupport.startServer(Collections.singletonMap("TOKEN_TTL_MS", "3000"));
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        String first = prefs.getToken();
        Thread.sleep(3500);
        saveProfile(home, "Alice Again", "Renewed");
        waitFor("the profile saved", () -> text(home, R.id.tvSidebarMyName).equals("Alice Again"));
        String second = prefs.getToken();
        // A different token shows the app signed in again with the stored credentials before it
        // retried the save.
        assertFalse(second.equals(first));
        assertEquals("Alice Again", api("user/detail/" + myId(), second, uuid(), null).getJSONObject("data").getJSONObject("user").getString("name"));

        // Replaces the stored password hash with one the server does not accept, so the next
        // automatic sign-in fails.
        prefs.setCustomString("SHA1_PASSWORD", SecretGeneratorUtils.SHA1("changed elsewhere" + "YOUR_SECRET_SALT"));
        Thread.sleep(3500);
        // The first click turns the settings form to edit mode and the second saves; that save
        // meets the expired token and then the failed sign-in.
        click(home, R.id.rightText);
        click(home, R.id.rightText);
        closeDialog(app.getString(R.string.response_code_sign_in_invalid_token));
        assertTrue(home.isFinishing());
        next(home, LoginActivity.class);
        // Signing out empties the token and clears the remember flag.
        assertEquals("", prefs.getToken());
        assertFalse(prefs.getCustomBoolean("rememberMeUSER"));
    }

    // Sign-up by phone: code by SMS (a wrong one refused), then name and password by the rules, then Home.
    @Test
    public void signUpByPhone() throws Exception {
        // Lets the code screen's SMS receiver get the broadcasts that receiveSms sends.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        LoginActivity login = openLogin();
        // Switches the login form to phone mode, which shows etPhoneNumber.
        click(login, R.id.tvSwitchMode);
        type(login, R.id.etOrganization, "demo");
        type(login, R.id.etPhoneNumber, "+10000000001");
        click(login, R.id.btnLogin);
        waitFor("the code screen", () -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        InsertSMSCodeActivity code = next(login, InsertSMSCodeActivity.class);

        EditText digits = code.findViewById(R.id.etFakeActivationCode);
        // Typed one digit at a time as a keyboard would; the sixth digit sends the code, and six
        // zeros are refused.
        for (char c : "000000".toCharArray()) digits.append(String.valueOf(c));
        closeDialog(app.getString(R.string.response_code_sign_up_invalid_activation_code));
        digits.setText("");
        // A five-digit code in an SMS is ignored, so the field stays empty.
        receiveSms("Your code: 12345");
        assertEquals("", digits.getText().toString());
        // A six-digit code in an SMS is filled in and checked at once, and here it is refused.
        receiveSms("Your Chat code: 000000");
        closeDialog(app.getString(R.string.response_code_sign_up_invalid_activation_code));
        digits.setText("");
        // Setting all six digits at once, as a paste does, is checked too.
        digits.setText("123456");
        waitFor("the pasted code checked", code::isFinishing);
        // Login has finished along with the code screen, so going back does not return to it.
        assertTrue(login.isFinishing());
        EnterNameAndPasswordActivity finish = next(code, EnterNameAndPasswordActivity.class);

        type(finish, R.id.etDisplayName, "Dana Dee");
        // A five-character password keeps Finish disabled.
        type(finish, R.id.etPassword, "abc12");
        type(finish, R.id.etRepeatPassword, "abc12");
        assertFalse(finish.findViewById(R.id.tvFinish).isEnabled());
        // A password with a space is refused with the allowed-characters message.
        type(finish, R.id.etPassword, "dana pass");
        type(finish, R.id.etRepeatPassword, "dana pass");
        click(finish, R.id.tvFinish);
        closeDialog(app.getString(R.string.password_should_only_contains));
        type(finish, R.id.etPassword, "dana.pass");
        type(finish, R.id.etRepeatPassword, "dana.pass");
        click(finish, R.id.tvFinish);
        waitFor("sign-up finished", finish::isFinishing);
        HomeActivity home = next(finish, HomeActivity.class);
        assertEquals("Dana Dee", text(home, R.id.tvSidebarMyName));
        assertEquals("Dana Dee", api("user/detail/" + myId(), prefs.getToken(), uuid(), null).getJSONObject("data").getJSONObject("user").getString("name"));
        // The phone number now works as the user id with the new password.
        assertTrue(token("+10000000001", "dana.pass", "other-device").length() > 0);
    }

    // Sign out from the drawer: the server forgets the token, local data and session are cleared.
    @Test
    public void signOutFromTheDrawer() throws Exception {
        String bob = token("bob", "bob12345", "bob-device");
        // Bob writes to the private room of users ...0001 and Bob, an id in the shape "1-<first
        // user>-<second user>", so the signed-in user has exactly one recent chat.
        api("message/send", bob, "bob-device", new JSONObject().put("roomID", "1-5c0b00000000000000000001-" + BOB_ID).put("message", "hi").put("type", 1));
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        waitFor("the recent chat stored", () -> new Select().from(RecentJsonDB.class).queryList().size() == 1);
        String token = prefs.getToken();

        drawer(home, R.id.llLogoutSidebar);
        assertTrue(home.isFinishing());
        LoginActivity login = next(home, LoginActivity.class);
        // The organization stays filled in for the next sign-in.
        assertEquals("demo", text(login, R.id.etOrganization));
        assertEquals("", prefs.getToken());
        assertFalse(prefs.getCustomBoolean("rememberMeUSER"));
        waitFor("the local data cleared", () -> new Select().from(RecentJsonDB.class).queryList().isEmpty());
        // Calls with the old token until the server answers code 4000007 instead of success,
        // showing the token is no longer accepted.
        waitFor("the token forgotten", () -> api("user/detail/" + BOB_ID, token, uuid(), null).getInt("code") == 4000007);
    }

    // The server blocks this device: the socket tells the app, which signs out to the login screen.
    @Test
    public void blockedDeviceIsSignedOut() throws Exception {
        // A temporary copy of the seed data, so that adding a blocked device below leaves
        // stubs/server/data.json unchanged for other tests.
        File data = File.createTempFile("chat-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server/data.json").toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        baseUrl = TestSupport.startServer(Collections.singletonMap("DATA_FILE", data.getAbsolutePath()));
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        // Destroys the screens that finished on the way, leaving Home as the open screen.
        settle();
        waitFor("the socket", () -> SocketManager.getInstance().isEnterpriseSocketConnect());

        JSONObject seed = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        // Adds this device's UUID to blockedDevices of the first organization; the server sees the
        // change only after reloadServerData.
        seed.getJSONArray("organizations").getJSONObject(0).getJSONArray("blockedDevices").put(uuid());
        Files.write(data.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        TestSupport.reloadServerData();
        closeDialog(app.getString(R.string.device_blocked));
        assertTrue(home.isFinishing());
        next(home, LoginActivity.class);
        assertEquals("", prefs.getToken());
    }

    // A passcode set in Settings is asked when the app comes back; a wrong one is refused; it can be turned off.
    @Test
    public void passcodeLocksTheAppUntilTurnedOff() throws Exception {
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        openSettings(home);
        click(home, R.id.llSettingsPasscode);
        PinDialog pin = (PinDialog) ShadowDialog.getLatestDialog();
        // Entered twice, as the code and then its confirmation; the dialog closes after the second
        // entry.
        pin(pin, "1234");
        pin(pin, "1234");
        assertFalse(pin.isShowing());
        waitFor("the passcode on", () -> text(home, R.id.tvSettingsPasscodeState).equals("On"));

        backgroundAndBack(home);
        PinDialog check = (PinDialog) ShadowDialog.getLatestDialog();
        // A new dialog that is showing, with backTV hidden, so the lock cannot be dismissed
        // without the code.
        assertTrue(check != pin && check.isShowing() && !check.findViewById(R.id.backTV).isShown());
        pin(check, "4321");
        assertTrue(check.isShowing());
        // After a wrong code the entered digits are cleared, so the first pin mark is no longer
        // selected.
        waitFor("the wrong code cleared", () -> !check.findViewById(R.id.firstPin).isSelected());
        pin(check, "1234");
        assertFalse(check.isShowing());

        click(home, R.id.llSettingsPasscode);
        PinDialog change = (PinDialog) ShadowDialog.getLatestDialog();
        pin(change, "1234");
        // With the passcode on, entering the current code offers Disable on backTV.
        assertEquals("Disable", ((TextView) change.findViewById(R.id.backTV)).getText().toString());
        change.findViewById(R.id.backTV).performClick();
        waitFor("the passcode off", () -> text(home, R.id.tvSettingsPasscodeState).equals("Off"));
        backgroundAndBack(home);
        // With the passcode off, coming back opens no new dialog, so the latest dialog is still
        // the change dialog.
        assertTrue(ShadowDialog.getLatestDialog() == change);
    }

    // Own name, description and picture saved on the server and shown in the drawer (an empty name refused);
    // silent mode kept.
    @Test
    public void ownProfileAndSilentMode() throws Exception {
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        openSettings(home);
        click(home, R.id.rightText);
        // A name of one space counts as empty and brings the server's invalid-name error.
        type(home, R.id.etSettingsName, " ");
        click(home, R.id.rightText);
        closeDialog(app.getString(R.string.response_code_update_profile_invalid_name));

        click(home, R.id.ivSettingsAvatar);
        Dialog choose = ShadowDialog.getLatestDialog();
        ((ViewGroup) choose.findViewById(R.id.llCustomDialogItems)).getChildAt(0).findViewById(R.id.tvCustomDialogItem).performClick();
        // The first item of the avatar choice starts CameraPhotoPreviewActivity for a result; the
        // test builds that activity itself from the same intent.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(home).getNextStartedActivityForResult();
        ActivityController<CameraPhotoPreviewActivity> preview = Robolectric.buildActivity(CameraPhotoPreviewActivity.class, pick.intent).setup();
        // A 40 by 30 PNG in the cache folder is returned as the gallery's pick.
        File photo = new File(app.getCacheDir(), "me.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent gallery = Shadows.shadowOf(preview.get()).getNextStartedActivity();
        // Answers the gallery request the preview started, with the file's Uri.
        Shadows.shadowOf(preview.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor("the scaled photo", () -> preview.get().findViewById(R.id.btnPhotoConfirm).isEnabled());
        click(preview.get(), R.id.btnPhotoConfirm);
        // Hands the preview's result code and intent back to Home as the answer to its own
        // request.
        Shadows.shadowOf(home).receiveResult(pick.intent, Shadows.shadowOf(preview.get()).getResultCode(), Shadows.shadowOf(preview.get()).getResultIntent());

        type(home, R.id.etSettingsName, "Alice Prime");
        type(home, R.id.etSettingsDescription, "Head of QA");
        click(home, R.id.rightText);
        waitFor("the profile saved", () -> text(home, R.id.tvSidebarMyName).equals("Alice Prime"));
        JSONObject user = api("user/detail/" + myId(), prefs.getToken(), uuid(), null).getJSONObject("data").getJSONObject("user");
        assertEquals("Head of QA", user.getString("description"));
        // The avatar file name the server stores equals the one the app holds, so the upload
        // reached the profile.
        assertEquals(user.getJSONObject("avatar").getJSONObject("picture").getString("nameOnServer"),
                UserSingleton.getInstance().getUser().avatar.picture.nameOnServer);
        // After a save, the right toolbar button reads Edit again.
        assertEquals("Edit", text(home, R.id.rightText));

        click(home, R.id.swSettingsSilent);
        // The silent switch is kept in the SILENT_DATA preferences under IS_SILENT.
        assertTrue(app.getSharedPreferences("SILENT_DATA", Context.MODE_PRIVATE).getBoolean("IS_SILENT", false));
    }

    // Each drawer item opens its page.
    @Test
    public void drawerOpensEachPage() throws Exception {
        String bob = token("bob", "bob12345", "bob-device");
        JSONObject sent = api("message/send", bob, "bob-device", new JSONObject().put("roomID", "1-5c0b00000000000000000001-" + BOB_ID).put("message", "hi").put("type", 1));
        String alice = token("alice", "alice123", "other-device");
        // The signed-in user favorites Bob's message from another device, so the Favorites page
        // has exactly one item to load.
        api("message/favorite/add", alice, "other-device", new JSONObject().put("messageId", sent.getJSONObject("data").getJSONObject("message").getString("_id")));
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");

        drawer(home, R.id.llFavoritesSidebar);
        waitFor("the favorite", () -> page(home) instanceof FavoritesFragment
                && ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.rvFavorites)).getAdapter().getItemCount() == 1);
        assertEquals(app.getString(R.string.favorites), text(home, R.id.toolbarTitle));
        drawer(home, R.id.llNewsSidebar);
        waitFor("news", () -> page(home) instanceof NewsFragment && text(home, R.id.tvSidebarPageTitle).equals(app.getString(R.string.news)));
        drawer(home, R.id.llInformationSidebar);
        waitFor("information", () -> page(home) instanceof InformationFragment && home.findViewById(R.id.tvSidebarPageText).isShown());
        drawer(home, R.id.ibSidebarSettings);
        waitFor("settings", () -> page(home) instanceof SettingsFragment && text(home, R.id.etSettingsName).equals("Alice Anders"));
        drawer(home, R.id.llMessagesSidebar);
        // Messages brings HomeFragment back into the same container, rlForFragment.
        waitFor("messages", () -> page(home) instanceof HomeFragment && page(home).isVisible());
    }

    // ---- steps

    private LoginActivity openLogin() throws Exception {
        // A launch with no remembered user shows the splash's Login button, which leads to
        // LoginActivity.
        Activity splash = TestSupport.launch();
        waitFor("the splash Login button", () -> splash.findViewById(R.id.buttonLogin).isShown());
        click(splash, R.id.buttonLogin);
        return next(splash, LoginActivity.class);
    }

    private static void drawer(HomeActivity home, int item) throws Exception {
        click(home, R.id.sidebarBtnMaterial);
        // Each check draws a frame, because the drawer slides only as it is drawn; the item is
        // tapped once it is shown.
        waitFor("the drawer", () -> {
            TestSupport.drawFrame(home);
            return home.findViewById(item).isShown();
        });
        click(home, item);
    }

    private static android.support.v4.app.Fragment page(HomeActivity home) {
        // The fragment now in the page container rlForFragment, or null when there is none.
        return home.getSupportFragmentManager().findFragmentById(R.id.rlForFragment);
    }

    private static void openSettings(HomeActivity home) throws Exception {
        drawer(home, R.id.ibSidebarSettings);
        // Also waits for the fragment's view, since a fragment is added before its view exists.
        waitFor("settings", () -> page(home) instanceof SettingsFragment && page(home).getView() != null);
    }

    private static void saveProfile(HomeActivity home, String name, String description) throws Exception {
        openSettings(home);
        // Expects the form to open read-only: this click starts editing, and the last click saves.
        click(home, R.id.rightText);
        type(home, R.id.etSettingsName, name);
        type(home, R.id.etSettingsDescription, description);
        click(home, R.id.rightText);
    }

    private static void pin(PinDialog dialog, String code) {
        int[] keys = {R.id.zeroTV, R.id.oneTV, R.id.twoTV, R.id.threeTV, R.id.fourTV, R.id.fiveTV, R.id.sixTV, R.id.sevenTV, R.id.eightTV, R.id.nineTV};
        // Maps each digit to its key by its offset from '0'; for example '4' - '0' = 4 picks
        // fourTV, and any non-digit character falls outside 0..9 and throws.
        for (char c : code.toCharArray()) dialog.findViewById(keys[c - '0']).performClick();
    }

    /** An incoming SMS: the system's SMS_RECEIVED with the message as a 3GPP PDU (made by the framework), then the app has its turn. */
    private void receiveSms(String body) throws Exception {
        // A submit PDU for the body, with no service centre given.
        SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "+15550000000", body, false);
        // One byte longer than the encoded message; a new Java array is zeroed, so the first byte
        // is 0, the empty service-centre length a received 3GPP PDU begins with and a submit PDU
        // lacks.
        byte[] pdu = new byte[submit.encodedMessage.length + 1];
        System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        waitFor("the SMS", () -> true);
    }

    /** Waits for the dialog with this message and closes it (Cancel where it offers to try again, else OK). */
    private static void closeDialog(String message) throws Exception {
        // Polls the latest dialog until it is showing and its tvDialogMessage text equals the
        // message; dialogs without that view are passed over.
        waitFor("the dialog \"" + message + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvDialogMessage) != null
                    && message.equals(((TextView) d.findViewById(R.id.tvDialogMessage)).getText().toString());
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel is chosen whenever it is visible, so a dialog that offers to try again is not
        // retried.
        View cancel = d.findViewById(R.id.tvDialogCancel);
        (cancel.getVisibility() == View.VISIBLE ? cancel : d.findViewById(R.id.tvDialogOk)).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ActivityController<?> controller(Activity activity) {
        // Reads the private controller field of Robolectric's ShadowActivity by reflection, so
        // lifecycle steps can be run on activities the app started itself.
        return ReflectionHelpers.getField(Shadows.shadowOf(activity), "controller");
    }

    /** Destroys the finished activities, as Android does. */
    private void settle() {
        // Iterates over a copy, because destroying an activity removes it from alive.
        for (Activity a : new ArrayList<>(alive)) if (a.isFinishing()) controller(a).pause().stop().destroy();
    }

    /** Closes the app from this screen on. */
    private void close(Activity top) {
        settle();
        // Once the finished screens are gone, top is destroyed as well, leaving nothing open for
        // the next launch.
        controller(top).pause().stop().destroy();
    }

    /** The user leaves the app (every screen stops) and comes back to this one. */
    private void backgroundAndBack(Activity top) throws Exception {
        settle();
        // Pauses and stops every live screen; the app then drops its socket, which the next line
        // waits for.
        for (Activity a : alive) controller(a).pause().stop();
        waitFor("the app in the background", () -> !SocketManager.getInstance().isEnterpriseSocketConnect());
        // Only top is restarted and resumed; its socket connecting again marks the app as back.
        controller(top).restart().resume();
        waitFor("the app back", () -> SocketManager.getInstance().isEnterpriseSocketConnect());
    }

    private String myId() {
        // The signed-in user's id; this throws if the singleton holds no user.
        return UserSingleton.getInstance().getUser()._id;
    }

    private String uuid() {
        // The UUID this device sends; a request made with it counts as coming from this device.
        return UserSingleton.getUUID(app);
    }

    /** Signs in to the server stand-in as another device would, answering the new token. */
    private String token(String user, String password, String device) throws Exception {
        // The time divided by 10000 changes every 10 seconds, so the secret stays the same only
        // within one 10-second window.
        String secret = SecretGeneratorUtils.SHA1("SECRET_SALT_PLACEHOLDER" + System.currentTimeMillis() / 10000);
        JSONObject answer = api("user/signin", null, device, new JSONObject().put("userid", user).put("password", password)
                .put("organizationid", "demo").put("secret", secret));
        // Fails with the whole answer as the message unless its code is 1.
        assertEquals(answer.toString(), 1, answer.getInt("code"));
        return answer.getJSONObject("data").getString("newToken");
    }

    /** One call to the server's REST API (GET without a body, else a JSON POST), answering its JSON. */
    private JSONObject api(String path, String token, String device, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "api/v2/" + path).openConnection();
        // The access-token header is set only when a token is given, because sign-in calls have
        // none.
        if (token != null) c.setRequestProperty("access-token", token);
        c.setRequestProperty("UUID", device);
        if (body != null) {
            // setDoOutput makes the request a POST; without a body it stays a GET.
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter matches only at the start of the input, so next() returns the
            // whole body; an HTTP error status makes getInputStream throw instead.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
