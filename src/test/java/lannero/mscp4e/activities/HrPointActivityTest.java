/*
 * Robolectric test of the HR point screen, opened from the menu. It waits for the PIN loaded for
 * the user and checks the employee code's text. It then reads the barcode image's pixels and
 * decodes them with ZXing's Code 128 reader, showing that the drawn barcode holds the same code.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HrPointActivityTest {

    @Test
    public void showsThePinAndTheBarcodeOfTheEmployeeCode() throws Exception {
        HrPointActivity screen = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "HR POINT", HrPointActivity.class);
        TextView pin = screen.findViewById(R.id.value_text);
        // The PIN comes from the server's answer, so the test polls for it before reading the
        // rest.
        Screens.waitUntil(() -> pin.getText().toString().equals("4821"));
        assertEquals("MSC1001", ((TextView) screen.findViewById(R.id.barcode_text)).getText().toString());
        Bitmap barcode = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
        // getPixels fills the array row by row, with a stride equal to the width, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // A white first pixel shows that the background is white, so the bars read dark against
        // light.
        assertTrue(pixels[0] == Color.WHITE);
        // HybridBinarizer turns the luminance into black and white, and the Code 128 reader then
        // scans rows of the image for the bars.
        String read = new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText();
        assertEquals("MSC1001", read);
        Screens.snap(screen, "i8-hrpoint");
    }
}
