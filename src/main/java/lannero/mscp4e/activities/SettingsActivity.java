/*
 * Shows a settings screen whose list is filled from a remote settings request made when the screen
 * is created, with a bottom tab bar for going to the inbox, logging out or closing. onCreate wires
 * the views, shows a blocking progress dialog and enqueues a Retrofit call. Its callback turns a
 * successful answer into two Setting groups for a SettingsAdapter, or shows an error dialog, and
 * dismisses the dialog unless the call was cancelled. The adapter reports back through
 * onPushRegistered, which checks Google Play services before starting RegistrationIntentService.
 * Static fields expose the latest instance and whether it is between onStart/onResume and onPause.
 */
package lannero.mscp4e.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.adapters.SettingsAdapter;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import lannero.mscp4e.models.Setting;
import lannero.mscp4e.models.ShipmoneyResponse;
import lannero.mscp4e.models.ShipmoneySettings;
import lannero.mscp4e.models.WsShipmoneyResponse;
import lannero.mscp4e.utils.P4eoGlobal;
import lannero.mscp4e.utils.firebasenotifications.RegistrationIntentService;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity implements SettingsAdapter.OnPushRegisteredListener {

    private static final String TAG = "SettingsActivity";
    /**
     * Request code passed to startIntentSenderForResult when Play services reports a
     * user-resolvable error, so the result of that resolution flow can be told apart.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Assigned in onCreate, so it points at the most recently created instance.
     */
    public static SettingsActivity instance;

    ExpandableListView listView;
    Toolbar toolbar;
    Typeface typeface;

    TextView titleView;
    private ExpandableListView settingsList;

    RelativeLayout containerLayout;
    AHBottomNavigation bottomNavigation;
    /**
     * True from onStart/onResume until onPause; being static, it is shared by every instance of
     * this activity.
     */
    public static Boolean isInForeground = false;

    ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel the request while it is still pending.
     */
    private Call<WsShipmoneyResponse> settingsCall;

    /**
     * Returns true only when Play services reports SUCCESS. A user-resolvable error launches the
     * resolution intent and returns false; any other error shows a toast, finishes the activity
     * and also returns false, so callers must not start registration on false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailabilityLight apiAvailability = GoogleApiAvailabilityLight.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                try {
                    startIntentSenderForResult(apiAvailability.getErrorResolutionPendingIntent(this,
                            resultCode, 0).getIntentSender(), PLAY_SERVICES_RESOLUTION_REQUEST, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // A failure to launch the resolution intent is only logged; the method still
                    // returns false.
                    Log.e("MyActivity", "Error launching intent", e);
                }
            } else {
                Log.i(TAG, "This device is not supported by Google Play Services.");
                showToastOnUiThread("This device is not supported by Google Play Services.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(LayoutIds.getSettingsLayout);
        instance = this;
        listView = findViewById(ViewIds.settingsListId);
        toolbar = findViewById(ViewIds.toolbarId);



        // Loaded from the app's assets; createFromAsset throws if the font file is absent.
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleView = findViewById(ViewIds.titleViewId);
        titleView.setTypeface(typeface, Typeface.BOLD);
        // A null title with hideNavAction true; the status bar colour is set in the same call.
        setupToolbar(null, true);

        settingsList = findViewById(ViewIds.settingsListId);
        // A null indicator leaves the expand/collapse arrow out of each group row.
        settingsList.setGroupIndicator(null);

        DrawerLayout drawer = findViewById(ViewIds.drawerLayoutId);
        findViewById(ViewIds.containerId);
        containerLayout = findViewById(ViewIds.containerLayoutId);

        setupBottomNavigation();

        // A fresh activity has a null field here, so cancel only runs when this instance already
        // holds a dialog.
        if(progressDialog != null)
            progressDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so back press or an outside touch cannot close it; only the request
        // callbacks or onDestroy dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService apiGetSettings = ServiceGenerator.createService(ApiService.class,
                AppHelper.buildHeaders(getApplicationContext(), false, true));
        // The employee id from AppHelper selects whose settings are fetched.
        settingsCall = apiGetSettings.p4eoShipmoneySettings(AppHelper.getEmployeeId(getApplicationContext()));
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, which is why they can touch views and dialogs directly.
        settingsCall.enqueue(new Callback<WsShipmoneyResponse>() {
            @Override
            public void onResponse(Call<WsShipmoneyResponse> call, Response<WsShipmoneyResponse> response) {
                // Each null level below (response, body, inner response) ends in an error dialog
                // instead of a crash.
                if (response != null) {
                    WsShipmoneyResponse wsShipmoneyResponse = response.body();
                    if (wsShipmoneyResponse != null) {
                        ShipmoneyResponse shipmoneyResponse = wsShipmoneyResponse.getResponse();
                        if (shipmoneyResponse != null) {
                            // Code 0 builds the list; code 1000 clears the user token and opens
                            // PreloginActivity with the server message; any other code shows that
                            // message, or a fixed fallback when it is null.
                            if (shipmoneyResponse.getCode() == 0) {
                                // If either flag is null nothing is built, the list gets no
                                // adapter and only the progress dialog is dismissed.
                                if (shipmoneyResponse.getAllowBalanceService() != null
                                        && shipmoneyResponse.getAllowNotification() != null) {

                                    // Only the exact string "1" becomes "true"; for example "0",
                                    // "01" or "true" all become "false".
                                    String allowShipmoneyBalance = shipmoneyResponse.getAllowBalanceService()
                                            .equals("1") ? "true" : "false";
                                    String allowShipmoneyNotification = shipmoneyResponse.getAllowNotification()
                                            .equals("1") ? "true" : "false";

                                    // The global settings keep the raw server strings, not the
                                    // true/false text shown in the list.
                                    ShipmoneySettings shipmoneySettings = new ShipmoneySettings();
                                    shipmoneySettings.setAllowBalanceServices(shipmoneyResponse.getAllowBalanceService());
                                    shipmoneySettings.setAllowNotification(shipmoneyResponse.getAllowNotification());

                                    ((P4eoGlobal) getApplication()).setShipmoneySettings(shipmoneySettings);

                                    ArrayList<Setting> settingList = new ArrayList <>();
                                    Setting shipmoneySetting = new Setting();

                                    shipmoneySetting.setIcon(DrawableIds.shipmoneyCount);
                                    shipmoneySetting.setName("SHIPMONEY");

                                    // LinkedHashMap keeps insertion order, so iterating it yields
                                    // Allow Balance Services before Allow Messages.
                                    LinkedHashMap<String, String> shipmoneyMap = new LinkedHashMap <>();
                                    shipmoneyMap.put("Allow Balance Services", allowShipmoneyBalance);
                                    shipmoneyMap.put("Allow Messages", allowShipmoneyNotification);

                                    shipmoneySetting.setValues(shipmoneyMap);
                                    settingList.add(shipmoneySetting);

                                    // The push row reflects local state from
                                    // SettingsAdapter.pushAllowed, not the server response.
                                    String isNotificationEnabled = SettingsAdapter.pushAllowed(SettingsActivity.this) ? "true" : "false";

                                    Setting pushNotificationSetting = new Setting();
                                    pushNotificationSetting.setIcon(DrawableIds.pushCount);
                                    pushNotificationSetting.setName("PUSH NOTIFICATION");

                                    LinkedHashMap<String, String> pushNotificationMap = new LinkedHashMap <>();
                                    pushNotificationMap.put("Allow Notifications", isNotificationEnabled);

                                    pushNotificationSetting.setValues(pushNotificationMap);
                                    settingList.add(pushNotificationSetting);

                                    // The ArrayList holds SHIPMONEY first and PUSH NOTIFICATION
                                    // second.
                                    SettingsAdapter settingsAdapter = new SettingsAdapter(getApplicationContext(),
                                            settingList,
                                            SettingsActivity.this, SettingsActivity.this);
                                    settingsList.setAdapter(settingsAdapter);
                                }
                            } else if (shipmoneyResponse.getCode() == 1000) {
                                // The token is cleared before PreloginActivity starts, and
                                // finish() removes this screen from the back stack.
                                AppHelper.clearUserToken(getApplicationContext());
                                Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                                intent.putExtra("view_error", shipmoneyResponse.getMessage());
                                startActivity(intent);
                                finish();
                            } else {
                                String errorMessage = shipmoneyResponse.getMessage() != null ?
                                        shipmoneyResponse.getMessage() : "1008 - System Error";
                                new AppHelper().showInfoDialog(SettingsActivity.this, "Error", errorMessage);
                            }
                        } else {
                            String errorMessage = "1008 - System Error";
                            new AppHelper().showInfoDialog(SettingsActivity.this, "Error", errorMessage);
                        }
                    } else {

                        // Reached when the body is null, which Retrofit does for every non-2xx
                        // status. For example 404 shows "1004 (404) - Connection timeout...", 503
                        // shows "1008 (503) - Response timeout...", and a 2xx or 3xx status with
                        // no body keeps the plain fallback.
                        int responseCode = response.code();
                        String errorMessage = "1008 - System Error";
                        if(responseCode >= 400 && responseCode < 500) {
                            errorMessage = "1004 ("+ responseCode + ") - " +
                                    "Connection timeout. \nPlease check your network connection and try again.";
                            new AppHelper().showInfoDialog(SettingsActivity.this, "Error", errorMessage);
                        } else if(responseCode >= 500 && responseCode < 600) {
                            errorMessage = "1008 ("+ responseCode + ") - " +
                                    "Response timeout.\n" +
                                    "Please check your network connection and try again";
                            new AppHelper().showInfoDialog(SettingsActivity.this, "Error", errorMessage);
                        } else {
                            new AppHelper().showInfoDialog(SettingsActivity.this, "Error", errorMessage);
                        }
                    }
                } else {
                    String errorMessage = "1004 - Service unreachable";
                    new AppHelper().showInfoDialog(SettingsActivity.this, "Error", errorMessage);
                }

                // Runs after every branch, including the one that finished the activity for code
                // 1000.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<WsShipmoneyResponse> call, Throwable t) {
                // A call cancelled by onDestroy belongs to a screen that is gone: nothing to show.
                if (call.isCanceled()) return;
                String errorMessage = "1004 - Service unreachable";
                new AppHelper().showInfoDialog(SettingsActivity.this, "Error", errorMessage);

                call.cancel();
                progressDialog.dismiss();
            }
        });
    }

    // Tab positions follow the order in which the items are added: Inbox, Logout, Menu
    private boolean handleTabSelected(int position, boolean wasSelected) {
        // Inbox opens MessagesActivity and Logout clears the token and starts PreloginActivity;
        // both, and Menu, then reach finish(). Any other position returns true without finishing.
        switch (position) {
            case 0: {
                Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                break;
            }

            case 1: {
                AppHelper.clearUserToken(getApplicationContext());
                // NEW_TASK with CLEAR_TASK wipes the existing task, so back cannot return to
                // screens opened while logged in.
                Intent intent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }

            // Menu only falls through to finish(), closing this screen and returning to whatever
            // lies beneath it.
            case 2:
                break;

            default:
                return true;
        }

        finish();
        return true;
    }

    private static void onNavigationPositionChanged(int position) {
    }

    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        bottomNavigation.setPadding(4, 4, 4, 4);

        String tabInbox = "Inbox";
        String tabMenu = "Menu";
        String tabLogout="Logout";

        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem(tabInbox, DrawableIds.inboxIcon, ColorIds.tabTint);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem(tabMenu, DrawableIds.menuIcon, ColorIds.tabTint);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem(tabLogout, DrawableIds.logoutIcon, ColorIds.tabTint);

        // The add order sets the positions handleTabSelected switches on, so reordering these
        // lines changes what each tab does.
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primaryColor));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        // setForceTint applies the white accent and inactive colours to the icons as well as the
        // titles.
        bottomNavigation.setForceTint(true);
        bottomNavigation.setUseElevation(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Index 2 is the Menu item. It is set before the listeners are attached, so it does not
        // run handleTabSelected and finish the screen.
        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {

            return handleTabSelected(position, wasSelected);
        });
        bottomNavigation.setOnNavigationPositionListener(position -> {

            onNavigationPositionChanged(position);
        });
    }

    public void showToastOnUiThread(final String message) {
        // Posts to the main thread, so it can be called from any thread; the toast itself is shown
        // there.
        runOnUiThread(() -> showToast(message));
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A settings request still pending is cancelled and its dialog dismissed, so no window is
     * leaked and no late answer reaches a destroyed screen (e.g. on rotation).
     */
    @Override
    protected void onDestroy() {
        settingsCall.cancel();
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause; onStart and onResume set it again.
        isInForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInForeground = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isInForeground = true;

    }

    /**
     * Starts RegistrationIntentService only when checkPlayServices passes; on failure that check
     * may already have launched a resolution flow or finished this activity.
     */
    public void startNotificationRegistration() {
        if (checkPlayServices()) {
            final Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    public void setupToolbar(String title, boolean hideNavAction) {

        Window window = getWindow();
        // Without this flag the window does not draw the system bar background, and
        // setStatusBarColor has no visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primaryColor));

        // The toolbar field is looked up again here, and ToolbarHelper works from the same view
        // id.
        toolbar = findViewById(ViewIds.toolbarId);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbarId, title, hideNavAction);

    }

    @Override
    public void onPushRegistered() {
        Log.d("NOTIF_OK", "activing_notif");
        // Registration runs from this callback, so the Play services check happens when the
        // adapter reports, not when the screen opens.
        startNotificationRegistration();
    }
}
