/*
 * Checks the boarding pass screen reached from the dashboard menu. It lists its groups in order
 * and shows each group's rows when expanded. The contract icon copies the bundled PDF into app
 * storage and opens that copy in the PDF viewer.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardingPassActivityTest {

    @Test
    public void showsThePassAndTheContractRowOpensTheContract() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tapMenu(home, "BOARDING");
        BoardingPassActivity screen = Screens.open(HomeScreens.started(BoardingPassActivity.class));
        Screens.settle(200);
        ExpandableListView list = screen.findViewById(R.id.expandable_list);
        // Collapsed, the list shows only the group headers, so its text starts with the six titles
        // in order.
        assertTrue(Screens.texts(list).startsWith("EMPLOYEE\nTRAVEL\nSHIP\nPORT AGENCY\nWELCOME ABOARD\nBOARDING CODE"));

        // Group 2 is the ship group; its last rows are a contact name followed by the localized
        // ship note.
        assertTrue(Screens.texts(PassScreens.expand(list, 2)).endsWith("Roe Richard\n" + screen.getString(R.string.ship_note) + "\n"));
        assertEquals(screen.getString(R.string.welcome_text) + "\n", Screens.texts(PassScreens.expand(list, 4)));
        View employee = PassScreens.expand(list, 0);
        assertTrue(Screens.texts(employee).contains("CONTRACT\n2\u00b0 Purser"));
        // Group 4 was expanded first, but after group 0 is expanded it is no longer open, so only
        // one group stays expanded at a time.
        assertTrue(!list.isGroupExpanded(4));
        Screens.snap(screen, "i8-boarding-pass");

        employee.findViewById(R.id.icon_image).performClick();
        Intent pdf = HomeScreens.started(PdfActivity.class);
        File contract = new File(screen.getFilesDir(), "contract.pdf");
        // The viewer receives the absolute path of the copy under getFilesDir, and the copy's
        // bytes must equal the asset's byte for byte.
        assertEquals(contract.getAbsolutePath(), pdf.getStringExtra("fileName"));
        try (InputStream asset = screen.getAssets().open("contract.pdf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(contract.toPath()));
        }
    }
}
