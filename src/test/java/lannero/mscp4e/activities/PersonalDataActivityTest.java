/*
 * Drives PersonalDataActivity, a two-page ViewPager whose first page lists the registry sections
 * and whose second lists the contact sections, after a home sign-in. One test reads both pages and
 * follows EDIT or UPDATE buttons to the EditPersonalDataActivity intent each starts, checking the
 * section name and the URL path. The other recreates the screen while reloads are held and checks
 * that the recreated screen still fills both pages.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


import hrserver.PersonalDataApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalDataActivityTest {

    /**
     * Runs after each test, so answers held by the second test's hold are let through and do not
     * stay pending for later tests.
     */
    @After
    public void answerAtOnce() throws Exception {
        Screens.server().release();
    }

    @Test
    public void eachPageShowsItsSectionsAndOpensTheFormForOne() throws Exception {
        Screens.server();
        PersonalDataApi.reset();
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        PersonalDataActivity screen = Screens.open(PersonalDataActivity.class);
        ViewPager pager = screen.findViewById(R.id.pager);
        // Pages are waited for, then their content rows, because both arrive after the open
        // returns; reading child views earlier would find empty groups.
        Screens.waitUntil(() -> pager.getChildCount() == 2);
        ViewGroup registry = pager.getChildAt(0).findViewById(R.id.personal_data_content);
        ViewGroup contacts = pager.getChildAt(1).findViewById(R.id.content_layout);
        Screens.waitUntil(() -> registry.getChildCount() > 0 && contacts.getChildCount() > 0);
        Screens.settle(200);
        Screens.snap(screen, "i6-personal-data");

        String shown = Screens.texts(registry);
        assertTrue(shown, shown.startsWith("PERSONAL DATA\nName\nAnna Rossi\nBirth date\n12-03-1988\nNationality\nItalian\n"));
        assertTrue(shown, shown.contains("RESIDENCE\nEDIT\nCountry\nItaly\nCity\nGenova\n"));
        // The registry page's first section_edit_button belongs to RESIDENCE, the first editable
        // section in the text above, so the intent carries that section's edit URL.
        registry.findViewById(R.id.section_edit_button).performClick();
        Intent edit = HomeScreens.started(EditPersonalDataActivity.class);
        assertTrue(edit.getStringExtra("completeUrl").endsWith("/p4eo-edit-residence?employeeId=1001"));
        assertEquals("RESIDENCE", edit.getStringExtra("sectionName"));

        shown = Screens.texts(contacts);
        assertTrue(shown, shown.startsWith("PERSONAL EMAIL\nUPDATE\nE-mail\nanna.rossi@mail.example\n"));
        assertTrue(shown, shown.contains("CONTACTS\nUPDATE\nMobile phone\n+393331234567\n"));
        // Update button 1 is CONTACTS and button 0 is PERSONAL EMAIL, following the order in which
        // the contacts page shows them.
        ContactActivityTest.all(contacts, R.id.update_button).get(1).performClick();
        edit = HomeScreens.started(EditPersonalDataActivity.class);
        assertTrue(edit.getStringExtra("completeUrl").endsWith("/p4eo-edit-contacts?employeeId=1001"));
        assertEquals("CONTACTS", edit.getStringExtra("sectionName"));
        EditPersonalDataActivityTest.form(edit);

        ContactActivityTest.all(contacts, R.id.update_button).get(0).performClick();
        edit = HomeScreens.started(EditPersonalDataActivity.class);
        assertEquals("PERSONAL EMAIL", edit.getStringExtra("sectionName"));
        EditPersonalDataActivity form = EditPersonalDataActivityTest.form(edit);
        // The opened form starts filled with the e-mail the page showed, so the label lookup finds
        // that value.
        assertEquals("anna.rossi@mail.example", EditPersonalDataActivityTest.input(form, "Personal e-mail*").getText().toString());
    }

    @Test
    public void turnedWhileThePagesLoadTheTurnedScreenShowsThem() throws Exception {
        Screens.server();
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        PersonalDataApi.reset();
        ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        Screens.waitUntil(() -> pager.getChildCount() == 2);
        Screens.settle(300);
        // back on the screen, the pages load again, over a slow link; the screen turns before they answer
        Screens.server().hold();
        controller.pause().resume();
        PersonalDataActivity screen = controller.recreate().get();
        Screens.server().release();
        ViewPager turned = screen.findViewById(R.id.pager);
        Screens.waitUntil(() -> turned.getChildCount() == 2);
        ViewGroup registry = turned.getChildAt(0).findViewById(R.id.personal_data_content);
        ViewGroup contacts = turned.getChildAt(1).findViewById(R.id.content_layout);
        Screens.waitUntil(() -> registry.getChildCount() > 0 && contacts.getChildCount() > 0);
        Screens.settle(200);
        assertTrue(Screens.texts(registry), Screens.texts(registry).startsWith("PERSONAL DATA\nName\nAnna Rossi\n"));
        assertTrue(Screens.texts(contacts), Screens.texts(contacts).startsWith("PERSONAL EMAIL\nUPDATE\n"));
    }
}
