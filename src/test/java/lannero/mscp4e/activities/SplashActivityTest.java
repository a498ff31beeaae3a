package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutTokenGoesToPrelogin() throws Exception {
        Screens.open(SplashActivity.class);
        Screens.settle(700);
        Intent next = Screens.nextStarted();
        assertEquals(PreloginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withTokenGoesToDashboard() throws Exception {
        Screens.app().getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).edit()
                .putString("user_token", "a-token").putString("employee_id", "1001").commit();
        Screens.open(SplashActivity.class);
        Screens.settle(700);
        assertEquals(DashboardActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void compromisedDeviceIsStoppedAtTheWarning() throws Exception {
        ShadowBuild.setTags("release-keys,test-keys");
        SplashActivity splash = Screens.open(SplashActivity.class);
        Screens.settle(700);
        assertNull(Screens.nextStarted());
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(50);
        assertTrue(splash.isFinishing());
    }
}
