/*
 * Robolectric tests of the e-books list, opened from the dashboard menu and run against the HR
 * server started by Screens.server(). The first test waits for the three rows and taps a file's
 * view button. It then checks that the file saved in the app's files directory has the same bytes
 * as the server's data file, and that its path goes to PdfActivity. The second test taps a file
 * the server no longer serves and expects an error dialog. It then expires the sessions and checks
 * that reopening the screen finishes it, starts the prelogin screen and clears the stored token.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import hrserver.HrServer;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EbooksActivityTest {

    @Test
    public void listsEbooksAndDownloadsOneOverTlsIntoThePdfViewer() throws Exception {
        Screens.server();
        EbooksActivity ebooks = ResourceScreens.fromMenu("E-BOOKS", EbooksActivity.class);
        ViewGroup list = ebooks.findViewById(R.id.resources_container);
        // The rows are filled from the server's answer, so the test polls until all three exist
        // before reading or snapping them.
        Screens.waitUntil(() -> list.getChildCount() == 3);
        Screens.settle(200);
        Screens.snap(ebooks, "ebooks");
        String shown = Screens.texts(list);
        assertTrue(shown, shown.contains("Safety manual\n"));
        assertTrue(shown, shown.contains("Rules and services on board\n"));

        ResourceScreens.row(list, "Safety manual").findViewById(R.id.view_file_button).performClick();
        Intent pdf = HomeScreens.started(PdfActivity.class);
        // The test expects the download under this fixed name in the files directory, and the
        // fileName extra of the viewer's intent must give the same absolute path.
        File file = new File(ebooks.getFilesDir(), "resource_file.pdf");
        assertEquals(file.getAbsolutePath(), pdf.getStringExtra("fileName"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/hrserver/data/ebooks/safety-manual.pdf")),
                Files.readAllBytes(file.toPath()));
        ResourceScreens.logOut(ebooks);
    }

    @Test
    public void aWithdrawnFileShowsItsStatusAndAnExpiredSessionLogsOut() throws Exception {
        HrServer server = Screens.server();
        EbooksActivity ebooks = ResourceScreens.fromMenu("E-BOOKS", EbooksActivity.class);
        ViewGroup list = ebooks.findViewById(R.id.resources_container);
        Screens.waitUntil(() -> list.getChildCount() == 3);
        // Counting the server's recorded calls before the tap lets received() look only at
        // requests made after it, not at the list load.
        int before = server.calls.size();
        ResourceScreens.row(list, "Drill guide 2019").findViewById(R.id.view_file_button).performClick();
        Screens.waitUntil(() -> ResourceScreens.received(server, before, "GET ebooks/drill-guide-2019.pdf")
                && HomeScreens.dialogMessage() != null
                && HomeScreens.dialogMessage().startsWith("1004 (404) - Connection timeout."));

        // After the server's sessions expire, the reopened screen's load fails, and the app
        // answers by finishing the screen and starting prelogin with an error extra.
        server.expireSessions();
        EbooksActivity again = Screens.open(EbooksActivity.class);
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(again.isFinishing());
        // The token is read with an empty default, so the check passes whether the key was cleared
        // or removed.
        assertEquals("", again.getSharedPreferences("user_info_storage", 0).getString("user_token", ""));
    }
}
