/*
 * Opens RegistryActivity from the home menu after a sign-in and checks the details card, the
 * photo, the section texts and that the residence EDIT button starts EditPersonalDataActivity for
 * that section.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hrserver.PersonalDataApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistryActivityTest {

    @Test
    public void showsTheDetailsCardAndTheSectionsAndEditOpensTheForm() throws Exception {
        Screens.server();
        PersonalDataApi.reset();
        RegistryActivity screen = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "REGISTRY", RegistryActivity.class);
        ViewGroup content = screen.findViewById(R.id.relativeLayout_contentView);
        // Loading counts as done only when rows exist and the progress dialog has closed; checking
        // children alone could read a half-filled card.
        Screens.waitUntil(() -> content.getChildCount() > 0 && !screen.progressDialog.isShowing());
        Screens.settle(100);
        Screens.snap(screen, "i6-registry");

        assertEquals("Anna Rossi", ((TextView) content.findViewById(R.id.txtNAME)).getText().toString());
        assertEquals("12-03-1988", ((TextView) content.findViewById(R.id.txtBIRTHDATE)).getText().toString());
        assertEquals("Seasonal", ((TextView) content.findViewById(R.id.txtCONTRACT)).getText().toString());
        assertEquals("MSC1001", ((TextView) content.findViewById(R.id.txtMSCCODE)).getText().toString());
        BitmapDrawable photo = (BitmapDrawable) ((ImageView) content.findViewById(R.id.imageView2)).getDrawable();
        // The photo is read back as a bitmap; a width of 32 shows an image was actually set, not
        // just an empty ImageView.
        assertEquals(32, photo.getBitmap().getWidth());

        String shown = Screens.texts(content);
        assertTrue(shown, shown.contains("RESIDENCE\nEDIT\nCountry\nItaly\nCity\nGenova\nPostal code\n16121\nStreet\nVia Balbi"));
        // A field with no value shows as --, as the seaman book entry here.
        assertTrue(shown, shown.contains("DOCUMENTS\nPassport\nYA1234567\nPassport expiry\n20-05-2030\nSeaman book\n--"));

        // b_click_here is the residence section's EDIT button, so the intent carries the residence
        // edit URL and section name.
        content.findViewById(R.id.b_click_here).performClick();
        Intent edit = HomeScreens.started(EditPersonalDataActivity.class);
        assertNotNull(edit);
        assertTrue(edit.getStringExtra("completeUrl").endsWith("/p4eo-edit-residence?employeeId=1001"));
        assertEquals("RESIDENCE", edit.getStringExtra("sectionName"));
    }
}
