/*
 * Hosts the screen shown before sign-in. It has a right-to-left side drawer of menu types, a grid
 * of four tiles that all lead to login, and an auto-cycling slider of promotional slides that open
 * web pages, the values screen or external links. onCreate must look up the toolbar, drawer, grid
 * and slider views before the setup methods that use them run. Each onResume checks for two named
 * packages and, if either is installed, shows a blocking dialog whose only button starts that
 * package's uninstall. It also reloads the background image. ApkDownloadTask downloads an APK into
 * internal storage with a progress dialog and then hands the file to the system installer.
 */
package lannero.mscp4e.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.adapters.DrawerToggle;
import app.adapters.ResourceAdapter;
import app.adapters.TypeAdapter;

import app.util.AppHelper;
import app.util.PermissionCodes;
import app.util.ToolbarHelper;

import views.ResourceSliderView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import lannero.mscp4e.models.Resource;
import lannero.mscp4e.models.Statistics;
import lannero.mscp4e.models.Type;
import lannero.mscp4e.models.WsValueResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;
import lannero.mscp4e.ws.TLSSocketFactory;

import retrofit2.Call;

public class PreloginActivity extends AppCompatActivity {
    /**
     * Set true in onStart and onResume and false in onPause and onStop, so it is true only while
     * the screen is started.
     */
    public static Boolean visible = false;
    /**
     * Assigned in onCreate to the most recently created instance and never cleared here.
     */
    public static PreloginActivity instance;
    private DrawerLayout drawerLayout;
    private GridView gridView;
    /**
     * Holds the background ImageView weakly; it is rebuilt on every onResume before the image is
     * loaded into it.
     */
    private WeakReference backgroundImageRef;
    private ListView listView;
    private SliderLayout slider;
    private Toolbar toolbar;
    private Typeface typeface;
    /**
     * The current uninstall prompt; showUpdateDialog replaces it, and the uninstall click and the
     * permission callback dismiss it.
     */
    private AlertDialog dialog;
    /**
     * Created by onCreateDialog for id 0 and updated by ApkDownloadTask.onProgressUpdate.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed to ApkDownloadTask once permission request 1 is granted.
     */
    private String apkUrl;

