/*
 * Lists link resources fetched from the web service, with an info dialog, a toolbar and a
 * three-tab bottom navigation that carries an unread-notification badge. onCreate styles the views
 * and sets up the toolbar and tabs, then calls loadResources. That method shows a blocking
 * progress dialog and hands the request to ResourcesCallback, which dismisses the dialog, fills
 * the list and then calls loadUnreadNotifications to set the badge through setNotificationCount.
 * The typeface, progressDialog and ahBottomNavigation fields are read by ResourcesCallback, so
 * they must be set before a response arrives.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsResourcesResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LinksActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Loaded once in onCreate and reused by the info dialog and by ResourcesCallback for each
     * row's text.
     */
    Typeface typeface;
    TextView titleView;
    TextView infoLink;
    /**
     * Replaced on each loadResources call and dismissed by ResourcesCallback on both success and
     * failure.
     */
    ProgressDialog progressDialog;
    AlertDialog alertDialog;
    AHBottomNavigation ahBottomNavigation;

    private void loadResources() {
        final HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(),
                false, true);

        // Cancelling an earlier dialog first keeps only one progress dialog on screen if loading
        // runs again.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(LinksActivity.this);
        progressDialog.setMessage(getString(StringIds.loadItems));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the screen stays blocked until ResourcesCallback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        final ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
        Call<WsResourcesResponse> call = apiService.p4eoResources("2");
        call.enqueue(new ResourcesCallback(this));
    }

    /**
     * fetches from web service notifications info
     */
    final void loadUnreadNotifications() {
        // Called by ResourcesCallback after each handled response. A failed request is ignored, so
        // the badge keeps whatever it showed before.
        final HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);
        final ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
        final Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {
                final WsGetUnreadNotificationsResponse wsGetUnreadNotificationsResponse = response.body();
                if(wsGetUnreadNotificationsResponse != null) {
                    final GetUnreadNotificationsResponse getUnreadNotificationsResponse = wsGetUnreadNotificationsResponse.getResponse();
                    if(getUnreadNotificationsResponse != null && getUnreadNotificationsResponse.getCode() == 0) {
                        if(getUnreadNotificationsResponse.getResult() != null) {
                            // -1 marks a result that is not an integer: text such as "abc" leaves
                            // it at -1 and the badge is not touched. A result of exactly "-1" is
                            // skipped the same way.
                            int notificationCount = -1;
                            try {
                                notificationCount = Integer.parseInt(getUnreadNotificationsResponse.getResult());
                            }
                            catch (NumberFormatException ignored) { }
                            if(notificationCount != -1) {
                                // For a zero count the text "null" is passed, which
                                // setNotificationCount fails to parse and turns into an empty
                                // badge. A result of "3" is passed through and shown as 3 on tab
                                // 0, the Inbox tab.
                                if(notificationCount == 0) {
                                    setNotificationCount(0, "null");
                                }
                                else {
                                    setNotificationCount(0, getUnreadNotificationsResponse.getResult());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Indices follow setupBottomNavigation's add order. Inbox opens the messages screen and closes
     * this one, Logout clears the stored token and restarts at the prelogin screen, and Menu just
     * closes this screen. Every selection returns true, and wasSelected is not read.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                intent = new Intent(getApplicationContext(), PreloginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // back does not return to screens from before logout.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            // There is no break above, so the Logout case falls through into this finish() as
            // well.
            case 2:
                finish();
        }
        return true;
    }

    /**
     * navigation position listener, does nothing
     */
    private static void onNavigationPositionChanged(int position) {
    }

    /**
     * Relies on showInfoDialog having created alertDialog; it is wired only to that dialog's
     * button.
     */
    private void dismissDialog(View view) { alertDialog.dismiss(); }

    /**
     * Shows the info dialog
     */
    private void showInfoDialog(View view) {
        // Builds a fresh dialog from the info layout on each tap of the info link. Every TextView
        // and Button in the flattened view tree gets the shared typeface. Any dialog still held in
        // alertDialog is cancelled before the new one replaces it, so only one is shown.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();

        View dialogView = inflater.inflate(LayoutIds.dialogInfo, null);

        View button = dialogView.findViewById(ViewIds.dialogButton);

        final ArrayList<View> views = AppHelper.flattenViews(dialogView);
        for (View v : views) {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                tv.setTypeface(typeface);
            }
            if (v instanceof Button) {
                Button btn = (Button) v;
                btn.setTypeface(typeface);
            }
        }

        button.setOnClickListener(LinksActivity.this::dismissDialog);

        alertDialogBuilder.setView(dialogView);

        if (alertDialog != null) {
            alertDialog.cancel();
        }
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * navigates back from this activity
     * and opens the dashboard if show is false
     */
    private void navigateBack(boolean hideNavAction, View view) {
        // finish() runs first; when hideNavAction is false, the dashboard is then started.
        // onCreate passes true, so a toolbar tap here only closes the screen.
        finish();

        if (!hideNavAction) {
            Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
            startActivity(intent);
        }
    }

    /**
     * sets all items and callbacks for bottom navigation tabs
     */
    public void setupBottomNavigation() {
        ahBottomNavigation = findViewById(ViewIds.bottomNavigation);

        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.inboxIcon, ColorIds.navigationItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.navigationItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.navigationItem);

        // logoutItem is added before menuItem, so Logout sits at index 1 and Menu at index 2;
        // onTabSelected depends on this order.
        ahBottomNavigation.addItem(inboxItem);
        ahBottomNavigation.addItem(logoutItem);
        ahBottomNavigation.addItem(menuItem);
        ahBottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        ahBottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        ahBottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        ahBottomNavigation.setForceTint(true);
        ahBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Index 2 is Menu, so the screen opens with the Menu tab selected.
        ahBottomNavigation.setCurrentItem(2);

        ahBottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onTabSelected(position, wasSelected));
        ahBottomNavigation.setOnNavigationPositionListener(LinksActivity::onNavigationPositionChanged);

    }

    /**
     * display notifications number on given tab
     * @param position bottom navigation index tab
     * @param number notifications number
     */
    public void setNotificationCount(int position, String number) {
        // -2 marks text that is not an integer: "5" shows a red badge, while "null" or "" clears
        // the badge on that tab. The original text is displayed, not the parsed value, so "007"
        // shows as "007".
        int count = -2;
        try {
            count = Integer.parseInt(number);
        }
        catch (NumberFormatException ignored) { }

        if(count != -2) {
            ahBottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            ahBottomNavigation.setNotification(number, position);
        }
        else {
            ahBottomNavigation.setNotification("", position);
        }
    }

    /**
     * Sets the status bar color and the toolbar
     * @param title - Set title if not null
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        // Unlike ImageActivity's version, this one styles the toolbar itself. A missing toolbar
        // view skips everything after the status bar colour.
        Window window = this.getWindow();

        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));

        toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {

            if (title != null && !title.isEmpty()) {
                toolbar.setTitle(title);
            } else {
                toolbar.setTitle("");
            }

            // The smallest screen width in dp picks the background: 320 or less gives the small
            // drawable, above 320 up to 360 the medium one, and above 360 the default. A 340dp
            // device gets the medium background.
            double screenSize = AppHelper.getSmallestScreenWidthDp(getWindowManager());
            if (screenSize > 320 && screenSize <= 360) {
                toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackgroundMedium));
            } else if (screenSize <= 320) {
                toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackgroundSmall));
            } else {
                toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackground));
            }
            setSupportActionBar(toolbar);


            // The click handler is attached unless the runtime class is PreloginActivity; it
            // captures hideNavAction for navigateBack.
            if (!getClass().equals(PreloginActivity.class)) {
                toolbar.setOnClickListener(view -> navigateBack(hideNavAction, view));

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLinks);

        toolbar = findViewById(ViewIds.toolbar);
        ImageView logo = findViewById(ViewIds.logo);
        ToolbarHelper.tintImageView(this, logo, ColorIds.colorPrimary);

        // get Typeface from assets folder
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        // The title uses the bold style of the asset font loaded just above. That font must exist
        // before showInfoDialog or any resource row uses it.
        titleView = findViewById(ViewIds.title);
        titleView.setTypeface(typeface, Typeface.BOLD);

        infoLink = findViewById(ViewIds.infoLink);
        infoLink.setTypeface(typeface);
        infoLink.setOnClickListener(LinksActivity.this::showInfoDialog);

        // setupBottomNavigation must run before loadResources, because the response path writes
        // the badge through ahBottomNavigation.
        setupToolbar(null, true);
        setupBottomNavigation();

        loadResources();
    }
}
