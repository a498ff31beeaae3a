/*
 * Loads an employee's evaluations, fills a ship filter from them, and shows one row per evaluation
 * with actions to acknowledge, comment, open the self-IPM screen, view info or download a report
 * PDF. onCreate sets up the views, the toolbar and the bottom navigation, then calls
 * loadEvaluations. loadEvaluations fills the ship spinner and evaluationList in step, then
 * requests the unread count that sets the inbox badge. searchAction maps the spinner position back
 * into evaluationList to pick a ship key, asks for type "2" evaluations and inflates a row for
 * each, wiring its icons to handlers that open dialogs, start SelfIpmActivity or call
 * downloadReport. The dialog and progressDialog fields each hold the latest dialog, and every
 * method here that assigns one cancels the previous one first.
 */
package lannero.mscp4e.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.util.AppHelper;
import app.util.FileHelper;
import app.util.ToolbarHelper;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lannero.mscp4e.models.CommentResponse;
import lannero.mscp4e.models.EmployeeACK;
import lannero.mscp4e.models.EmployeeComment;
import lannero.mscp4e.models.EvaluationInfo;
import lannero.mscp4e.models.EvaluationResponse;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.PkIpmData;
import lannero.mscp4e.models.Report;
import lannero.mscp4e.models.ReportResponse;
import lannero.mscp4e.models.WsCommentResponse;
import lannero.mscp4e.models.WsEvaluationResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsReportDataResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPMSearchActivity extends FragmentActivity {

    /** Activity request code used when an evaluation needs to be refreshed. */
    private static final int REQUEST_REFRESH = 1001;

    /** Permission request code for external storage access. */
    private static final int REQUEST_STORAGE_PERMISSION = 1010;

    final int evaluationLimit = 4;

    Toolbar toolbar;

    /** Captured PDF URL used after storage permission is granted. */
    public String pdfUrl;

    /** Captured PDF filename used after storage permission is granted. */
    public String pdfFileName;

    /** Captured PDF directory used after storage permission is granted. */
    public String pdfDirectory;

    /**
     * Font loaded from the app assets in onCreate and applied to the heading, buttons, help and
     * status text, every dialog view and every row label, so it must be set before any of those
     * are built.
     */
    Typeface typeface;
    TextView headingView;
    TextView helpTextView;
    TextView statusView;
    Button clearButton;
    Button refreshButton;
    RelativeLayout contentLayout;
    /**
     * Position 0 is the "All Ships" entry that loadEvaluations puts first. Any other position n
     * refers to evaluationList index n - 1, which searchAction relies on when it picks the ship
     * key to send.
     */
    Spinner shipSpinner;

    /** Last evaluation list returned by the web service. */
    ArrayList evaluationList;

    /** Alert dialog currently shown by this screen. */
    AlertDialog dialog;

    /** Progress dialog reused by web service actions. */
    ProgressDialog progressDialog;
    private View rootView;
    /**
     * Built in setupBottomNavigation with three tabs added in the order Inbox, Logout, Menu.
     * setNotificationBadge writes the unread count onto tab 0, which is Inbox.
     */
    AHBottomNavigation bottomNavigation;

    /** Row title view of the current evaluation item. */
    TextView titleView;

    /** Row subject view populated with the ship name. */
    TextView subjectView;

    /** Row date view of the current evaluation item. */
    TextView dateView;

    /** Row description view populated with the IPM duty value. */
    TextView descriptionView;

    /** Row location view of the current evaluation item. */
    TextView locationView;

    /** Row detail view populated with sign-in information. */
    TextView detailView;

    /** Row author view of the current evaluation item. */
    TextView authorView;

    /** Row note view populated with the sign-out information. */
    TextView noteView;

    /** Row code view of the current evaluation item. */
    TextView codeView;

    TextView countView;

    /** Primary score-range label used by the IPM action rows. */
    TextView scoreRangeView;

    /** Secondary score-range label used by the self-IPM action rows. */
    TextView resultView;

    /** Acknowledgement button of the current evaluation item. */
    Button acknowledgeButton;

    /** Icons shown for the discussion and comment states. */
    WeakReference criticalIconRef;
    /**
     * In case-1 rows whose comment flag is "1", this icon is made visible and opens the
     * add-comment dialog for that row's evaluation.
     */
    WeakReference ackIconRef;

    /** Icon opening the IPM report. */
    WeakReference statusIconRef;

    /** Icon reused by self-IPM report actions. */
    WeakReference commentIconRef;

    /** Icon reused by info actions. */
    WeakReference actionIconRef;

    /** Icon reused for acknowledged rows. */
    WeakReference doneIconRef;

    /** Marker shown when the evaluation has no score range. */
    View pendingMarkerView;

    View spacerView;

    /** Marker shown when the evaluation has no self score range. */
    View closedMarkerView;

    /**
     * Dismisses whatever AlertDialog the dialog field holds at click time. That is the help dialog
     * unless another method has replaced the field since it opened.
     */
    private void onDismissDialogClick(View v) {

        dialog.dismiss();
    }

    /**
     * Click handler of the clear button. It delegates to clearShipList, which empties the row
     * container and moves the spinner back to "All Ships" without touching the loaded ship list.
     */
    private void onClearClick(View view) {

        this.clearShipList();
    }

    /**
     * Registered by setupBottomNavigation as the navigation position listener. It takes no action
     * for any position.
     */
    private static void onNavigationPosition(int position) {
    }

    /**
     * Positions follow the order in which setupBottomNavigation adds the items: 0 is Inbox, 1 is
     * Logout and 2 is Menu. Every path returns true, which reports the selection as handled, and
     * positions 0 to 2 also close this screen through the finish call after the switch.
     */
    private boolean onNavigationTabSelected(int position, boolean wasSelected) {

        Intent targetIntent;

        switch (position) {
            case 0:
                // Inbox opens MessagesActivity. This screen then finishes below, so going back
                // from the messages screen does not return here.
                targetIntent = new Intent(this.getApplicationContext(), MessagesActivity.class);
                this.startActivity(targetIntent);
                break;
            case 1:
                // Logout clears the stored token first, so no later request can reuse it. NEW_TASK
                // together with CLEAR_TASK starts PreloginActivity in a fresh task, and the task
                // that held the signed-in screens is cleared.
                AppHelper.clearUserToken(this.getApplicationContext());
                targetIntent = new Intent(this.getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(targetIntent);
                break;
            case 2:
                // Menu starts nothing, but the break still reaches finish, so this screen closes
                // and whatever lies beneath it in the back stack shows.
                break;
            default:
                // Positions outside 0 to 2 return early and leave this screen open.
                return true;
        }

        // Reached only for tabs 0, 1 and 2.
        this.finish();
        return true;
    }

    /**
     * Shows the help dialog inflated from helpDialog. Its OK button closes
     * whatever dialog the field currently holds.
     */
    private void showHelpDialog(View view) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(LayoutIds.helpDialog, null);
        Button okButton = dialogView.findViewById(ViewIds.closeButton);

        // Every TextView and Button found in the flattened view tree of the dialog gets the screen
        // font before the dialog is shown.
        ArrayList viewList = AppHelper.flattenViews(dialogView);

        for (Object dialogItem : viewList) {

            if (dialogItem instanceof TextView) {
                ((TextView)dialogItem).setTypeface(this.typeface);
            }

            if (dialogItem instanceof Button) {
                ((Button)dialogItem).setTypeface(this.typeface);
            }
        }

        // The OK button goes through onDismissDialogClick, which acts on the dialog field and not
        // on a local reference to this dialog.
        okButton.setOnClickListener((dialogButtonView) -> onDismissDialogClick(dialogButtonView));
        alertDialogBuilder.setView(dialogView);

        // Any dialog still held in the field is cancelled before the field is overwritten. Without
        // this, the old dialog could stay on screen with no reference left to close it.
        if (this.dialog != null) {
            this.dialog.cancel();
        }

        this.dialog = alertDialogBuilder.create();
        this.dialog.show();
    }

    /**
     * NO button of the acknowledge confirmation. It only closes the dialog, and no request is
     * sent.
     */
    private void onCancelClick(View view) {

        this.dialog.dismiss();
    }

    /**
     * YES button of the acknowledge confirmation. The dialog closes first, then the
     * acknowledgement request starts for the pkIpm that was captured when showConfirmDialog built
     * the dialog.
     */
    private void onConfirmAck(String pkIpm, View view) {

        this.dialog.dismiss();
        this.acknowledgeEvaluation(pkIpm);
    }

    /**
     * With hideNavAction=true the screen only finishes. With false it also opens DashboardActivity after
     * finishing.
     */
    private void onToolbarNavClick(boolean hideNavAction, View view) {

        // finish runs before any new screen starts, so this screen leaves the back stack in both
        // cases. The flag decides only whether DashboardActivity is opened afterwards.
        this.finish();

        if (!hideNavAction) {
            this.startActivity(new Intent(this.getApplicationContext(), DashboardActivity.class));
        }
    }

    /**
     * Reads the text only when send is pressed, so it gets whatever the user typed in the
     * meantime. An empty text shows an error and leaves the comment dialog open for another try.
     */
    private void onSubmitComment(EditText commentView, String pkIpm, View view) {

        String comment = commentView.getText().toString();

        // Only a zero-length text is rejected. A comment made only of spaces counts as non-empty
        // and is sent as typed.
        if (comment.isEmpty()) {

            AppHelper appHelper = new AppHelper();
            appHelper.showInfoDialog(this, "Error", "Insert a comment!");
            return;
        }

        // The request is enqueued first, which replaces any earlier progress dialog and shows a
        // new one. The comment dialog is dismissed right after, so the progress dialog stays on
        // screen until the response arrives.
        this.postEvaluationComment(comment, pkIpm);
        this.dialog.dismiss();
    }

    /**
     * Builds the comment dialog for one evaluation. The send listener captures both the EditText
     * and the pkIpm, so each dialog posts its text to the evaluation that opened it.
     */
    private void showAddCommentDialog(String pkIpm) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(LayoutIds.commentDialog, null);
        Button okButton = dialogView.findViewById(ViewIds.commentSendButton);
        EditText commentView = dialogView.findViewById(ViewIds.commentInput);

        ArrayList viewList = AppHelper.flattenViews(dialogView);

        for (Object dialogItem : viewList) {

            if (dialogItem instanceof TextView) {
                ((TextView)dialogItem).setTypeface(this.typeface);
            }

            if (dialogItem instanceof Button) {
                ((Button)dialogItem).setTypeface(this.typeface);
            }
        }

        // onSubmitComment decides whether the dialog closes, because it closes only after a
        // non-empty comment has been sent.
        okButton.setOnClickListener((dialogButtonView) ->
                onSubmitComment(commentView, pkIpm, dialogButtonView));
        alertDialogBuilder.setView(dialogView);

        if (this.dialog != null) {
            this.dialog.cancel();
        }

        this.dialog = alertDialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Sends an acknowledgement with the value "1" for one evaluation. A response with no body is
     * turned into a message based on its HTTP status. A service code of 0 clicks refreshButton,
     * and any other code shows an error dialog. Network failures show "Service unreachable".
     */
    private void acknowledgeEvaluation(String pkIpm) {

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        // The progress dialog cannot be cancelled by the user, so each callback path has to
        // dismiss it itself. Both onResponse and onFailure do so before they take any other step.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(StringIds.loadingMessage));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        HashMap headers;
        // Built with the same header flags as the comment, search, unread and load requests.
        // downloadReport is the only request in this class built with the flags true, false.
        headers = AppHelper.buildHeaders(this.getApplicationContext(), false, true);
        ServiceGenerator.createService(ApiService.class, headers)
                .p4eoEvaluationACK(pkIpm, new EmployeeACK("1"))
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        // Retrofit returns a null body when the HTTP status is not 2xx or when no
                        // body could be converted. Because of that, a null body is handled as a
                        // transport error and keyed on the status code.
                        WsCommentResponse wsResponse = (WsCommentResponse)response.body();
                        IPMSearchActivity.this.progressDialog.dismiss();
                        AppHelper appHelper;

                        if (wsResponse == null) {

                            int code = response.code();

                            // A 401 shows "1004 (401) - Connection timeout..." and a 503 shows
                            // "1008 (503) - Response timeout...". Any other status, for example a
                            // 2xx with an empty body, falls through to the generic "1008 - System
                            // Error".
                            if (code >= 400 && code < 500) {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1004 (" + code + ") - Connection timeout. \nPlease check your network connection and try again.");
                            } else if (code >= 500 && code < 600) {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1008 (" + code + ") - Response timeout.\nPlease check your network connection and try again");
                            } else {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            }

                            return;
                        }

                        CommentResponse commentResponse = wsResponse.getResponse();
                        if (commentResponse != null) {

                            // Code 0 means success. Instead of showing a message, the callback
                            // clicks refreshButton with performClick, which runs whatever listener
                            // that button has.
                            if (commentResponse.getCode() == 0L) {
                                IPMSearchActivity.this.refreshButton.performClick();
                                return;
                            }

                            // Any other code with a message shows both together. For example, code
                            // 12 with the message "Closed" is shown as "12 - Closed".
                            if (commentResponse.getMessage() != null) {
                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        commentResponse.getCode() + " - " + commentResponse.getMessage());
                                return;
                            }

                            appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            return;
                        }

                        // Reached when the wrapper was parsed but holds no inner response. This
                        // gets the same generic error as a code with no message.
                        appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                    }

                    @Override
                    public void onFailure(Call call, Throwable error) {

                        // Retrofit calls onFailure for network errors and for exceptions raised
                        // while building the request or reading the response. The progress dialog
                        // is dismissed before the error is shown.
                        IPMSearchActivity.this.progressDialog.dismiss();

                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1004 - Service unreachable");
                        call.cancel();
                    }
                });
    }

    /**
     * Posts the comment text in an EmployeeComment body for one evaluation. The progress dialog,
     * the status-code mapping, the refresh on code 0 and the error messages are the same as in
     * acknowledgeEvaluation.
     */
    private void postEvaluationComment(String comment, String pkIpm) {

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(StringIds.loadingMessage));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        // Uses the same header flags as the acknowledge request.
        HashMap headers = AppHelper.buildHeaders(this.getApplicationContext(), false, true);
        EmployeeComment requestBody = new EmployeeComment(comment);

        ServiceGenerator.createService(ApiService.class, headers)
                .p4eoEvaluationComment(pkIpm, requestBody)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        WsCommentResponse wsResponse = (WsCommentResponse)response.body();
                        IPMSearchActivity.this.progressDialog.dismiss();
                        AppHelper appHelper;

                        if (wsResponse == null) {

                            int code = response.code();

                            if (code >= 400 && code < 500) {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1004 (" + code + ") - Connection timeout. \nPlease check your network connection and try again.");
                            } else if (code >= 500 && code < 600) {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1008 (" + code + ") - Response timeout.\nPlease check your network connection and try again");
                            } else {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            }

                            return;
                        }

                        CommentResponse commentResponse = wsResponse.getResponse();
                        if (commentResponse != null) {

                            // On success the refresh click runs. By this point the comment dialog
                            // was already dismissed in onSubmitComment, right after this request
                            // was enqueued.
                            if (commentResponse.getCode() == 0L) {
                                IPMSearchActivity.this.refreshButton.performClick();
                                return;
                            }

                            if (commentResponse.getMessage() != null) {
                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        commentResponse.getCode() + " - " + commentResponse.getMessage());
                                return;
                            }

                            appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            return;
                        }

                        appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                    }

                    @Override
                    public void onFailure(Call call, Throwable error) {

                        IPMSearchActivity.this.progressDialog.dismiss();

                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1004 - Service unreachable");
                        call.cancel();
                    }
                });
    }

    /**
     * Asks the report service for one report of one evaluation and, on success, downloads the
     * returned URL into the app files directory. The URL, file name and directory are kept in
     * fields because, when a storage prompt is needed, the download is started later by
     * onRequestPermissionsResult, which reads them back from there.
     */
    private void downloadReport(String pkIpm, String reportId, boolean isSelfIpm) {

        // A null or empty pkIpm returns before any dialog or request, so nothing is shown to the
        // user.
        if (pkIpm == null || pkIpm.isEmpty()) {
            return;
        }

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(StringIds.loadingMessage));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        // This is the only request in this class built with the header flags true, false.
        HashMap headers = AppHelper.buildHeaders(this.getApplicationContext(), true, false);
        ArrayList reportDataList = new ArrayList();
        // The data list always holds exactly one PkIpmData here, which carries the evaluation key.
        // The Report pairs it with the fixed report id passed in by the row handler.
        reportDataList.add(new PkIpmData(pkIpm));
        Report requestBody = new Report(reportId, reportDataList);

        ServiceGenerator.createService(ApiService.class, headers)
                .p4eoReportGetData(requestBody)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        // A null body is mapped by HTTP status to the same three messages as the
                        // other requests.
                        WsReportDataResponse wsResponse = (WsReportDataResponse)response.body();
                        IPMSearchActivity.this.progressDialog.dismiss();
                        AppHelper appHelper;

                        if (wsResponse == null) {

                            int code = response.code();

                            if (code >= 400 && code < 500) {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1004 (" + code + ") - Connection timeout. \nPlease check your network connection and try again.");
                            } else if (code >= 500 && code < 600) {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1008 (" + code + ") - Response timeout.\nPlease check your network connection and try again");
                            } else {

                                appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            }

                            return;
                        }

                        ReportResponse reportResponse = wsResponse.getResponse();

                        if (reportResponse == null) {

                            appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            return;
                        }

                        // Code 0 leads to a download only when the data string is neither null nor
                        // empty. Code 0 with missing data shows the generic error further down.
                        if (reportResponse.getCode() == 0L) {

                            if (reportResponse.getData() != null && !reportResponse.getData().isEmpty()) {

                                // The file name is derived from the flag and the pkIpm, e.g.
                                // isSelfIpm=true and pkIpm "42" give "/SelfIpm_42.pdf", and isSelfIpm=false
                                // gives "/Ipm_42.pdf". The leading separator is part of the name.
                                String filePrefix = isSelfIpm ? "/SelfIpm_" : "/Ipm_";
                                // The data string is used as the download URL as received, with no
                                // parsing or checks.
                                IPMSearchActivity.this.pdfUrl = reportResponse.getData();
                                IPMSearchActivity.this.pdfFileName = filePrefix + pkIpm + ".pdf";

                                // The app's private files directory. mkdirs creates it if it does
                                // not exist yet.
                                File file = IPMSearchActivity.this.getApplicationContext().getFilesDir();
                                if (!file.exists()) {
                                    file.mkdirs();
                                }

                                // Kept for onRequestPermissionsResult, which passes this value
                                // where the direct call below passes file.getAbsolutePath(). The
                                // two values differ only by the trailing separator.
                                IPMSearchActivity.this.pdfDirectory = file.getAbsolutePath() + File.separator;

                                // When AppHelper says a prompt is needed, the download is
                                // deferred. Android delivers the answer to
                                // onRequestPermissionsResult with REQUEST_STORAGE_PERMISSION, and
                                // the fields saved above are what it downloads. Otherwise the file
                                // is downloaded at once.
                                if (AppHelper.shouldAskStoragePermission(IPMSearchActivity.this)) {

                                    ActivityCompat.requestPermissions(IPMSearchActivity.this, new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                    }, REQUEST_STORAGE_PERMISSION);
                                } else {

                                    FileHelper.downloadFile(IPMSearchActivity.this,
                                            file.getAbsolutePath(),
                                            IPMSearchActivity.this.pdfFileName,
                                            IPMSearchActivity.this.pdfUrl,
                                            true);
                                }

                                return;
                            }

                            appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            return;
                        }

                        // Code 1000 ends the session. The token is cleared, PreloginActivity opens
                        // with the service message in the "view_error" extra, and this screen
                        // finishes. searchAction and loadEvaluations handle the string "1000" the
                        // same way.
                        if (reportResponse.getCode() == 1000L) {

                            AppHelper.clearUserToken(IPMSearchActivity.this.getApplicationContext());

                            Intent loginIntent = new Intent(IPMSearchActivity.this.getApplicationContext(), PreloginActivity.class);
                            loginIntent.putExtra("view_error", reportResponse.getMessage());
                            IPMSearchActivity.this.startActivity(loginIntent);
                            IPMSearchActivity.this.finish();
                            return;
                        }

                        if (reportResponse.getMessage() != null) {
                            appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                    reportResponse.getCode() + " - " + reportResponse.getMessage());
                            return;
                        }

                        appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                    }

                    // This failure path cancels the call and shows the error before dismissing the
                    // progress dialog, which is the opposite order to the other callbacks. The
                    // user ends up seeing the same thing.
                    @Override
                    public void onFailure(Call call, Throwable error) {

                        call.cancel();

                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1004 - Service unreachable");
                        IPMSearchActivity.this.progressDialog.dismiss();
                    }
                });
    }

    /**
     * Fetches type "2" evaluations for the employee, filtered by the ship chosen in the spinner,
     * and rebuilds the whole row list from the result. It is public and takes a View, so it fits a
     * click-handler signature.
     */
    public void searchAction(View view) {

        // The position is read before the progress dialog opens, so the search uses the selection
        // at the moment of the call.
        int shipPosition = this.shipSpinner.getSelectedItemPosition();

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(this.getString(StringIds.loadingMessage));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();

        HashMap headers = AppHelper.buildHeaders(this.getApplicationContext(), false, true);

        // An empty ship key is sent for "All Ships" at position 0, and also when loadEvaluations
        // has not stored any list yet.
        String pkCrewHistoryShip = "";
        String pkType = "2";

        if (shipPosition != 0 && this.evaluationList != null && !this.evaluationList.isEmpty()) {
            // Spinner position n maps to evaluationList index n - 1. For example, position 2 takes
            // the pkCrewHistoryShip of the second stored evaluation. This works only because
            // loadEvaluations adds each entry to the spinner list and to evaluationList together.
            EvaluationInfo evaluationInfo = (EvaluationInfo) this.evaluationList.get(shipPosition - 1);
            pkCrewHistoryShip = evaluationInfo.getPkCrewHistoryShip();
        }

        // Type "2" fetches the rows shown here, while loadEvaluations uses type "1" to fill the
        // spinner. The fourth argument is an empty string in both calls.
        ServiceGenerator.createService(ApiService.class, headers)
                .p4eoEvaluation(AppHelper.getEmployeeId(this.getApplicationContext()), pkType, pkCrewHistoryShip, "")
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {

                        // The progress dialog is dismissed before any branch runs, including the
                        // early returns.
                        WsEvaluationResponse wsResponse = (WsEvaluationResponse)response.body();
                        IPMSearchActivity.this.progressDialog.dismiss();

                        if (wsResponse == null) {

                            int code = response.code();

                            if (code >= 400 && code < 500) {

                                AppHelper appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1004 (" + code + ") - Connection timeout. \nPlease check your network connection and try again.");
                            } else if (code >= 500 && code < 600) {

                                AppHelper appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                        "1008 (" + code + ") - Response timeout.\nPlease check your network connection and try again");
                            } else {

                                AppHelper appHelper = new AppHelper();
                                appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                            }

                            return;
                        }

                        EvaluationResponse evaluationResponse = wsResponse.getResponse();
                        // The container is cleared only after a response has arrived, so the
                        // previous rows stay visible while the request is in flight.
                        ViewGroup parent = IPMSearchActivity.this.findViewById(ViewIds.evaluationContainer);
                        // Old rows are removed first, so that repeated searches do not stack
                        // duplicates and no earlier rows stay after a search that finds nothing or
                        // fails.
                        parent.removeAllViews();

                        // This response carries its code as a string, unlike the numeric codes of
                        // the comment and report responses, so it is compared with equals against
                        // "1000" and "0".
                        if (evaluationResponse != null && "1000".equals(evaluationResponse.getCode())) {
                            AppHelper.clearUserToken(IPMSearchActivity.this.getApplicationContext());
                            Intent loginIntent = new Intent(IPMSearchActivity.this.getApplicationContext(), PreloginActivity.class);
                            loginIntent.putExtra("view_error", evaluationResponse.getMessage());
                            IPMSearchActivity.this.startActivity(loginIntent);
                            IPMSearchActivity.this.finish();
                            return;
                        }
                        // Any code other than "0", including a null code, shows an error. For
                        // example, code "7" with the message "Denied" shows "7 - Denied", and a
                        // null message falls back to the generic text.
                        if (evaluationResponse != null && !"0".equals(evaluationResponse.getCode())) {
                            AppHelper appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error", evaluationResponse.getMessage() != null
                                    ? evaluationResponse.getCode() + " - " + evaluationResponse.getMessage() : "1008 - System Error");
                            return;
                        }
                        // A null response or an empty evaluation list leaves the container empty
                        // and shows no message.
                        if (evaluationResponse == null
                                || evaluationResponse.getEvaluations() == null
                                || evaluationResponse.getEvaluations().isEmpty()) {
                            return;
                        }

                        ArrayList evaluationInfoArray = evaluationResponse.getEvaluations();

                        if (evaluationInfoArray != null && !evaluationInfoArray.isEmpty()) {

                            for (int i = 0; i < evaluationInfoArray.size(); i++) {

                                EvaluationInfo evaluationInfo = (EvaluationInfo) evaluationInfoArray.get(i);
                                // Null entries are skipped, and no row is added for them.
                                if (evaluationInfo == null) {
                                    continue;
                                }

                                Log.d("EVALUATION=", evaluationInfo.toString());

                                // Each evaluation gets a fresh inflation of the row layout. Its
                                // child views are written into the activity's row fields, so once
                                // the loop ends those fields point at the views of the last row.
                                View itemView = IPMSearchActivity.this.getLayoutInflater()
                                        .inflate(LayoutIds.evaluationItem, null);
                                // The click lambdas below capture the loop-local evaluationInfo
                                // and not these fields. Because of that, each row's handlers act
                                // on their own evaluation, even though the fields move on to the
                                // next row.
                                IPMSearchActivity.this.titleView = itemView.findViewById(ViewIds.rowTitle);
                                IPMSearchActivity.this.subjectView = itemView.findViewById(ViewIds.rowSubject);
                                IPMSearchActivity.this.dateView = itemView.findViewById(ViewIds.rowDate);
                                IPMSearchActivity.this.descriptionView = itemView.findViewById(ViewIds.rowDescription);
                                IPMSearchActivity.this.locationView = itemView.findViewById(ViewIds.rowLocation);
                                IPMSearchActivity.this.detailView = itemView.findViewById(ViewIds.rowDetail);
                                IPMSearchActivity.this.authorView = itemView.findViewById(ViewIds.rowAuthor);
                                IPMSearchActivity.this.noteView = itemView.findViewById(ViewIds.rowNote);
                                IPMSearchActivity.this.codeView = itemView.findViewById(ViewIds.rowCode);
                                IPMSearchActivity.this.scoreRangeView = itemView.findViewById(ViewIds.rowScoreRange);
                                IPMSearchActivity.this.countView = itemView.findViewById(ViewIds.rowCount);
                                IPMSearchActivity.this.resultView = itemView.findViewById(ViewIds.rowResult);
                                IPMSearchActivity.this.acknowledgeButton = itemView.findViewById(ViewIds.rowAcknowledgeButton);

                                // Both range labels get the same background drawable. Later steps
                                // cast it to GradientDrawable to tint it with the evaluation's
                                // colour, and that cast relies on the resource being a gradient
                                // shape.
                                IPMSearchActivity.this.scoreRangeView.setBackgroundResource(DrawableIds.scoreRangeBackground);
                                IPMSearchActivity.this.resultView.setBackgroundResource(DrawableIds.scoreRangeBackground);
                                IPMSearchActivity.this.pendingMarkerView = itemView.findViewById(ViewIds.rowPendingMarker);
                                IPMSearchActivity.this.spacerView = itemView.findViewById(ViewIds.rowSpacer);
                                IPMSearchActivity.this.closedMarkerView = itemView.findViewById(ViewIds.rowClosedMarker);
                                // Each icon is wrapped and read back with get() in the same row
                                // pass. itemView keeps the views reachable until the row is added
                                // to the container.
                                IPMSearchActivity.this.criticalIconRef = new WeakReference(itemView.findViewById(ViewIds.rowCriticalIcon));
                                IPMSearchActivity.this.ackIconRef = new WeakReference(itemView.findViewById(ViewIds.rowAckIcon));
                                IPMSearchActivity.this.statusIconRef = new WeakReference(itemView.findViewById(ViewIds.rowStatusIcon));
                                IPMSearchActivity.this.doneIconRef = new WeakReference(itemView.findViewById(ViewIds.rowDoneIcon));
                                IPMSearchActivity.this.commentIconRef = new WeakReference(itemView.findViewById(ViewIds.rowCommentIcon));
                                IPMSearchActivity.this.actionIconRef = new WeakReference(itemView.findViewById(ViewIds.rowActionIcon));

                                IPMSearchActivity.this.titleView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.subjectView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.dateView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.descriptionView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.locationView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.detailView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.authorView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.noteView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.codeView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.scoreRangeView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.countView.setTypeface(IPMSearchActivity.this.typeface);
                                IPMSearchActivity.this.resultView.setTypeface(IPMSearchActivity.this.typeface);

                                // Each row is wrapped in a LinearLayout created with the
                                // application context. The wrapper fills the container's width,
                                // and the wrapper is what gets added to the container.
                                LinearLayout marginLayout = new LinearLayout(IPMSearchActivity.this.getApplicationContext());
                                // The wrapper fills the width and wraps its height.
                                marginLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                                // An acknowledge value of "0" shows the button and wires it to the
                                // confirmation dialog. A value of "1" shows the done icon instead.
                                // Null, empty or any other value changes neither view.
                                if (evaluationInfo.getEmployeeAcknowledge() != null
                                        && !evaluationInfo.getEmployeeAcknowledge().isEmpty()
                                        && evaluationInfo.getEmployeeAcknowledge().equals("0")) {

                                    IPMSearchActivity.this.acknowledgeButton.setVisibility(View.VISIBLE);
                                    IPMSearchActivity.this.acknowledgeButton.setTypeface(IPMSearchActivity.this.typeface, Typeface.BOLD);
                                    IPMSearchActivity.this.acknowledgeButton.setText("Acknowledged");
                                    IPMSearchActivity.this.acknowledgeButton.setOnClickListener((buttonView) ->
                                            onAcknowledgeClick(evaluationInfo, buttonView));
                                } else if (evaluationInfo.getEmployeeAcknowledge() != null
                                        && evaluationInfo.getEmployeeAcknowledge().equals("1")) {
                                    ((ImageView)IPMSearchActivity.this.doneIconRef.get()).setVisibility(View.VISIBLE);
                                }

                                // A missing ship or duty is shown as "--". These two fields check
                                // only for null, while sign-in and sign-out below also treat an
                                // empty string as missing.
                                IPMSearchActivity.this.subjectView.setText(
                                        evaluationInfo.getShip() != null ? evaluationInfo.getShip() : "--");

                                IPMSearchActivity.this.descriptionView.setText(
                                        evaluationInfo.getDuty() != null ? evaluationInfo.getDuty() : "--");

                                // For example, an empty sign-in string and a null sign-out both
                                // print "--", and "08:00" prints as it is.
                                if (evaluationInfo.getSignIn() != null && !evaluationInfo.getSignIn().isEmpty()) {
                                    IPMSearchActivity.this.detailView.setText(evaluationInfo.getSignIn());
                                } else {
                                    IPMSearchActivity.this.detailView.setText("--");
                                }

                                if (evaluationInfo.getSignOut() != null && !evaluationInfo.getSignOut().isEmpty()) {
                                    IPMSearchActivity.this.noteView.setText(evaluationInfo.getSignOut());
                                } else {
                                    IPMSearchActivity.this.noteView.setText("--");
                                }

                                // caseCode chooses which labels, markers and icons the row shows
                                // and which handlers they get. A null, empty or unlisted code
                                // leaves every one of them as the layout defines it.
                                String caseCode = evaluationInfo.getCaseCode();

                                if (caseCode != null && !caseCode.isEmpty()) {

                                    switch (caseCode) {
                                        // Case "1": a discussion flag of "1" shows the critical
                                        // icon, and a comment flag of "1" shows the icon that
                                        // opens the add-comment dialog. After that, the score
                                        // column and the self-score column are filled.
                                        case "1":
                                            if (evaluationInfo.getDiscussion() != null
                                                    && evaluationInfo.getDiscussion().equals("1")) {
                                                ((ImageView)IPMSearchActivity.this.criticalIconRef.get()).setVisibility(View.VISIBLE);
                                            }

                                            if (evaluationInfo.getComment() != null
                                                    && evaluationInfo.getComment().equals("1")) {
                                                ((ImageView)IPMSearchActivity.this.ackIconRef.get()).setVisibility(View.VISIBLE);
                                                ((ImageView)IPMSearchActivity.this.ackIconRef.get()).setOnClickListener((buttonView) ->
                                                        onCommentClick(evaluationInfo, buttonView));
                                            }

                                            // A null or "0" score range hides the range label and
                                            // the report icon with INVISIBLE, which keeps
                                            // their layout space. It then shows the pending
                                            // marker.
                                            if (evaluationInfo.getScoreRange() == null
                                                    || evaluationInfo.getScoreRange().equals("0")) {
                                                IPMSearchActivity.this.scoreRangeView.setVisibility(View.INVISIBLE);
                                                ((ImageView)IPMSearchActivity.this.statusIconRef.get()).setVisibility(View.INVISIBLE);
                                                IPMSearchActivity.this.pendingMarkerView.setVisibility(View.VISIBLE);
                                            } else {
                                                // getScore is parsed only to check that it is an
                                                // integer, and -10 marks a failed parse. A score of
                                                // "7" fills the range label and turns on the report
                                                // icon, while "abc" or a null score skips the label
                                                // text, the colour and the report icon.
                                                int score;

                                                try {
                                                    score = Integer.parseInt(evaluationInfo.getScore());
                                                } catch (NumberFormatException error) {
                                                    score = -10;
                                                }

                                                if (score != -10) {
                                                    IPMSearchActivity.this.scoreRangeView.setText(
                                                            evaluationInfo.getScoreRange() != null
                                                                    ? evaluationInfo.getScoreRange()
                                                                    : "--");

                                                    // The colour string goes through Color.parseColor,
                                                    // which accepts forms such as "#RRGGBB" and throws
                                                    // IllegalArgumentException for one it does not know.
                                                    // A null colour keeps the drawable's own colour and
                                                    // the label's padding.
                                                    if (evaluationInfo.getScoreRangeColor() != null) {
                                                        GradientDrawable gradientDrawable = (GradientDrawable)IPMSearchActivity.this.scoreRangeView.getBackground();
                                                        gradientDrawable.setColor(Color.parseColor(evaluationInfo.getScoreRangeColor()));
                                                        // setPadding takes raw pixels, so these 4 pixels are
                                                        // not scaled for screen density.
                                                        IPMSearchActivity.this.scoreRangeView.setPadding(4, 4, 4, 4);
                                                    }

                                                    ((ImageView)IPMSearchActivity.this.statusIconRef.get()).setVisibility(View.VISIBLE);
                                                    ((ImageView)IPMSearchActivity.this.statusIconRef.get()).setOnClickListener((buttonView) ->
                                                            onReportClick(evaluationInfo, buttonView));
                                                }

                                            }

                                            // The self score follows the same rule. A null or "0"
                                            // self range hides the self label and its icon and
                                            // shows the closed marker, which keeps the hidden
                                            // views' space in the layout.
                                            if (evaluationInfo.getSelfScoreRange() == null
                                                    || evaluationInfo.getSelfScoreRange().equals("0")) {
                                                IPMSearchActivity.this.resultView.setVisibility(View.INVISIBLE);
                                                ((ImageView)IPMSearchActivity.this.commentIconRef.get()).setVisibility(View.INVISIBLE);
                                                IPMSearchActivity.this.closedMarkerView.setVisibility(View.VISIBLE);
                                            } else {
                                                int selfScore;

                                                try {
                                                    selfScore = Integer.parseInt(evaluationInfo.getSelfScore());
                                                } catch (NumberFormatException error) {
                                                    selfScore = -10;
                                                }

                                                // When the self score parses, the self label gets
                                                // the range text and colour, and the icon's click
                                                // downloads the self-IPM report.
                                                if (selfScore != -10) {
                                                    IPMSearchActivity.this.resultView.setText(
                                                            evaluationInfo.getSelfScoreRange() != null
                                                                    ? evaluationInfo.getSelfScoreRange()
                                                                    : "--");

                                                    if (evaluationInfo.getSelfScoreRangeColor() != null) {
                                                        GradientDrawable gradientDrawable = (GradientDrawable)IPMSearchActivity.this.resultView.getBackground();
                                                        gradientDrawable.setColor(Color.parseColor(evaluationInfo.getSelfScoreRangeColor()));
                                                        IPMSearchActivity.this.resultView.setPadding(4, 4, 4, 4);
                                                    }

                                                    ((ImageView)IPMSearchActivity.this.commentIconRef.get()).setOnClickListener((buttonView) ->
                                                            onSelfReportClick(evaluationInfo, buttonView));
                                                }
                                            }
                                            break;
                                        // Case "2" fills the same two columns as case "1", but it
                                        // shows no discussion or comment icons. Its report icon
                                        // goes to onIpmReportClick and its self icon to
                                        // onSelfIpmReportClick.
                                        case "2":
                                            if (evaluationInfo.getScoreRange() == null
                                                    || evaluationInfo.getScoreRange().equals("0")) {
                                                IPMSearchActivity.this.scoreRangeView.setVisibility(View.INVISIBLE);
                                                ((ImageView)IPMSearchActivity.this.ackIconRef.get()).setVisibility(View.INVISIBLE);
                                                IPMSearchActivity.this.pendingMarkerView.setVisibility(View.VISIBLE);
                                            } else {
                                                int score;

                                                try {
                                                    score = Integer.parseInt(evaluationInfo.getScore());
                                                } catch (NumberFormatException error) {
                                                    score = -10;
                                                }

                                                if (score != -10) {
                                                    IPMSearchActivity.this.scoreRangeView.setText(
                                                            evaluationInfo.getScoreRange() != null
                                                                    ? evaluationInfo.getScoreRange()
                                                                    : "--");

                                                    if (evaluationInfo.getScoreRangeColor() != null) {
                                                        GradientDrawable gradientDrawable = (GradientDrawable)IPMSearchActivity.this.scoreRangeView.getBackground();
                                                        gradientDrawable.setColor(Color.parseColor(evaluationInfo.getScoreRangeColor()));
                                                        IPMSearchActivity.this.scoreRangeView.setPadding(4, 4, 4, 4);
                                                    }

                                                    ((ImageView)IPMSearchActivity.this.statusIconRef.get()).setVisibility(View.VISIBLE);
                                                    ((ImageView)IPMSearchActivity.this.statusIconRef.get()).setOnClickListener((buttonView) ->
                                                            onIpmReportClick(evaluationInfo, buttonView));
                                                }
                                            }

                                            if (evaluationInfo.getSelfScoreRange() == null
                                                    || evaluationInfo.getSelfScoreRange().equals("0")) {
                                                IPMSearchActivity.this.resultView.setVisibility(View.INVISIBLE);
                                                ((ImageView)IPMSearchActivity.this.commentIconRef.get()).setVisibility(View.INVISIBLE);
                                                IPMSearchActivity.this.closedMarkerView.setVisibility(View.VISIBLE);
                                            } else {
                                                int selfScore;

                                                try {
                                                    selfScore = Integer.parseInt(evaluationInfo.getSelfScore());
                                                } catch (NumberFormatException error) {
                                                    selfScore = -10;
                                                }

                                                if (selfScore != -10) {
                                                    IPMSearchActivity.this.resultView.setText(
                                                            evaluationInfo.getSelfScoreRange() != null
                                                                    ? evaluationInfo.getSelfScoreRange()
                                                                    : "--");

                                                    if (evaluationInfo.getSelfScoreRangeColor() != null) {
                                                        GradientDrawable gradientDrawable = (GradientDrawable)IPMSearchActivity.this.resultView.getBackground();
                                                        gradientDrawable.setColor(Color.parseColor(evaluationInfo.getSelfScoreRangeColor()));
                                                        IPMSearchActivity.this.resultView.setPadding(4, 4, 4, 4);
                                                    }

                                                    ((ImageView)IPMSearchActivity.this.commentIconRef.get()).setOnClickListener((buttonView) ->
                                                            onSelfIpmReportClick(evaluationInfo, buttonView));
                                                }
                                            }
                                            break;
                                        // Case "3" changes only the score label's visibility. A
                                        // description equal to "start", in any letter case, hides
                                        // the self column and shows the self-IPM icon, which opens
                                        // SelfIpmActivity.
                                        case "3":
                                            if (evaluationInfo.getScoreRange() == null
                                                    || evaluationInfo.getScoreRange().equals("0")) {
                                                IPMSearchActivity.this.scoreRangeView.setVisibility(View.INVISIBLE);
                                                IPMSearchActivity.this.pendingMarkerView.setVisibility(View.VISIBLE);
                                            }

                                            if ("start".equalsIgnoreCase(evaluationInfo.getDescription())) {
                                                IPMSearchActivity.this.resultView.setVisibility(View.INVISIBLE);
                                                ((ImageView)IPMSearchActivity.this.commentIconRef.get()).setVisibility(View.INVISIBLE);

                                                // This icon is looked up only for case "3", so
                                                // unlike the other icons it has no field.
                                                WeakReference selfIpmIconRef = new WeakReference(
                                                        itemView.findViewById(ViewIds.rowSelfIpmIcon));
                                                ((ImageView)selfIpmIconRef.get()).setVisibility(View.VISIBLE);
                                                ((ImageView)selfIpmIconRef.get()).setOnClickListener((buttonView) ->
                                                        onViewSelfIpmClick(evaluationInfo, buttonView));
                                            }
                                            break;
                                        // Cases "4" to "7" share one layout. The score label is
                                        // hidden when there is no range, the self column is always
                                        // hidden behind the closed marker, and the action icon
                                        // opens an Info dialog showing the evaluation's
                                        // description.
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "7":
                                            if (evaluationInfo.getScoreRange() == null
                                                    || evaluationInfo.getScoreRange().equals("0")) {
                                                IPMSearchActivity.this.scoreRangeView.setVisibility(View.INVISIBLE);
                                                IPMSearchActivity.this.pendingMarkerView.setVisibility(View.VISIBLE);
                                            }

                                            IPMSearchActivity.this.resultView.setVisibility(View.INVISIBLE);
                                            ((ImageView)IPMSearchActivity.this.commentIconRef.get()).setVisibility(View.INVISIBLE);
                                            ((ImageView)IPMSearchActivity.this.actionIconRef.get()).setVisibility(View.VISIBLE);
                                            IPMSearchActivity.this.closedMarkerView.setVisibility(View.VISIBLE);
                                            ((ImageView)IPMSearchActivity.this.actionIconRef.get()).setOnClickListener((buttonView) ->
                                                    onInfoClick(evaluationInfo, buttonView));
                                            break;
                                    }
                                }

                                // The wrapper holding the row is appended after all views are set,
                                // so rows appear in the order the service returned them.
                                marginLayout.addView(itemView);
                                parent.addView(marginLayout);
                            }
                        }
                    }

                    // The container keeps whatever rows it held before this search, because it is
                    // only cleared in onResponse.
                    @Override
                    public void onFailure(Call call, Throwable error) {

                        call.cancel();
                        IPMSearchActivity.this.progressDialog.dismiss();

                        AppHelper appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1004 - Service unreachable");
                    }

                    // Positive-button handler of the Info dialog. It dismisses the dialog field,
                    // which holds the Info dialog unless another dialog has replaced it.
                    private void onInfoOkClick(DialogInterface dialogInterface, int which) {
                        IPMSearchActivity.this.dialog.dismiss();
                    }

                    // Shows the evaluation's description under the title "Info". Any dialog
                    // already held in the field is cancelled first, so repeated taps do not stack
                    // dialogs.
                    private void onInfoClick(EvaluationInfo evaluationInfo, View view) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(IPMSearchActivity.this);
                        alertDialogBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, which) ->
                                onInfoOkClick(dialogInterface, which));
                        alertDialogBuilder.setTitle("Info");
                        alertDialogBuilder.setMessage(evaluationInfo.getDescription());

                        if (IPMSearchActivity.this.dialog != null) {
                            IPMSearchActivity.this.dialog.cancel();
                        }

                        IPMSearchActivity.this.dialog = alertDialogBuilder.create();
                        IPMSearchActivity.this.dialog.show();
                    }

                    // Self-IPM report handlers pass isSelfIpm=true, so the saved file gets the
                    // "SelfIpm_" prefix. The IPM report handlers pass false and get "Ipm_".
                    private void onSelfIpmReportClick(EvaluationInfo evaluationInfo, View view) {
                        // The report id is a fixed path string that onSelfReportClick also uses.
                        // Both pass isSelfIpm=true, so both save the file under the same
                        // "SelfIpm_" name.
                        IPMSearchActivity.this.downloadReport(evaluationInfo.getPkIpm(),
                                "/Example_Line_Pelago/OnBoard/ipm/28pbzwzizh", true);
                    }

                    // Sends the same report id and flag as onReportClick. The result is saved as
                    // "Ipm_" followed by the pkIpm and ".pdf".
                    private void onIpmReportClick(EvaluationInfo evaluationInfo, View view) {
                        IPMSearchActivity.this.downloadReport(evaluationInfo.getPkIpm(),
                                "/Example_Line_Pelago/OnBoard/ipm/fg5iqmt4fe", false);
                    }

                    // Passes the whole EvaluationInfo as the "evaluation" extra and starts with
                    // REQUEST_REFRESH. When SelfIpmActivity returns RESULT_OK, onActivityResult
                    // then runs the search again.
                    private void onViewSelfIpmClick(EvaluationInfo evaluationInfo, View view) {

                        Intent selfIpmIntent = new Intent(
                                IPMSearchActivity.this.getApplicationContext(), SelfIpmActivity.class);
                        selfIpmIntent.putExtra("evaluation", evaluationInfo);
                        IPMSearchActivity.this.startActivityForResult(selfIpmIntent, REQUEST_REFRESH);
                    }

                    // Used by case "1" rows. It sends the same request as onSelfIpmReportClick.
                    private void onSelfReportClick(EvaluationInfo evaluationInfo, View view) {
                        IPMSearchActivity.this.downloadReport(evaluationInfo.getPkIpm(),
                                "/Example_Line_Pelago/OnBoard/ipm/28pbzwzizh", true);
                    }

                    // Used by case "1" rows. It sends the same request as onIpmReportClick.
                    private void onReportClick(EvaluationInfo evaluationInfo, View view) {
                        IPMSearchActivity.this.downloadReport(evaluationInfo.getPkIpm(),
                                "/Example_Line_Pelago/OnBoard/ipm/fg5iqmt4fe", false);
                    }

                    // Opens the comment dialog for this row's pkIpm. A successful post later
                    // reruns the search through refreshButton.
                    private void onCommentClick(EvaluationInfo evaluationInfo, View view) {
                        IPMSearchActivity.this.showAddCommentDialog(evaluationInfo.getPkIpm());
                    }

                    // Opens the YES/NO confirmation. Only YES sends the acknowledgement.
                    private void onAcknowledgeClick(EvaluationInfo evaluationInfo, View view) {
                        IPMSearchActivity.this.showConfirmDialog(evaluationInfo.getPkIpm());
                    }
                });
    }

    /**
     * Empties the row container and moves the spinner back to position 0, "All Ships".
     * evaluationList and the spinner's entries stay as loaded, so a later search still maps
     * positions correctly.
     */
    public void clearShipList() {

        ViewGroup parent = this.findViewById(ViewIds.evaluationContainer);

        // Both lookups are null-checked, so the method does nothing to a view that is not found.
        if (parent != null) {
            parent.removeAllViews();
            parent.invalidate();
        }

        if (this.shipSpinner != null) {
            this.shipSpinner.setSelection(0);
        }
    }

    /**
     * Runs for every result, whatever the request code, and reloads the ship list without a
     * progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        this.loadEvaluations(false);

        // Only a RESULT_OK from the self-IPM screen also clicks refreshButton. Any other result
        // reloads only the spinner data.
        if (requestCode == REQUEST_REFRESH && resultCode == android.app.Activity.RESULT_OK) {
            this.refreshButton.performClick();
        }

        // The superclass call comes last, after the reload and the refresh click have been
        // started.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the acknowledge confirmation from the confirm layout, with a fixed title, a message
     * from resources and NO/YES buttons. The pkIpm is kept by the YES listener.
     */
    public void showConfirmDialog(String pkIpm) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater()
                .inflate(LayoutIds.confirmDialog, null);

        TextView titleView = dialogView.findViewById(ViewIds.dialogTitle);
        titleView.setText("Pelago");

        TextView messageView = dialogView.findViewById(ViewIds.dialogMessage);
        messageView.setText(this.getString(StringIds.acknowledgeConfirmation));

        Button cancelButton = dialogView.findViewById(ViewIds.dialogNoButton);
        Button confirmButton = dialogView.findViewById(ViewIds.dialogYesButton);

        cancelButton.setText("NO");
        confirmButton.setText("YES");

        // Applied after the texts are set and before the listeners are attached, so the styling
        // does not replace them.
        ToolbarHelper.applyDialogStyle(dialogView, this.getApplicationContext());

        cancelButton.setOnClickListener((view) -> onCancelClick(view));
        // NO only closes the dialog. YES closes it and then acknowledges the captured pkIpm.
        confirmButton.setOnClickListener((view) -> onConfirmAck(pkIpm, view));

        alertDialogBuilder.setView(dialogView);

        // Any dialog still showing, such as an Info dialog, is cancelled before this one replaces
        // it.
        if (this.dialog != null) {
            this.dialog.cancel();
        }

        this.dialog = alertDialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Only the first grant result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the first
     * entry of the request array. A denial, or the empty array Android sends when the prompt is
     * cancelled, downloads nothing and shows no message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_STORAGE_PERMISSION
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileHelper.downloadFile(this,
                    this.pdfDirectory,
                    this.pdfFileName,
                    this.pdfUrl,
                    true);
        }
    }

    /**
     * Fetches the unread notification count without any dialog. Every failure path returns without
     * a message, so the badge keeps whatever it showed before.
     */
    private void loadUnreadNotifications() {

        HashMap headers = AppHelper.buildHeaders(this.getApplicationContext(), false, true);

        Call call = ServiceGenerator.createService(ApiService.class, headers)
                .p4eoGetUnreadNotifications(AppHelper.getEmployeeId(this.getApplicationContext()));

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // A null body, for example from a non-2xx status, simply returns.
                WsGetUnreadNotificationsResponse wsResponse = (WsGetUnreadNotificationsResponse)response.body();
                if (wsResponse == null) {
                    return;
                }

                // The numeric code has to be exactly 0 and the result text present. Otherwise the
                // badge is left unchanged.
                GetUnreadNotificationsResponse getUnreadNotificationsResponse = wsResponse.getResponse();
                if (getUnreadNotificationsResponse == null
                        || getUnreadNotificationsResponse.getCode() != 0L
                        || getUnreadNotificationsResponse.getResult() == null) {
                    return;
                }

                // -1 marks a failed parse. A result of "abc" returns here, and so does a literal
                // "-1".
                int unreadCount = -1;

                try {
                    unreadCount = Integer.parseInt(getUnreadNotificationsResponse.getResult());
                } catch (NumberFormatException ignored) {
                }

                if (unreadCount == -1) {
                    return;
                }

                // For zero, the text "null" is passed, which setNotificationBadge cannot parse, so
                // the badge is cleared. Any other count, such as "3", is passed through unchanged
                // and shown on the Inbox tab.
                if (unreadCount == 0) {
                    IPMSearchActivity.this.setNotificationBadge(0, "null");
                } else {
                    IPMSearchActivity.this.setNotificationBadge(0,
                            getUnreadNotificationsResponse.getResult());
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {
            }
        });
    }

    /**
     * Shows badgeValue on the given tab, on a red background, when it parses as an integer.
     * Anything else, including null, clears the badge by setting an empty string. -2 marks the
     * failed parse.
     */
    public void setNotificationBadge(int tabPosition, String badgeValue) {

        int notificationCount = -2;
        try {
            notificationCount = Integer.parseInt(badgeValue);
        } catch (NumberFormatException ignored) {
        }

        // A real value of -2 takes the same path as a failed parse and clears the badge.
        if (notificationCount != -2) {
            this.bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            this.bottomNavigation.setNotification(badgeValue, tabPosition);
        } else {
            this.bottomNavigation.setNotification("", tabPosition);
        }
    }

    /**
     * Fetches type "1" evaluations to build the ship filter. Whether the response has a body or
     * not, it then requests the unread count. showProgress is true when onCreate calls it and
     * false when onActivityResult reloads.
     */
    private void loadEvaluations(boolean showProgress) {

        if (showProgress) {

            if (this.progressDialog != null) {
                this.progressDialog.cancel();
            }

            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage(this.getString(StringIds.loadingMessage));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        Call evaluationCall;
        HashMap headers;
        headers = AppHelper.buildHeaders(this.getApplicationContext(), false, true);
        // The ship key and the last argument are both empty, so this call is not filtered by ship.
        evaluationCall = ServiceGenerator.createService(ApiService.class, headers)
                .p4eoEvaluation(AppHelper.getEmployeeId(this.getApplicationContext()), "1", "", "");
        evaluationCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // The dialog is dismissed only when this call showed it, so a silent reload does
                // not close a progress dialog that belongs to another request.
                if (showProgress) {
                    IPMSearchActivity.this.progressDialog.dismiss();
                }

                WsEvaluationResponse wsResponse = (WsEvaluationResponse)response.body();
                AppHelper appHelper;
                if (wsResponse != null) {
                    EvaluationResponse evaluationResponse = wsResponse.getResponse();
                    if (evaluationResponse != null) {

                        if (evaluationResponse.getCode() != null
                                && evaluationResponse.getCode().equals("0")) {

                            // A null or empty list keeps the previous evaluationList and spinner
                            // adapter, so earlier spinner positions stay valid.
                            if (evaluationResponse.getEvaluations() != null
                                    && !evaluationResponse.getEvaluations().isEmpty()) {

                                // A new list replaces the old one, and a new adapter is set right
                                // after it, so spinner positions and list indexes change together.
                                IPMSearchActivity.this.evaluationList = new ArrayList();
                                List shipList = new ArrayList();
                                // Index 0 is reserved for "All Ships". Evaluations with a null
                                // ship name are skipped here, in both lists, so that spinner
                                // position n still maps to evaluationList index n - 1.
                                shipList.add("All Ships");

                                for (Object evaluationItem : evaluationResponse.getEvaluations()) {
                                    EvaluationInfo evaluationInfo = (EvaluationInfo) evaluationItem;
                                    // Entries with no ship name go into neither list. For example,
                                    // evaluations A with ship "X", B with a null ship and C with
                                    // ship "Y" give the entries "All Ships", "X", "Y" and the list
                                    // [A, C], so position 2 maps to index 1, which is C.
                                    if (evaluationInfo.getShipName() != null) {
                                        shipList.add(evaluationInfo.getShipName());
                                        IPMSearchActivity.this.evaluationList.add(evaluationInfo);
                                    }
                                }

                                IPMSearchActivity.this.shipSpinner.setAdapter(
                                        new ArrayAdapter(IPMSearchActivity.this.getApplicationContext(),
                                                LayoutIds.spinnerItem, shipList));
                            }
                        } else if (evaluationResponse.getCode() != null
                                && evaluationResponse.getCode().equals("1000")) {

                            // Code "1000" ends the session in the same way as in searchAction, by
                            // clearing the token, opening PreloginActivity with the message and
                            // finishing.
                            AppHelper.clearUserToken(IPMSearchActivity.this.getApplicationContext());

                            Intent loginIntent = new Intent(IPMSearchActivity.this.getApplicationContext(), PreloginActivity.class);
                            loginIntent.putExtra("view_error", evaluationResponse.getMessage());
                            IPMSearchActivity.this.startActivity(loginIntent);
                            IPMSearchActivity.this.finish();
                        } else if (evaluationResponse.getMessage() != null) {
                            // Any other code with a message shows both together. With no message,
                            // the generic "1008 - System Error" is shown.
                            appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                    evaluationResponse.getCode() + " - " + evaluationResponse.getMessage());
                        } else {
                            appHelper = new AppHelper();
                            appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                        }
                    }
                } else {

                    // A missing body is mapped by HTTP status to the same messages as the other
                    // requests.
                    int code = response.code();
                    if (code >= 400 && code < 500) {

                        appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                "1004 (" + code + ") - Connection timeout. \nPlease check your network connection and try again.");
                    } else if (code >= 500 && code < 600) {

                        appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error",
                                "1008 (" + code + ") - Response timeout.\nPlease check your network connection and try again");
                    } else {

                        appHelper = new AppHelper();
                        appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1008 - System Error");
                    }
                }

                // Runs after every onResponse, including the error branches, so the badge is
                // refreshed even when the list could not be loaded.
                IPMSearchActivity.this.loadUnreadNotifications();
            }

            @Override
            public void onFailure(Call call, Throwable error) {

                if (showProgress) {
                    IPMSearchActivity.this.progressDialog.dismiss();
                }

                // No unread-count request follows a failure, so the badge keeps its old value.
                call.cancel();

                AppHelper appHelper = new AppHelper();
                appHelper.showInfoDialog(IPMSearchActivity.this, "Error", "1004 - Service unreachable");
            }
        });
    }

    /**
     * The order of setup matters. Views and the typeface are set before the toolbar and the
     * navigation are built, and bottomNavigation has to exist before loadEvaluations, because that
     * call chains the unread request that writes the badge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityIpmSearch);

        this.toolbar = this.findViewById(ViewIds.toolbar);
        // The regular font file is read from the app assets. The heading gets a bold style on top
        // of it.
        this.typeface = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");
        this.headingView = this.findViewById(ViewIds.headingText);
        this.helpTextView = this.findViewById(ViewIds.helpText);
        this.statusView = this.findViewById(ViewIds.statusText);
        this.shipSpinner = this.findViewById(ViewIds.shipSpinner);

        this.clearButton = this.findViewById(ViewIds.clearButton);
        this.clearButton.setTypeface(this.typeface);
        this.clearButton.setOnClickListener((buttonView) -> this.onClearClick(buttonView));

        // The view with the search id is kept as refreshButton. Acknowledge, comment and
        // onActivityResult click it programmatically.
        this.refreshButton = this.findViewById(ViewIds.searchButton);
        this.headingView.setTypeface(this.typeface, Typeface.BOLD);
        this.headingView.setTextColor(Color.parseColor("#C1A371"));
        this.helpTextView.setTypeface(this.typeface);
        this.statusView.setTypeface(this.typeface);

        this.helpTextView.setOnClickListener((helpButtonView) -> this.showHelpDialog(helpButtonView));
        // A null title leaves the toolbar blank. true makes a tap on the toolbar only close this
        // screen, without opening the dashboard.
        this.setupToolbar(null, true);

        this.rootView = this.findViewById(ViewIds.rootView);
        this.contentLayout = this.findViewById(ViewIds.contentLayout);

        // Builds the tabs before any request runs, so a fast unread response always finds
        // bottomNavigation set.
        this.setupBottomNavigation();
        // The first load shows a progress dialog, unlike the silent reload in onActivityResult.
        this.loadEvaluations(true);
    }

    /**
     * Adds the tabs, colours the bar and selects Menu. The tab listener is attached only after
     * setCurrentItem, so that selection does not reach onNavigationTabSelected, which would
     * otherwise finish the screen.
     */
    public void setupBottomNavigation() {

        this.bottomNavigation = this.findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.inboxIcon, ColorIds.navigationItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.navigationItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.navigationItem);

        this.bottomNavigation.addItem(inboxItem);
        // Logout is added second, so it sits at position 1 between Inbox and Menu.
        this.bottomNavigation.addItem(logoutItem);
        this.bottomNavigation.addItem(menuItem);
        this.bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        this.bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        this.bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        this.bottomNavigation.setForceTint(true);
        this.bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Position 2 is Menu, given the order in which the items were added above.
        this.bottomNavigation.setCurrentItem(2);

        // Every tab tap goes to onNavigationTabSelected, including a tap on the tab that is
        // already selected, because wasSelected is not checked.
        this.bottomNavigation.setOnTabSelectedListener((position, wasSelected) ->
                this.onNavigationTabSelected(position, wasSelected));
        this.bottomNavigation.setOnNavigationPositionListener((position) ->
                onNavigationPosition(position));
    }

    /**
     * Colours the status bar, clears or sets the toolbar title, picks a toolbar background by
     * screen size and makes the whole toolbar act as a back control.
     */
    public void setupToolbar(String title, boolean hideNavAction) {

        Window window = this.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        // The toolbar is looked up again here, and every toolbar step is skipped when the layout
        // has no view with that id.
        this.toolbar = this.findViewById(ViewIds.toolbar);

        if (this.toolbar != null) {

            if (title != null && !title.isEmpty()) {
                this.toolbar.setTitle(title);
            } else {
                this.toolbar.setTitle("");
            }

            // There are three bands of smallest width in dp. Up to 320 uses the small background,
            // above 320 up to 360 the medium one, and above 360 the large one. For example, 360
            // gives medium and 411 gives large.
            double screenWidth = AppHelper.getSmallestScreenWidthDp(this.getWindowManager());
            if (screenWidth > 320.0D && screenWidth <= 360.0D) {
                this.toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackgroundMedium));
            } else if (screenWidth <= 320.0D) {
                this.toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackgroundSmall));
            } else {
                this.toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackgroundLarge));
            }

            // The whole toolbar acts as the back control. onCreate passes hideNavAction=true, so a tap
            // only finishes this screen.
            this.toolbar.setOnClickListener((toolbarButtonView) ->
                    this.onToolbarNavClick(hideNavAction, toolbarButtonView));
        }
    }
}