    /**
     * Needs drawerLayout and toolbar already assigned, because both are passed to the
     * DrawerToggle; onCreate calls setupToolbar and looks up the drawer first.
     */
    private void setupDrawerAndList(final ArrayList<Type> types) {
        listView = findViewById(ViewIds.LIST_VIEW);

        TypeAdapter mTypeAdapter =
                new TypeAdapter(this, types, Gravity.CENTER);
        listView.setAdapter(mTypeAdapter);

        // Flips the whole window to right-to-left, so the drawer and toolbar controls mirror
        // whatever the device locale is.
        this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // Both overrides only call super, so the toggle behaves like its base class.
        DrawerToggle mDrawerToggle = new DrawerToggle(this, drawerLayout, toolbar,
                StringIds.drawerOpen,
                StringIds.drawerClose) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        drawerLayout.setDrawerListener(mDrawerToggle);
        // Runs after the listener is set so the toolbar indicator matches the drawer's current
        // open or closed state.
        mDrawerToggle.syncState();

        // The lambda captures the same types list given to the adapter, so a clicked position
        // indexes the matching entry.
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClicked(types, parent, view, position, id));
    }

    /**
     * Tiles appear in the order they are added, but onGridItemClicked ignores the position, so
     * every tile opens login.
     */
    private void setupMenuGrid() {
        final ArrayList<Resource> resources = new ArrayList<>();

        Resource ipm = new Resource("IPM", PermissionCodes.IPM_ICON);
        Resource payslip = new Resource("PAYSLIP", PermissionCodes.PAYSLIP_ICON);
        Resource yourContacts = new Resource("YOUR CONTACTS", PermissionCodes.CONTACTS_ICON);
        Resource boardingPass = new Resource("BOARDING PASS", PermissionCodes.BOARDING_PASS_ICON);

        resources.add(ipm);
        resources.add(payslip);
        resources.add(yourContacts);
        resources.add(boardingPass);

        gridView.setAdapter(new ResourceAdapter(getApplicationContext(), resources));
        gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClicked(parent, view, position, id));
    }

    /**
     * Closes the drawer first, then maps the clicked type name to a screen; the two web entries
     * pass their page through the "url" extra.
     */
    private void onListItemClicked(final ArrayList<Type> types, final AdapterView parent, final View view, final int position, final long id) {
        drawerLayout.closeDrawers();

        String type = types.get(position).getName();

        Intent intent = null;
        switch (type) {
            case "LOGIN":
                intent = new Intent(getApplicationContext(), LoginActivity.class);
                break;
            case "MSC CAREERS":
                intent = new Intent(getApplicationContext(), MyWebViewActivity.class);
                intent.putExtra("url", "http://careers.example");
                break;
            case "MSC WORLD":
                intent = new Intent(getApplicationContext(), MyWebViewActivity.class);
                intent.putExtra("url", "https://world.example/it-it/Homepage.aspx");
                break;
            case "OUR VALUES":
                intent = new Intent(getApplicationContext(), CompanyValuesActivity.class);
                break;
            case "APP VERSION":
                intent = new Intent(getApplicationContext(), AppVersionActivity.class);
                break;
        }

        // Any name not in the switch leaves intent null, so nothing starts and this screen stays
        // open; a match starts the target and finishes this screen.
        if (intent != null) {
            startActivity(intent);
            finish();
        }
    }

    /**
     * Every tile goes to LoginActivity and this screen is finished, whatever the position.
     */
    private void onGridItemClicked(final AdapterView parent, final View view, final int position, final long id) {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    /**
     * Builds a "package:<name>" URI and fires ACTION_DELETE so the system asks the user to
     * uninstall it, then closes the prompt.
     */
    private void uninstallPackage(String app, View v) {
        Uri packageURI = Uri.parse("package:" + app);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
        dialog.dismiss();
    }

    /**
     * Logs the click with an asynchronous statistics request. It does not wait for the reply, so
     * navigation goes ahead even if the request fails.
     */
    private void openConnect(Intent intent, BaseSliderView s) {
        // RETROFIT CALL. SAVE CLICK ACTION
        ApiService service = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), true, false));
        Call<WsValueResponse> call = service.p4eoConnectStatistics(new Statistics("0000", "connect pre login slide"));
        call.enqueue(new StatisticsCallback(this));
        // END

        SharedPreferences prefs = getSharedPreferences("user_info_storage", MODE_PRIVATE);
        // An absent key reads as an empty string, so a missing email or password counts as not
        // signed in.
        String user_email = prefs.getString("user_email", "");
        String user_password = prefs.getString("user_password", "");
        // Without stored credentials the shared web-view intent is replaced by a login intent
        // flagged with msc_connect. Otherwise the "url" extra on the shared intent is set to the
        // connect page.
        if (user_email.isEmpty() || user_password.isEmpty()) {
            // Login.
            intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.putExtra("msc_connect", true);
        } else {
            intent.putExtra("url", "https://connect.example");
        }
        // Unlike the other slide handlers, this one also finishes the screen.
        startActivity(intent);
        finish();
    }

    /**
     * Overwrites "url" on the intent shared with the other web slides, so each click carries this
     * slide's own address.
     */
    private void openCareersLink(Intent intent, BaseSliderView s) {
        intent.putExtra("url", ((ResourceSliderView) s).getResource().getUrl());
        startActivity(intent);
    }

    private void openWorldLink(Intent intent, BaseSliderView s) {
        intent.putExtra("url", ((ResourceSliderView) s).getResource().getUrl());
        startActivity(intent);
    }

    private void openCompanyValues(BaseSliderView s) {
        Intent intent = new Intent(getApplicationContext(), CompanyValuesActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the address in whichever app handles ACTION_VIEW, not in the in-app web view.
     */
    private void openFacebookLink(ResourceSliderView s, BaseSliderView base) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s.getResource().getUrl()));
        startActivity(browserIntent);
    }

    private void openInstagramLink(ResourceSliderView s, BaseSliderView base) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(s.getResource().getUrl()));
        startActivity(browserIntent);
    }

    /**
     * Builds each slide with a click handler and adds them to the slider in the order values,
     * world, careers, Facebook, Instagram, advancing every 5000 ms.
     */
    private void setupSlider() {
        final Resource connect = new Resource("FROM ACME CONNECT", "Discover a world of opportunities, become one of our masters of the sea.", PermissionCodes.CONNECT_IMAGE, "");
        final Resource careers = new Resource("FROM ACME CAREERS", "Discover a world of opportunities, become one of our masters of the sea.", PermissionCodes.CAREERS_IMAGE, "http://careers.example");
        final Resource world = new Resource("FROM ACME WORLD", "See your dream destinations all in one amazing itinerary.", PermissionCodes.WORLD_IMAGE, "https://world.example/it-it/Homepage.aspx");
        final Resource values = new Resource("ACME VALUES", "Watch our Values celebration video on your cabin TV!", PermissionCodes.VALUES_IMAGE, "");

        int imageToUse = PermissionCodes.DEFAULT_SOCIAL_IMAGE;

        // Devices on Android 9 (API 28) or lower get the legacy social image; newer ones keep the
        // default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            imageToUse = DrawableIds.LEGACY_SOCIAL_IMAGE;
        }

        final Resource facebook = new Resource("FOLLOW US ON NEW SOCIAL MEDIA CHANNELS", "Join us to discover more about careers opportunities and life on board!", imageToUse, "https://social.example/facebook");
        facebook.setOrder(PermissionCodes.FACEBOOK_ORDER);
        final Resource instagram = new Resource("FOLLOW US ON NEW SOCIAL MEDIA CHANNELS", "Join us to discover more about careers opportunities and life on board!", imageToUse, "https://social.example/instagram/");
        instagram.setOrder(PermissionCodes.INSTAGRAM_ORDER);

        // One intent instance is shared by the connect, careers and world handlers; each sets its
        // "url" extra just before starting it.
        final Intent intent = new Intent(getApplicationContext(), MyWebViewActivity.class);

        ResourceSliderView connectSlide = new ResourceSliderView(this, connect);
        connectSlide.setOnSliderClickListener((base) -> openConnect(intent, base));

        ResourceSliderView careersSlide = new ResourceSliderView(this, careers);
        careersSlide.setOnSliderClickListener((base) -> openCareersLink(intent, base));

        ResourceSliderView worldSlide = new ResourceSliderView(this, world);
        worldSlide.setOnSliderClickListener((base) -> openWorldLink(intent, base));

        ResourceSliderView valuesSlide = new ResourceSliderView(this, values);
        valuesSlide.setOnSliderClickListener((base) -> openCompanyValues(base));

        ResourceSliderView facebookSlide = new ResourceSliderView(this, facebook);
        facebookSlide.setOnSliderClickListener((base) -> openFacebookLink(facebookSlide, base));

        ResourceSliderView instagramSlide = new ResourceSliderView(this, instagram);
        instagramSlide.setOnSliderClickListener((base) -> openInstagramLink(instagramSlide, base));

        slider.setDuration(5000);
        slider.addSlider(valuesSlide);
        slider.addSlider(worldSlide);
        slider.addSlider(careersSlide);
        slider.addSlider(facebookSlide);
        slider.addSlider(instagramSlide);
    }

    /**
     * Scans the installed-application list for an exact package-name match; for example "a.b" does
     * not match "a.b_2".
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (ApplicationInfo ai : list) {
            if (ai.packageName.equals(packagename))
                return true;
        }
        return false;
    }

    /**
     * Builds a dialog that can't be cancelled, so its OK button is the only way out; that button
     * starts uninstalling app and dismisses the dialog.
     */
    public void showUpdateDialog(String app) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(LayoutIds.DIALOG_UPDATE_NOTICE, null);

        final Button okButton = dialogLayout.findViewById(ViewIds.okButton);
        okButton.setText(getString(android.R.string.ok));
        ((TextView) dialogLayout.findViewById(ViewIds.messageText)).setText(getString(StringIds.ERROR_MESSAGE));

        // Check error.
        String error = getIntent().getStringExtra("view_error");

        // A null extra shows nothing; an empty string shows the generic system error; any other
        // text is shown as is.
        if (error != null) {
            if (error.isEmpty()) {
                new AppHelper().showInfoDialog(PreloginActivity.this, "Error", "1008 - System Error");
            } else {
                new AppHelper().showInfoDialog(PreloginActivity.this, "Error", error);
            }
        }

        // Gives every TextView and Button in the inflated layout tree the activity's typeface.
        ArrayList<View> childViews = AppHelper.flattenViews(dialogLayout);

        for (View childView : childViews) {
            if (childView instanceof TextView) {
                ((TextView) childView).setTypeface(this.typeface);
            }
            if (childView instanceof Button) {
                ((Button) childView).setTypeface(this.typeface);
            }
        }

        okButton.setOnClickListener(v -> uninstallPackage(app, v));

        builder.setView(dialogLayout);
        builder.setCancelable(false);

        // Cancel a dialog that is still open before showing a new one
        if (dialog != null) {
            dialog.cancel();
        }

        // Created from the builder and also marked non-cancellable and not closed by outside
        // touches, so back presses and taps outside leave it open.
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Colours the status bar and stores the toolbar view in the field that setupDrawerAndList
     * later needs.
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.status_bar));

        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_PRELOGIN);
        // Runs before setupDrawerAndList so the toolbar field is set when the drawer toggle is
        // built.
        setupToolbar(null, false);

        PreloginActivity.instance = this;
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        drawerLayout = findViewById(ViewIds.drawerLayout);
        gridView = findViewById(ViewIds.GRID_VIEW);
        slider = findViewById(ViewIds.SLIDER);

        // Check error.
        String error = getIntent().getStringExtra("view_error");

        if (error != null) {
            if (error.isEmpty()) {
                new AppHelper().showInfoDialog(PreloginActivity.this, "Error", "1008 - System Error");
            } else {
                new AppHelper().showInfoDialog(PreloginActivity.this, "Error", error);
            }
        }

        // The resulting list feeds the drawer; its names are matched against the switch in
        // onListItemClicked.
        final ArrayList<Type> types = AppHelper.getMenuItems(14, false);
        setupDrawerAndList(types);
        setupSlider();
        setupMenuGrid();
    }

    /**
     * Only id 0 is handled: it builds the horizontal 0–100 progress dialog that ApkDownloadTask
     * shows and dismisses; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading new version. Please wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            return progressDialog;
        }

        return null;
    }

    @Override
    public void onPause() {
        super.onPause();

        PreloginActivity.visible = false;
    }

    /**
     * Only request code 1 is handled. When the first result is granted the download starts and the
     * prompt closes; a denial or empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ApkDownloadTask downloadTask = new ApkDownloadTask();
                downloadTask.execute(apkUrl);
                dialog.dismiss();
            }
        }
    }

    /**
     * Runs on every return to the screen, so the package check and the uninstall prompt repeat
     * each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PreloginActivity.visible = true;

        // Checks the first package name, then the second one only if the first is missing; when
        // both are installed, only the first gets the prompt.
        String packageName = "lannero.msc_pelago_p4e";

        if (!isPackageInstalled(packageName)) {
            packageName = "lannero.msc_pelago_p4e_2";
            if (isPackageInstalled(packageName)) {
                showUpdateDialog(packageName);
            }
        } else {
            showUpdateDialog(packageName);
        }

        // Looked up fresh each time, so the image loads into the current layout's view.
        backgroundImageRef = new WeakReference(findViewById(ViewIds.BACKGROUND_IMAGE));
        RequestCreator target;

        // Android 8.0 (API 26) and lower load the loading placeholder with an error drawable.
        // Newer versions first set a background resource, where any exception is ignored so
        // loading still goes ahead, and then load the image.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            // Custom logic for Android 8.0 and below
            target = Picasso.with(this)
                    .load(DrawableIds.LOADING_PLACEHOLDER)
                    .error(DrawableIds.ERROR_PLACEHOLDER);
        } else {
            // Default logic
            try {
                ((ImageView) backgroundImageRef.get()).setBackgroundResource(DrawableIds.BACKGROUND_PLACEHOLDER);
            } catch (Exception e) {
            }
            target = Picasso.with(this)
                    .load(DrawableIds.LOADING_IMAGE);
        }

        // Both branches end here, loading the chosen request into the view held by the weak
        // reference.
        target.into((ImageView) backgroundImageRef.get());
    }

    @Override
    protected void onStart() {
        super.onStart();
        PreloginActivity.visible = true;
    }

    /**
     * Stops slide auto-cycling and clears the visibility flag before the superclass stop.
     */
    @Override
    protected void onStop() {
        ToolbarHelper.cleanup(this);
        slider.stopAutoCycle();
        PreloginActivity.visible = false;
        super.onStop();
    }

    /**
     * Downloads the APK at the given URL on a background thread. It shows progress dialog 0 while
     * running and then opens the saved file in the system installer.
     */
    class ApkDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Set on the background thread once the target path is built; onPostExecute reads it to
         * tell a failure before that point (still null) from one after it.
         */
        String apkPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the progress dialog through onCreateDialog with id 0.
            showDialog(0);
        }

        @Override
        protected String doInBackground(String... apkUrl) {
            try {
                URL url = new URL(apkUrl[0]);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                // Swaps in the project's own socket factory for this HTTPS connection before any
                // data is read.
                TLSSocketFactory sslSocketFactory = new TLSSocketFactory();
                connection.setSSLSocketFactory(sslSocketFactory);

                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(connection.getInputStream(),
                        8192);

                // Saves into the app's internal files directory, creating it if absent.
                File folder = getApplicationContext().getFilesDir();

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                apkPath = folder.getAbsolutePath() + "/SE.apk";
                File file = new File(apkPath);

                // Deletes any earlier download first so the new bytes never append to a stale
                // file.
                if (file.exists()) {
                    file.delete();
                }

                OutputStream output;
                // API 26 and above write through java.nio Files; older versions use a
                // FileOutputStream on the same path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    output = Files.newOutputStream(Paths.get(apkPath));
                } else {
                    output = new FileOutputStream(apkPath);
                }

                // Reads up to 1024 bytes at a time from the buffered stream until read returns -1
                // at end of stream.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Progress is the percentage of bytes so far out of the reported length; for
                    // example 500,000 of 2,000,000 bytes gives 500000*100/2000000 = 25.
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                return null;

            } catch (Exception e) {
                Log.e("ErrorLog: ", e.toString());
                // a part of the package is no package: onPostExecute then reports the failure
                if (apkPath != null) {
                    new File(apkPath).delete();
                }
                return null;
            }
        }

        /**
         * Receives the percentage string from publishProgress and sets it on the progress dialog.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * Runs on the main thread after the download. It closes dialog 0, then opens the installer
         * only when the file exists and is non-empty, and otherwise shows a failure message.
         */
        @Override
        protected void onPostExecute(String unused) {
            dismissDialog(0);
            try {
                if (apkPath == null) {
                    new AppHelper().showInfoDialog(PreloginActivity.this, "Error", "Apk download failed!");
                    return;
                }
                File apkFile = new File(apkPath);
                if (apkFile.exists() && (apkFile.length() > 0)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    Uri fileUri;

                    // Android 7.0 (API 24) and above get a content URI from the FileProvider
                    // authority; older versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        fileUri = FileProvider.getUriForFile(PreloginActivity.this, "msc.crew.app.provider", apkFile);
                    } else {
                        fileUri = Uri.fromFile(apkFile);
                    }

                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    // setFlags replaces every flag, so the read grant has to be added afterwards;
                    // the other order would drop it and leave the installer unable to read the
                    // content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    new AppHelper().showInfoDialog(PreloginActivity.this, "Error", "Apk download failed!");
                }
            } catch (Exception e) {
                new AppHelper().showInfoDialog(PreloginActivity.this, "Error", "1008 - System Error");
            }
        }
    }
}
