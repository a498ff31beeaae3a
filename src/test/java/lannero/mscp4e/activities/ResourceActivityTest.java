/*
 * Tests ResourceActivity after a sign-in made through ResourceScreens: its LINKS tab opens each
 * link in MyWebViewActivity, its E-BOOKS tab downloads a book into the app's files and opens it in
 * PdfActivity, and without a remembered sign-in the open buttons show an error. The last test
 * leaves the screen while its requests are held or in flight, counting recorded calls to be sure
 * each request was made and that no late answer starts a screen.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import hrserver.HrServer;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

/** Nothing in the app starts ResourceActivity (it is declared): the test starts it after a real login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceActivityTest {

    @Test
    public void itsTabsListLinksAndEbooksAndOpenThem() throws Exception {
        ResourceScreens.login();
        ResourceActivity resources = Screens.open(ResourceActivity.class);
        TabLayout tabs = resources.findViewById(R.id.tabs);
        assertEquals("LINKS", tabs.getTabAt(0).getText().toString());
        assertEquals("E-BOOKS", tabs.getTabAt(1).getText().toString());
        // Both tabs load on their own, so the test waits until the links container has its 4
        // children and the e-book table its 3 before reading either.
        Screens.waitUntil(() -> resources.findViewById(R.id.resources_container) != null
                && ((ViewGroup) resources.findViewById(R.id.resources_container)).getChildCount() == 4
                && resources.findViewById(R.id.programma_table) != null
                && ((ViewGroup) resources.findViewById(R.id.programma_table)).getChildCount() == 3);
        Screens.settle(200);
        Screens.snap(resources, "resources-links");

        ViewGroup links = resources.findViewById(R.id.resources_container);
        ResourceScreens.row(links, "Crew portal").findViewById(R.id.resource_open_button).performClick();
        assertEquals("https://crew-portal.example/news", HomeScreens.started(MyWebViewActivity.class).getStringExtra("url"));
        // The row found by the label -- still opens its own URL.
        ResourceScreens.row(links, "--").findViewById(R.id.resource_open_button).performClick();
        assertEquals("https://library.example/on-board", HomeScreens.started(MyWebViewActivity.class).getStringExtra("url"));

        tabs.getTabAt(1).select();
        Screens.settle(200);
        Screens.snap(resources, "resources-ebooks");
        ViewGroup ebooks = resources.findViewById(R.id.programma_table);
        String shown = Screens.texts(ebooks);
        assertTrue(shown, shown.contains("Crew handbook\n"));
        ResourceScreens.row(ebooks, "Crew handbook").findViewById(R.id.hce_view_download_white_id).performClick();
        Intent pdf = HomeScreens.started(PdfActivity.class);
        // The download is saved under the fixed name resource_file.pdf and must match the stub
        // server's file byte for byte.
        File file = new File(resources.getFilesDir(), "resource_file.pdf");
        assertEquals(file.getAbsolutePath(), pdf.getStringExtra("fileName"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/hrserver/data/ebooks/crew-handbook.pdf")),
                Files.readAllBytes(file.toPath())));

        resources.findViewById(R.id.help_text).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        ResourceScreens.logOut(resources);
    }

    @Test
    public void withNoRememberedSignInConnectShowsTheErrorAndOpensNothing() throws Exception {
        ResourceScreens.login(false);
        ResourceActivity resources = Screens.open(ResourceActivity.class);
        Screens.waitUntil(() -> resources.findViewById(R.id.resources_container) != null
                && ((ViewGroup) resources.findViewById(R.id.resources_container)).getChildCount() == 4);
        // With login(false) above, the open buttons are expected to show the error and start
        // nothing, which connectWithoutSignIn checks.
        ResourceScreens.connectWithoutSignIn(resources.findViewById(R.id.resources_container), R.id.resource_open_button);
    }

    @Test
    public void answersArrivingAfterTheScreenIsLeftAreDropped() throws Exception {
        HrServer server = Screens.server();
        ResourceScreens.login();
        // Calls are counted from this index, so requests made during login do not count.
        int before = server.calls.size();
        // left while both lists are loading
        server.hold();
        // Release sits in finally so a failing setup cannot leave the server holding answers for
        // later tests.
        try {
            Robolectric.buildActivity(ResourceActivity.class, new Intent(Screens.app(), ResourceActivity.class)).setup()
                    .pause().stop().destroy();
        } finally {
            server.release();
        }
        // Both list requests must still have been made, 2 GET p4eo-resources since before, and the
        // settle gives their late answers time to be delivered to the destroyed screen.
        Screens.waitUntil(() -> calls(server, before, "GET p4eo-resources") == 2);
        Screens.settle(300);

        // left while an e-book downloads
        ActivityController<ResourceActivity> screen = Robolectric.buildActivity(ResourceActivity.class,
                new Intent(Screens.app(), ResourceActivity.class)).setup();
        ResourceActivity resources = screen.get();
        Screens.waitUntil(() -> resources.findViewById(R.id.programma_table) != null
                && ((ViewGroup) resources.findViewById(R.id.programma_table)).getChildCount() == 3);
        int download = server.calls.size();
        ResourceScreens.row(resources.findViewById(R.id.programma_table), "Crew handbook")
                .findViewById(R.id.hce_view_download_white_id).performClick();
        // Destroying right after the click leaves the download in flight.
        screen.pause().stop().destroy();
        Screens.waitUntil(() -> calls(server, download, "GET ebooks/crew-handbook.pdf") == 1);
        Screens.settle(300);
        // Once the file has been fetched, no PdfActivity or other screen may be started for a
        // screen already destroyed.
        assertNull(Screens.nextStarted());
    }

    /**
     * Counts how often call appears among the entries from index since onward; the subList view is
     * read inside the lock on the list.
     */
    private static int calls(HrServer server, int since, String call) {
        synchronized (server.calls) {
            return Collections.frequency(server.calls.subList(since, server.calls.size()), call);
        }
    }
}
