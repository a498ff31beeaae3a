/*
 * Robolectric tests of the home dashboard after sign-in. They cover the employee header and
 * sectioned menu, search filtering, and the screen each menu entry starts or the toast for
 * disabled entries. They also cover the gated shipmoney entry, the company value greeting that
 * changes the avatar, the survey invitation, the push notification prompt and the bottom bar. The
 * last tests check how a version-check failure and an expired session are handled. Most tests sign
 * in through HomeScreens.home, drive the menu by label, and read back started intents, dialogs,
 * toasts, the fake server's call log and the user_info_storage preferences.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.applidium.headerlistview.HeaderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hrserver.AuthApi;
import hrserver.DashboardApi;
import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;
import lannero.mscp4e.utils.P4eoGlobal;
import lannero.mscp4e.utils.firebasenotifications.RegistrationIntentService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardActivityTest {

    /** Headers and rows of the menu as shown: "HEADER" lines, then "  CHILD" lines. */
    private static List<String> menu(DashboardActivity home) {
        // Rows are read straight from the adapter, so entries scrolled out of view are listed too.
        ListView list = ((HeaderListView) home.findViewById(R.id.menuView)).getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView inflates a fresh row for each position, so no recycled
            // view carries stale text.
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.menu_section_title);
            // A row with a section title is a header; any other row holds one or more entries side
            // by side, and each entry adds its own line.
            if (header != null) {
                out.add(header.getText().toString());
                continue;
            }
            // lay the row out at the list's width: every child must lie inside it
            row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            // Holds the right edge of the previous child; each child must start at or after it,
            // have positive width and end within the row, so overlapping or clipped entries fail.
            int right = 0;
            for (int c = 0; c < ((ViewGroup) row).getChildCount(); c++) {
                View child = ((ViewGroup) row).getChildAt(c);
                assertTrue("children side by side, inside the row",
                        child.getLeft() >= right && child.getRight() > child.getLeft() && child.getRight() <= row.getWidth());
                right = child.getRight();
                out.add("  " + ((TextView) child.findViewById(R.id.menu_child_name)).getText());
            }
        }
        return out;
    }

    @Test
    public void startShowsTheEmployeeAndTheWholeMenu() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // The version check request must have reached the server during sign-in.
        assertTrue(Screens.server().calls.stream().anyMatch(c -> c.startsWith("GET p4eo-update")));
        assertEquals("Anna Rossi", ((TextView) home.findViewById(R.id.nameView)).getText().toString());
        assertEquals("MSC1001", ((TextView) home.findViewById(R.id.subtitleView)).getText().toString());
        assertNotNull(((ImageView) home.findViewById(R.id.avatarView)).getDrawable());
        List<String> menu = menu(home);
        // Headers plus entries, 35 lines in all, the same count the search test waits for after
        // clearing.
        assertEquals(7 + 28, menu.size());
        // Header lines come before their entries, so the PAY header at index 5 is followed by its
        // entries, and SHIPMONEY sits at index 7.
        assertEquals("PAY", menu.get(5));
        assertEquals("  SHIPMONEY", menu.get(7));
        Screens.snap(home, "i5-dashboard");
    }

    @Test
    public void searchFiltersBySectionAndCategoryAndClearRestores() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        EditText search = home.findViewById(R.id.searchField);
        search.setText("slip");
        // Filtering follows the text change, so the test polls for the expected count; slip
        // matches one entry and keeps its header with it.
        Screens.waitUntil(() -> menu(home).size() == 2);
        assertEquals(Arrays.asList("PAY", "  PAYSLIP"), menu(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.clearSearchButton).getVisibility());
        // travel matches a section title, so that header and all four of its entries stay,
        // although the entry names do not contain the word.
        search.setText("travel");
        Screens.waitUntil(() -> menu(home).size() == 5);
        assertEquals(Arrays.asList("TRAVEL", "  BOARDING", "  DISEMBARK", "  AVAILABILITY", "  JOIN ME"), menu(home));
        search.setText("nothing like this");
        // With no match, the headers disappear as well and the list is empty.
        Screens.waitUntil(() -> menu(home).isEmpty());
        home.findViewById(R.id.clearSearchButton).performClick();
        // Clearing restores all 35 lines and empties the field.
        Screens.waitUntil(() -> menu(home).size() == 35);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void eachFunctionOpensItsScreenOrSaysItIsNotEnabled() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Pairs of menu label and the activity it must start; the label is also the assertion
        // message, so a failure names the entry.
        Object[][] screens = {{"REGISTRY", RegistryActivity.class}, {"ACCOUNT", AccountActivity.class},
                {"CONTACTS", ContactActivity.class}, {"PAYSLIP", PayslipActivity.class}, {"HR POINT", HrPointActivity.class},
                {"HOURS", WorkingHoursActivity.class}, {"BOARDING", BoardingPassActivity.class},
                {"DISEMBARK", DisembarkPassActivity.class}, {"E-BOOKS", EbooksActivity.class}, {"LINKS", LinksActivity.class},
                {"IPM", IPMSearchActivity.class}, {"SURVEYS", SurveyActivity.class}, {"FEEDBACK", FeedbackActivity.class},
                {"COMPLAINTS", DescriptionComplaintActivity.class}, {"WARNINGS", WarningsActivity.class},
                {"OUR VALUES", CompanyValuesActivity.class}, {"SETTINGS", SettingsActivity.class}, {"APP INFO", AppVersionActivity.class}};
        for (Object[] s : screens) {
            HomeScreens.tapMenu(home, (String) s[0]);
            Intent next = Screens.nextStarted();
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), next.getComponent().getClassName());
        }
        // These entries start nothing and show a toast instead; the toast is reset each time so a
        // message from an earlier entry cannot pass the check.
        for (String off : new String[]{"DOCUMENTS", "AVAILABILITY", "JOIN ME", "SIGNED", "UNSIGNED", "APPROVED", "TO EVALUATE", "TO APPROVE"}) {
            ShadowToast.reset();
            HomeScreens.tapMenu(home, off);
            assertNull(off, Screens.nextStarted());
            assertEquals(off, "Function not enabled!", ShadowToast.getTextOfLatestToast());
        }
        HomeScreens.tapMenu(home, "CONNECT");
        Intent web = Screens.nextStarted();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://connect.crewportal.example", web.getStringExtra("url"));
        HrServer server = Screens.server();
        // The statistics POST is sent in the background, so the test polls the server's call log
        // for it.
        Screens.waitUntil(() -> server.calls.contains("POST p4eo-connect-statistics"));
    }

    @Test
    public void shipmoneyOpensWhenSettingsAllowElseOffersSettings() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Before the shipmoney settings are loaded, the gate is closed: no screen starts, and a
        // dialog offers the settings.
        HomeScreens.tapMenu(home, "SHIPMONEY");
        assertNull(Screens.nextStarted());
        View offer = HomeScreens.dialogWith(R.id.descView);
        assertEquals(home.getString(R.string.generic_dialog_shipmoney_disabled), ((TextView) offer.findViewById(R.id.descView)).getText().toString());
        // The dismiss button opens settings and finishes the dashboard.
        offer.findViewById(R.id.dismissButton).performClick();
        assertEquals(SettingsActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());

        // the settings screen loads Anna's settings (balance services allowed); then the gate opens
        Screens.open(SettingsActivity.class);
        // Polls until the settings screen has stored the shipmoney settings on the application
        // object; after that the entry opens the screen.
        Screens.waitUntil(() -> ((P4eoGlobal) Screens.app()).getShipmoneySettings() != null);
        DashboardActivity again = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tapMenu(again, "SHIPMONEY");
        assertEquals(ShipmoneyActivity.class.getName(), HomeScreens.started(ShipmoneyActivity.class).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void companyValueIsSentTheAvatarChangesAndANewSignInShowsIt() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        ImageView avatar = home.findViewById(R.id.avatarView);
        avatar.performClick();
        View greeting = HomeScreens.dialogWith(R.id.valueRespectForTheWorld);
        assertEquals("HELLO ANNA ROSSI", ((TextView) greeting.findViewById(R.id.descriptionView)).getText().toString());
        // Choosing a value sends it to the server, stored there under the employee id as "4", and
        // the avatar is then redrawn.
        greeting.findViewById(R.id.valueRespectForTheWorld).performClick();
        Screens.waitUntil(() -> "4".equals(DashboardApi.companyValues.get("1001")));
        // Reference colour from pixel (32, 32) of the value's drawable; the avatar counts as
        // changed once colour returns this value.
        int wanted = BitmapFactory.decodeResource(home.getResources(), R.drawable.respectfortheworld).getPixel(32, 32);
        Screens.waitUntil(() -> avatar.getDrawable() != null && colour(avatar) == wanted);

        // the menu loads too, so no answer is left for the next test
        DashboardActivity next = HomeScreens.loaded((DashboardActivity) Screens.login(HomeScreens.ANNA, HomeScreens.ANNA_PW));
        // The avatar on a new sign-in must show the same value, so the choice comes back from the
        // server after sign-in.
        ImageView again = next.findViewById(R.id.avatarView);
        Screens.waitUntil(() -> again.getDrawable() != null && colour(again) == wanted);
    }

    /**
     * Draws the view's drawable into an 8 by 8 ARGB bitmap and returns the centre pixel (4, 4), so
     * the sample does not depend on the drawable's own size.
     */
    private static int colour(ImageView view) {
        Drawable d = view.getDrawable();
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 8, 8);
        d.draw(new Canvas(b));
        return b.getPixel(4, 4);
    }

    @Test
    public void surveyInvitationLeadsToTheSurveys() throws Exception {
        // This user gets a survey invitation dialog at sign-in, and its OK button starts the
        // surveys screen.
        HomeScreens.home(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        View invitation = HomeScreens.dialogWith(R.id.okButton);
        assertTrue(((TextView) invitation.findViewById(R.id.descView)).getText().toString().contains("Dear Luca Bianchi"));
        invitation.findViewById(R.id.okButton).performClick();
        assertEquals(SurveyActivity.class.getName(), HomeScreens.started(SurveyActivity.class).getComponent().getClassName());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void allowingPushRegistersTheDeviceOnce() throws Exception {
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // bt_cancel is the allow choice here: tapping it registers the device for employee 1001
        // and stores notification_ok.
        HomeScreens.dialogWith(R.id.bt_cancel).findViewById(R.id.bt_cancel).performClick();
        Screens.waitUntil(() -> "1001".equals(DashboardApi.pushDevices.get(HomeScreens.deviceId())));
        Screens.waitUntil(() -> "notification_ok".equals(prefs().getString("notif_allowed", "")));
        // Allowing also starts the registration service.
        assertEquals(RegistrationIntentService.class.getName(),
                Shadows.shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());
        // Clearing the recorded dialogs lets the second sign-in show that the prompt is not asked
        // again once a choice is stored.
        ShadowDialog.reset();
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        assertNull("not asked again", HomeScreens.dialogWith(R.id.bt_cancel));
    }

    @Test
    public void denyingPushRemovesTheDeviceOnce() throws Exception {
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Marks the device as registered, so the deny path has a record to remove.
        DashboardApi.pushDevices.put(HomeScreens.deviceId(), "1001");
        // bt_confirm is the deny choice: it removes the device on the server with a DELETE and
        // stores notification_ko.
        HomeScreens.dialogWith(R.id.bt_confirm).findViewById(R.id.bt_confirm).performClick();
        Screens.waitUntil(() -> "notification_ko".equals(prefs().getString("notif_allowed", "")));
        assertNull(DashboardApi.pushDevices.get(HomeScreens.deviceId()));
        assertTrue(Screens.server().calls.contains("DELETE p4eo-device-push/" + HomeScreens.deviceId()));
        ShadowDialog.reset();
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        assertNull("not asked again", HomeScreens.dialogWith(R.id.bt_confirm));
    }

    /**
     * The preferences file that holds the stored push choice and the session token read by these
     * tests.
     */
    private static SharedPreferences prefs() {
        return Screens.app().getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
    }

    @Test
    public void bottomBarShowsUnreadAndOpensInboxMenuAndLogout() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        View bar = home.findViewById(R.id.homeBottomNav);
        // Waits for the unread count 3 to appear on the bar before tapping the tabs.
        Screens.waitUntil(() -> Screens.texts(bar).contains("3\n"));
        // Tab 0 opens the inbox; tab 2 is the menu already shown, so nothing starts; tab 1 logs
        // out, starts prelogin, finishes home and empties the stored token.
        HomeScreens.tab(home, R.id.homeBottomNav, 0);
        assertEquals(MessagesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        HomeScreens.tab(home, R.id.homeBottomNav, 2);
        assertNull(Screens.nextStarted());
        assertFalse(home.isFinishing());
        HomeScreens.tab(home, R.id.homeBottomNav, 1);
        assertEquals(PreloginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", prefs().getString("user_token", ""));
    }

    @Test
    public void versionCheckErrorStillOpensTheMenu() throws Exception {
        Screens.server();
        // Makes the fake server return no version answer; the finally block puts the default back
        // so later tests are unaffected.
        AuthApi.offerNoVersion();
        try {
            DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
            assertEquals(7 + 28, menu(home).size());
            // No progress dialog may still be showing after the failed check.
            assertTrue("loading dialog gone", ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        } finally {
            AuthApi.offerVersion(null, null);
        }
    }

    @Test
    public void expiredSessionAtStartReturnsToPreloginWithTheServersMessage() throws Exception {
        Screens.server();
        DashboardActivity home = (DashboardActivity) Screens.login(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Once sessions expire, the dashboard must go back to prelogin with the server's message
        // as view_error, finish itself and clear the stored token.
        Screens.server().expireSessions();
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(home.isFinishing());
        assertEquals("", prefs().getString("user_token", ""));
    }
}
