/*
 * Checks that PdfActivity, given through its fileName extra a file whose name ends in .pdf but
 * whose bytes are HTML, reports the viewer error in a dialog and leaves the page image empty.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
public class PdfActivityTest {

    /** A file that is not a PDF shows the viewer's error and no page. */
    @Test
    public void aFileThatIsNotAPdfShowsTheError() throws Exception {
        File file = new File(Screens.app().getFilesDir(), "payslip_1.pdf");
        // The name alone says PDF; the HTML bytes are what the viewer must refuse.
        Files.write(file.toPath(), "<html>Not found</html>".getBytes());
        PdfActivity screen = Screens.open(new Intent(Screens.app(), PdfActivity.class)
                .putExtra("fileName", file.getAbsolutePath()));
        assertEquals("PDF File error!", HomeScreens.dialogMessage());
        assertNull(((ImageView) screen.findViewById(R.id.page_image)).getDrawable());
    }
}
