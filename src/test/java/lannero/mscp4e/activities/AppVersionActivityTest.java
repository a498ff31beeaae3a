/*
 * Robolectric tests of the app version screen in two states. Signed in, the bottom bar shows an
 * inbox badge, and the continue button starts a slide tour whose close button finishes it. Signed
 * out, only the version text is shown. Each test starts the fake server with Screens.server before
 * opening any screen, and the After hook closes whatever Screens opened, so activities left by one
 * test do not carry into the next.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hrserver.DashboardApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppVersionActivityTest {

    /**
     * JUnit runs this after every test, including failed ones, so screens left open by a failing
     * assertion are still stopped.
     */
    @After
    public void stopScreens() {
        Screens.stopOpened();
    }

    @Test
    public void loggedInShowsBottomBarWithBadgeAndTheTourClosesItself() throws Exception {
        Screens.server();
        // Resets the dashboard API's state so changes made by earlier tests cannot alter the
        // unread count of 1 asserted below.
        DashboardApi.reset();
        assertTrue(SignInScreens.signsIn("1002", "Anchor*77Bb"));
        // Discards the intent left by the sign-in, so the later Screens.nextStarted call is
        // checked against what the continue button starts.
        Screens.nextStarted();
        AppVersionActivity version = Screens.open(AppVersionActivity.class);
        View bar = version.findViewById(R.id.bottom_navigation);
        // The badge arrives after the screen opens, so the test polls until the bar text begins
        // with the inbox label and its count of 1, then asserts the whole bar.
        Screens.waitUntil(() -> Screens.texts(bar).startsWith("Inbox\n1\n"));
        assertEquals("Inbox\n1\nLogout\nMenu\n", Screens.texts(bar));
        assertTrue(Screens.texts(version.findViewById(R.id.app_version_container)).contains("Pelago Platform Version 2.1.21"));
        Screens.snap(version, "app-version-logged-in");

        version.findViewById(R.id.continue_button).performClick();
        Intent tour = Screens.nextStarted();
        assertEquals(TestSliderActivity.class.getName(), tour.getComponent().getClassName());
        TestSliderActivity slides = Screens.open(tour);
        Screens.settle(500);
        Screens.snap(slides, "whats-new-tour");
        SliderLayout slider = slides.findViewById(R.id.slider);
        assertTrue(Screens.texts(slider).contains("E-MAIL VALIDATION"));
        slider.findViewById(R.id.resource_slide_close).performClick();
        // Closing the slide must finish the tour; the test polls isFinishing instead of asserting
        // at once.
        Screens.waitUntil(slides::isFinishing);
    }

    /** APP VERSION opened logged out, then again from Prelogin's drawer after a sign-in and a logout. */
    @Test
    public void loggedOutShowsTheVersionOnly() throws Exception {
        Screens.server();
        Screens.open(AppVersionActivity.class);
        Screens.settle(300);
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Tab 1 of the home bottom bar logs out and leads to the prelogin screen opened next.
        HomeScreens.tab(home, R.id.homeBottomNav, 1);
        PreloginActivity prelogin = Screens.open(HomeScreens.started(PreloginActivity.class));
        // Row 3 of the prelogin drawer is the entry that starts the version screen, as the next
        // line checks.
        shadowOf((ListView) prelogin.findViewById(R.id.list_view)).performItemClick(3);
        AppVersionActivity version = Screens.open(HomeScreens.started(AppVersionActivity.class));
        Screens.settle(1000);
        // Signed out, the bar is GONE rather than invisible, so it takes no layout space, and the
        // continue button is not shown.
        assertEquals(View.GONE, version.findViewById(R.id.bottom_navigation).getVisibility());
        assertFalse(version.findViewById(R.id.continue_button).isShown());
        assertTrue(Screens.texts(version.findViewById(R.id.app_version_container)).contains("Pelago Platform Version 2.1.21"));
    }
}
