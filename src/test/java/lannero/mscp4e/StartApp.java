package lannero.mscp4e;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.activities.SplashActivity;

/**
 * The app's start (README): the stand-in server, then SplashActivity as the launcher starts it,
 * following each activity it starts; prints the screen it ends on and saves its PNG under target/.
 * Named so that the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Screens.server();
        Activity screen = Screens.open(SplashActivity.class);
        Screens.settle(1000);
        for (Intent next; (next = Screens.nextStarted()) != null; ) {
            screen = Screens.open(next);
            Screens.settle(1500);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(Screens.texts(screen.getWindow().getDecorView()));
        System.out.println("Saved " + Screens.snap(screen, "start").getAbsolutePath());
    }
}
