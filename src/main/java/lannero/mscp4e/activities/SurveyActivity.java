/*
 * Shows the signed-in employee's pending surveys from a web service, with a bottom navigation bar
 * whose Inbox tab carries an unread-notification badge. onCreate builds the views and navigation,
 * applies the regular typeface and then calls loadSurveys. loadSurveys shows a blocking progress
 * dialog and requests the survey list. On the reply it shows an error dialog, returns to the
 * prelogin screen on code 1000, or adds one row per survey, and it then asks for the unread count
 * to update the badge. A row's arrow opens MakeSurveyActivity with request code 1001, and
 * onActivityResult shows any returned message and reloads the list. The progressDialog and
 * alertDialog fields are shared, so a new dialog cancels the one it replaces.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import res.R;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import java.util.ArrayList;
import java.util.HashMap;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.Survay;
import lannero.mscp4e.models.SurvayResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsSurvayResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SurveyActivity extends AppCompatActivity {
    Toolbar toolbar;
    private View headerView;
    AHBottomNavigation bottomNavigation;
    HashMap requestHeaders;
    Typeface typeface;
    ProgressDialog progressDialog;
    RelativeLayout rootLayout;
    TextView headerText;
    LinearLayout surveyContainer;
    ImageView arrowButton;
    TextView firstLabel, secondLabel, thirdLabel, titleLabel, fourthLabel;
    AlertDialog alertDialog;

    /**
     * Tab positions come from the order items are added, not the order they are declared: 0 is
     * Inbox, 1 is Logout and 2 is Menu. onTabSelected relies on this mapping.
     */
    private void setupBottomNavigation() {
        bottomNavigation = findViewById(R.id.bottom_navigation);

        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox",R.drawable.menu_item_2, R.color.white);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", R.drawable.ic_menu, R.color.white);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", R.mipmap.menu_item_4, R.color.white);

        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(bottomNavigation.getContext(),R.color.primaryColor));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));

        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Starts with Menu (position 2) selected. Selecting it in onTabSelected only finishes this
        // activity.
        bottomNavigation.setCurrentItem(2);

        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> SurveyActivity.this.onTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> SurveyActivity.onNavigationPosition(position));
    }

    private static void onNavigationPosition(int position) {
    }

    /**
     * Tab 0 opens the messages screen. Tab 1 clears the stored user token and starts the prelogin
     * screen in a new task that replaces the back stack. Tab 2 does nothing extra. For these three
     * the switch breaks and finish() runs; any other position returns without finishing. The
     * method always reports the selection as handled by returning true.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                intent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            case 2:
                break;
            default:
                return true;
        }
        // Reached only for positions 0 to 2, so this activity closes after each of those tabs.
        finish();
        return true;
    }

    /**
     * The callback is raw, so the body must be cast. A null body, a missing detail, a non-zero
     * code, a null or non-numeric result, and a network failure all leave the badge as it is,
     * without any message.
     */
    private void fetchUnreadNotifications() {
        ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true)).p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext())).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                WsGetUnreadNotificationsResponse wsResponse = (WsGetUnreadNotificationsResponse) response.body();
                if (wsResponse == null) {
                    return;
                }

                GetUnreadNotificationsResponse responseDetail = wsResponse.getResponse();
                if (responseDetail == null || responseDetail.getCode() != 0
                        || responseDetail.getResult() == null) {
                    return;
                }

                // -1 marks a result that could not be parsed, so a server value of "-1" is also
                // skipped.
                int notificationCount = -1;
                try {
                    notificationCount = Integer.parseInt(responseDetail.getResult());
                } catch (NumberFormatException ex) {
                    // not a number: no badge update
                }
                if (notificationCount == -1) {
                    return;
                }
                // A count of 0 passes "null", which setNotificationBadge cannot parse, so the
                // badge is cleared. A result of "3" shows "3" instead.
                if (notificationCount == 0) {
                    setNotificationBadge(0, "null");
                } else {
                    setNotificationBadge(0, responseDetail.getResult());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect. The
     * toolbar itself is configured by ToolbarHelper.
     */
    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.primaryColor));
        toolbar = findViewById(R.id.toolbar_3);
        ToolbarHelper.setupToolbar(this, R.id.toolbar_3, title, hideNavAction);
    }

    /**
     * -2 marks non-numeric content. Numeric text such as "5" is shown on a red badge. Anything
     * else, such as "null", sets an empty string and clears the badge at that position. A literal
     * "-2" is also treated as non-numeric and clears it.
     */
    public void setNotificationBadge(int navPosition, String badgeContent) {
        int notificationCount = -2;
        try {
            notificationCount = Integer.parseInt(badgeContent);
        } catch (NumberFormatException ex) {
            // non-numeric content clears the badge below
        }
        if (notificationCount != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(badgeContent, navPosition);
        } else {
            bottomNavigation.setNotification("", navPosition);
        }
    }

    /**
     * Called from onCreate and after a survey returns. The container is emptied first so a reload
     * does not duplicate rows. An earlier progress dialog is cancelled before the field is
     * replaced. The new dialog cannot be cancelled, so the user waits for the reply.
     */
    public void loadSurveys() {
        LinearLayout surveyContainer = findViewById(R.id.surveysContainer);
        surveyContainer.removeAllViews();

        ApiService service;
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(SurveyActivity.this);
        progressDialog.setMessage(getString(R.string.frmSurvayDialogMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // headerText must already be bound, which onCreate does before calling this method.
        headerText.setTypeface(typeface, Typeface.BOLD);

        // Headers are rebuilt on each load so the current JWT token from AppHelper is sent.
        requestHeaders = new HashMap();
        requestHeaders.put("Content-Type", "application/json");
        requestHeaders.put("Accept", "application/json");
        requestHeaders.put("jwt-token", AppHelper.getUserToken(getApplicationContext()));
        service = ServiceGenerator.createService(ApiService.class, requestHeaders);

        Call<WsSurvayResponse> call = service.p4eoSurvay(AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback<WsSurvayResponse>() {
            @Override
            public void onResponse(Call<WsSurvayResponse> call, Response<WsSurvayResponse> response) {
                // Dismissed before any branch, so the error dialogs below are not shown under the
                // spinner.
                progressDialog.dismiss();

                WsSurvayResponse entityResponse = response.body();
                // A null body is sorted by HTTP status. For example, 404 gives "1004 (404) -
                // Connection timeout...", 503 gives "1008 (503) - Response timeout...", and any
                // other status gives the generic system error.
                if (entityResponse == null) {
                    if (response.code() >= 400 && response.code() < 500) {
                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(SurveyActivity.this, "Error", "1004 (" + response.code() + ") - Connection timeout. \nPlease check your network connection and try again.");
                    } else if (response.code() >= 500 && response.code() < 600) {
                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(SurveyActivity.this, "Error", "1008 (" + response.code() + ") - Response timeout.\nPlease check your network connection and try again");
                    } else {
                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(SurveyActivity.this, "Error", "1008 - System Error");
                    }
                } else {
                    SurvayResponse entityResponseDetail = entityResponse.getResponse();

                    // A null detail adds nothing to the container, so the list stays empty.
                    if (entityResponseDetail != null) {
                        // Code 1000 clears the token, passes the server message to the prelogin
                        // screen as "view_error", and closes this activity.
                        if (entityResponseDetail.getCode() == 1000) {
                            AppHelper.clearUserToken(getApplicationContext());

                            Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", entityResponseDetail.getMessage());
                            startActivity(intent);
                            finish();
                        } else if (entityResponseDetail.getCode() != 0) {
                            AppHelper appHelper = new AppHelper();
                            appHelper.showInfoDialog(SurveyActivity.this, "Error", entityResponseDetail.getMessage() != null
                                    ? (entityResponseDetail.getCode() + " - " + entityResponseDetail.getMessage())
                                    : "1008 - System Error");
                        } else {
                            LinearLayout surveyContainer = findViewById(R.id.surveysContainer);

                            // We have the data, display it
                            if (entityResponseDetail.getResult() == null || entityResponseDetail.getResult().isEmpty()) {
                                // Empty state: a centred text inside a full-width wrapper.
                                TextView textView = new TextView(SurveyActivity.this.getApplicationContext());
                                textView.setText("YOU HAVE NO PENDING SURVEY");
                                textView.setTypeface(typeface);
                                textView.setTextSize(15.0f);
                                textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.primaryColor));
                                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                textView.setGravity(Gravity.CENTER);
                                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                LinearLayout container = new LinearLayout(SurveyActivity.this.getApplicationContext());
                                LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                container.setLayoutParams(containerLayoutParams);
                                // These are the params the container already holds, so margins set
                                // after setLayoutParams still apply when the view is laid out.
                                containerLayoutParams.setMargins(0, 40, 0, 0);

                                container.addView(textView);
                                surveyContainer.addView(container);
                            } else {
                                // Emptied again just before rows are added.
                                surveyContainer.removeAllViews();

                                ArrayList<Survay> surveys = entityResponseDetail.getResult();
                                if (surveys != null && !surveys.isEmpty()) {
                                    for (int i = 0; i < surveys.size(); i++) {
                                        final Survay item = surveys.get(i);

                                        // Null entries get no row.
                                        if (item != null) {
                                            // Each survey_list_item view is inflated without a
                                            // parent and wrapped in a full-width LinearLayout. The
                                            // label and arrow fields are reassigned for every row,
                                            // so after the loop they point at the last row's
                                            // views.
                                            View view = getLayoutInflater().inflate(R.layout.survey_list_item, null);
                                            LinearLayout linearLayout = new LinearLayout(SurveyActivity.this.getApplicationContext());
                                            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                            //  assign textviews with id
                                            firstLabel = view.findViewById(R.id.firstLabel);
                                            secondLabel = view.findViewById(R.id.secondLabel);
                                            thirdLabel = view.findViewById(R.id.thirdLabel);
                                            titleLabel = view.findViewById(R.id.surveyTitle);
                                            fourthLabel = view.findViewById(R.id.fourthLabel);
                                            arrowButton = view.findViewById(R.id.moreButtonSurvay);

                                            // The lambda captures this row's item and the response
                                            // detail. A missing or empty pkSurvey shows the
                                            // generic error. Otherwise MakeSurveyActivity gets the
                                            // survey and pkCrewHistoryShip, and request code 1001
                                            // is the one onActivityResult checks.
                                            arrowButton.setOnClickListener(v -> {
                                                if (item.getPkSurvey() == null || item.getPkSurvey().isEmpty()) {
                                                    AppHelper appHelper = new AppHelper();
                                                    appHelper.showInfoDialog(SurveyActivity.this, "Error", "1008 - System Error");
                                                } else {
                                                    Intent intent = new Intent(getApplicationContext(), MakeSurveyActivity.class);
                                                    intent.putExtra("survay", item);
                                                    intent.putExtra("pkCrewHistoryShip", entityResponseDetail.getPkCrewHistoryShip());
                                                    startActivityForResult(intent, 1001);
                                                }
                                            });

                                            // The title label gets the active date, or "--" when
                                            // it is null.
                                            firstLabel.setTypeface(typeface);
                                            secondLabel.setTypeface(typeface);
                                            thirdLabel.setTypeface(typeface);
                                            titleLabel.setTypeface(typeface);

                                            //Change survey item content
                                            titleLabel.setText(item.getActiveDate() != null ? item.getActiveDate() : "--");
                                            // A null description shows "--". The first, third and
                                            // fourth labels keep their layout text and only get
                                            // the typeface.
                                            secondLabel.setText(item.getDescription() != null ? item.getDescription() : "--");
                                            fourthLabel.setTypeface(typeface);

                                            linearLayout.addView(view);
                                            surveyContainer.addView(linearLayout);
                                        }
                                    }
                                } else {
                                    AppHelper appHelper = new AppHelper();
                                    appHelper.showInfoDialog(SurveyActivity.this, "Error", "1008 - System Error");
                                }
                            }
                        }
                    }
                }

                // Runs after every reply that reaches onResponse, including the error and
                // code-1000 branches.
                fetchUnreadNotifications();
            }

            @Override
            public void onFailure(Call<WsSurvayResponse> call, Throwable t) {
                // Reached when no HTTP reply arrives. The dialog is dismissed and "1004 - Service
                // unreachable" is shown.
                progressDialog.dismiss();
                call.cancel();

                AppHelper appHelper = new AppHelper();
                appHelper.showInfoDialog(SurveyActivity.this, "Error", "1004 - Service unreachable");
            }
        });
    }

    /**
     * The OK button and the close icon both dismiss the dialog currently stored in alertDialog.
     */
    private void onOkClicked(View view) {
        alertDialog.dismiss();
    }

    private void onCloseIconClicked(View view) {
        alertDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the survey screen is handled. In that case the returned
        // intent is read for a "message" extra.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String message = data.getStringExtra("message");

            if (message != null && !message.isEmpty()) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SurveyActivity.this);

                View viewInflated = getLayoutInflater().inflate(R.layout.dialog_info, null);
                TextView textView = viewInflated.findViewById(R.id.dialog_title);
                textView.setText("Crewport");

                TextView messageField = viewInflated.findViewById(R.id.message);
                messageField.setText(message);

                ImageView icon = viewInflated.findViewById(R.id.dialog_close_icon);
                icon.setOnClickListener(v -> onCloseIconClicked(v));

                Button button = viewInflated.findViewById(R.id.dialog_button);
                button.setText(android.R.string.ok);
                ToolbarHelper.applyDialogStyle(viewInflated, getApplicationContext());
                button.setOnClickListener(v -> onOkClicked(v));

                alertDialogBuilder.setView(viewInflated);
                // The old dialog is cancelled before the field is replaced, so the OK and close
                // handlers act on the dialog that is shown.
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
            // Reloads whether or not a message came back, so the list matches the server after the
            // survey screen returns.
            loadSurveys();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);

        toolbar = findViewById(R.id.toolbar_3);

        //  Initialize typeface
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        /*********************************
         setup toolbar
         **********************************/
        setupToolbar(null, true);

        //  Get views reference
        headerView = findViewById(R.id.headerSurvay);
        rootLayout = findViewById(R.id.surveyRootLayout);
        // Must be bound before loadSurveys, which sets this header's bold typeface.
        headerText = findViewById(R.id.surveyHeaderText);
        ImageView surveyHeaderImage = findViewById(R.id.surveyHeaderImage);
        // Tints the header image with the primary colour.
        ToolbarHelper.tintImageView(this, surveyHeaderImage, R.color.primaryColor);
        surveyContainer = findViewById(R.id.surveysContainer);

        setupToolbar(null, true);

        //  Setup bottom navigation view
        setupBottomNavigation();

        // Every TextView and Button under the root gets the regular typeface. loadSurveys runs
        // after this loop, so the header's bold style is not overwritten. Rows added later set
        // their own typeface.
        for (View v : (ArrayList<View>) AppHelper.flattenViews(rootLayout)) {
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                textView.setTypeface(typeface);
            }
            if (v instanceof Button) {
                Button buttonView = (Button) v;
                buttonView.setTypeface(typeface);
            }
        }


        // load surveys
        loadSurveys();
    }

}
