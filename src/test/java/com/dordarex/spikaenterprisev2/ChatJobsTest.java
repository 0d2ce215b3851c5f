package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordarex.spikaenterprisev2.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The chat jobs J13-J17, each from the launcher through sign-in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static final String ALICE = "5c0b00000000000000000001";
    private static final String BOB = "5c0b00000000000000000002";
    private static final String CAROL = "5c0b00000000000000000003";

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void newConversationAndNewRoom() throws Exception {
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        TestSupport.click(home, R.id.rightIcon);
        final CreateRoomOrConversationActivity create = TestSupport.next(home, CreateRoomOrConversationActivity.class);
        tap(create, "Bob Berg");
        TestSupport.click(create, R.id.rightIcon);
        ChatActivity chat = TestSupport.next(create, ChatActivity.class);
        assertTrue(create.isFinishing());
        assertEquals("Bob Berg", title(chat));
        assertEquals("1-" + ALICE + "-" + BOB, chat.activeUser.roomID);
    }

    // ---- steps

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString();
    }

    /** The shown TextView under root whose text is text, or null. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the text on the activity's screen (or its latest dialog) and taps it (or the nearest clickable parent). */
    private static void tap(final Activity activity, final String text) throws Exception {
        TestSupport.waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return find(root(activity), text) != null;
            }
        });
        View view = find(root(activity), text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    private static View root(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    /** Hands the result the finished child set back to the parent that started it. */
    private static void deliver(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
    }
}
