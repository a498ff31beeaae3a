/*
 * Shows one image file in a zoomable gesture view under a toolbar and lets the user share that
 * file. The file's path arrives in the launching intent's "fileName" extra. onCreate sets the
 * layout, styles the status bar and toolbar through setupToolbar, then decodes the file into the
 * view. The File it builds is kept in a field so the share button's handler can pass it to
 * FileHelper later.
 */
package lannero.mscp4e.activities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.polites.android.GestureImageView;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import java.io.File;
import java.lang.ref.WeakReference;

import app.util.AppHelper;
import app.util.FileHelper;
import app.util.ToolbarHelper;

public class ImageActivity extends AppCompatActivity {
    Toolbar toolbar;
    File imageFile;
    WeakReference imageViewRef;

    private void shareImage(View view) {
        FileHelper.shareFile(this, imageFile);
    }

    /**
     * Sets the status bar color and the toolbar
     * @param title toolbar title
     * @param hideNavAction passed on to the toolbar setup
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        // The status bar colour only takes effect because the flag below lets the window paint the
        // system bar background. The colour comes from the primary colour resource.
        Window window = this.getWindow();

        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));

        toolbar = findViewById(ViewIds.toolbar);

        // Set toolbar
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityImage);

        // set toolbar and status bar
        setupToolbar(null, true);

        GestureImageView imageView = findViewById(ViewIds.imageView);
        imageViewRef = new WeakReference<GestureImageView>(imageView);

        String fileName = getIntent().getStringExtra("fileName");

        // A null or empty path skips decoding, the error dialog and the share wiring, so the view
        // stays empty and the share button gets no listener.
        if(fileName != null && !fileName.isEmpty()) {
            imageFile = new File(fileName);
            if(imageFile.exists()) {
                // Any exception from decoding or setting the bitmap is only logged, so the screen
                // stays open with no image.
                try {
                    ((GestureImageView) imageViewRef.get()).setImageBitmap(BitmapFactory.decodeFile(fileName));
                } catch (Exception e) {
                    Log.d("ImageActivty", e.toString());
                }
            }
            else {
                final AppHelper appHelper = new AppHelper();
                appHelper.showInfoDialog(ImageActivity.this, "Error", "Image File error!");
            }

            // set share button
            final View shareButton = findViewById(ViewIds.shareButton);
            shareButton.setOnClickListener(ImageActivity.this::shareImage);
        }
    }
}
