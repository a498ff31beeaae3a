package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
        Screens.waitUntil(() -> resources.findViewById(R.id.resources_container) != null
                && ((ViewGroup) resources.findViewById(R.id.resources_container)).getChildCount() == 3
                && resources.findViewById(R.id.programma_table) != null
                && ((ViewGroup) resources.findViewById(R.id.programma_table)).getChildCount() == 3);
        Screens.settle(200);
        Screens.snap(resources, "resources-links");

        ViewGroup links = resources.findViewById(R.id.resources_container);
        ResourceScreens.row(links, "Crew portal").findViewById(R.id.resource_open_button).performClick();
        assertEquals("https://crew-portal.example/news", HomeScreens.started(MyWebViewActivity.class).getStringExtra("url"));

        tabs.getTabAt(1).select();
        Screens.settle(200);
        Screens.snap(resources, "resources-ebooks");
        ViewGroup ebooks = resources.findViewById(R.id.programma_table);
        String shown = Screens.texts(ebooks);
        assertTrue(shown, shown.contains("Crew handbook\n"));
        ResourceScreens.row(ebooks, "Crew handbook").findViewById(R.id.hce_view_download_white_id).performClick();
        Intent pdf = HomeScreens.started(PdfActivity.class);
        File file = new File(resources.getFilesDir(), "resource_file.pdf");
        assertEquals(file.getAbsolutePath(), pdf.getStringExtra("fileName"));
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/hrserver/data/ebooks/crew-handbook.pdf")),
                Files.readAllBytes(file.toPath())));

        resources.findViewById(R.id.help_text).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
    }
}
