/*
 * Runs Robolectric tests for LinksActivity. The first test opens it from the menu, waits for four
 * rows and checks their text. It then taps rows to see that each starts MyWebViewActivity with
 * that row's URL, and that the connect row also sends a statistics POST to the test server. It
 * ends by opening the info dialog and logging out. The second test signs in without remembering
 * the sign-in and hands the list to a shared helper for the connect error case.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinksActivityTest {

    @Test
    public void listsLinksAndOpensOneInTheWebView() throws Exception {
        Screens.server();
        LinksActivity links = ResourceScreens.fromMenu("LINKS", LinksActivity.class);
        ViewGroup list = links.findViewById(R.id.resources_container);
        // Texts are read only after all four rows exist, because the rows are added after the
        // screen opens.
        Screens.waitUntil(() -> list.getChildCount() == 4);
        Screens.settle(200);
        Screens.snap(links, "links");
        String shown = Screens.texts(list);
        // Screens.texts joins each row as name, the Description label and the description, each
        // followed by a newline; passing shown as the message prints the whole text on failure.
        assertTrue(shown, shown.contains("Crew portal\nDescription\nNews and notices for the crew\n"));
        assertTrue(shown, shown.contains("Weather at sea\nDescription\nForecasts along the route\n"));

        ResourceScreens.row(list, "Weather at sea").findViewById(R.id.resource_button).performClick();
        Intent web = HomeScreens.started(MyWebViewActivity.class);
        assertEquals("https://weather.example/sea", web.getStringExtra("url"));
        // a link with no name shows "--" and opens as any other
        ResourceScreens.row(list, "--").findViewById(R.id.resource_button).performClick();
        assertEquals("https://library.example/on-board", HomeScreens.started(MyWebViewActivity.class).getStringExtra("url"));

        HrServer server = Screens.server();
        // The call count taken before the tap is handed to received, so that only calls made after
        // this point can match.
        int before = server.calls.size();
        ResourceScreens.row(list, "MSC Connect").findViewById(R.id.resource_button).performClick();
        assertEquals("https://connect.example", HomeScreens.started(MyWebViewActivity.class).getStringExtra("url"));
        // The statistics POST is awaited on its own because it need not have arrived when the web
        // view intent is started.
        Screens.waitUntil(() -> ResourceScreens.received(server, before, "POST p4eo-connect-statistics"));

        links.findViewById(R.id.info_link).performClick();
        // Only checks that the latest dialog was built with a dialog_button, which marks it as the
        // info dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button));
        ResourceScreens.logOut(links);
    }

    @Test
    public void withNoRememberedSignInConnectShowsTheErrorAndOpensNothing() throws Exception {
        // login(false) signs in without keeping the sign-in, which is the state this test needs.
        ResourceScreens.login(false);
        LinksActivity links = Screens.open(LinksActivity.class);
        ViewGroup list = links.findViewById(R.id.resources_container);
        Screens.waitUntil(() -> list.getChildCount() == 4);
        // The helper gets the list and the id of the button to tap, and makes the assertions about
        // the error and about nothing being opened.
        ResourceScreens.connectWithoutSignIn(list, R.id.resource_button);
    }
}
