/*
 * Runs the payslip screen: onCreate loads fonts, toolbar and bottom navigation, then chains two
 * payslip requests, mode "1" filling the ship spinner and, once it answers, mode "2" filling the
 * year spinner, followed by the unread-count badge request. searchAction sends a mode "3" request
 * with the chosen ship and year, and PayslipListCallback draws the reply as rows whose download
 * icons lead to PayslipDownloadCallback. The progressDialog field is shared with both callbacks,
 * and payslipDocument, filesDirPath and pdfFileName carry a downloaded document across a storage
 * permission request until onRequestPermissionsResult saves it.
 */
package lannero.mscp4e.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.PayslipResponse;
import lannero.mscp4e.models.PayslipResult;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsPayslipResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.FileHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayslipActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Loaded once in onCreate and reused by PayslipListCallback for every row's labels, so it must
     * be set before any search result is drawn.
     */
    Typeface typeface;
    TextView titleText;
    TextView instructionsText;
    Button rightButton;
    Button leftButton;
    RelativeLayout mainRelativeLayout;
    /**
     * Only one dialog is tracked at a time; each new request cancels the previous instance before
     * replacing it, and the callbacks dismiss whichever instance the field holds when they run.
     */
    ProgressDialog progressDialog;

    /**
     * These row fields are reassigned for every row PayslipListCallback inflates, so after a
     * search they point at the views of the last row drawn.
     */
    TextView itemShipLabel;
    TextView itemShipText;
    TextView itemYearLabel;
    TextView itemYearText;
    TextView itemMonthLabel;
    TextView itemMonthText;
    TextView itemNumberLabel;
    TextView itemNumberText;
    TextView itemDownloadLabel;
    ImageView downloadIcon;

    Spinner shippingAgentSpinner;
    Spinner yearSpinner;

    /**
     * Set by PayslipDownloadCallback and read by onRequestPermissionsResult when the storage
     * permission request comes back granted; these three fields hold the pending save between the
     * two.
     */
    public String payslipDocument;
    public String filesDirPath;
    public String pdfFileName;

    /**
     * Assigned only after a successful mode "2" reply, so it stays null until then.
     */
    TextView yearLabel;

    AHBottomNavigation bottomNavigation;


    /**
     * Builds the year spinner entries: the "All Years" sentinel first, then every non-null year in
     * server order, with duplicates kept. For years "2021", null, "2022" it returns ["All Years",
     * "2021", "2022"]. searchAction turns the sentinel back into an empty string.
     */
    private static List buildYearList(PayslipResponse payslipResponse){
        List items = new ArrayList<>();
        items.add("All Years");

        ArrayList<PayslipResult> resultList = payslipResponse.getResult();
        for (PayslipResult result : resultList) {
            if (result.getYear() != null)
                items.add(result.getYear());
        }
        return items;
    }

    /**
     * Fetches the unread-notification count and shows it on the Inbox tab at position 0. Only a
     * reply with code 0 and a non-null result changes the badge; network failures and other codes
     * leave it as it was.
     */
    private void loadUnreadCount() {

        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));
        Call<WsGetUnreadNotificationsResponse> unreadCall = apiService.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext()));
        unreadCall.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse unreadNotificationsResponse = response.body();
                if(unreadNotificationsResponse !=null) {
                    GetUnreadNotificationsResponse notificationsResponse = unreadNotificationsResponse.getResponse();
                    if(notificationsResponse != null && notificationsResponse.getCode() == 0 && notificationsResponse.getResult() !=null){
                        // -1 marks a result that did not parse as an integer, and in that case the
                        // badge is left unchanged.
                        int unreadCountInt = -1;
                        try {
                            unreadCountInt = Integer.parseInt(notificationsResponse.getResult());
                        }
                        catch(NumberFormatException e){
                            //NOT A NUMBER
                        }

                        if(unreadCountInt!=-1){
                            // A zero count passes "null", which fails to parse in
                            // setNotificationBadge and so clears the badge instead of showing "0".
                            if(unreadCountInt == 0){
                                setNotificationBadge(0, "null");
                            }
                            else{
                                setNotificationBadge(0, notificationsResponse.getResult());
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

    private static void onNavigationPosition(int position) {

    }

    /**
     * Maps taps using the order the items are added in setupBottomNavigation: 0 is Inbox, 1 is
     * Logout, 2 is Menu. Inbox opens MessagesActivity. Logout clears the stored token and starts
     * PreloginActivity in a new task with the old one cleared. Menu starts nothing. All three then
     * finish this activity, while any other position returns without finishing.
     */
    private boolean handleTabSelected(int position, boolean wasSelected) {
        switch(position){
            case 0:
                Intent intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                Intent preloginIntent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(preloginIntent);
                break;
            case 2:
                break;
            default:
                return true;
        }
        finish();
        return true;
    }


    /**
     * Items are added in the order Inbox, Logout, Menu, so the positions used by handleTabSelected
     * and setNotificationBadge follow that order rather than the declaration order above.
     */
    public void setupBottomNavigation() {

        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        // Create items
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.ic_message_black_24dp, ColorIds.midGray);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.ic_event_black_24dp, ColorIds.midGray);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.ic_exit_to_app_black_24dp, ColorIds.midGray);

        // Add items
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.darkGray));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Marks Menu at position 2 as current; the tab listener is attached only after this call,
        // so this initial selection cannot reach handleTabSelected.
        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> handleTabSelected(position, wasSelected));

        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPosition(position));
    }

    /**
     * Shows value as a red badge on the tab at position when it parses as an integer. Anything
     * else, including null or "null", sets an empty notification, which clears the badge. For "3"
     * the badge reads "3". For "abc" parsing throws, count stays at the -2 marker, and the badge
     * is cleared.
     */
    public void setNotificationBadge(int position, String value){
        int count = -2;
        boolean  isNumber;

        try {
            count = Integer.parseInt(value);
        }
        catch(NumberFormatException e){
            //NOT A NUMBER
        }

        if(count!=-2) {
            isNumber= true;
        }
        else{
            isNumber =false;
        }

        if(isNumber) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(value, position);
        }
        else{
            bottomNavigation.setNotification("", position);
        }
    }

    public void setupToolbar(String title, boolean hideNavAction) {

        //Toolbar
        Window window = this.getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.darkGray));

        toolbar = findViewById(ViewIds.my_toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.my_toolbar, title, hideNavAction);
    }

    /**
     * Clear button handler: empties the result panel and resets both spinners to their first
     * entry, which is the "All Ships" or "All Years" sentinel once the adapters are filled.
     */
    public void cancelAction(View view) {

        ViewGroup pdfPanelLayout = findViewById(ViewIds.pdfPanelLayout);
        pdfPanelLayout.removeAllViews();

        shippingAgentSpinner.setSelection(0);
        yearSpinner.setSelection(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_payslip);

        //Shipping Agent spinner
        shippingAgentSpinner = findViewById(ViewIds.shippingAgentSpinner);

        //Year spinner
         yearSpinner = findViewById(ViewIds.yearSpinner);

        //Toolbar
        toolbar = findViewById(ViewIds.my_toolbar);

        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleText = findViewById(ViewIds.textView1);
        instructionsText = findViewById(ViewIds.textView2);

        titleText.setTypeface(typeface, Typeface.BOLD);
        instructionsText.setTypeface(typeface);

        // Buttons
        rightButton = findViewById(ViewIds.showPanelButton);
        leftButton = findViewById(ViewIds.clearPanelButton);

        leftButton.setTypeface(typeface);
        rightButton.setTypeface(typeface);

        setupToolbar(null, true);

        findViewById(ViewIds.panelLayout2);

        mainRelativeLayout = findViewById(ViewIds.relativeLayout2);

        setupBottomNavigation();

        HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);
        
        if(progressDialog != null)
            progressDialog.cancel();

        progressDialog = new ProgressDialog(PayslipActivity.this);
        progressDialog.setMessage(getString(StringIds.intro));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
        // Mode "1" request: the descriptions in its results become the ship spinner entries, after
        // the "All Ships" sentinel.
        Call<WsPayslipResponse> shipsCall = apiService.p4eoPayslip(AppHelper.getEmployeeId(getApplicationContext()), "1", "", "", "");
        shipsCall.enqueue(new Callback<WsPayslipResponse>() {
            @Override
            public void onResponse(Call<WsPayslipResponse> call, Response<WsPayslipResponse> response) {
                progressDialog.dismiss();
                WsPayslipResponse body = response.body();
                if (body != null) {
                    PayslipResponse payslipResponse = body.getResponse();
                    if (payslipResponse != null) {
                        if (payslipResponse.getCode() == 0) {
                            // An empty or missing result list leaves the spinner without an
                            // adapter, so getSelectedItem returns null in searchAction and the
                            // ship is sent as an empty string.
                            if (payslipResponse.getResult() != null && !payslipResponse.getResult().isEmpty()) {

                                List items = new ArrayList<>();
                                items.add("All Ships");

                                ArrayList<PayslipResult> resultList = payslipResponse.getResult();
                                for (PayslipResult result : resultList) {
                                    if (result.getDescription() != null)
                                        items.add(result.getDescription());
                                }

                                shippingAgentSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), LayoutIds.support_simple_spinner_dropdown_item, items));

                            }
                        } else {
                            new AppHelper().showInfoDialog(PayslipActivity.this, "Error", (payslipResponse.getMessage() != null) ? payslipResponse.getCode() + " - " + payslipResponse.getMessage() : "1008 - System Error");
                        }
                    }
                } else {
                    // Retrofit leaves body null for non-2xx replies, so the status code picks the
                    // message: 4xx gives 1004, 5xx gives 1008, and anything else gives the plain
                    // system error. A 404 shows "1004 (404) - Connection timeout...".
                    int statusCode = response.code();
                    // handle request errors yourself
                    if (statusCode >= 400 && statusCode < 500) {
                        new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1004 (" + statusCode + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                    } else if (statusCode >= 500 && statusCode < 600) {
                        //500-599
                        new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1008 (" + statusCode + ") - " + "Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1008 - System Error");
                    }
                }


                // The year request is chained here, so it starts only after the ship reply
                // arrives, whatever that reply contained. A network failure of the ship request
                // goes to onFailure instead, and neither the years nor the unread count are
                // loaded.
                HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

                if(progressDialog != null)
                    progressDialog.cancel();

                progressDialog = new ProgressDialog(PayslipActivity.this);
                progressDialog.setMessage(getString(StringIds.intro));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();

                ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
                // Mode "2" request, whose results supply the year entries through buildYearList.
                Call<WsPayslipResponse> yearsCall = apiService.p4eoPayslip(AppHelper.getEmployeeId(getApplicationContext()), "2", "", "", "");
                yearsCall.enqueue(new Callback<WsPayslipResponse>() {
                    @Override
                    public void onResponse(Call<WsPayslipResponse> call, Response<WsPayslipResponse> response) {
                        progressDialog.dismiss();
                        WsPayslipResponse body = response.body();
                        if (body != null) {
                            PayslipResponse payslipResponse = body.getResponse();
                            if (payslipResponse != null) {
                                if (payslipResponse.getCode() == 0) {
                                    if (payslipResponse.getResult() != null && !payslipResponse.getResult().isEmpty()) {

                                        List items = buildYearList(payslipResponse);

                                        yearSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), LayoutIds.support_simple_spinner_dropdown_item, items));

                                        yearLabel = findViewById(ViewIds.yearLabel);
                                    }
                                } else {
                                    new AppHelper().showInfoDialog(PayslipActivity.this, "Error", (payslipResponse.getMessage() != null) ? payslipResponse.getCode() + " - " + payslipResponse.getMessage() : "1008 - System Error");
                                }
                            } else {
                                new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1008 - System Error");
                            }
                        } else {
                            //request errors
                            int statusCode = response.code();
                            // handle request errors yourself
                            if (statusCode >= 400 && statusCode < 500) {
                                new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1004 (" + statusCode + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                            } else if (statusCode >= 500 && statusCode < 600) {
                                //500-599
                                new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1008 (" + statusCode + ") - " + "Response timeout.\nPlease check your network connection and try again");
                            } else {
                                new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1008 - System Error");
                            }
                        }
                        // The badge refresh runs after every year reply, whether it succeeded or
                        // not, but not when the year request fails outright.
                        loadUnreadCount();
                    }

                    @Override
                    public void onFailure(Call<WsPayslipResponse> call, Throwable t) {
                        progressDialog.dismiss();
                        call.cancel();
                        new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1004 - Service unreachable");
                    }
                });

            }

            @Override

            public void onFailure(Call<WsPayslipResponse> call, Throwable t) {
                progressDialog.dismiss();
                call.cancel();
                new AppHelper().showInfoDialog(PayslipActivity.this, "Error", "1004 - Service unreachable");
            }
        });

    }

    /**
     * Resumes a save that PayslipDownloadCallback deferred with request code 1010. If the
     * permission is granted, the folder, file name and document stored in the activity fields go
     * to FileHelper. If it is denied, nothing is saved and no message is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1010: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileHelper.saveDocument(this, filesDirPath, pdfFileName, payslipDocument, true);
                }
                return;
            }

        }
    }

    /**
     * Search button handler: reads both spinner selections, turns a missing, empty or "All ..."
     * choice into an empty string, and sends a mode "3" request whose reply PayslipListCallback
     * draws into the panel. For example, "All Ships" and "2022" are sent as "" and "2022".
     */
    public void searchAction(View view) {


        if(progressDialog != null)
            progressDialog.cancel();

        progressDialog = new ProgressDialog(PayslipActivity.this);
        progressDialog.setMessage(getString(StringIds.intro));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();


        // The casts rely on the spinner entries being Strings, as they are in the lists built in
        // onCreate.
        String selectedShippingAgent = (String) shippingAgentSpinner.getSelectedItem();
        String selectedYear = (String) yearSpinner.getSelectedItem();

        HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

        if(selectedShippingAgent==null || selectedShippingAgent.isEmpty() || selectedShippingAgent.equals("All Ships")){
            selectedShippingAgent = "";
        }

        if(selectedYear==null || selectedYear.isEmpty() || selectedYear.equals("All Years")){
            selectedYear = "";
        }

        ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
        Call<WsPayslipResponse> searchCall = apiService.p4eoPayslip(AppHelper.getEmployeeId(getApplicationContext()), "3", selectedShippingAgent, selectedYear);
        // A new PayslipListCallback is made for each search; it keeps this activity to reach its
        // views, dialog and shared fields.
        searchCall.enqueue(new PayslipListCallback(PayslipActivity.this));

    }
}
