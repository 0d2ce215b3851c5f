package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Shared test steps: the server stand-in started the way README does, waiting on the app, and signing in. */
public final class TestSupport {

    private static Process server;

    private TestSupport() {
    }

    /** Starts a fresh server stand-in (node stubs/server/server.js) on a free port and points BASE_URL at it. */
    public static synchronized String startServer() throws Exception {
        return startServer(java.util.Collections.<String, String>emptyMap());
    }

    /** The same with these environment settings of the server stand-in (e.g. TOKEN_TTL_MS, DATA_FILE). */
    public static synchronized String startServer(java.util.Map<String, String> env) throws Exception {
        // Stopping first means a second call never leaves the earlier node process running once
        // the field is replaced.
        stopServer();
        int port;
        // Binding to port 0 lets the OS pick a free port. The socket is closed again so node can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(new File("stubs/server")).redirectErrorStream(true);
        builder.environment().putAll(env);
        // PORT is put after the caller's settings, so env can never override the chosen port.
        builder.environment().put("PORT", String.valueOf(port));
        server = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // This blocks until node prints its first line. Errors are merged into the same stream, so
        // a startup error becomes this line and shows in the failure. It is null if node exits
        // silently.
        String line = out.readLine();
        if (line == null || !line.contains("listening")) fail("server stand-in did not start: " + line);
        String baseUrl = "http://127.0.0.1:" + port + "/";
        // The app reads its server from this preference.
        SpikaApp.getEnterpriseSharedPreferences().setCustomString("BASE_URL", baseUrl);
        return baseUrl;
    }

    /** Makes the server stand-in re-read its data file (SIGHUP): groups and blocked devices, told to the sockets. */
    public static synchronized void reloadServerData() throws Exception {
        // Sends SIGHUP through the kill command, so a started server and a Unix-like system are
        // needed. It waits only for kill to exit, not for the reload to finish.
        new ProcessBuilder("kill", "-HUP", String.valueOf(server.pid())).inheritIO().start().waitFor();
    }

    /** After stopServer: a fresh server stand-in (seed data, no sessions) at the same BASE_URL, as after a server restart. */
    public static synchronized void startServerAgain() throws Exception {
        stopServer();
        // This reuses the port from the stored BASE_URL, so the app needs no new URL. Settings
        // given to startServer(Map) are not passed again.
        String baseUrl = SpikaApp.getEnterpriseSharedPreferences().getCustomString("BASE_URL");
        ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(new File("stubs/server")).redirectErrorStream(true);
        builder.environment().put("PORT", String.valueOf(java.net.URI.create(baseUrl).getPort()));
        server = builder.start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.contains("listening")) fail("server stand-in did not start again: " + line);
    }

    public static synchronized void stopServer() throws InterruptedException {
        // Does nothing when no server runs, so tearDown may call it even after a failed start.
        if (server != null) {
            server.destroy();
            // Waiting for the exit lets the port be freed before the next start binds it.
            server.waitFor();
            server = null;
        }
    }

    /** Runs the main looper, its clock moving on, (and lets network threads answer) until the condition holds, for at most 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // This is a wall-clock limit. Each round moves the looper's clock 20 ms and then sleeps 20
        // ms of real time, so network threads can post their replies.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the intent off the shadow's queue, so a second next() for the same start
        // fails.
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + intent, intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        // setup() runs create, start, resume and makes the activity visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown TextView under root whose text is text, or null. */
    public static android.widget.TextView find(View root, String text) {
        // Only shown views count, and the first match in child order wins.
        if (root instanceof android.widget.TextView && root.isShown() && text.equals(((android.widget.TextView) root).getText().toString())) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Keeps in alive the activities created and not destroyed, as Android keeps them. */
    public static void track(final java.util.List<Activity> alive) {
        org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, android.os.Bundle b) { alive.add(a); }
            public void onActivityDestroyed(Activity a) { alive.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
        });
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Fails instead of clicking, since performClick would run the listener on a hidden view
        // too.
        assertTrue("view " + activity.getResources().getResourceEntryName(id) + " is not shown", view.isShown());
        view.performClick();
    }

    /**
     * Draws the activity's window once, as the screen does each frame (Robolectric draws nothing by itself), so what
     * moves on while drawn moves on, e.g. the drawer sliding open (DrawerLayout settles in computeScroll).
     */
    public static void drawFrame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, which a window not yet laid out has.
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** Opens the app from its icon in the launcher (the entry with the app's name), the way Android does. */
    public static Activity launch() throws Exception {
        return launch(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /** Opens the launcher's entry of the app with this label, from its launcher intent. */
    public static Activity launch(String label) throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageManager pm = app.getPackageManager();
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (android.content.pm.ResolveInfo entry : pm.queryIntentActivities(launcher, 0)) {
            // The label must match exactly. This picks one entry when the app has several launcher
            // activities.
            if (!label.equals(entry.loadLabel(pm).toString())) continue;
            android.content.Intent intent = new android.content.Intent(launcher).setClassName(app, entry.activityInfo.name)
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            return Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        }
        // fail always throws; the return is there only so the method compiles.
        fail("no launcher entry " + label);
        return null;
    }

    /** Signs in through the app's login screen, from the launcher on, and answers the Home screen. */
    public static HomeActivity signIn(String organization, String username, String password) throws Exception {
        // This cast fails if the app's launcher entry is not SplashActivity.
        final SplashActivity splash = (SplashActivity) launch();
        // click asserts the button is shown, so this waits until it is.
        waitFor("the splash Login button", new Callable<Boolean>() {
            public Boolean call() {
                return splash.findViewById(R.id.buttonLogin).isShown();
            }
        });
        click(splash, R.id.buttonLogin);
        final LoginActivity login = next(splash, LoginActivity.class);
        type(login, R.id.etOrganization, organization);
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
        // Only a successful sign-in finishes the login screen. A rejected one leaves it open and
        // this times out after 20 s.
        waitFor("sign-in", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return next(login, HomeActivity.class);
    }
}
