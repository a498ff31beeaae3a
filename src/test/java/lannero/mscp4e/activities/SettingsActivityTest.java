package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import hrserver.DashboardApi;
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
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i).findViewById(R.id.switchBtn);
            }
        }
        throw new AssertionError("no setting " + label);
    }

    @Test
    public void loadsTheSwitchesAndSavesAChange() throws Exception {
        SettingsActivity settings = open(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        Screens.snap(settings, "i5-settings");
        Switch balance = toggle(settings, "Allow Balance Services");
        assertFalse(balance.isChecked());
        assertFalse(toggle(settings, "Allow Messages").isChecked());
        assertEquals("0", ((P4eoGlobal) Screens.app()).getShipmoneySettings().getAllowBalanceServices());

        balance.performClick();
        HomeScreens.dialogWith(R.id.dialog_info_btnDialogAccept).findViewById(R.id.dialog_info_btnDialogAccept).performClick();
        Screens.waitUntil(() -> "1".equals(DashboardApi.settingsOf("1002").get("Abs").getAsString()));
        assertEquals("0", DashboardApi.settingsOf("1002").get("Am").getAsString());
        Screens.waitUntil(() -> "1".equals(((P4eoGlobal) Screens.app()).getShipmoneySettings().getAllowBalanceServices()));
        assertTrue(balance.isChecked());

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
        HomeScreens.dialogWith(R.id.bt_cancel).findViewById(R.id.bt_cancel).performClick();
        Screens.waitUntil(() -> "1001".equals(DashboardApi.pushDevices.get(Build.SERIAL)));
        Screens.waitUntil(push::isChecked);
        assertEquals(RegistrationIntentService.class.getName(),
                Shadows.shadowOf(Screens.app()).getNextStartedService().getComponent().getClassName());

        push.performClick();
        Screens.waitUntil(() -> DashboardApi.pushDevices.get(Build.SERIAL) == null);
        Screens.waitUntil(() -> "notification_ko".equals(Screens.app()
                .getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).getString("notif_allowed", "")));
        assertFalse(push.isChecked());
    }

    @Test
    public void bottomBarOpensInboxLogsOutAndGoesBackToTheMenu() throws Exception {
        SettingsActivity settings = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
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
