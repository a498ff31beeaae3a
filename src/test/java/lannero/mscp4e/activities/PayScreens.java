package lannero.mscp4e.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

/** Helpers of the pay and travel tests (issue 8). */
final class PayScreens {

    private PayScreens() {
    }

    /** Taps the dashboard menu entry shown as name (upper case, as the menu shows it). */
    static void tapMenu(DashboardActivity home, String name) {
        ListView list = ((HeaderListView) home.findViewById(R.id.menuView)).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.menu_child_name) == null) {
                continue;
            }
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                View child = ((ViewGroup) row).getChildAt(c);
                if (((TextView) child.findViewById(R.id.menu_child_name)).getText().toString().equals(name)) {
                    child.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Signs in, taps the menu entry and opens the screen of the class that it starts. */
    static <T extends Activity> T fromMenu(String id, String password, String name, Class<T> type) throws Exception {
        DashboardActivity home = HomeScreens.home(id, password);
        tapMenu(home, name);
        return Screens.open(HomeScreens.started(type));
    }

    /** The message of the info dialog shown last, or null. */
    static String dialogMessage() {
        View d = HomeScreens.lastDialog();
        return d == null ? null : ((TextView) d.findViewById(R.id.tv_message)).getText().toString();
    }
}
