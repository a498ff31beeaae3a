/*
 * Runs a Robolectric test that writes a 60 by 40 PNG into the app's files folder and opens
 * ImageActivity on that path through the "fileName" extra, then checks the size of the bitmap it
 * shows. It then taps share and takes started intents until a chooser appears. It checks that the
 * wrapped ACTION_SEND carries the file as an image/png content URI with read permission granted.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

/** Nothing in the app starts ImageActivity (it is declared): the test starts it after a real login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    @Test
    public void showsTheImageItIsGivenAndSharesItThroughTheFileProvider() throws Exception {
        ResourceScreens.login();
        File file = new File(Screens.app().getFilesDir(), "boarding_photo.png");
        // A solid-colour bitmap is enough, because only its width and height are compared below.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(230, 120, 20));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageActivity screen = Screens.open(new Intent(Screens.app(), ImageActivity.class)
                .putExtra("fileName", file.getAbsolutePath()));
        // The two casts assume the image view holds a BitmapDrawable; a ClassCastException here
        // means the screen showed something else.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // Matching 60 by 40 ties the shown image to the file written above.
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());

        // FileProvider keeps each authority's folders for the JVM, and each test has a data folder of its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        screen.findViewById(R.id.share_button).performClick();
        Intent chooser = Screens.nextStarted();
        // The click may start other intents first, so the loop takes started intents in order
        // until one is the chooser; if none comes, nextStarted gives null and getAction throws.
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = Screens.nextStarted();
        }
        // The real share request travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected URI holds the provider authority, a files segment and the bare file name,
        // not the absolute path written above.
        assertEquals("content://msc.crew.app.provider/files/boarding_photo.png", stream.toString());
        // Without the read-grant flag, the app receiving the share could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
