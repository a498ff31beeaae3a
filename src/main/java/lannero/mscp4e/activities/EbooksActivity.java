/*
 * Shows a list of downloadable resources fetched from the web service and opens a tapped one as a
 * PDF after downloading it to app storage. onCreate styles the header and builds the toolbar and a
 * three-tab bottom navigation. It then calls loadResources, whose callback inflates one row per
 * resource and then calls loadUnreadNotifications to set the inbox badge. A row's view button
 * either starts DownloadTask directly or first asks for storage permission, keeping the URL, file
 * name and directory in fields that onRequestPermissionsResult reads back. DownloadTask streams
 * the file over HTTPS, opens PdfActivity on success, and otherwise maps the HTTP status to an
 * error dialog.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.squareup.picasso.Picasso;

import app.util.AppHelper;
import app.util.PermissionCodes;
import app.util.ToolbarHelper;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.ResourcesInfo;
import lannero.mscp4e.models.ResourcesResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsResourcesResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;
import lannero.mscp4e.ws.TLSSocketFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbooksActivity extends AppCompatActivity {

    //region Properties
    Toolbar toolbar;
    Typeface typeface;
    /**
     * Holds the info dialog on screen so a new one can cancel the previous one and the close
     * button can dismiss it.
     */
    AlertDialog infoDialog;
    TextView infoLink;
    TextView titleView;
    AHBottomNavigation bottomNavigation;
    /**
     * Shared by loadResources and DownloadTask; whichever starts cancels the one before, and the
     * response callbacks or onPostExecute dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * fileName, directoryPath and fileUrl carry the chosen resource from showResource across the
     * permission request to onRequestPermissionsResult; each tap overwrites them.
     */
    String fileName;
    String directoryPath;
    String fileUrl;
    //endregion

    //region Loaders
    private void loadResources() {
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        // Cancelling first keeps an older dialog from staying on screen, which matters because
        // these dialogs are not cancelable by the user.
        if (progressDialog != null) progressDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(),false,true));
        Call<WsResourcesResponse> call = apiService.p4eoResources("1");
        call.enqueue(new Callback<WsResourcesResponse>() {
            // Runs from a row's view button: records where the download goes, then starts it at
            // once when no permission prompt is needed, or leaves it to
            // onRequestPermissionsResult, which checks the same request code 1010.
            private void showResource(ResourcesInfo resource, View v) {
                fileUrl = resource.getUrl();
                // Every resource is saved under this one name in the same directory, so each
                // download overwrites the file from the one before.
                fileName = "resource_file.pdf";
                File filesDir = getApplicationContext().getFilesDir();
                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                directoryPath = filesDir.getAbsolutePath() + File.separator;
                // the download continues in onRequestPermissionsResult once the permissions are granted
                if (AppHelper.shouldAskStoragePermission(EbooksActivity.this)) {
                    ActivityCompat.requestPermissions(EbooksActivity.this, PermissionCodes.STORAGE_PERMISSIONS, 1010);
                } else {
                    new DownloadTask(resource.getUrl(), fileName, directoryPath).execute();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Dismissed before any branch so every outcome of an answered call, including an
                // error dialog, leaves the spinner closed.
                progressDialog.dismiss();
                if(response != null){
                    WsResourcesResponse wsResponse = (WsResourcesResponse) response.body();
                    // Retrofit leaves the body null for a non-2xx status, among other cases; the
                    // status range picks the message, e.g. 404 gives "1004 (404) ...", 503 gives
                    // "1008 (503) ...", and anything else gives the plain system error.
                    if(wsResponse == null){
                        int code = response.code();
                        if(code >= 400 && code < 500){
                            new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1004 (" + code + ") - Connection timeout. \nPlease check your network connection and try again.");
                        }else if(code >= 500 && code < 600){
                            new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 (" + code + ") - Response timeout.\nPlease check your network connection and try again");
                        }else{
                            new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 - System Error");
                        }
                    }else{
                        ResourcesResponse resourcesResponse = wsResponse.getResponse();
                        if(resourcesResponse == null){
                            new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 - System Error");
                        }else{
                            // Code 0 is success, 1000 sends the user back to sign-in, and any
                            // other code shows the server message prefixed by the code, or the
                            // generic error when the message is null.
                            if(resourcesResponse.getCode() == 0) {
                                ViewGroup layout = findViewById(ViewIds.resourcesContainer);
                                ArrayList<ResourcesInfo> result = resourcesResponse.getResult();
                                // A null or empty list adds no rows and shows no message.
                                if (result != null && !result.isEmpty()) {
                                    for (int i = 0; i < resourcesResponse.getResult().size(); i++) {
                                        ResourcesInfo resource = result.get(i);
                                        if (resource != null) {
                                            // Each resource gets its own inflated item wrapped in
                                            // a full-width row; rows are only appended, so the
                                            // container holds whatever it had before plus this
                                            // list.
                                            View view = getLayoutInflater().inflate(LayoutIds.ebookItem, null);
                                            LinearLayout rowLayout = new LinearLayout(getApplicationContext());
                                            rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                            TextView nameLabel = view.findViewById(ViewIds.nameLabel);
                                            TextView nameValue = view.findViewById(ViewIds.nameValue);
                                            ImageView imageView = view.findViewById(ViewIds.resourceIcon);
                                            // onBoard 0 and 1 pick different icons; any other
                                            // value leaves whatever image the item layout
                                            // supplies.
                                            if (resource.getOnBoard() == 0) {
                                                Picasso.with(imageView.getContext()).load(DrawableIds.resourceIcon).into(imageView);
                                            } else if (resource.getOnBoard() == 1) {
                                                Picasso.with(imageView.getContext()).load(DrawableIds.resourceIconOnBoard).into(imageView);
                                            }

                                            TextView descriptionLabel = view.findViewById(ViewIds.descriptionLabel);
                                            TextView descriptionValue = view.findViewById(ViewIds.descriptionValue);

                                            ImageButton viewFile = view.findViewById(ViewIds.viewFileButton);

                                            nameLabel.setTypeface(typeface);
                                            nameValue.setTypeface(typeface);
                                            descriptionLabel.setTypeface(typeface);
                                            descriptionValue.setTypeface(typeface);

                                            // Null name or description shows "--" instead of an
                                            // empty field.
                                            nameValue.setText(resource.getName() != null ? resource.getName() : "--");
                                            descriptionValue.setText(resource.getDescription() != null ? resource.getDescription() : "--");

                                            // The lambda captures this row's resource, so each
                                            // button downloads its own URL.
                                            viewFile.setOnClickListener(v -> showResource(resource,v));
                                            Picasso.with(viewFile.getContext()).load(DrawableIds.viewFileIcon).into(viewFile);

                                            rowLayout.addView(view);
                                            layout.addView(rowLayout);
                                        }
                                    }
                                }
                            }else if(resourcesResponse.getCode() == 1000){
                                // Clears the stored token and opens PreloginActivity with the
                                // server message in the view_error extra; finish removes this
                                // screen so back cannot return to it.
                                AppHelper.clearUserToken(getApplicationContext());
                                Intent i = new Intent(getApplicationContext(),PreloginActivity.class);
                                i.putExtra("view_error",resourcesResponse.getMessage());
                                startActivity(i);
                                finish();
                            }else {
                                new AppHelper().showInfoDialog(EbooksActivity.this, "Error", resourcesResponse.getMessage() != null ? resourcesResponse.getCode() + " - " + resourcesResponse.getMessage() : "1008 - System Error");
                            }
                        }
                    }
                }
                // Reached after any HTTP response, success or error, but not from onFailure, so
                // the badge is refreshed only when the resources call got an answer.
                loadUnreadNotifications();
            }
            @Override
            public void onFailure(Call call, Throwable tx) {
                progressDialog.dismiss();
                call.cancel();
                new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1004 - Service unreachable");
            }
        });
    }

    /**
     * Asks for this employee's unread count and shows it on the inbox tab at position 0; failures,
     * null bodies and nonzero codes are ignored and leave the badge as it was.
     */
    private void loadUnreadNotifications(){
        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(),false,true));
        Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadNotifications(
                AppHelper.getEmployeeId(getApplicationContext())
        );
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse wsGetUnreadNotificationsResponse = response.body();
                if(wsGetUnreadNotificationsResponse != null){
                    GetUnreadNotificationsResponse getUnreadNotificationsResponse = wsGetUnreadNotificationsResponse.getResponse();
                    if(getUnreadNotificationsResponse != null && getUnreadNotificationsResponse.getCode() == 0){
                        if(getUnreadNotificationsResponse.getResult() != null){
                            // -1 marks an unparsable result, so a non-number such as "abc" changes
                            // nothing; a literal "-1" is treated the same way.
                            int value = -1;
                            try{
                                value = Integer.parseInt(getUnreadNotificationsResponse.getResult());
                            }catch (NumberFormatException e){}
                            if(value != -1){
                                // For example "7" puts 7 on the inbox badge, while "0" goes
                                // through the branch below.
                                if(value == 0) {
                                    // a non-numeric count clears the badge
                                    setNotificationBadge(0,"null");
                                }else{
                                    setNotificationBadge(0,getUnreadNotificationsResponse.getResult());
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {}
        });
    }
    //endregion

    //region Navigation
    private boolean onTabSelected(int position, boolean wasSelected){
        Intent i;
        switch(position){
            case 0:
                i = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(i);
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                i = new Intent(getApplicationContext(),PreloginActivity.class);
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return
                // to signed-in screens after logout.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                break;
            case 2:
                break;
            default:
                return true;
        }
        finish();
        return true;
    }

    private static void onNavigationPosition(int position){
    }

    //endregion

    //region Info

    private void onInfoDialogDismiss(View v){
        // The view argument is only there to fit the click listener; the dialog comes from the
        // field set in showInfoDialog.
        infoDialog.dismiss();
    }

    /**
     * Builds the info dialog from its layout, applies the app font to each TextView and Button
     * that flattenViews returns, and wires the close button.
     */
    private void showInfoDialog(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(LayoutIds.infoDialog,null);
        Button closeBtn = view.findViewById(ViewIds.closeButton);
        ArrayList<View> allViews = AppHelper.flattenViews(view);
        for(View v1 : allViews){
            if(v1 instanceof TextView){
                ((TextView) v1).setTypeface(typeface);
            }
            if(v1 instanceof Button){
                ((Button) v1).setTypeface(typeface);
            }
        }
        closeBtn.setOnClickListener(v1 -> onInfoDialogDismiss(v1));
        builder.setView(view);
        // Cancelling the earlier dialog before replacing the field keeps repeated taps from
        // stacking dialogs and lets onInfoDialogDismiss reach the one on screen.
        if(infoDialog != null) infoDialog.cancel();
        infoDialog = builder.create();
        infoDialog.show();
    }
    //endregion

    //region Initializers
    public void setupBottomNavigation(){
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.inboxIcon, ColorIds.navItemColor);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.navItemColor);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.navItemColor);

        // The order of these calls fixes the tab positions used by onTabSelected.
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this,ColorIds.primaryColor));
        // Accent and inactive colors are both white, so selected and unselected tabs differ only
        // by the library's own selection styling.
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Called before the listener is registered, so marking the Menu tab here does not run
        // onTabSelected, whose case 2 would reach finish().
        bottomNavigation.setCurrentItem(2);

        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onTabSelected(position,wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPosition(position));
    }

    /**
     * Shows count on the tab at position with a red background when it parses as an integer,
     * otherwise clears it with empty text; -2 is the parse-failure marker, so a literal "-2" also
     * clears the badge.
     */
    public void setNotificationBadge(int position, String count){
        int value = -2;
        try{
            value = Integer.parseInt(count);
        }catch (NumberFormatException e){}
        if(value != -2){
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(count, position);
        }else{
            bottomNavigation.setNotification("", position);
        }
    }

    public void setupToolbar(String title, boolean hideNavAction){
        Window window = getWindow();
        // The system-bar flag is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,ColorIds.primaryColor));
        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar,title,hideNavAction);
    }
    //endregion

    //region Default methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before any findViewById, the typeface before it is
        // applied, and the bottom navigation must exist before loadResources, whose callbacks end
        // by setting its badge.
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityEbooks);
        toolbar = findViewById(ViewIds.toolbar);
        ImageView logo = findViewById(ViewIds.logo);
        ToolbarHelper.tintImageView(this,logo, ColorIds.primaryColor);
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleView = findViewById(ViewIds.title);
        titleView.setTypeface(typeface, Typeface.BOLD);
        infoLink = findViewById(ViewIds.infoLink);
        infoLink.setTypeface(typeface);
        infoLink.setOnClickListener(this::showInfoDialog);
        setupToolbar(null,true);
        setupBottomNavigation();
        loadResources();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request 1010, the one sent from showResource, is handled, and only when the first
        // permission was granted; a denial leaves the screen unchanged. The download reuses the
        // fields saved by showResource.
        if(requestCode == 1010 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            new DownloadTask(fileUrl,fileName,directoryPath).execute();
        }
    }
    //endregion

    //region Download Task
    private class DownloadTask extends AsyncTask<String, Integer, Void> {
        private final String url;
        private String fileName;
        private final String directory;
        private File outputFile;
        /**
         * Kept after the background work so onPostExecute can read the HTTP status and disconnect
         * on the main thread.
         */
        private HttpsURLConnection connection;

        public DownloadTask(String url, String fileName, String directory) {
            this.url = url;
            this.fileName = fileName;
            this.directory = directory;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog != null) progressDialog.cancel();
            progressDialog = new ProgressDialog(EbooksActivity.this);
            progressDialog.setMessage(getString(StringIds.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... inputs) {
            File directoryObj = new File(directory);

            if (!directoryObj.exists()) {
                directoryObj.mkdirs();
            }
            outputFile = new File(directoryObj, fileName);
            try {
                // createNewFile leaves an existing file in place, and the FileOutputStream below
                // truncates it before writing.
                outputFile.createNewFile();
                downloadFile(url, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void downloadFile(String url, File outputFile) {
            try {
                URL u = new URL(url);
                connection = (HttpsURLConnection) u.openConnection();
                connection.setSSLSocketFactory(new TLSSocketFactory());
                connection.connect();
                // try-with-resources closes both streams even when a read or write throws; the
                // connection itself is disconnected later in onPostExecute.
                try (InputStream is = connection.getInputStream();
                     FileOutputStream fos = new FileOutputStream(outputFile)) {
                    connection.getContentLength();
                    // Copies in 1 MiB chunks until read reports the end of the stream.
                    byte[] buffer = new byte[1024 * 1024];
                    int bufferLength = 0;
                    while ((bufferLength = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, bufferLength);
                    }
                }
            } catch (FileNotFoundException e) {
                // Each failure nulls fileName so onPostExecute takes the error path; the log tags
                // only tell the exception types apart.
                Log.d("ERRORE_FNF", e.toString());
                fileName = null;
            } catch (MalformedURLException e) {
                Log.d("ERRORE_MUE", e.toString());
                fileName = null;
            } catch (IOException e) {
                Log.d("ERRORE_IOE", e.toString());
                fileName = null;
            }catch(Exception e){
                // Any other exception, such as a ClassCastException when the URL is plain http and
                // openConnection returns a non-HTTPS connection, takes the same path.
                fileName = null;
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // A non-null fileName means downloadFile finished without an exception; the full
            // absolute path, not the bare name, goes in the fileName extra.
            if (fileName != null) {
                if (!fileName.isEmpty()) {
                    Intent i = new Intent(getApplicationContext(),PdfActivity.class);
                    i.putExtra("fileName",outputFile.getAbsolutePath());
                    startActivity(i);
                } else {
                    new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 - System Error");
                }
            }else if(connection != null){
                try {
                    int connectionCode = connection.getResponseCode();
                    if(connectionCode >= 400 && connectionCode < 500){
                        new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1004 (" + connectionCode + ") - Connection timeout. \nPlease check your network connection and try again.");
                    }else if(connectionCode >= 500 && connectionCode < 600){
                        new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 (" + connectionCode + ") - Response timeout.\nPlease check your network connection and try again");
                    }else{
                        new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 - System Error");
                    }
                } catch (IOException e) {
                    new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 - System Error");
                }
            }else {
                new AppHelper().showInfoDialog(EbooksActivity.this,"Error","1008 - System Error");
            }
            // Runs on every path, after the status has been read, so the connection is released
            // whether or not the download worked.
            if (connection != null) {
                connection.disconnect();
            }
            // Closed last, after the next screen or the error dialog has already been started.
            progressDialog.dismiss();
        }
    }
    //endregion
}
