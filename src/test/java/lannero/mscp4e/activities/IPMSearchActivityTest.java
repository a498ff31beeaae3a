/*
 * Robolectric tests of the IPM evaluation search. open() signs in, opens the screen from the menu
 * and waits for the ship spinner's adapter; search() empties the result container, taps search and
 * waits for new rows. The tests choose a ship and then drive a row's actions: acknowledging with a
 * confirmation, sending a comment and opening the report PDF. They also check closed rows and self
 * evaluations that are not open yet. The evaluation API is reset before each test, so the recorded
 * comments start empty, and two of the tests end by expiring sessions and checking that the app
 * sends the user to prelogin.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import hrserver.EvaluationApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IPMSearchActivityTest {

    @Before
    public void seed() throws Exception {
        Screens.server();
        EvaluationApi.reset();
    }

    /** Opens IPM search from the menu and waits for the ship filter. */
    static IPMSearchActivity open(String id, String password) throws Exception {
        IPMSearchActivity ipm = HomeScreens.fromMenu(id, password, "IPM", IPMSearchActivity.class);
        Spinner ships = ipm.findViewById(R.id.ship_spinner);
        // The ship list is loaded from the server, so the adapter is set only once that answer
        // arrives.
        Screens.waitUntil(() -> ships.getAdapter() != null);
        return ipm;
    }

    /** Taps search and waits until the rows are rebuilt. */
    static ViewGroup search(IPMSearchActivity ipm) throws Exception {
        ViewGroup rows = ipm.findViewById(R.id.evaluation_container);
        // Emptying the container first lets the wait below tell fresh rows from those of the last
        // search; if a search returned no rows, this wait would never end.
        rows.removeAllViews();
        ipm.findViewById(R.id.search_button).performClick();
        Screens.waitUntil(() -> rows.getChildCount() > 0);
        return rows;
    }

    static View row(ViewGroup rows, int i) {
        return rows.getChildAt(i);
    }

    @Test
    public void searchAcknowledgeCommentAndOpenTheReport() throws Exception {
        IPMSearchActivity ipm = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        Spinner ships = ipm.findViewById(R.id.ship_spinner);
        // The adapter holds three entries, and the test searches with entry 1.
        assertEquals(3, ships.getAdapter().getCount());
        assertEquals("MSC Aurora", ships.getAdapter().getItem(1));

        ships.setSelection(1);
        ViewGroup rows = search(ipm);
        assertEquals(2, rows.getChildCount());
        View first = row(rows, 0);
        String shown = Screens.texts(first);
        // The row's texts hold the ship, the role, the date and two score labels, each on its own
        // line.
        assertTrue(shown, shown.contains("MSC Aurora\n") && shown.contains("Waiter\n") && shown.contains("02-02-2023\n")
                && shown.contains("GOOD\n") && shown.contains("FAIR\n"));
        Screens.snap(ipm, "i7-ipm-search");

        // acknowledge: confirm YES, the server keeps it and the next search shows the done mark
        first.findViewById(R.id.row_acknowledge_button).performClick();
        View confirm = HomeScreens.lastDialog();
        // YES sends the acknowledgement, and the wait covers the rebuilt list, where the done icon
        // shows.
        confirm.findViewById(R.id.dialog_yes_button).performClick();
        Screens.waitUntil(() -> rows.getChildCount() == 2
                && row(rows, 0).findViewById(R.id.row_done_icon).getVisibility() == View.VISIBLE);
        // Once acknowledged, the row no longer offers the acknowledge button.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.row_acknowledge_button).getVisibility());

        // comment: sent, kept, and the comment action is closed on the next search
        row(rows, 0).findViewById(R.id.row_ack_icon).performClick();
        View commentDialog = HomeScreens.lastDialog();
        ((EditText) commentDialog.findViewById(R.id.comment_input)).setText("Thanks, I will work on the menu.");
        commentDialog.findViewById(R.id.comment_send_button).performClick();
        // The comment is stored under the evaluation id 9001, the same id that names the report
        // below.
        Screens.waitUntil(() -> EvaluationApi.comments.containsKey("9001") && rows.getChildCount() == 2
                && row(rows, 0).findViewById(R.id.row_ack_icon).getVisibility() == View.GONE);
        assertEquals(Collections.singletonList("Thanks, I will work on the menu."), EvaluationApi.comments.get("9001"));

        // report: asked for, downloaded as a PDF and opened in the viewer
        row(rows, 0).findViewById(R.id.row_status_icon).performClick();
        Intent pdf = HomeScreens.started(PdfActivity.class);
        File file = new File(pdf.getStringExtra("fileName"));
        // The report file is named after the evaluation id.
        assertEquals("Ipm_9001.pdf", file.getName());
        // ISO-8859-1 maps each byte to one char, so the PDF's bytes can be searched as text
        // without decoding errors.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content, content.startsWith("%PDF") && content.contains("(IPM report 9001)") && content.contains("(Score: 82 GOOD)"));
        // Opening the viewer shows that it starts with the downloaded file.
        Screens.open(pdf);
    }

    @Test
    public void emptyCommentIsNotSentClosedRowsExplainAndAnExpiredSessionLogsOut() throws Exception {
        IPMSearchActivity ipm = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        ViewGroup rows = search(ipm);
        // Searching with the spinner's initial selection gives three rows, the last of them a
        // closed evaluation.
        assertEquals(3, rows.getChildCount());

        row(rows, 0).findViewById(R.id.row_ack_icon).performClick();
        // Sending with the comment field left empty is refused and nothing is recorded.
        HomeScreens.lastDialog().findViewById(R.id.comment_send_button).performClick();
        assertEquals("Insert a comment!", HomeScreens.dialogMessage());
        assertTrue(EvaluationApi.comments.isEmpty());

        // a closed evaluation (case 5) has no scores and explains itself in the Info dialog
        View closed = row(rows, 2);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.row_closed_marker).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.row_done_icon).getVisibility());
        closed.findViewById(R.id.row_action_icon).performClick();
        assertTrue(Screens.texts(HomeScreens.lastDialog()).contains("Evaluation closed: the contract ended before the appraisal period."));

        // the ship filter of a screen opened after the session ended sends the user to sign in again
        DashboardActivity home = HomeScreens.home(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        Screens.server().expireSessions();
        HomeScreens.tapMenu(home, "IPM");
        Screens.open(HomeScreens.started(IPMSearchActivity.class));
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
    }

    @Test
    public void eachNamedShipSearchesItsOwnRowsAndASearchThatFindsNothingOrEndsTheSessionShowsNoOldRows() throws Exception {
        IPMSearchActivity ipm = open(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        Spinner ships = ipm.findViewById(R.id.ship_spinner);
        // one of Luca's three ships has no name on record and is not offered
        assertEquals(3, ships.getAdapter().getCount());
        assertEquals("MSC Celeste", ships.getAdapter().getItem(1));
        ships.setSelection(1);
        ViewGroup rows = search(ipm);
        assertEquals(2, rows.getChildCount());
        assertTrue(Screens.texts(rows).contains("Chef de Partie\n"));
        // a self evaluation not open yet (no description) shows without its start icon
        assertTrue(row(rows, 1).findViewById(R.id.row_self_ipm_icon).getVisibility() != View.VISIBLE);
        Screens.snap(ipm, "i24-ipm-ship-rows");

        // a ship with no evaluations yet: the rows of the last search go
        ships.setSelection(2);
        // search() is not used here because its wait needs rows; this step waits for the list to
        // become empty instead.
        ipm.findViewById(R.id.search_button).performClick();
        Screens.waitUntil(() -> rows.getChildCount() == 0);

        ships.setSelection(1);
        search(ipm);
        // The sessions end after a search has filled the rows, so the next search must both log
        // out and clear them.
        Screens.server().expireSessions();
        ipm.findViewById(R.id.search_button).performClick();
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        // The old rows are gone even though the search failed.
        assertEquals(0, rows.getChildCount());
    }
}
