/*
 * Opens the warnings screen from Anna's dashboard menu and checks its five steps, their ordinal
 * texts and their icons. It then checks the bottom bar: tab 0 opens messages, tab 2 only finishes
 * the screen, and tab 1 leads to prelogin. open signs in again each time, so each tab is tried on
 * a new screen.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarningsActivityTest {

    private static WarningsActivity open() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tapMenu(home, "WARNINGS");
        WarningsActivity warnings = Screens.open(Screens.nextStarted());
        Screens.settle(100);
        return warnings;
    }

    @Test
    public void showsTheWarningSteps() throws Exception {
        WarningsActivity warnings = open();
        RecyclerView list = warnings.findViewById(R.id.warnings_recycler_view);
        // getChildCount counts only the rows laid out, so all five steps must fit on the screen.
        assertEquals(5, list.getChildCount());
        String shown = Screens.texts(list);
        // Number and suffix are separate lines of text, so "1" and "st" are matched apart.
        for (String step : new String[]{"NO WARNING", "WRITTEN WARNING", "DISMISSAL", "1", "st", "2", "nd", "3", "rd"}) {
            assertTrue(step, shown.contains(step + "\n"));
        }
        // The icons come after the rows, so the snapshot waits until every row's image has a
        // drawable.
        Screens.waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.icon_image)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        Screens.settle(300);
        Screens.snap(warnings, "i5-warnings");
    }

    @Test
    public void bottomBarOpensInboxLogsOutAndGoesBackToTheMenu() throws Exception {
        WarningsActivity warnings = open();
        HomeScreens.tab(warnings, R.id.bottom_navigation, 0);
        assertEquals(MessagesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(warnings.isFinishing());
        WarningsActivity again = open();
        HomeScreens.tab(again, R.id.bottom_navigation, 2);
        // Tab 2 starts nothing; it only finishes the screen, back to the menu.
        assertTrue(again.isFinishing());
        WarningsActivity last = open();
        HomeScreens.tab(last, R.id.bottom_navigation, 1);
        assertEquals(PreloginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
