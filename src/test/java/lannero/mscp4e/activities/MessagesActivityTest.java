package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hrserver.DashboardApi;
import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesActivityTest {

    /** Signs Anna in and opens Messages from the dashboard's Inbox tab (with the extra, if given). */
    private static MessagesActivity inbox(String shipmoney) throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tab(home, R.id.homeBottomNav, 0);
        Intent intent = Screens.nextStarted();
        if (shipmoney != null) {
            intent.putExtra("SHIPMONEY", shipmoney);
        }
        MessagesActivity messages = Screens.open(intent);
        Screens.waitUntil(() -> !messages.progressDialog.isShowing());
        Screens.settle(100);
        return messages;
    }

    private static List<String> titles(MessagesActivity messages) {
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.message_title)).getText().toString());
        }
        return out;
    }

    private static View row(MessagesActivity messages, String title) {
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.message_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String field(String id, String key) {
        for (JsonElement e : DashboardApi.messages) {
            if (e.getAsJsonObject().get("PkNotification").getAsString().equals(id)) {
                return e.getAsJsonObject().get(key).getAsString();
            }
        }
        return null;
    }

    @Test
    public void inboxArchiveAndShipmoneyMessages() throws Exception {
        MessagesActivity messages = inbox(null);
        assertEquals(Arrays.asList("Welcome aboard", "Payslip March", "Safety drill"), titles(messages));
        Screens.snap(messages, "i5-messages");
        messages.findViewById(R.id.inbox_icon).performClick();
        Screens.waitUntil(() -> titles(messages).equals(Arrays.asList("Old roster")));
        assertEquals("Archive", ((TextView) messages.findViewById(R.id.title_text)).getText().toString());

        MessagesActivity shipmoney = inbox("ok");
        assertEquals(Arrays.asList("Card loaded"), titles(shipmoney));
    }

    @Test
    public void openingAMessageMarksItReadAndShowsItsDetail() throws Exception {
        MessagesActivity messages = inbox(null);
        row(messages, "Payslip March").performClick();
        Intent detail = HomeScreens.started(MessageDetailActivity.class);
        Screens.waitUntil(() -> "1".equals(field("502", "AlreadyRead")));
        MessageDetailActivity shown = Screens.open(detail);
        Screens.waitUntil(() -> Screens.texts(shown.findViewById(R.id.main_layout)).contains("in the Payslip section"));
        assertTrue(Screens.texts(shown.findViewById(R.id.main_layout)).contains("Payslip March"));
        Screens.snap(shown, "i5-message-detail");
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(shown).getResultCode());
    }

    @Test
    public void editModeChecksAllMarksReadAndDeletes() throws Exception {
        MessagesActivity messages = inbox(null);
        messages.findViewById(R.id.archive_icon).performClick();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.check_all_button).getVisibility());
        messages.findViewById(R.id.check_all_button).performClick();
        messages.findViewById(R.id.mark_read_button).performClick();
        Screens.waitUntil(() -> "1".equals(field("501", "AlreadyRead")) && "1".equals(field("502", "AlreadyRead")));
        assertEquals("0", field("505", "AlreadyRead"));
        Screens.waitUntil(() -> !messages.progressDialog.isShowing());
        Screens.settle(100);

        // back in edit mode after the reload: pick one row and delete it
        row(messages, "Safety drill").findViewById(R.id.message_check_box).performClick();
        messages.findViewById(R.id.delete_button).performClick();
        assertEquals("1", field("503", "Deleted"));
        Screens.waitUntil(() -> titles(messages).equals(Arrays.asList("Welcome aboard", "Payslip March")));
    }

    @Test
    public void legendShowsTheServersTypesAndTheIcons() throws Exception {
        MessagesActivity messages = inbox(null);
        messages.findViewById(R.id.legend_button).performClick();
        Screens.waitUntil(() -> HomeScreens.dialogWith(R.id.legend_recycler_view) != null);
        View legend = HomeScreens.dialogWith(R.id.legend_recycler_view);
        Screens.settle(100);
        String shown = Screens.texts(legend);
        for (String type : new String[]{"HR NEWS", "PAYROLL", "URGENT", "SHIPMONEY", "ARCHIVE", "EDIT", "Inbox"}) {
            assertTrue(type, shown.contains(type + "\n"));
        }
        legend.findViewById(R.id.legend_close_button).performClick();
        assertEquals(null, HomeScreens.dialogWith(R.id.legend_recycler_view));
    }

    @Test
    public void bottomBarShowsUnreadLogsOutAndGoesBackToTheMenu() throws Exception {
        MessagesActivity messages = inbox(null);
        View bar = messages.findViewById(R.id.bottom_navigation);
        Screens.waitUntil(() -> Screens.texts(bar).contains("3\n"));
        HomeScreens.tab(messages, R.id.bottom_navigation, 2);
        assertTrue(messages.isFinishing());
        MessagesActivity other = inbox(null);
        HomeScreens.tab(other, R.id.bottom_navigation, 1);
        assertEquals(PreloginActivity.class.getName(), HomeScreens.started(PreloginActivity.class).getComponent().getClassName());
        assertEquals("", Screens.app().getSharedPreferences("user_info_storage", Context.MODE_PRIVATE).getString("user_token", ""));
    }

    @Test
    public void expiredSessionOnTheListLogsOutWithTheServersMessage() throws Exception {
        DashboardActivity home = HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        HomeScreens.tab(home, R.id.homeBottomNav, 0);
        Intent intent = Screens.nextStarted();
        HrServer server = Screens.server();
        server.expireSessions();
        MessagesActivity messages = Screens.open(intent);
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(messages.isFinishing());
    }
}
