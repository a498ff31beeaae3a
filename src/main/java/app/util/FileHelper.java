/*
 * Writes documents to local storage and then opens or shares them. saveDocument decodes the Base64
 * text and writes it on the calling thread. downloadFile hands the work to DownloadTask:
 * onPreExecute shows a progress dialog on the UI thread, doInBackground fetches the data into
 * outputFile and records responseCode, and onPostExecute closes the dialog and turns the outcome
 * into the screen or an error dialog. Both ways end in openPdf when open is true, which hands the
 * absolute path to PdfActivity. shareFile builds a content URI from PROVIDER_AUTHORITY and picks a
 * MIME type with getMimeType.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lannero.mscp4e.activities.PdfActivity;
import lannero.mscp4e.ws.ServerUrl;
import res.StringIds;

/**
 * Saves documents into a directory (from Base64 content or from a URL), opens saved PDFs in
 * PdfActivity and shares files through the app's FileProvider.
 */
public class FileHelper {

    /**
     * Authority of the FileProvider declared in the manifest.
     */
    public static final String PROVIDER_AUTHORITY = "msc.crew.app.provider";

    /**
     * Writes the Base64 document to dirPath/fileName and, when open is true, shows it in
     * PdfActivity. dirPath may end with a separator or not.
     */
    public static void saveDocument(Activity activity, String dirPath, String fileName, String document, boolean open) {
        // A null or empty document only shows the generic error dialog; nothing is written and no
        // screen opens.
        if (document == null || document.isEmpty()) {
            new AppHelper().showInfoDialog(activity, "Error", "1008 - System Error");
            return;
        }
        File directory = new File(dirPath);
        if (!directory.exists()) {
            // mkdirs also creates any missing parent directories, so a nested dirPath works on
            // first use.
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        FileOutputStream fos = null;
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which the
            // catch below handles along with write errors.
            byte[] content = Base64.decode(document, Base64.DEFAULT);
            // An existing file with the same name is overwritten, not appended to.
            fos = new FileOutputStream(file);
            fos.write(content);
        } catch (IllegalArgumentException | IOException e) {
            Log.d("FILE_SAVE", e.toString());
            new AppHelper().showInfoDialog(activity, "Error", "1008 - System Error");
            // Returning here keeps openPdf from running on a file that was not written completely.
            return;
        } finally {
            // fos is still null when decoding failed before the stream was opened.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.d("FILE_SAVE", e.toString());
                }
            }
        }
        // This runs after the finally block has closed the stream, so the viewer reads a complete
        // file.
        if (open) {
            openPdf(activity, file);
        }
    }

    /**
     * Downloads url into dirPath/fileName in the background and, when open is true, shows it in
     * PdfActivity. HTTP errors show the same 1004/1008 texts as the screens' own calls.
     */
    public static void downloadFile(Activity activity, String dirPath, String fileName, String url, boolean open) {
        // AsyncTask.execute must be called from the UI thread. The method returns at once, and the
        // result arrives later in onPostExecute.
        new DownloadTask(activity, dirPath, fileName, url, open).execute();
    }

    /**
     * Offers the file to other apps through the FileProvider, with read permission granted.
     */
    public static void shareFile(Activity activity, File file) {
        // A null or missing file shows the generic error and returns before any intent is built.
        if (file == null || !file.exists()) {
            new AppHelper().showInfoDialog(activity, "Error", "1008 - System Error");
            return;
        }
        // FileProvider.getUriForFile throws IllegalArgumentException if the file is outside the
        // paths set up for this authority, so shared files must be stored under one of them.
        Uri uri = FileProvider.getUriForFile(activity, PROVIDER_AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }

    private static void openPdf(Activity activity, File file) {
        Intent intent = new Intent(activity, PdfActivity.class);
        // PdfActivity reads this absolute path from its "fileName" extra.
        intent.putExtra("fileName", file.getAbsolutePath());
        activity.startActivity(intent);
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type != null ? type : "*/*";
    }

    private static class DownloadTask extends AsyncTask<Void, Void, Boolean> {

        private final Activity activity;
        private final String dirPath;
        private final String fileName;
        private final String url;
        private final boolean open;
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it on the UI thread.
         */
        private File outputFile;
        /**
         * -1 means no HTTP status was ever received, for example when the connection failed before
         * getResponseCode returned.
         */
        private int responseCode = -1;
        private ProgressDialog progressDialog;

        DownloadTask(Activity activity, String dirPath, String fileName, String url, boolean open) {
            this.activity = activity;
            this.dirPath = dirPath;
            this.fileName = fileName;
            this.url = url;
            this.open = open;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(StringIds.loading));
            progressDialog.setIndeterminate(true);
            // The user cannot close the dialog; only onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            try {
                File directory = new File(dirPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                outputFile = new File(directory, fileName);
                // The url is passed through ServerUrl.of before the connection is opened.
                connection = (HttpURLConnection) new URL(ServerUrl.of(url)).openConnection();
                responseCode = connection.getResponseCode();
                // Any status outside 200-299 stops the download and leaves the status for
                // onPostExecute. For example, 404 later shows the 1004 (404) dialog.
                if (responseCode < 200 || responseCode >= 300) {
                    return false;
                }
                InputStream is = connection.getInputStream();
                FileOutputStream fos = new FileOutputStream(outputFile);
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // bytes read into the 8192-byte buffer.
                while ((read = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, read);
                }
                fos.close();
                is.close();
                return true;
            } catch (Exception e) {
                Log.d("FILE_DOWNLOAD", e.toString());
                return false;
            } finally {
                if (connection != null) {
                    // Disconnect runs on every path, including the early return for a non-2xx
                    // status.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The dialog is closed first, on both success and failure.
            progressDialog.dismiss();
            if (ok) {
                if (open) {
                    openPdf(activity, outputFile);
                }
            } else if (responseCode >= 400 && responseCode < 500) {
                new AppHelper().showInfoDialog(activity, "Error", "1004 (" + responseCode + ") - Connection timeout. \nPlease check your network connection and try again.");
            } else if (responseCode >= 500 && responseCode < 600) {
                new AppHelper().showInfoDialog(activity, "Error", "1008 (" + responseCode + ") - Response timeout.\nPlease check your network connection and try again");
            } else if (responseCode == -1) {
                new AppHelper().showInfoDialog(activity, "Error", "1004 - Service unreachable");
            } else {
                new AppHelper().showInfoDialog(activity, "Error", "1008 - System Error");
            }
        }
    }
}
