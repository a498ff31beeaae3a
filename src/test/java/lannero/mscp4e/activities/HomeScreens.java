package lannero.mscp4e.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.robolectric.shadows.ShadowDialog;

import hrserver.DashboardApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

/** Helpers of the dashboard, messages and settings tests. */
final class HomeScreens {

    static final String ANNA = "1001", ANNA_PW = "Harbor#2024a", LUCA = "1002", LUCA_PW = "Anchor*77Bb";

    private HomeScreens() {
    }

    /** Signs in through the real login screen and waits until the dashboard has built its menu. */
    static DashboardActivity home(String id, String password) throws Exception {
        Screens.server();
        DashboardApi.reset();
        // Robolectric's device has no ANDROID_ID, which a real one always has
        android.provider.Settings.Secure.putString(Screens.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2c9a7e41d3b806");
        return loaded((DashboardActivity) Screens.login(id, password));
    }

    /** Waits until the dashboard shows its menu, so its load has answered. */
    static DashboardActivity loaded(DashboardActivity home) throws InterruptedException {
        HeaderListView menu = home.findViewById(R.id.menuView);
        Screens.waitUntil(() -> menu.getListView().getAdapter() != null);
        Screens.settle(100);
        return home;
    }

    /** The id the app registers this device for push with. */
    static String deviceId() {
        return android.provider.Settings.Secure.getString(Screens.app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    /** Taps the tab at the position of the screen's bottom bar. */
    static void tab(Activity screen, int viewId, int position) {
        ((AHBottomNavigation) screen.findViewById(viewId)).getViewAtPosition(position).performClick();
    }

    /** The view of the dialog shown last. */
    static View lastDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** The shown dialog that holds a view with the id, or null. */
    static View dialogWith(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(viewId) != null) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

    /** Taps the menu function whose name is shown (upper case), through the menu's own row. */
    static void tapMenu(DashboardActivity home, String name) {
        android.widget.ListView list = ((HeaderListView) home.findViewById(R.id.menuView)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof android.view.ViewGroup && row.findViewById(R.id.menu_section_title) == null) {
                for (int c = 0; c < ((android.view.ViewGroup) row).getChildCount(); c++) {
                    View child = ((android.view.ViewGroup) row).getChildAt(c);
                    if (name.contentEquals(((android.widget.TextView) child.findViewById(R.id.menu_child_name)).getText())) {
                        child.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no menu function " + name);
    }

    /** Waits for the next started activity of the class and returns its intent. */
    static Intent started(Class<?> type) throws Exception {
        Intent[] next = new Intent[1];
        Screens.waitUntil(() -> {
            Intent i;
            while ((i = Screens.nextStarted()) != null) {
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

    /** Signs in, taps the menu entry and opens the screen of the class that it starts. */
    static <T extends Activity> T fromMenu(String id, String password, String name, Class<T> type) throws Exception {
        DashboardActivity home = home(id, password);
        tapMenu(home, name);
        return Screens.open(started(type));
    }
}
