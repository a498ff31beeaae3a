/*
 * Shows a PDF one page at a time. onCreate opens the file read-only through a
 * ParcelFileDescriptor, builds a PdfRenderer on it and shows page 0. The previous and next buttons
 * call showPage with pageIndex minus or plus one. showPage is the only place pageIndex changes,
 * and only when the new index is inside the page range. fileDescriptor and pdfRenderer live until
 * onDestroy, which closes them.
 */
package lannero.mscp4e.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import java.io.File;
import java.io.IOException;

import app.util.AppHelper;
import app.util.FileHelper;
import app.util.ToolbarHelper;

/**
 * Viewer for one PDF file whose absolute path comes in the "fileName" intent extra. Shows one page
 * at a time, with previous/next buttons, a page counter and a share button.
 */
public class PdfActivity extends AppCompatActivity {
    Toolbar toolbar;
    File pdfFile;
    ImageView pageImage;
    TextView pageText;
    Button previousButton;
    Button nextButton;
    /**
     * The descriptor and renderer stay null when there is no path or opening failed; showPage and
     * onDestroy both check for null.
     */
    ParcelFileDescriptor fileDescriptor;
    PdfRenderer pdfRenderer;
    /**
     * Index of the page on screen, 0-based; it changes only when showPage accepts a new index.
     */
    int pageIndex = 0;

    private void sharePdf(View view) {
        FileHelper.shareFile(this, pdfFile);
    }

    private void showPreviousPage(View view) {
        showPage(pageIndex - 1);
    }

    private void showNextPage(View view) {
        showPage(pageIndex + 1);
    }

    /**
     * Renders the page at index into the image, at twice the page's point size, on white.
     */
    private void showPage(int index) {
        // Out-of-range indices are ignored, so pressing a button at either end does nothing, even
        // if it were enabled.
        if (pdfRenderer == null || index < 0 || index >= pdfRenderer.getPageCount()) {
            return;
        }
        pageIndex = index;
        PdfRenderer.Page page = pdfRenderer.openPage(index);
        // At twice the point size, a 612×792 page gives a 1224×1584 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts transparent, so filling it with white first puts a white
        // background behind the page content.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so each page must be closed before the
        // next openPage call.
        page.close();
        pageImage.setImageBitmap(bitmap);

        int pageCount = pdfRenderer.getPageCount();
        // For example, index 0 of 3 pages shows "1 / 3", disables previous and enables next.
        pageText.setText((index + 1) + " / " + pageCount);
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index + 1 < pageCount);
    }

    /**
     * Sets the status bar color and the toolbar
     * @param title toolbar title
     * @param hideNavAction passed on to the toolbar setup
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));

        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPdf);

        setupToolbar(null, true);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        pageImage = findViewById(ViewIds.pageImage);
        pageText = findViewById(ViewIds.pageText);
        previousButton = findViewById(ViewIds.previousButton);
        nextButton = findViewById(ViewIds.nextButton);
        pageText.setTypeface(typeface);
        previousButton.setTypeface(typeface);
        nextButton.setTypeface(typeface);
        // The buttons start disabled so they stay off if no page is ever rendered.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);
        previousButton.setOnClickListener(this::showPreviousPage);
        nextButton.setOnClickListener(this::showNextPage);

        String fileName = getIntent().getStringExtra("fileName");

        // With a missing or empty path nothing is shown and the share button gets no listener.
        if (fileName != null && !fileName.isEmpty()) {
            pdfFile = new File(fileName);
            try {
                // ParcelFileDescriptor.open throws FileNotFoundException, an IOException, when the
                // file is missing.
                fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                pdfRenderer = new PdfRenderer(fileDescriptor);
                showPage(0);
            } catch (IOException | RuntimeException e) {
                Log.d("PdfActivity", e.toString());
                new AppHelper().showInfoDialog(PdfActivity.this, "Error", "PDF File error!");
            }

            final View shareButton = findViewById(ViewIds.shareButton);
            // The listener is set even if rendering failed; shareFile then checks itself whether
            // the file exists.
            shareButton.setOnClickListener(PdfActivity.this::sharePdf);
        }
    }

    @Override
    protected void onDestroy() {
        // The renderer is closed before the descriptor it reads from. Either may be null if
        // onCreate did not open it.
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                Log.d("PdfActivity", e.toString());
            }
        }
        super.onDestroy();
    }
}
