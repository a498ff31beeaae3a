/*
 * Exercises the contacts screen opened from the dashboard menu. The test waits for the sections to
 * load, checks their order and the red e-mail status, and opens the edit form from the second
 * section's button. It then sends a validation link from the first section's button. The all
 * helper walks the view tree depth first, so tests can pick repeated views by their position.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import hrserver.PersonalDataApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactActivityTest {

    /** The views under the group with the id, in drawing order. */
    static List<View> all(View group, int id) {
        List<View> found = new ArrayList<>();
        // The group is checked before its children, so a match on the root comes first in the
        // list.
        if (group.getId() == id) {
            found.add(group);
        }
        // Only ViewGroups are descended; any other view ends the recursion.
        if (group instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) group).getChildAt(i), id));
            }
        }
        return found;
    }

    @Test
    public void showsTheSectionsInKeyOrderValidatesTheEMailAndEditOpensTheForm() throws Exception {
        Screens.server();
        PersonalDataApi.reset();
        ContactActivity contact = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "CONTACTS", ContactActivity.class);
        ViewGroup content = contact.findViewById(R.id.content_panel);
        // Sections are added once the server answers; the test also waits for the progress dialog
        // to close so the snapshot below does not include it.
        Screens.waitUntil(() -> content.getChildCount() > 0 && !contact.progressDialog.isShowing());
        Screens.settle(100);
        Screens.snap(contact, "i6-contacts");

        String shown = Screens.texts(content);
        assertTrue(shown, shown.startsWith("PERSONAL EMAIL\n"));
        assertTrue(shown, shown.contains("E-mail\nanna.rossi@mail.example\nValidated\nNot validated\nCONTACTS\n"));
        assertTrue(shown, shown.contains("Mobile phone\n+393331234567\nPersonal e-mail\nanna.rossi@mail.example\n"
                + "Emergency contact\nMarco Rossi\nEmergency phone\n+39010555123\n"));
        TextView validated = (TextView) all(content, R.id.attribute_type).get(1);
        assertEquals(Color.RED, validated.getCurrentTextColor());

        // Two switch buttons in drawing order: index 0 sends the e-mail validation, and index 1
        // opens the contacts edit form, as the checks below show.
        List<View> buttons = all(content, R.id.switch_button);
        assertEquals(2, buttons.size());
        buttons.get(1).performClick();
        Intent edit = HomeScreens.started(EditPersonalDataActivity.class);
        assertTrue(edit.getStringExtra("completeUrl").endsWith("/p4eo-edit-contacts?employeeId=1001"));
        assertEquals("CONTACTS", edit.getStringExtra("sectionName"));

        buttons.get(0).performClick();
        Screens.waitUntil(() -> SignInScreens.dialogText().startsWith("HR Portal"));
        // "example\n" is 8 characters, so adding 8 to its last index cuts the dialog text just
        // after the e-mail line and drops whatever follows it.
        assertEquals("HR Portal\nWe sent a validation link to anna.rossi@mail.example\n",
                SignInScreens.dialogText().substring(0, SignInScreens.dialogText().lastIndexOf("example\n") + 8));
        assertEquals(List.of(HomeScreens.ANNA), PersonalDataApi.validationsSent);
        HomeScreens.lastDialog().findViewById(R.id.bt_accept).performClick();
        // Accepting the dialog finishes the contacts screen.
        assertTrue(contact.isFinishing());
    }
}
