package util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the picture handed back by a camera or gallery pick (onActivityResult).
 */
public class ImageHelper {

    /**
     * A gallery pick carries the picture's Uri, which is decoded from the content resolver; the
     * camera returns a thumbnail under the extra "data". A cancelled pick, or one that carries
     * neither, gives null.
     */
    public static Bitmap getBitmapFromResult(Activity activity, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Uri uri = data.getData();
        if (uri != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                if (in != null) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bundle extras = data.getExtras();
        if (extras != null && extras.get("data") instanceof Bitmap) {
            return (Bitmap) extras.get("data");
        }
        return null;
    }
}
