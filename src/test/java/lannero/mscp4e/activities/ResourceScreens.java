package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.applidium.headerlistview.HeaderListView;

import org.robolectric.shadows.ShadowDialog;

import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

/** Helpers of the links, e-books, resources, web view and image tests. */
final class ResourceScreens {

    static final String ANNA = "1001", ANNA_PW = "Harbor#2024a";

    private ResourceScreens() {
    }

    /**
     * Signs in as Anna through the real login screen, "remember me" ticked (the web view answers
     * HTTP auth and opens MSC Connect with the remembered credentials), and returns the dashboard.
     */
    static DashboardActivity login() throws Exception {
        return login(true);
    }

    /** Signs in as Anna, "remember me" ticked or not, and returns the dashboard. */
    static DashboardActivity login(boolean remember) throws Exception {
        Screens.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(ANNA);
        ((EditText) login.findViewById(R.id.password)).setText(ANNA_PW);
        ((CheckBox) login.findViewById(R.id.checkboxremember)).setChecked(remember);
        login.findViewById(R.id.buttonlogin).performClick();
        return Screens.open(HomeScreens.started(DashboardActivity.class));
    }

    /** Signs in (see login), taps the dashboard entry and opens the screen it starts. */
    static <T extends Activity> T fromMenu(String entry, Class<T> type) throws Exception {
        DashboardActivity home = login();
        ListView list = ((HeaderListView) home.findViewById(R.id.menuView)).getListView();
        Screens.waitUntil(() -> list.getAdapter() != null);
        HomeScreens.tapMenu(home, entry);
        return Screens.open(HomeScreens.started(type));
    }

    /** The row of the list whose texts include the name. */
    static View row(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(name + "\n")) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in\n" + Screens.texts(list));
    }

    /** Taps Logout on the screen's bottom bar: the prelogin screen opens on a fresh task (back finds no screen of the session). */
    static void logOut(Activity screen) throws Exception {
        HomeScreens.tab(screen, R.id.bottom_navigation, 1);
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, HomeScreens.started(PreloginActivity.class).getFlags() & fresh);
        assertTrue(screen.isFinishing());
    }

    /**
     * Taps the MSC Connect row's button with no sign-in remembered: the error shows and no web
     * view opens.
     */
    static void connectWithoutSignIn(ViewGroup list, int button) throws Exception {
        Screens.forgetStarted();
        row(list, "MSC Connect").findViewById(button).performClick();
        Screens.settle(200);
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown |= d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("1008 - System Error\n");
        }
        assertTrue(shown);
        assertNull(Screens.nextStarted());
    }

    /** Whether the server received the call since the first `since` calls. */
    static boolean received(HrServer server, int since, String call) {
        synchronized (server.calls) {
            return server.calls.subList(since, server.calls.size()).contains(call);
        }
    }
}
