/*
 * Checks the app's way in from start to finish. A fresh server is started before the test and
 * stopped after it. The test opens the launcher entry, expects the splash screen, then signs in
 * and looks for Home's drawer and the "Messages" toolbar title.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the manifest's launcher opens the splash card, and signing in from it reaches Home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // The server is started on a free port and BASE_URL is pointed at it, so the sign-in below
        // talks to this server.
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void launcherOpensSplashAndSignInReachesHome() throws Exception {
        Activity launched = TestSupport.launch();
        assertEquals(SplashActivity.class, launched.getClass());

        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        assertTrue(home.findViewById(R.id.drawerLayout) != null);
        assertEquals("Messages", ((TextView) home.findViewById(R.id.toolbarTitle)).getText().toString());
    }
}
