/*
 * Drives the settings screen reached from the dashboard menu. Its ExpandableListView holds switch
 * rows in two groups, and toggling a switch may open a confirm dialog, send the change to the
 * server and update the app's stored shipmoney settings. open signs in, taps SETTINGS and passes
 * the started screen to shown, which expands both groups. toggle and rows scan only the list's
 * child views, so they see only the rows of expanded groups and must run after shown. settingsSent
 * counts the shipmoney-setting POSTs in the server's call log, and tests compare it before and
 * after a toggle to tell what was sent.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hrserver.DashboardApi;
import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;
import lannero.mscp4e.utils.P4eoGlobal;
import lannero.mscp4e.utils.firebasenotifications.RegistrationIntentService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    /** Signs in, opens Settings from the menu and opens both groups. */
    private static SettingsActivity open(String id, String password) throws Exception {
        DashboardActivity home = HomeScreens.home(id, password);
        HomeScreens.tapMenu(home, "SETTINGS");
        return shown(Screens.open(Screens.nextStarted()));
    }

    /** Waits for the settings to load and opens both groups. */
    private static SettingsActivity shown(SettingsActivity settings) throws Exception {
        ExpandableListView list = settings.findViewById(R.id.settings_list_id);
        // Expanding needs the adapter, so the wait comes first; both groups are then opened so
        // that every switch row gets a view.
        Screens.waitUntil(() -> list.getExpandableListAdapter() != null);
        list.expandGroup(0);
        list.expandGroup(1);
        Screens.settle(100);
        return settings;
    }

    private static Switch toggle(SettingsActivity settings, String label) {
        ExpandableListView list = settings.findViewById(R.id.settings_list_id);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.lblListItem);
            // Group header rows have no lblListItem and return null, so only child rows are
            // compared; contentEquals matches the label against the row's text character by
            // character.
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i).findViewById(R.id.switchBtn);
            }
        }
        throw new AssertionError("no setting " + label);
    }

    /** The child rows shown, as "label=checked". */
    private static List<String> rows(SettingsActivity settings) {
        ExpandableListView list = settings.findViewById(R.id.settings_list_id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.lblListItem);
            if (name != null) {
                // Each entry reads like "Allow Messages=true", in list order, and the tests
                // compare the whole list at once.
                out.add(name.getText() + "=" + ((Switch) list.getChildAt(i).findViewById(R.id.switchBtn)).isChecked());
            }
        }
        return out;
    }

    private static long settingsSent() throws Exception {
        // Counts across the whole call log, so callers take a baseline first and compare the
        // difference.
        return Screens.server().calls.stream().filter(c -> c.equals("POST p4eo-shipmoney-setting")).count();
    }

    @Test
    public void rowsShownAgainAfterCollapsingShowTheirOwnSettingAndHandler() throws Exception {
        SettingsActivity settings = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        ExpandableListView list = settings.findViewById(R.id.settings_list_id);
        // With group 0 collapsed, only the single child of group 1 is left; after group 0 is
        // expanded again, the tap on the notifications switch must open the push prompt and not
        // the balance dialog, which shows that each row shown again is bound to its own setting
        // and handler.
        list.collapseGroup(0);
        Screens.settle(100);
        assertEquals(Arrays.asList("Allow Notifications=false"), rows(settings));
        list.expandGroup(0);
        Screens.settle(100);
        assertEquals(Arrays.asList("Allow Balance Services=true", "Allow Messages=true", "Allow Notifications=false"), rows(settings));
        Screens.snap(settings, "i22-settings-expanded-again");
        toggle(settings, "Allow Notifications").performClick();
        assertNotNull("the push prompt", HomeScreens.dialogWith(R.id.bt_cancel));
        assertNull(HomeScreens.dialogWith(R.id.dialog_info_btnDialogAccept));
    }

    @Test
    public void aSwitchSetBackAfterADeclineOrAFailedRequestSendsNothing() throws Exception {
        SettingsActivity luca = open(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        long sent = settingsSent();
        Switch balance = toggle(luca, "Allow Balance Services");
        balance.performClick();
        // Closing the confirm dialog instead of accepting it sets the balance switch back off
        // without a request.
        HomeScreens.dialogWith(R.id.dialog_info_close).findViewById(R.id.dialog_info_close).performClick();
        Screens.settle(200);
        assertFalse(balance.isChecked());
        assertEquals("closing the dialog sends nothing", sent, settingsSent());

        // the session ends: enabling fails and the switch goes back off, without a second request
        balance.performClick();
        Screens.server().expireSessions();
        HomeScreens.dialogWith(R.id.dialog_info_btnDialogAccept).findViewById(R.id.dialog_info_btnDialogAccept).performClick();
        Screens.waitUntil(luca::isFinishing);
        Screens.settle(300);
        assertFalse(balance.isChecked());
        // Exactly one request above the baseline: the failed change is not sent a second time.
        assertEquals(sent + 1, settingsSent());

        // disabling fails: the switch goes back on, without asking to enable again
        SettingsActivity anna = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // For this employee balance starts on, so the tap disables it with no confirm dialog, and
        // the expired session makes that request fail.
        Screens.server().expireSessions();
        toggle(anna, "Allow Balance Services").performClick();
        Screens.waitUntil(anna::isFinishing);
        Screens.settle(300);
        assertTrue(toggle(anna, "Allow Balance Services").isChecked());
        assertNull(HomeScreens.dialogWith(R.id.dialog_info_btnDialogAccept));
    }

    @Test
    public void turnedWhileLoadingTheOldScreenLeavesNoDialogAndGetsNoAnswer() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tapMenu(home, "SETTINGS");
        HrServer server = Screens.server();
        // hold keeps the server from answering until release, so the first screen's settings load
        // is still pending when the screen is recreated.
        server.hold();
        try {
            // Only create runs, not setup, so the screen is still loading when recreate replaces
            // it with a new instance.
            ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, Screens.nextStarted()).create();
            SettingsActivity old = screen.get();
            screen.recreate();
            server.release();
            assertTrue("the old loading dialog is dismissed", Shadows.shadowOf(old.progressDialog).hasBeenDismissed());
            shown(screen.get());
            assertEquals(Arrays.asList("Allow Balance Services=true", "Allow Messages=true", "Allow Notifications=false"), rows(screen.get()));
            Screens.settle(300);
            // A null adapter on the old instance's list shows that the released answer was not
            // applied to that screen.
            assertNull("no answer reaches the old screen", ((ExpandableListView) old.findViewById(R.id.settings_list_id)).getExpandableListAdapter());
            assertTrue("no error for the old screen", ShadowDialog.getShownDialogs().stream()
                    .noneMatch(d -> d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains("Service unreachable")));
        } finally {
            // Released again in finally so a failed assertion does not leave the server holding
            // its answers.
            server.release();
        }
    }

    @Test
    public void loadsTheSwitchesAndSavesAChange() throws Exception {
        SettingsActivity settings = open(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        Screens.snap(settings, "i5-settings");
        Switch balance = toggle(settings, "Allow Balance Services");
        assertFalse(balance.isChecked());
        assertFalse(toggle(settings, "Allow Messages").isChecked());
        // The switches and the app-wide settings agree before the change: balance off is kept as
        // the string "0".
        assertEquals("0", ((P4eoGlobal) Screens.app()).getShipmoneySettings().getAllowBalanceServices());

        balance.performClick();
        HomeScreens.dialogWith(R.id.dialog_info_btnDialogAccept).findViewById(R.id.dialog_info_btnDialogAccept).performClick();
        // After accept, the server's settings for id 1002 get Abs set to "1" while Am keeps "0",
        // so only the toggled flag changes.
        Screens.waitUntil(() -> "1".equals(DashboardApi.settingsOf("1002").get("Abs").getAsString()));
        assertEquals("0", DashboardApi.settingsOf("1002").get("Am").getAsString());
        // The app-wide copy is updated as well, so it gets its own wait after the server check.
        Screens.waitUntil(() -> "1".equals(((P4eoGlobal) Screens.app()).getShipmoneySettings().getAllowBalanceServices()));
        assertTrue(balance.isChecked());

        // Opened directly, the new screen loads from the server again, so it shows the value that
        // was saved.
        SettingsActivity again = shown(Screens.open(SettingsActivity.class));
        assertTrue("the next load shows it", toggle(again, "Allow Balance Services").isChecked());
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void pushSwitchRegistersAndRemovesTheDevice() throws Exception {
        SettingsActivity settings = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        Switch push = toggle(settings, "Allow Notifications");
        assertFalse(push.isChecked());
        push.performClick();
        // Tapping the prompt's bt_cancel button leads on to registering the device, which the
        // server records under this device's id with the value "1001".
        HomeScreens.dialogWith(R.id.bt_cancel).findViewById(R.id.bt_cancel).performClick();
        Screens.waitUntil(() -> "1001".equals(DashboardApi.pushDevices.get(HomeScreens.deviceId())));
        Screens.waitUntil(push::isChecked);
        assertEquals(RegistrationIntentService.class.getName(),
                Shadows.shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());

        push.performClick();
        Screens.waitUntil(() -> DashboardApi.pushDevices.get(HomeScreens.deviceId()) == null);
        // Turning push off removes the device from the server and stores "notification_ko" under
        // notif_allowed in user_info_storage.
        Screens.waitUntil(() -> "notification_ko".equals(Screens.app()
                .getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).getString("notif_allowed", "")));
        assertFalse(push.isChecked());
    }

    @Test
    public void bottomBarOpensInboxLogsOutAndGoesBackToTheMenu() throws Exception {
        SettingsActivity settings = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Each tab leaves or finishes the screen, so a fresh one is opened for every tab: 0 starts
        // Messages, 2 finishes with nothing started, and 1 starts Prelogin.
        HomeScreens.tab(settings, R.id.bottom_navigation, 0);
        assertEquals(MessagesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        SettingsActivity again = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tab(again, R.id.bottom_navigation, 2);
        assertNull(Screens.nextStarted());
        assertTrue(again.isFinishing());
        SettingsActivity last = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tab(last, R.id.bottom_navigation, 1);
        assertEquals(PreloginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }
}
