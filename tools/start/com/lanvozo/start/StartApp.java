package com.lanvozo.start;

import android.app.Activity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README): backend stand-in up, the launcher activity started, its screen printed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Harness.startServer();
        try {
            Activity activity = Harness.launchLauncher();
            // Runs the work posted to the main looper, so the picture and text show the screen
            // after it.
            Harness.idle();
            File png = new File("target/start-screen.png");
            Harness.savePng(activity, png);
            System.out.println("==== " + activity.getClass().getName() + " (" + png + ") ====");
            System.out.print(Harness.screenText(activity));
            System.out.println("====");
        } finally {
            Harness.stop();
        }
    }
}
