/*
 * Tests the company values pager. Tapping an image on the chooser page jumps to a numbered page,
 * and the next and back arrows each move one page. The side drawer, present when not signed in,
 * starts the right screen and finishes this one. The shown page survives a recreate. The helpers
 * find the current page by asking the adapter for the fragment at the pager's current item and
 * reading that fragment's title view.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.Screens;
import res.StringIds;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyValuesActivityTest {

    /** The view of the page the pager shows. */
    private static View page(ViewPager pager) {
        // The casts match the legacy pager adapter and framework fragments this pager uses; a
        // pager built with another adapter type would throw ClassCastException here.
        android.app.Fragment shown = (android.app.Fragment) ((androidx.legacy.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem());
        return shown.getView();
    }

    /**
     * Reads the lead title of the shown page, which the tests compare with the page title strings.
     */
    private static String title(ViewPager pager) {
        return ((TextView) page(pager).findViewById(ViewIds.introLeadFull)).getText().toString();
    }

    @Test
    public void chooserJumpsToItsPageAndArrowsPage() throws Exception {
        Screens.server();
        CompanyValuesActivity values = Screens.open(CompanyValuesActivity.class);
        ViewPager pager = values.findViewById(ViewIds.viewPager);
        Screens.settle(300);
        Screens.snap(values, "values-chooser");

        // The non-employee image on the chooser jumps straight to page 3.
        page(pager).findViewById(ViewIds.imageNonemployee).performClick();
        Screens.settle(100);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(values.getString(StringIds.introPage3Title), title(pager));
        Screens.settle(1000);
        Screens.snap(values, "values-page3");

        // From page 3, one next reaches page 4 and two backs then land on page 2, so each arrow
        // moves exactly one page.
        page(pager).findViewById(ViewIds.sliderNext).performClick();
        Screens.settle(100);
        assertEquals(values.getString(StringIds.introPage4Title), title(pager));
        page(pager).findViewById(ViewIds.sliderBack).performClick();
        page(pager).findViewById(ViewIds.sliderBack).performClick();
        Screens.settle(100);
        assertEquals(values.getString(StringIds.introPage2Title), title(pager));
    }

    @Test
    public void drawerWorksWhenNotLoggedIn() throws Exception {
        Screens.server();
        // Expected result for each drawer row, by position: the started activity's short name
        // without the package part, then the url extra and a connect marker when present; null
        // marks the row for this screen itself.
        String[] expected = {"LoginActivity connect", "MyWebViewActivity https://www.company.example/it-it/Homepage.aspx",
                "MyWebViewActivity http://www.careers.company.example", null, "AppVersionActivity", "LoginActivity"};
        for (int i = 0; i < expected.length; i++) {
            // A fresh screen is opened for each row, because every row except the current-screen
            // one finishes the activity.
            CompanyValuesActivity values = Screens.open(CompanyValuesActivity.class);
            shadowOf((ListView) values.findViewById(ViewIds.drawerList)).performItemClick(i);
            Intent next = Screens.nextStarted();
            if (expected[i] == null) { // OUR VALUES: already here
                assertNull(next);
                assertFalse(values.isFinishing());
                continue;
            }
            // Builds the same format as the expected array; for example, a row that starts the
            // login screen with msc_connect true gives LoginActivity connect.
            String shown = next.getComponent().getShortClassName().replace(".activities.", "")
                    + (next.hasExtra("url") ? " " + next.getStringExtra("url") : "")
                    + (next.getBooleanExtra("msc_connect", false) ? " connect" : "");
            assertEquals(expected[i], shown);
            assertTrue(values.isFinishing());
        }
        // logged in (from the dashboard), there is no drawer menu
        CompanyValuesActivity logged = Screens.open(new Intent(Screens.app(), CompanyValuesActivity.class)
                .putExtra("isLogged", "yes"));
        // A null adapter means the drawer list was never filled.
        assertNull(((ListView) logged.findViewById(ViewIds.drawerList)).getAdapter());
    }

    @Test
    public void shownPageComesBackWhenTheScreenIsRecreated() throws Exception {
        Screens.server();
        // Built with an ActivityController instead of Screens.open, so the same instance can be
        // recreated below.
        ActivityController<CompanyValuesActivity> screen = Robolectric.buildActivity(CompanyValuesActivity.class).setup();
        ViewPager pager = screen.get().findViewById(ViewIds.viewPager);
        Screens.settle(300);
        // The CEO image jumps to page 2, the index checked after recreation.
        page(pager).findViewById(ViewIds.imageCeo).performClick();
        Screens.settle(100);

        // a rotation: the system saves the screen, and builds it and its pages again
        CompanyValuesActivity again = screen.recreate().get();
        Screens.settle(1000);
        Screens.snap(again, "values-recreated");
        ViewPager restored = again.findViewById(ViewIds.viewPager);
        assertEquals(2, restored.getCurrentItem());
        // the pages shown are the ones the system restored, found by the tag their adapter gives them
        android.app.Fragment shown = again.getFragmentManager()
                .findFragmentByTag("android:switcher:" + restored.getId() + ":" + 2);
        assertEquals(again.getString(StringIds.introPage2Title),
                ((TextView) shown.getView().findViewById(ViewIds.introLeadFull)).getText().toString());
    }
}
