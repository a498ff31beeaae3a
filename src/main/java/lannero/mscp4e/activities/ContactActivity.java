package lannero.mscp4e.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.HashMap;
import java.util.Iterator;

import lannero.mscp4e.models.Employee;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.ValueResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;
import lannero.mscp4e.ws.ServerUrl;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactActivity extends AppCompatActivity {

    Typeface typeface;
    TextView titleView;
    Toolbar toolbar;
    RelativeLayout containerLayout;
    int nextViewId = 1234;
    AHBottomNavigation bottomNavigation;
    RelativeLayout contentLayout;
    ProgressDialog progressDialog;

    private void loadUnreadNotifications() {
        ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true)).p4eoGetUnreadNotifications(
                AppHelper.getEmployeeId(getApplicationContext())).enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse wsGetUnreadNotificationsResponse = response.body();
                if(wsGetUnreadNotificationsResponse != null) {
                    GetUnreadNotificationsResponse getUnreadNotificationsResponse = wsGetUnreadNotificationsResponse.getResponse();

                    if(getUnreadNotificationsResponse != null && getUnreadNotificationsResponse.getCode() == 0 && getUnreadNotificationsResponse.getResult() != null) {
                        int count = -1;
                        try {
                            count = Integer.parseInt(getUnreadNotificationsResponse.getResult());
                        } catch (NumberFormatException ignored) {}
                        if(count != -1) {
                            if(count == 0)
                                setNotificationBadge(0,"null");
                            else
                                setNotificationBadge(0,getUnreadNotificationsResponse.getResult());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {
            }
        });
    }

    private boolean onBottomTabSelected(int position, boolean wasSelected) {
        switch (position) {
            case 0:
                startActivity(new Intent(getApplicationContext(), MessagesActivity.class));
                finish();
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                startActivity(new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case 2:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    private static void onNavigationPositionChanged(int position) {
    }

    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.ic_inbox, ColorIds.navItemColor);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.ic_menu, ColorIds.navItemColor);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.ic_logout, ColorIds.navItemColor);
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onBottomTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPositionChanged(position));
    }

    private void validateEmployeeEmail() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Employee employee = new Employee();
        employee.setEmployeeCode(AppHelper.getEmployeeId(getApplicationContext()));
        employee.setUser(Build.SERIAL);

        ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), true, false)).p4eoEmpEmailValidation(employee).enqueue(new Callback<>() {
            @Override
            public void onResponse(Call call, Response response) {

                ValueResponse res = (ValueResponse) response.body();
                progressDialog.dismiss();
                if (res != null) {
                    if (res.getCode() == 0) {
                        new AppHelper().showActionDialog(ContactActivity.this, "HR Portal", res.getMessage(), (view) -> {
                            new AppHelper().dismissDialog();
                            finish();
                        });
                    } else {
                        new AppHelper().showInfoDialog(ContactActivity.this, "Error", res.getMessage() != null ? res.getCode() + " - " + res.getMessage() : "1008 - System Error");
                    }
                } else {
                    int statusCode = response.code();
                    if (statusCode >= 400 && statusCode < 500) {
                        new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1004 (" + statusCode + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                    } else if (statusCode >= 500 && statusCode < 600) {
                        new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1008 (" + statusCode + ") - " + "Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1008 - System Error");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1004 - Service unreachable");
                call.cancel();
            }
        });
    }

    public View loadPersonalData() {
        HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);

        contentLayout.removeAllViews();

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        ServiceGenerator.createService(ApiService.class, headers).p4eoPersonalData(AppHelper.getEmployeeId(getApplicationContext()), "5").enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                String responseString = AppHelper.readResponseBody(response.body());
                try {
                    JSONObject responseObj = new JSONObject(responseString);
                    JSONObject responseObj1 = responseObj.getJSONObject("Response");
                    String responseCode = responseObj1.getString("Code");
                    if (!responseCode.isEmpty()) {

                        if (responseCode.equals("0")) {
                            JSONArray contactArray = responseObj1.getJSONArray("Contact");
                            if (contactArray.length() > 0) {
                                for (int i = 0; i < contactArray.length(); i++) {
                                    JSONObject contactObj = contactArray.getJSONObject(i);
                                    final String btnUrl;
                                    String btnTitle;
                                    if (contactObj != null) {
                                        Iterator<String> iterContactObj = contactObj.keys();
                                        if (iterContactObj.hasNext()) {
                                            final String currentKey = iterContactObj.next();
                                            JSONArray contactSwitchObj = contactObj.getJSONArray(currentKey);
                                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            View tableView = inflater.inflate(LayoutIds.custom_table, null, false);
                                            View headerTextView = inflater.inflate(LayoutIds.custom_header_textview, null, false);
                                            TableLayout tableLayout = tableView.findViewById(ViewIds.customTableColumns);
                                            TextView switchTextView = headerTextView.findViewById(ViewIds.switchTitle);
                                            switchTextView.setText((currentKey != null) ? currentKey : "--");
                                            switchTextView.setTypeface(typeface);
                                            switchTextView.setId(nextViewId);
                                            RelativeLayout.LayoutParams tableViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            RelativeLayout.LayoutParams switchTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (RelativeLayout.LayoutParams.WRAP_CONTENT));

                                            // Header and table get consecutive ids so each section is laid out below the previous one
                                            tableViewParams.addRule(RelativeLayout.BELOW, nextViewId);
                                            if (i > 0)
                                                switchTextViewParams.addRule(RelativeLayout.BELOW, nextViewId - 1);

                                            tableLayout.setId(++nextViewId);
                                            switchTextView.setLayoutParams(switchTextViewParams);
                                            tableLayout.setLayoutParams(tableViewParams);

                                            RelativeLayout rlBtnRequest = null;

                                            if (iterContactObj.hasNext()) {
                                                btnTitle = iterContactObj.next();
                                                if (btnTitle.equals("RequestHttp")) {
                                                    View rlBottom = inflater.inflate((currentKey.equals("PERSONAL EMAIL") ? LayoutIds.custom_button_bottom_single : LayoutIds.custom_button_bottom_arrow), null, false);
                                                    rlBtnRequest = rlBottom.findViewById(ViewIds.customButtonBottom);
                                                    RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 80);
                                                    relativeLayoutParams.setMargins(0, 0, 1, 0);
                                                    relativeLayoutParams.addRule(RelativeLayout.ABOVE, nextViewId);
                                                    relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                                    rlBtnRequest.setLayoutParams(relativeLayoutParams);

                                                    Object objUrl = contactObj.get(btnTitle);
                                                    btnUrl = (String) objUrl;
                                                    Button btnCr = rlBtnRequest.findViewById(ViewIds.switchButton);
                                                    btnCr.setTypeface(typeface);
                                                    if (currentKey.equals("PERSONAL EMAIL")) {
                                                        btnCr.setOnClickListener((view) -> validateEmployeeEmail());
                                                    } else {
                                                        btnCr.setOnClickListener((view) -> {
                                                            Intent intent = new Intent(getApplicationContext(), EditPersonalDataActivity.class);
                                                            intent.putExtra("dispatch", btnUrl);
                                                            intent.putExtra("completeUrl", ServerUrl.of("https://webservice.hrportal.example/hr/client/" + btnUrl + "?employeeId=" + AppHelper.getEmployeeId(getApplicationContext())));
                                                            intent.putExtra("sectionName", currentKey);
                                                            startActivity(intent);
                                                        });
                                                    }
                                                }
                                            }
                                            if ((contactSwitchObj != null) && (contactSwitchObj.length() > 0)) {
                                                for (int j = 0; j < contactSwitchObj.length(); j++) {
                                                    JSONObject switchJson = contactSwitchObj.getJSONObject(j);
                                                    if (switchJson != null) {
                                                        Iterator<String> iterSwitchJson = switchJson.keys();
                                                        while (iterSwitchJson.hasNext()) {
                                                            final String currentSwitchKey = iterSwitchJson.next();
                                                            String currentSwitchValue = switchJson.get(currentSwitchKey).toString();
                                                            if (currentSwitchValue != null) {
                                                                TableRow tableRow = (TableRow) inflater.inflate(LayoutIds.custom_cell_toggle, null);
                                                                View tableEspaiRow = inflater.inflate(LayoutIds.custom_table_row_espai, null, false);
                                                                TableRow tableEspaiRow2 = tableEspaiRow.findViewById(ViewIds.tableRowEspai);


                                                                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                                                                relativeLayoutParams.setMargins(100, -4, 15, 0);
                                                                tableEspaiRow2.setLayoutParams(relativeLayoutParams);

                                                                TextView tvAttribute = tableRow.findViewById(ViewIds.attribute);
                                                                tvAttribute.setText(((currentSwitchKey != null) ? currentSwitchKey : "--"));
                                                                tvAttribute.setTypeface(typeface);
                                                                TextView tvAttributeType = tableRow.findViewById(ViewIds.attributeType);
                                                                if ((switchJson.get(currentSwitchKey) != null) && (!switchJson.get(currentSwitchKey).toString().isEmpty()) && (!switchJson.get(currentSwitchKey).toString().equals("null"))) {
                                                                    tvAttributeType.setText(switchJson.get(currentSwitchKey).toString());
                                                                } else {
                                                                    tvAttributeType.setText(((switchJson.get(currentSwitchKey) != null) && (!switchJson.get(currentSwitchKey).toString().isEmpty()) && (!switchJson.get(currentSwitchKey).toString().equals("null"))) ? switchJson.get(currentSwitchKey).toString() : "--");
                                                                }

                                                                if (currentSwitchKey.equals("Validated")) {
                                                                    if (currentSwitchValue != null) {
                                                                        if (currentSwitchValue.equals("Not validated")) {
                                                                            tvAttributeType.setTextColor(Color.RED);
                                                                        } else {
                                                                            tvAttributeType.setTextColor(Color.parseColor("#009f3d"));
                                                                        }
                                                                    }
                                                                    tvAttributeType.setTypeface(Typeface.DEFAULT_BOLD);
                                                                } else {
                                                                    tvAttributeType.setTypeface(typeface);
                                                                }

                                                                tableLayout.addView(tableRow);
                                                                tableLayout.addView(tableEspaiRow2);

                                                            }
                                                        }
                                                    }
                                                }
                                                contentLayout.addView(switchTextView);

                                                if (rlBtnRequest != null) {
                                                    contentLayout.addView(rlBtnRequest);
                                                }
                                                contentLayout.addView(tableLayout);
                                            } else {
                                                new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1008 - System Error");
                                            }
                                        }
                                    }
                                    nextViewId++;
                                }
                            }
                        } else {
                            String errorDesc = responseObj1.getString("Message");
                            if (responseCode.equals("1000")) {
                                AppHelper.clearUserToken(getApplicationContext());
                                Intent i = new Intent(getApplicationContext(), PreloginActivity.class);
                                i.putExtra("view_error", errorDesc);
                                startActivity(i);
                                finish();
                            } else {
                                if (errorDesc != null && (!errorDesc.isEmpty())) {
                                    new AppHelper().showInfoDialog(ContactActivity.this, "Error", responseCode + " - " + errorDesc);
                                } else {
                                    new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1008 - System Error");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    int statusCode = response.code();
                    if (statusCode >= 400 && statusCode < 500) {
                        new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1004 (" + statusCode + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                    } else if (statusCode >= 500 && statusCode < 600) {
                        new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1008 (" + statusCode + ") - " + "Response timeout.\nPlease check your network connection and try again");
                    } else {
                        new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1008 - System Error");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                call.cancel();
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(ContactActivity.this, "Error", "1004 - Service unreachable");
            }
        });
        return null;
    }

    public void setNotificationBadge(int position, String label) {
        int count = -2;
        try {
            count = Integer.parseInt(label);
        } catch (NumberFormatException ignored) {}
        if (count != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(label,position);
        } else {
            bottomNavigation.setNotification("",position);
        }
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_contact);
        toolbar = findViewById(ViewIds.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleView = findViewById(ViewIds.titleToolbar);
        titleView.setTypeface(typeface, Typeface.BOLD);
        containerLayout = findViewById(ViewIds.container);
        setupToolbar(null, true);
        loadUnreadNotifications();
        setupBottomNavigation();
        contentLayout = findViewById(ViewIds.contentPanel);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadPersonalData();
    }
}
