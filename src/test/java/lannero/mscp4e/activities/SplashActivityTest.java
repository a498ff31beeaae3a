/*
 * Drives the splash screen under Robolectric and checks where it leads in four cases: no stored
 * token, a tablet-sized screen, a stored token and employee id, and build tags that include
 * test-keys. Each test opens the splash, waits, then reads the next started intent. When the
 * splash refuses to go on, it shows a dialog, and that dialog's confirming button finishes the
 * splash. The first test also runs the started notification service by hand, because Robolectric
 * only records a started service and does not run it.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import lannero.mscp4e.Screens;
import res.ViewIds;
import services.Notifcations;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutTokenGoesToPrelogin() throws Exception {
        Screens.open(SplashActivity.class);
        Screens.settle(700);
        Intent next = Screens.nextStarted();
        assertEquals(PreloginActivity.class.getName(), next.getComponent().getClassName());
        // with the route, the notification set-up service starts, and it registers its channel
        Intent service = shadowOf(Screens.app()).getNextStartedService();
        assertEquals(Notifcations.class.getName(), service.getComponent().getClassName());
        // The extra defaults to false here, so the check passes only if the splash put true in it.
        assertTrue(service.getBooleanExtra("isFirstTime", false));
        // Creating the service and delivering one start command (flags 0, start id 1) is what
        // registers the channel checked below.
        Robolectric.buildService(Notifcations.class, service).create().startCommand(0, 1);
        NotificationManager notifications = Screens.app().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(Notifcations.CHANNEL_ID));
    }

    @Test
    @Config(qualifiers = "w700dp-h1000dp")
    public void tabletIsRefusedWithItsDialog() throws Exception {
        SplashActivity splash = Screens.open(SplashActivity.class);
        Screens.settle(700);
        // A null means no activity was started: the refusal takes the place of the route.
        assertNull(Screens.nextStarted());
        Dialog refusal = ShadowDialog.getLatestDialog();
        // Only the start of the dialog text is fixed, so whatever follows these two lines can
        // change without failing the test.
        assertTrue(Screens.texts(refusal.getWindow().getDecorView())
                .startsWith("Error\nThe app is compatible only with smartphone devices\n"));
        refusal.findViewById(ViewIds.bt_accept).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTokenGoesToDashboard() throws Exception {
        // commit() writes before it returns, so the splash opened next finds the token and id. The
        // file name and keys must match the ones the app reads.
        Screens.app().getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).edit()
                .putString("user_token", "a-token").putString("employee_id", "1001").commit();
        Screens.open(SplashActivity.class);
        Screens.settle(700);
        assertEquals(DashboardActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void compromisedDeviceIsStoppedAtTheWarning() throws Exception {
        // With test-keys among the build tags, the splash shows the warning and starts nothing.
        ShadowBuild.setTags("release-keys,test-keys");
        SplashActivity splash = Screens.open(SplashActivity.class);
        Screens.settle(700);
        assertNull(Screens.nextStarted());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The short wait lets the click's handling run before finishing is checked.
        Screens.settle(50);
        assertTrue(splash.isFinishing());
    }
}
