package com.dordarex.spikaenterprisev2;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void signInFromTheLauncherReachesHome() throws Exception {
        HomeActivity home = TestSupport.signIn("demo", "alice", "alice123");
        assertEquals(HomeActivity.class, home.getClass());
    }
}
