/*
 * Runs the app inside Robolectric as a single test: it starts the local server, launches the app
 * from its launcher icon and waits for the splash Login button. It then prints the texts on screen
 * and saves a PNG of the screen under target/screens. When the app.signIn property is set, it also
 * signs in and captures Home. The server is stopped in a finally block, whether or not a step
 * fails.
 */
package com.dordarex.spikaenterprisev2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The app's start here (README, start.sh): Robolectric is the host. It starts the server stand-in, points BASE_URL at
 * it, opens the app from its launcher icon the way Android does, and shows the screen reached: its visible texts and
 * a PNG in target/screens. With -Dapp.signIn=organization,username,password it then signs in and shows Home.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        try {
            final Activity splash = TestSupport.launch();
            TestSupport.waitFor("the splash card", new Callable<Boolean>() {
                public Boolean call() {
                    return splash.findViewById(R.id.buttonLogin).isShown();
                }
            });
            show(splash, "splash");
            String signIn = System.getProperty("app.signIn", "");
            if (!signIn.isEmpty()) {
                // A limit of 3 keeps any commas after the second one in the password; for example
                // "demo,alice,a,b" gives the password "a,b". Fewer than three parts throws.
                String[] parts = signIn.split(",", 3);
                show(TestSupport.signIn(parts[0], parts[1], parts[2]), "home");
            }
        } finally {
            TestSupport.stopServer();
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:" + texts);
        // The bitmap takes the decor view's laid-out size; in native graphics mode, draw renders
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n   ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
