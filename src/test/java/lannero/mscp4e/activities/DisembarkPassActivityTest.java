/*
 * Opens the disembark pass from the dashboard menu and checks that expanding group 1, the travel
 * group, shows the flight number and airport rows.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisembarkPassActivityTest {

    @Test
    public void showsThePass() throws Exception {
        DisembarkPassActivity screen = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "DISEMBARK", DisembarkPassActivity.class);
        Screens.settle(200);
        ExpandableListView list = screen.findViewById(R.id.expandable_list);
        // PassScreens.expand returns the expanded group's view, and its text puts each label on
        // one line with its value on the next.
        String travel = Screens.texts(PassScreens.expand(list, 1));
        assertTrue(travel, travel.contains("FLIGHT NUMBER\nLH 401") && travel.contains("AIRPORT\nFrankfurt"));
        Screens.snap(screen, "i8-disembark-pass");
    }
}
