package lannero.mscp4e.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;

import org.robolectric.shadows.ShadowDialog;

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
        return Screens.open(started(DashboardActivity.class));
    }

    /** Signs in (see login), taps the dashboard entry and opens the screen it starts. */
    static <T extends Activity> T fromMenu(String entry, Class<T> type) throws Exception {
        DashboardActivity home = login();
        ListView list = ((HeaderListView) home.findViewById(R.id.menuView)).getListView();
        Screens.waitUntil(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row instanceof ViewGroup && row.findViewById(R.id.menu_child_name) != null) {
                for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                    View child = ((ViewGroup) row).getChildAt(c);
                    if (((TextView) child.findViewById(R.id.menu_child_name)).getText().toString().equals(entry)) {
                        child.performClick();
                        return Screens.open(started(type));
                    }
                }
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** Waits for the next started activity of the class and returns its intent. */
    static Intent started(Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitUntil(() -> {
            for (Intent i; (i = Screens.nextStarted()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The message of the showing dialog shown last, or null. */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView message = d.findViewById(R.id.tv_message);
        return message == null ? Screens.texts(d.getWindow().getDecorView()) : message.getText().toString();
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
