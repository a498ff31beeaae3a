package lannero.mscp4e.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.applidium.headerlistview.HeaderListView;


import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

/** Helpers of the links, e-books, resources, web view and image tests (issue 9). */
final class ResourceScreens {

    static final String ANNA = "1001", ANNA_PW = "Harbor#2024a";

    private ResourceScreens() {
    }

    /**
     * Signs in as Anna through the real login screen, "remember me" ticked (the web view answers
     * HTTP auth and opens MSC Connect with the remembered credentials), and returns the dashboard.
     */
    static DashboardActivity login() throws Exception {
        Screens.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(ANNA);
        ((EditText) login.findViewById(R.id.password)).setText(ANNA_PW);
        ((CheckBox) login.findViewById(R.id.checkboxremember)).setChecked(true);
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

    /** Whether the server received the call since the first `since` calls. */
    static boolean received(HrServer server, int since, String call) {
        synchronized (server.calls) {
            return server.calls.subList(since, server.calls.size()).contains(call);
        }
    }
}
