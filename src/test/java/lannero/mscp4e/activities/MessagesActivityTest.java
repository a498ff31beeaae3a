/*
 * Runs Robolectric tests for MessagesActivity, reached from the dashboard's Inbox tab, and checks
 * what it shows against DashboardApi.messages, whose fields the tests expect the server to change.
 * Helpers open the inbox for an account, read titles from the rows the RecyclerView has attached,
 * find a row by its title and read a message's field by its PkNotification. The tests cover the
 * inbox, archive and SHIPMONEY lists and marking a message read on open. They also cover edit mode
 * with check-all, mark-read and delete, rows rebound while scrolling, the legend dialog, the
 * bottom bar and an expired session.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hrserver.AuthApi;
import hrserver.DashboardApi;
import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesActivityTest {

    /** Signs Anna in and opens Messages from the dashboard's Inbox tab (with the extra, if given). */
    private static MessagesActivity inbox(String shipmoney) throws Exception {
        return inbox(HomeScreens.ANNA, HomeScreens.ANNA_PW, shipmoney);
    }

    /**
     * This takes the intent that the Inbox tab starts, so nothing else may be started between the
     * tab and nextStarted. The extra is added before opening so the activity has it at creation.
     */
    private static MessagesActivity inbox(String id, String password, String shipmoney) throws Exception {
        DashboardActivity home = HomeScreens.home(id, password);
        HomeScreens.tab(home, R.id.homeBottomNav, 0);
        Intent intent = Screens.nextStarted();
        if (shipmoney != null) {
            intent.putExtra("SHIPMONEY", shipmoney);
        }
        MessagesActivity messages = Screens.open(intent);
        // A closed progress dialog means the first load ended, and the settle lets the
        // RecyclerView lay out its rows.
        Screens.waitUntil(() -> !messages.progressDialog.isShowing());
        Screens.settle(100);
        return messages;
    }

    /**
     * Only attached children are read, so rows scrolled off screen are left out of the result.
     */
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
            // contentEquals compares the title with the shown CharSequence without converting it
            // to a String.
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.message_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        // Throwing here names the missing title instead of causing a later NullPointerException.
        throw new AssertionError("no row " + title);
    }

    /**
     * This returns null when no message has that id; the "1".equals(...) checks then just evaluate
     * to false.
     */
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
        // The inbox order is the order the server returns.
        assertEquals(Arrays.asList("Welcome aboard", "Payslip March", "Safety drill"), titles(messages));
        Screens.snap(messages, "i5-messages");
        // The inbox icon switches the list to the archive, as the title check below confirms.
        messages.findViewById(R.id.inbox_icon).performClick();
        Screens.waitUntil(() -> titles(messages).equals(Arrays.asList("Old roster")));
        assertEquals("Archive", ((TextView) messages.findViewById(R.id.title_text)).getText().toString());

        // A second inbox opened with SHIPMONEY set lists only the messages of that kind.
        MessagesActivity shipmoney = inbox("ok");
        assertEquals(Arrays.asList("Card loaded"), titles(shipmoney));
    }

    @Test
    public void openingAMessageMarksItReadAndShowsItsDetail() throws Exception {
        MessagesActivity messages = inbox(null);
        row(messages, "Payslip March").performClick();
        Intent detail = HomeScreens.started(MessageDetailActivity.class);
        // Opening the row starts the detail intent, and the read flag on message 502 is awaited
        // separately on the server data.
        Screens.waitUntil(() -> "1".equals(field("502", "AlreadyRead")));
        MessageDetailActivity shown = Screens.open(detail);
        Screens.waitUntil(() -> Screens.texts(shown.findViewById(R.id.main_layout)).contains("in the Payslip section"));
        assertTrue(Screens.texts(shown.findViewById(R.id.main_layout)).contains("Payslip March"));
        Screens.snap(shown, "i5-message-detail");
        // The detail screen must report RESULT_OK to the screen that started it.
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(shown).getResultCode());
    }

    @Test
    public void editModeChecksAllMarksReadAndDeletes() throws Exception {
        MessagesActivity messages = inbox(null);
        // The archive icon switches the screen into edit mode, which shows the check-all button.
        messages.findViewById(R.id.archive_icon).performClick();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.check_all_button).getVisibility());
        messages.findViewById(R.id.check_all_button).performClick();
        messages.findViewById(R.id.mark_read_button).performClick();
        // Check all followed by mark read flags the listed messages; 505 must stay "0", so marking
        // reaches only the shown list.
        Screens.waitUntil(() -> "1".equals(field("501", "AlreadyRead")) && "1".equals(field("502", "AlreadyRead")));
        assertEquals("0", field("505", "AlreadyRead"));
        Screens.waitUntil(() -> !messages.progressDialog.isShowing());
        Screens.settle(100);

        // back in edit mode after the reload: pick one row and delete it
        row(messages, "Safety drill").findViewById(R.id.message_check_box).performClick();
        messages.findViewById(R.id.delete_button).performClick();
        // The deleted flag is asserted straight after the click, with no wait.
        assertEquals("1", field("503", "Deleted"));
        Screens.waitUntil(() -> titles(messages).equals(Arrays.asList("Welcome aboard", "Payslip March")));
    }

    /** Checks that the row shows its own message (found by title) and nothing of another. */
    private static void showsItsOwnMessage(View row) {
        // The title is the key, so each message title must be unique in the data.
        String title = ((TextView) row.findViewById(R.id.message_title)).getText().toString();
        for (JsonElement e : DashboardApi.messages) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("Object").getAsString().equals(title)) {
                // A message with no Description must show an empty long text. Each assert uses the
                // title as its message, so a failure names the row.
                assertEquals(title, m.has("Description") ? m.get("Description").getAsString() : "",
                        ((TextView) row.findViewById(R.id.message_long_text)).getText().toString());
                assertEquals(title, m.get("Hour").getAsString(), ((TextView) row.findViewById(R.id.message_hour)).getText().toString());
                // The attachment icon is visible exactly when aAttachment is 1.
                assertEquals(title, m.get("aAttachment").getAsInt() == 1, row.findViewById(R.id.message_attach_icon).getVisibility() == View.VISIBLE);
                // A message whose AlreadyRead is "0" must have a bold title, and a read one a
                // plain title.
                assertEquals(title, m.get("AlreadyRead").getAsString().equals("0"),
                        ((TextView) row.findViewById(R.id.message_title)).getTypeface().isBold());
                return;
            }
        }
        // A title that matches no message means the row shows text found nowhere in the data.
        throw new AssertionError("no message " + title);
    }

    @Test
    public void rowsScrolledBackIntoViewShowOnlyTheirOwnMessageAndKeepTheirCheck() throws Exception {
        Screens.server();
        // This sets a known password for account 1003 on the test server so that the helper can
        // sign in as that account.
        AuthApi.setPasswordOf("1003", "Keel+4Mast");
        MessagesActivity messages = inbox("1003", "Keel+4Mast", null);
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        messages.findViewById(R.id.archive_icon).performClick();
        Screens.settle(100);
        // This check is what the later delete acts on, so it must survive the rebinding.
        row(messages, "Muster drill").findViewById(R.id.message_check_box).performClick();
        // Marta's inbox is longer than the screen: scrolling down and back binds rows to other messages
        for (int dy : new int[]{0, 5000, -5000}) {
            // An offset of 0 checks the first screen, 5000 scrolls well past it so holders are
            // reused for other messages, and -5000 scrolls back.
            list.scrollBy(0, dy);
            Screens.settle(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                showsItsOwnMessage(list.getChildAt(i));
            }
        }
        Screens.snap(messages, "i22-messages-scrolled");
        messages.findViewById(R.id.delete_button).performClick();
        // Only the checked message 701 is deleted, and 702 to 708 stay, so no reused holder
        // carried the check onto another message.
        assertEquals("1", field("701", "Deleted"));
        for (String id : new String[]{"702", "703", "704", "705", "706", "707", "708"}) {
            assertEquals(id, "0", field(id, "Deleted"));
        }
        // the list reloads: its answer is for this screen, not for the next test's
        Screens.waitUntil(() -> !messages.progressDialog.isShowing());
        Screens.settle(100);
    }

    @Test
    public void afterDeletingTheWholeArchiveNothingStaleIsMarkedOrDeleted() throws Exception {
        MessagesActivity messages = inbox(null);
        // The inbox icon shows the archive, which holds a single message.
        messages.findViewById(R.id.inbox_icon).performClick();
        Screens.waitUntil(() -> titles(messages).equals(Arrays.asList("Old roster")));
        // The archive icon enters edit mode; check all and delete then remove 504.
        messages.findViewById(R.id.archive_icon).performClick();
        messages.findViewById(R.id.check_all_button).performClick();
        messages.findViewById(R.id.delete_button).performClick();
        assertEquals("1", field("504", "Deleted"));
        Screens.waitUntil(() -> !messages.progressDialog.isShowing());
        // The empty reloaded list must be on screen before the edit buttons are tried again.
        Screens.waitUntil(() -> titles(messages).isEmpty());
        // the edit buttons stay: they act on the (empty) list shown, not on the deleted message
        HrServer server = Screens.server();
        // Only calls made after this point are checked, so the earlier delete of 504 is not
        // counted.
        int calls = server.calls.size();
        messages.findViewById(R.id.check_all_button).performClick();
        messages.findViewById(R.id.mark_read_button).performClick();
        messages.findViewById(R.id.delete_button).performClick();
        Screens.settle(200);
        // No later call may end with the path for message 504.
        assertTrue(server.calls.subList(calls, server.calls.size()).stream().noneMatch(c -> c.endsWith("p4eo-notification/504")));
    }

    @Test
    public void legendShowsTheServersTypesAndTheIcons() throws Exception {
        MessagesActivity messages = inbox(null);
        messages.findViewById(R.id.legend_button).performClick();
        Screens.waitUntil(() -> HomeScreens.dialogWith(R.id.legend_recycler_view) != null);
        View legend = HomeScreens.dialogWith(R.id.legend_recycler_view);
        Screens.settle(100);
        String shown = Screens.texts(legend);
        // Each server type and each local label must appear as its own text, followed by a
        // newline.
        for (String type : new String[]{"HR NEWS", "PAYROLL", "URGENT", "SHIPMONEY", "ARCHIVE", "EDIT", "Inbox"}) {
            assertTrue(type, shown.contains(type + "\n"));
        }
        // each server type shows a badge of its own colour, the local ones their icon, also when
        // the list binds its rows again (to other holders)
        RecyclerView types = legend.findViewById(R.id.legend_recycler_view);
        // The first pass checks the rows as first bound, and the second checks them after
        // swapAdapter makes the list bind them again.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < types.getChildCount(); i++) {
                View row = types.getChildAt(i);
                String name = ((TextView) row.findViewById(R.id.type_item_description)).getText().toString();
                String colour = null;
                // The row's name is looked up in the server's Legend data; finding no match leaves
                // colour null, which marks a local entry.
                for (JsonElement e : HrServer.data("dashboard.json").getAsJsonArray("Legend")) {
                    if (e.getAsJsonObject().get("Description").getAsString().equals(name)) {
                        colour = e.getAsJsonObject().get("Color").getAsString();
                    }
                }
                View badge = row.findViewById(R.id.type_item_color);
                // A server type shows the colour badge and hides the icon, and a local entry does
                // the reverse.
                assertEquals(name, colour != null, badge.getVisibility() == View.VISIBLE);
                assertEquals(name, colour == null, row.findViewById(R.id.type_item_icon).getVisibility() == View.VISIBLE);
                if (colour != null) {
                    // The badge background must hold exactly the parsed server colour.
                    assertEquals(name, android.graphics.Color.parseColor(colour),
                            ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
                }
            }
            // the rows come back from the pool in another order
            types.swapAdapter(types.getAdapter(), true);
            Screens.settle(100);
        }
        legend.findViewById(R.id.legend_close_button).performClick();
        // After close, no dialog holding the legend list can be found.
        assertEquals(null, HomeScreens.dialogWith(R.id.legend_recycler_view));
    }

    @Test
    public void bottomBarShowsUnreadLogsOutAndGoesBackToTheMenu() throws Exception {
        MessagesActivity messages = inbox(null);
        View bar = messages.findViewById(R.id.bottom_navigation);
        // The wait ends once the bar shows 3 as its own text.
        Screens.waitUntil(() -> Screens.texts(bar).contains("3\n"));
        // Tab 2 returns to the menu by finishing this screen.
        HomeScreens.tab(messages, R.id.bottom_navigation, 2);
        assertTrue(messages.isFinishing());
        // A new inbox is opened because the first screen has finished.
        MessagesActivity other = inbox(null);
        // Tab 1 logs out: the prelogin screen starts and the stored token becomes empty.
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
        // Sessions expire after the dashboard's calls but before the messages screen loads, so the
        // list request is the one refused.
        server.expireSessions();
        MessagesActivity messages = Screens.open(intent);
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        // The server's message reaches prelogin as the view_error extra.
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(messages.isFinishing());
    }
}
