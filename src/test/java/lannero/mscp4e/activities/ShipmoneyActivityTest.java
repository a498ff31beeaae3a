/*
 * Drives the shipmoney screen from the dashboard. open first visits Settings so the app holds the
 * employee's shipmoney settings, seeding the server with them when a messages flag is given, and
 * then opens Shipmoney and waits for its loading dialog to close. The tests check the card's
 * status, the hidden and shown balance, the info dialog, where the action button leads (which
 * depends on the messages flag), and that an expired session sends the user back to the prelogin
 * screen.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hrserver.DashboardApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;
import lannero.mscp4e.utils.P4eoGlobal;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShipmoneyActivityTest {

    /**
     * Signs in, visits Settings (which keeps the employee's shipmoney settings, as the dashboard's
     * gate needs them; am, when given, sets the server's messages flag with balance on), then taps Shipmoney on the dashboard and waits for its answers.
     */
    private static ShipmoneyActivity open(String id, String password, String am) throws Exception {
        DashboardActivity home = HomeScreens.home(id, password);
        // The entry is added to the server's shipmoney settings under the employee id before
        // Settings loads, so that load returns balance on with the given messages flag; with null,
        // the server's existing settings are used.
        if (am != null) {
            JsonObject settings = new JsonObject();
            settings.addProperty("Abs", "1");
            settings.addProperty("Am", am);
            DashboardApi.shipmoneySettings.add(id, settings);
        }
        HomeScreens.tapMenu(home, "SETTINGS");
        Screens.open(HomeScreens.started(SettingsActivity.class));
        Screens.waitUntil(() -> ((P4eoGlobal) Screens.app()).getShipmoneySettings() != null);
        HomeScreens.tapMenu(home, "SHIPMONEY");
        ShipmoneyActivity screen = Screens.open(HomeScreens.started(ShipmoneyActivity.class));
        // The loading dialog closing is taken as the sign that the screen's answers have arrived.
        Screens.waitUntil(() -> !screen.progressDialog.isShowing());
        return screen;
    }

    private static String text(ShipmoneyActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCardAndBalanceAndOpensTheShipmoneyMessages() throws Exception {
        ShipmoneyActivity screen = open(HomeScreens.ANNA, HomeScreens.ANNA_PW, null);
        // The balance starts hidden, and each tap on the expand image switches it: the toggle
        // label reads HIDE while the balance shows and VIEW while it is hidden.
        assertEquals(screen.getString(R.string.balance_hidden), text(screen, R.id.detail_text));
        screen.findViewById(R.id.expand_image).performClick();
        assertEquals("ACTIVE|1,250.00 USD|HIDE", text(screen, R.id.status_label) + "|" + text(screen, R.id.detail_text)
                + "|" + text(screen, R.id.toggle_label));
        Screens.settle(300);
        Screens.snap(screen, "i8-shipmoney");
        screen.findViewById(R.id.expand_image).performClick();
        assertEquals(screen.getString(R.string.balance_hidden) + "|VIEW", text(screen, R.id.detail_text) + "|" + text(screen, R.id.toggle_label));

        screen.findViewById(R.id.info_link).performClick();
        HomeScreens.lastDialog().findViewById(R.id.close_button).performClick();
        assertNull(HomeScreens.lastDialog());

        assertEquals("VIEW THEM NOW", text(screen, R.id.action_button));
        screen.findViewById(R.id.action_button).performClick();
        Intent messages = HomeScreens.started(MessagesActivity.class);
        assertEquals("ok", messages.getStringExtra("SHIPMONEY"));
        assertTrue(screen.isFinishing());
    }

    /** Messages off: the screen offers Settings. An expired session: back to the start with the message. */
    @Test
    public void withMessagesOffItOffersSettingsAndAnExpiredSessionSignsOut() throws Exception {
        ShipmoneyActivity screen = open(HomeScreens.LUCA, HomeScreens.LUCA_PW, "0");
        // With Am "0" the action button offers to enable messages, and it leads to Settings
        // instead of Messages.
        assertEquals("ENABLE IT NOW!", text(screen, R.id.action_button));
        assertEquals(screen.getString(R.string.notifications_disabled), text(screen, R.id.message_text));
        screen.findViewById(R.id.expand_image).performClick();
        assertEquals("PRE ACTIVE|80.00 USD", text(screen, R.id.status_label) + "|" + text(screen, R.id.detail_text));
        screen.findViewById(R.id.action_button).performClick();
        HomeScreens.started(SettingsActivity.class);
        assertTrue(screen.isFinishing());

        Screens.server().expireSessions();
        // The sessions expire after the first screen has finished, so it is the new screen's own
        // load that fails.
        screen = Screens.open(ShipmoneyActivity.class);
        Screens.settle(300);
        Intent start = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", start.getStringExtra("view_error"));
        assertTrue(screen.isFinishing());
    }
}
