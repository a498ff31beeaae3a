/*
 * Exercises PreloginActivity's drawer, tile grid and slider by clicking each entry and comparing
 * the started intent, reduced to a short text by target, with the expected screen or URL, and
 * checks that an error passed in as view_error is shown in a dialog.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.Screens;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreloginActivityTest {

    /**
     * Runs after each test; the loops below open several PreloginActivity instances, which this
     * hands to Screens.stopOpened.
     */
    @After
    public void stopScreens() {
        Screens.stopOpened();
    }

    /**
     * An explicit intent becomes its short class name with .activities. removed plus the url extra
     * if present, so .activities.MyWebViewActivity with a url gives "MyWebViewActivity" followed
     * by the URL; an implicit one becomes its action and data, as for the social links.
     */
    private static String target(Intent started) {
        return started.getComponent() == null ? started.getAction() + " " + started.getDataString()
                : started.getComponent().getShortClassName().replace(".activities.", "")
                + (started.hasExtra("url") ? " " + started.getStringExtra("url") : "");
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        Screens.server();
        String[] expected = {
                "MyWebViewActivity https://world.example/it-it/Homepage.aspx",
                "MyWebViewActivity http://careers.example",
                "CompanyValuesActivity",
                "AppVersionActivity",
                "LoginActivity"};
        // Each drawer click finishes the prelogin screen, as asserted below, so every index needs
        // a newly opened one.
        for (int i = 0; i < expected.length; i++) {
            PreloginActivity prelogin = Screens.open(PreloginActivity.class);
            if (i == 0) {
                Screens.snap(prelogin, "prelogin");
            }
            ListView drawer = prelogin.findViewById(ViewIds.LIST_VIEW);
            shadowOf(drawer).performItemClick(i);
            assertEquals(expected[i], target(Screens.nextStarted()));
            assertTrue(prelogin.isFinishing());
        }
    }

    @Test
    public void everyTileOpensLogin() throws Exception {
        Screens.server();
        // Four tiles, each clicked on a fresh screen; every one leads to LoginActivity.
        for (int i = 0; i < 4; i++) {
            PreloginActivity prelogin = Screens.open(PreloginActivity.class);
            GridView tiles = prelogin.findViewById(ViewIds.GRID_VIEW);
            assertEquals(4, tiles.getAdapter().getCount());
            shadowOf(tiles).performItemClick(i);
            assertEquals("LoginActivity", target(Screens.nextStarted()));
        }
    }

    @Test
    public void slidesOpenTheirTargets() throws Exception {
        Screens.server();
        PreloginActivity prelogin = Screens.open(PreloginActivity.class);
        SliderLayout slider = prelogin.findViewById(ViewIds.SLIDER);
        String[] expected = {
                "CompanyValuesActivity",
                "MyWebViewActivity https://world.example/it-it/Homepage.aspx",
                "MyWebViewActivity http://careers.example",
                "android.intent.action.VIEW https://social.example/facebook",
                "android.intent.action.VIEW https://social.example/instagram/"};
        for (int i = 0; i < expected.length; i++) {
            // Moves to slide i before clicking the current slide's view, so each expected target
            // lines up with its position.
            slider.setCurrentPosition(i, false);
            slider.getCurrentSlider().getView().performClick();
            assertEquals(expected[i], target(Screens.nextStarted()));
        }
    }

    @Test
    public void incomingErrorIsShown() throws Exception {
        Screens.server();
        Screens.open(new Intent(Screens.app(), PreloginActivity.class)
                .putExtra("view_error", "1000 - Session expired, please log in again"));
        assertTrue(SignInScreens.dialogText().contains("1000 - Session expired, please log in again"));
        // An empty view_error does not show empty text; the screen falls back to the 1008 system
        // error message.
        Screens.open(new Intent(Screens.app(), PreloginActivity.class).putExtra("view_error", ""));
        assertTrue(SignInScreens.dialogText().contains("1008 - System Error"));
    }
}
