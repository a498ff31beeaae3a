/*
 * Runs Robolectric tests for PayslipActivity, opened from the dashboard menu. Helpers wait for the
 * year spinner to get its adapter and read spinner items. A search helper clears the PDF panel and
 * waits for an exact row count with the progress dialog closed. A tap helper sends down and up
 * touch events at a view's visible centre. The tests cover listing slips and downloading one to a
 * PDF file shown by PdfActivity, the ship and year filters with clear, a second account's lists,
 * and an expired session.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayslipActivityTest {

    /**
     * This returns once the year spinner has an adapter; the tests then read both spinners.
     */
    private static PayslipActivity open(String id, String password) throws Exception {
        PayslipActivity screen = HomeScreens.fromMenu(id, password, "PAYSLIP", PayslipActivity.class);
        Spinner years = screen.findViewById(R.id.year_spinner);
        Screens.waitUntil(() -> years.getAdapter() != null);
        return screen;
    }

    private static List<String> items(Spinner spinner) {
        Adapter a = spinner.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add((String) a.getItem(i));
        }
        return out;
    }

    /** Taps search and waits until the panel holds the rows. */
    private static ViewGroup search(PayslipActivity screen, int rows) throws Exception {
        ViewGroup panel = screen.findViewById(R.id.pdf_panel_layout);
        // Emptying the panel first keeps rows from an earlier search from satisfying the wait.
        panel.removeAllViews();
        screen.findViewById(R.id.show_panel_button).performClick();
        // Both checks are needed: the count may match before loading ends, and an expected count
        // of 0 matches at once.
        Screens.waitUntil(() -> panel.getChildCount() == rows && !screen.progressDialog.isShowing());
        return panel;
    }

    /** Scrolls the view into sight and taps the middle of its part on screen, as a finger does. */
    private static void tap(PayslipActivity screen, View view) {
        // This asks the scrolling parents to bring the whole view on screen, then idles the main
        // looper so the scroll is applied before coordinates are read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()));
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible; otherwise it
        // fills shown with the visible part.
        assertTrue("not on screen", view.getGlobalVisibleRect(shown));
        float x = shown.exactCenterX(), y = shown.exactCenterY();
        long now = SystemClock.uptimeMillis();
        // The events enter at the decor view, so whichever view lies on top at that point receives
        // the tap, which shows the icon really takes touches where it is drawn.
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 50 ms apart, form a click; the final 0 is the meta
        // state.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void searchListsTheSlipsAndADownloadOpensItsPdf() throws Exception {
        PayslipActivity screen = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Index 0 is the All entry, and the ships and years follow it.
        assertEquals(List.of("All Ships", "ARMONIA", "SINFONIA"), items(screen.findViewById(R.id.shipping_agent_spinner)));
        assertEquals(List.of("All Years", "2024", "2023"), items(screen.findViewById(R.id.year_spinner)));

        ViewGroup panel = search(screen, 4);
        // Of the first row's texts, only the ship name and the all-digit lines are kept, giving
        // ship, year, month and slip number in that order.
        assertEquals("SINFONIA\n2024\n03\n240301", String.join("\n", Screens.texts(panel.getChildAt(0)).lines()
                .filter(t -> t.equals("SINFONIA") || t.matches("\\d+")).toList()));
        Screens.snap(screen, "i8-payslips");

        // the row's own icon as laid out: it must show and take a tap where it is
        tap(screen, panel.getChildAt(0).findViewById(R.id.download_icon));
        Intent pdf = HomeScreens.started(PdfActivity.class);
        // The download is saved in the app's files folder as payslip_ followed by the slip number
        // and .pdf.
        File file = new File(screen.getFilesDir(), "payslip_240301.pdf");
        assertEquals(file.getAbsolutePath(), pdf.getStringExtra("fileName"));
        // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF") && content.contains("PAYSLIP 240301") && content.contains("Period 03/2024"));
        // The panel is empty after a download.
        assertEquals(0, panel.getChildCount());
        PdfActivity viewer = Screens.open(pdf);
        // The viewer shows the single page as "1 / 1", and the absence of a dialog shows that no
        // error appeared.
        assertEquals("1 / 1", ((TextView) viewer.findViewById(R.id.page_text)).getText().toString());
        assertNull(HomeScreens.lastDialog());
        Screens.snap(viewer, "i8-payslip-pdf");

        search(screen, 4);
        screen.findViewById(R.id.clear_panel_button).performClick();
        assertEquals(0, panel.getChildCount());
    }

    /** Index 0 ("All ...") sends no filter; a ship or a year narrows the list; clear goes back to "All". */
    @Test
    public void filtersNarrowTheSearchAndClearResetsThem() throws Exception {
        PayslipActivity screen = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        Spinner ships = screen.findViewById(R.id.shipping_agent_spinner), years = screen.findViewById(R.id.year_spinner);
        // Index 2 selects SINFONIA, which leaves 2 of the 4 slips.
        ships.setSelection(2);
        assertTrue(Screens.texts(search(screen, 2)).lines().noneMatch(t -> t.equals("ARMONIA")));
        // Year index 2 selects 2023, and combined with SINFONIA it matches no slip.
        years.setSelection(2);
        search(screen, 0);
        // All Ships with 2023 gives two slips, none of them from 2024.
        ships.setSelection(0);
        assertTrue(Screens.texts(search(screen, 2)).lines().noneMatch(t -> t.equals("2024")));
        screen.findViewById(R.id.clear_panel_button).performClick();
        // Selected positions are not negative, so a sum of 0 means both spinners are back at index
        // 0.
        assertEquals(0, ships.getSelectedItemPosition() + years.getSelectedItemPosition());
        search(screen, 4);

        // The second account sees only its own ship and a single slip.
        PayslipActivity other = open(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        assertEquals(List.of("All Ships", "MERAVIGLIA"), items(other.findViewById(R.id.shipping_agent_spinner)));
        search(other, 1);
    }

    /** An expired session: the search shows the server's code and message and lists nothing. */
    @Test
    public void anExpiredSessionShowsItsCodeAndListsNothing() throws Exception {
        PayslipActivity screen = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // Expiring after the screen has opened makes the search, not the first load, the refused
        // request.
        Screens.server().expireSessions();
        // With 0 expected rows, the wait ends as soon as the progress dialog closes.
        search(screen, 0);
        assertEquals("1000 - Session expired, please log in again", HomeScreens.dialogMessage());
    }
}
