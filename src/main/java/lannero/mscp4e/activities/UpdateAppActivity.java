/*
 * Shows the release notes and version of an update passed in by the launching intent, and lets the
 * user download and install the new APK. The update button first makes sure storage permission is
 * held. If it is not, onRequestPermissionsResult resumes the flow under request code 1. The button
 * then blanks the saved session values and runs ApkDownloadTask. That task shows progress dialog 0
 * through showDialog and onCreateDialog, and streams the HTTPS body into SE.apk in internal
 * storage while publishing percentages. Its onPostExecute either reports a failure, using the HTTP
 * status when it can, or hands the file to the system package installer.
 */
package lannero.mscp4e.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import lannero.mscp4e.models.GetVersionResponse;
import lannero.mscp4e.ws.TLSSocketFactory;

import app.util.ToolbarHelper;
import app.util.AppHelper;

public class UpdateAppActivity extends AppCompatActivity {

    Toolbar toolbar;
    Button updateButton;
    WebView webView;
    TextView versionText;

    Typeface typeface;

    /**
     * Created by onCreateDialog(0). The download task's onProgressUpdate writes to it, so
     * showDialog(0) must run before any progress is published, which onPreExecute ensures.
     */
    private ProgressDialog progressDialog;
    /**
     * Deserialized from the "update_response" intent extra in onCreate. When the extra is missing
     * it is null, the button stays hidden and onCreate shows error 1008.
     */
    GetVersionResponse versionResponse;

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect. Title and
     * navigation icon handling is delegated to ToolbarHelper.
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(UpdateAppActivity.this, ColorIds.colorPrimaryDark));
        toolbar = findViewById(ViewIds.main_toolbar);
        ToolbarHelper.setupToolbar(UpdateAppActivity.this, ViewIds.main_toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_update_app);

        toolbar = findViewById(ViewIds.main_toolbar);

        setupToolbar(null, true);

        versionText = findViewById(ViewIds.text_view_version);

        updateButton = findViewById(ViewIds.update_button);
        webView = findViewById(ViewIds.update_web);
        // JavaScript is enabled for the HTML release notes loaded further down.
        webView.getSettings().setJavaScriptEnabled(true);

        versionResponse = (GetVersionResponse) getIntent().getSerializableExtra("update_response");

        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        // Every TextView-derived view in the tree, buttons included, gets the OpenSans face; all
        // other views are skipped.
        ArrayList<View> views = AppHelper.flattenViews(findViewById(ViewIds.mainLayout));

        for (View view : views) {
            TextView textView = null;
            if (view instanceof TextView) {
                textView = (TextView) view;
            } else if (view instanceof Button) {
                textView = (Button) view;
            }
            else continue;
            textView.setTypeface(typeface);
        }

        // The button appears only when the server response asks for it. A getShowUpdate of 0, or
        // no response at all, hides it with GONE so it takes no space.
        updateButton.setVisibility((versionResponse != null && versionResponse.getShowUpdate() != 0) ? View.VISIBLE : View.GONE);
        updateButton.setOnClickListener(v -> {
            if(versionResponse != null && versionResponse.getLinkDownload() != null) {
                // Without storage permission the download is deferred. The request uses code 1,
                // and onRequestPermissionsResult repeats the else branch's steps once the first
                // permission is granted.
                if (AppHelper.shouldAskStoragePermission(UpdateAppActivity.this)) {
                    ActivityCompat.requestPermissions(UpdateAppActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {

                    // The stored token and employee id are blanked before downloading. commit
                    // writes synchronously, so both are cleared before the task starts.
                    SharedPreferences preferences = getSharedPreferences("user_info_storage", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    editor.putString("user_token", "");
                    editor.putString("employee_id", "");

                    editor.commit();

                    // execute runs doInBackground off the UI thread. The link has to be an https
                    // URL, because doInBackground casts the connection to HttpsURLConnection.
                    new ApkDownloadTask().execute(versionResponse.getLinkDownload());
                }
            }
            else{
                new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
            }
        });

        // A missing response or missing release notes each show the same 1008 dialog. A missing
        // version just leaves the version label unchanged.
        if(versionResponse != null)
        {
            if(versionResponse.getNewFeatures() != null) {
                // The release notes arrive as an HTML string and are rendered directly as UTF-8
                // data with no base URL.
                webView.loadDataWithBaseURL(null, versionResponse.getNewFeatures(), "text/html", "UTF-8", null);
            }
            else{
                new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
            }
            if(versionResponse.getVersion() != null) {
                versionText.setText("Version " + versionResponse.getVersion());
            }
        }
        else{
            new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id) {
            case 0:
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setMessage("Downloading new version. Please wait...");
                this.progressDialog.setIndeterminate(false);
                this.progressDialog.setMax(100);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
                return this.progressDialog;
            default:
                return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(versionResponse != null && versionResponse.getLinkDownload() != null) {

                        SharedPreferences preferences = getSharedPreferences("user_info_storage", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("user_token", "");
                        editor.putString("employee_id", "");

                        editor.commit();

                        new ApkDownloadTask().execute(versionResponse.getLinkDownload());
                    }
                    else{
                        new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
                    }
                }
        }
    }

    /**
     * Downloads the APK named by the single URL parameter. apkPath stays null if anything fails
     * before the target path is chosen. connection is kept so onPostExecute can read the HTTP
     * status after a failed transfer.
     */
    class ApkDownloadTask extends AsyncTask<String, String, String> {
        String apkPath;
        HttpsURLConnection connection;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // showDialog(0) goes through onCreateDialog and sets progressDialog before any
            // progress update can arrive.
            showDialog(0);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                connection = (HttpsURLConnection)url.openConnection();
                // The TLS socket factory is installed before any request is made; getContentLength
                // below is the first call that actually connects.
                connection.setSSLSocketFactory(new TLSSocketFactory());

                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(connection.getInputStream(), 8192);
                // The target is the app's private internal files directory; mkdirs runs only if it
                // is absent.
                File path = getApplicationContext().getFilesDir();
                if(!path.exists()) path.mkdirs();

                // The file name is fixed, so each download replaces the previous SE.apk, and the
                // old copy is deleted first.
                this.apkPath = path.getAbsolutePath() + "/SE.apk";
                File existing = new File(this.apkPath);
                if(existing.exists()) existing.delete();

                // Files.newOutputStream exists only from API 26 (O), so older devices fall back to
                // FileOutputStream. Both create or truncate the file.
                OutputStream output = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? Files.newOutputStream( Paths.get(this.apkPath)) : new FileOutputStream(apkPath);

                // Chunks of 1 KB are read from the 8 KB buffered stream.
                byte data[] = new byte[1024];

                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    // Progress is the running percentage of the declared length. After 512 KB of a
                    // 2048 KB body, 524288 * 100 / 2097152 gives 25. total is a long, so total *
                    // 100 does not overflow on large files.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress ("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
            }
            catch (Exception e) {
                // The failure is only logged here. The task still returns null, and onPostExecute
                // decides the outcome from the file on disk.
                Log.e("ErrorLog: ", e.toString());
                // a part of the package is no package: onPostExecute then reports the failure
                if (this.apkPath != null) new File(this.apkPath).delete();
            }

            // The return value is unused; success is judged only from apkPath and the file's
            // existence and size.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread and parses the published string back into the 0 to 100 value
            // the dialog was built with.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String response) {
            // The progress dialog is closed before any result dialog is shown.
            dismissDialog(0);

            try {
                // apkPath is null only when doInBackground failed before choosing the file path,
                // for example on a malformed URL or a connection error.
                if (this.apkPath == null){
                    new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "Apk download failed!");
                }
                else {
                    File apkFile = new File(this.apkPath);
                    // A missing or empty file counts as a failed transfer. The generic message is
                    // shown first, then a second dialog names the cause from the HTTP status when
                    // a connection exists.
                    if(!apkFile.exists() || apkFile.length() <= 0){
                        new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "Apk download failed!");
                        if(connection != null) {
                            try {
                                int responseCode = connection.getResponseCode();

                                // Example: a 404 falls in the 400 to 499 range and yields "1004
                                // (404)", and a 503 yields "1008 (503)". A 200 or any other code
                                // gets the plain 1008 message.
                                if (responseCode >= 400 && responseCode < 500) {
                                    new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1004 (" + responseCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                                }
                                else if (responseCode >= 500 && responseCode < 600) {
                                    new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 (" + responseCode + ") - Response timeout.\nPlease check your network connection and try again");
                                }
                                else{
                                    new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
                                }
                            }
                            catch (IOException ioe) {
                                new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
                            }
                        }
                        else{
                            new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
                        }
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Missing storage permissions are requested again under request code 1. The
                    // installer intent below is still built and launched without waiting for the
                    // answer.
                    if(ContextCompat.checkSelfPermission(UpdateAppActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                        ActivityCompat.requestPermissions(UpdateAppActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    if(ContextCompat.checkSelfPermission(UpdateAppActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                        ActivityCompat.requestPermissions(UpdateAppActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                    Uri data = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(UpdateAppActivity.this.getApplicationContext(), "msc.crew.app.provider", apkFile) : Uri.fromFile(apkFile);

                    if (apkFile.exists()) {
                        intent.setDataAndType( data, "application/vnd.android.package-archive");
                        // The extra marks the install request as not coming from an unknown
                        // source. NEW_TASK is required because the activity is started from the
                        // application context, and the read grant lets the installer open the
                        // content URI.
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try{
                            getApplicationContext().startActivity(intent);
                        }catch(ActivityNotFoundException e){
                            e.printStackTrace();
                            new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "Apk download failed!");
                        }
                    }
                }
            }
            catch(Exception e){
                // Any other error while preparing the install, such as getUriForFile rejecting a
                // path outside the provider's configuration, ends in the 1008 dialog.
                Log.d("ERRORE_UPDATE", e.toString());
                new AppHelper().showInfoDialog(UpdateAppActivity.this, "Error", "1008 - System Error");
            }
        }
    }
}
