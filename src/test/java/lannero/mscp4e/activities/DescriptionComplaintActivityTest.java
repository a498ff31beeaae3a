/*
 * Opens the complaints screen from the dashboard menu and checks its title and text anywhere in
 * the window. Tapping the first footer view then finishes the screen.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DescriptionComplaintActivityTest {

    @Test
    public void opensFromTheMenuShowsItsTextAndCloses() throws Exception {
        DescriptionComplaintActivity complaint = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "COMPLAINTS",
                DescriptionComplaintActivity.class);
        // Reads all text under the decor view, so the title and the body text are checked in one
        // string.
        String shown = Screens.texts(complaint.getWindow().getDecorView());
        assertTrue(shown, shown.contains("COMPLAINTS\n") && shown.contains("How to report a problem on board\n")
                && shown.contains("A complaint is a written statement"));
        Screens.snap(complaint, "i7-complaint");
        ((ViewGroup) complaint.findViewById(R.id.footer)).getChildAt(0).performClick();
        assertTrue(complaint.isFinishing());
    }
}
