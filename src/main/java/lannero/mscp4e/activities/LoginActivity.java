/*
 * Runs the login screen: it prefills saved credentials, checks the typed ID and password, and
 * sends them to the authentication web service. onCreate builds the form, decrypts any saved
 * credentials and wires the listeners, which all lead to validateAndLogin. validateAndLogin runs
 * the local checks and then calls performLogin, whose Retrofit callback either shows an error
 * dialog or saves the token and credentials before starting the next activity. The
 * "user_info_storage" preferences are shared: onCreate reads the encrypted email and password, and
 * a successful login writes the token, employee id and value badge. The password-reset screen
 * reports back through onActivityResult, which shows its message and clears the form.
 */
package lannero.mscp4e.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

import java.util.HashMap;

import lannero.mscp4e.models.Credenziali;
import lannero.mscp4e.models.LoginResponse;
import lannero.mscp4e.models.WsLoginResponse;
import lannero.mscp4e.utils.P4eoGlobal;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Loaded once from assets in onCreate and applied to the title, the two fields, the checkbox
     * and the login button.
     */
    Typeface typeface;
    /**
     * Kept in a field so performLogin can cancel a dialog left from an earlier attempt, and so the
     * asynchronous callbacks can dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by the ID-info popup and the reset-message popup. Each new popup cancels the previous
     * one, so the four close/OK handlers always dismiss the dialog on screen.
     */
    AlertDialog popupDialog;

    // UI references.
    Toolbar toolbar;
    private AutoCompleteTextView emailField;
    private EditText passwordField;
    private CheckBox rememberCheckBox;
    private View progressView;
    private View formView;
    /**
     * Read once from the "msc_connect" intent extra, defaulting to false. It decides whether a
     * successful login opens the web view or the dashboard.
     */
    private boolean connectMode;
    /**
     * Hold the field contents captured at the moment validateAndLogin runs. performLogin receives
     * them as arguments and does not read these fields.
     */
    String username;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);

        setupToolbar(null, false);
        // Each setTypeface call below depends on this asset load. A missing font file would throw
        // here, before any view is configured.
        typeface = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        final TextView textViewForgotPassword = findViewById(ViewIds.textviewforgotpassword);
        final float smallestScreenWidth = AppHelper.getSmallestScreenWidthDp(getWindowManager());
        // The header is picked by platform level, then by width. Releases up to O get the plain
        // header with no colour filter. Newer releases pick a variant by smallest screen width and
        // tint it.
        final ImageView iv = findViewById(ViewIds.zendeskicon);

        // controllo versione API piattaforma
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            Picasso.with(this).load(DrawableIds.login_header).into(iv);
        } else {
            // For example, a 320dp device gets the small header and a 411dp device gets the large
            // one. The else-if condition is the exact complement, so one of the two always loads.
            if (smallestScreenWidth <= 360) { // small screen
                Picasso.with(this).load(DrawableIds.login_header_small).into(iv);
            } else if (smallestScreenWidth > 360) {
                Picasso.with(this).load(DrawableIds.login_header_large).into(iv);
            }
            iv.setColorFilter(ToolbarHelper.overlayColor(70));
        }


        textViewForgotPassword.setOnClickListener(this::openResetPassword);

        // Must be set before any login can finish, because the success path in performLogin
        // branches on it.
        connectMode = getIntent().getBooleanExtra("msc_connect", false);

        // Set up the login form.
        final TextView textViewTitle = findViewById(ViewIds.textviewtitle);
        textViewTitle.setTypeface(typeface);
        textViewForgotPassword.setTypeface(typeface, Typeface.BOLD);
        emailField = findViewById(ViewIds.email);
        emailField.setTypeface(typeface);
        passwordField = findViewById(ViewIds.password);
        passwordField.setTypeface(typeface);
        rememberCheckBox = findViewById(ViewIds.checkboxremember);
        rememberCheckBox.setTypeface(typeface);
        // The listener is attached before the prefill below calls setChecked(true). It fires then
        // with checked true, which does nothing.
        rememberCheckBox.setOnCheckedChangeListener(this::onRememberCheckedChanged);

        // The same store and keys are written by performLogin after a successful login. Both
        // values are stored as hex text of AES-encrypted bytes, so they are decoded here in the
        // reverse order.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info_storage", MODE_PRIVATE);
        String strEmail = sharedPreferences.getString("user_email", "");
        String strPassword = sharedPreferences.getString("user_password", "");
        // This local password shadows the field of the same name, so the field stays unset until
        // validateAndLogin fills it.
        String password = AppHelper.decryptAes(AppHelper.hexStringToBytes(strPassword));
        String email = AppHelper.decryptAes(AppHelper.hexStringToBytes(strEmail));

        // The form is prefilled and the remember box ticked only when both decrypted values are
        // present and non-empty. Otherwise the fields stay blank.
        if (email != null && !email.isEmpty() && password != null && !password.isEmpty()) {
            if (email.contains("xyz") && email.contains("@harbor")) {
                int atIndex = email.indexOf("@");
                // Shows only the characters from index 3 up to the '@'. For example, a saved
                // address with '@' at index 9 shows its characters 3 through 8, the part typed
                // into the ID field.
                emailField.setText(email.substring(3, atIndex));
            } else {
                emailField.setText(email);
            }
            passwordField.setText(password);
            rememberCheckBox.setChecked(true);
        }
        passwordField.setOnEditorActionListener(this::onPasswordEditorAction);

        Button btnLogin = findViewById(ViewIds.buttonlogin);
        btnLogin.setOnClickListener(this::onLoginClicked);
        btnLogin.setTypeface(typeface);

        formView = findViewById(ViewIds.loginform);
        progressView = findViewById(ViewIds.loginprogress);
    }

    private boolean onPasswordEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Accepts the layout's custom login IME action and IME_NULL, the value sent for a hardware
        // Enter key. Returning true consumes the event. Any other action falls through to the
        // default handling.
        if (actionId == ViewIds.login || actionId == EditorInfo.IME_NULL) {
            validateAndLogin();
            return true;
        }
        return false;
    }

    private void onLoginClicked(View b) {
        validateAndLogin();
    }

    /**
     * Only unticking clears the fields. Ticking leaves them as they are, and nothing is written to
     * preferences here. The saved credentials change only at the next successful login.
     */
    private void onRememberCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (!checked) {
            emailField.setText("");
            passwordField.setText("");
        }
    }

    private void openResetPassword(View v) {
        Intent intent = new Intent(getApplicationContext(), ResetPasswordDispatcherActivity.class);
        // Request code 200 is what onActivityResult matches to handle the reset screen's result.
        startActivityForResult(intent, 200);
    }

    // chiamata WS autenticazione utente
    private void performLogin(final String email, final String password, String deviceId, String appVersion) {

        // A second attempt while a dialog is still tracked replaces it rather than stacking
        // dialogs.
        if (progressDialog != null) progressDialog.cancel();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(StringIds.progressdialog_wait));
        progressDialog.setIndeterminate(true);
        // Non-cancelable, so the user cannot interact with the form until a callback or the catch
        // block dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            final String osVersion = Build.VERSION.RELEASE;
            HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), true, false);
            Log.d("param", headers.toString());
            ApiService service = ServiceGenerator.createService(ApiService.class, headers);
            // enqueue returns immediately. The callback methods run later on the main thread,
            // which is why they can touch views and dialogs directly.
            service.p4eoAuthentication(new Credenziali(email, password, deviceId, "2", appVersion, osVersion))
                    .enqueue(new Callback<WsLoginResponse>() {
                        @Override
                        public void onResponse(Call<WsLoginResponse> call, Response<WsLoginResponse> response) {
                            // body() is null when the HTTP status is not successful, or when a
                            // successful response carries no body.
                            final WsLoginResponse wsLoginResponse = response.body();
                            progressDialog.dismiss();
                            if (wsLoginResponse == null) {
                                // nessun body: errore HTTP 4xx / 5xx
                                int statusCode = response.code();
                                // Example: a 404 gives the "1004 (404)" message and a 503 gives
                                // "1008 (503)". Any other code without a body, such as a 200 with
                                // an empty body, falls through to the generic system error.
                                if (statusCode >= 400 && statusCode < 500) {
                                    new AppHelper().showInfoDialog(LoginActivity.this,
                                            "Error",
                                            "1004" + " (" + statusCode + ") - "
                                                    + "Connection timeout. \nPlease check your network connection and try again.");
                                } else if (statusCode >= 500 && statusCode < 600) {
                                    new AppHelper().showInfoDialog(LoginActivity.this,
                                            "Error",
                                            "1008" + " (" + statusCode + ") - "
                                                    + "Response timeout.\nPlease check your network connection and try again");
                                } else {
                                    new AppHelper().showInfoDialog(LoginActivity.this,
                                            "Error",
                                            "1008 - System Error");
                                }
                                return;
                            }
                            // The service wraps the real result. A missing inner response is
                            // reported as a system error in the last else.
                            LoginResponse loginResponse = wsLoginResponse.getResponse();
                            if (loginResponse != null) {
                                // Code 0 means the credentials were accepted. Within it, a
                                // defaultPassword of "1" blocks the login. Otherwise a non-empty
                                // token means success, and anything else marks both fields as
                                // invalid.
                                if (loginResponse.getCode() == 0) {
                                    if (loginResponse.getDefaultPassword() != null && loginResponse.getDefaultPassword().equals("1")) {
                                        new AppHelper().showInfoDialog(LoginActivity.this,
                                                "Error",
                                                getString(StringIds.error_1008));
                                        return;
                                    } else if (loginResponse.getToken() != null && !loginResponse.getToken().isEmpty()) {
                                        // successo, salva le informazioni user
                                        SharedPreferences sharedPreferences = LoginActivity.this.getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
                                        // Token and employee id are staged in the editor here, but
                                        // nothing is persisted until the commit further down.
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("user_token", loginResponse.getToken());
                                        editor.putString("employee_id", String.valueOf(loginResponse.getEmployeeId()));
                                        // The application object must be a P4eoGlobal, or this
                                        // cast throws. It keeps the whole response for later
                                        // screens.
                                        P4eoGlobal p4eoGlobal = (P4eoGlobal) LoginActivity.this.getApplication();
                                        p4eoGlobal.setLoginResponse(loginResponse);

                                        int drawableUserValue = 0;

                                        String strEmail = "";
                                        String strPassword = "";
                                        // With the box unticked, empty strings overwrite any
                                        // stored credentials. onCreate then finds empty values and
                                        // leaves the form blank next time.
                                        if (rememberCheckBox.isChecked()) {
                                            strEmail = AppHelper.bytesToHexString(AppHelper.encryptAes(email));
                                            strPassword = AppHelper.bytesToHexString(AppHelper.encryptAes(password));
                                        }

                                        editor.putString("user_email", strEmail);
                                        editor.putString("user_password", strPassword);
                                        // commit writes synchronously, so the token and
                                        // credentials are on disk before the next activity starts.
                                        editor.commit();

                                        String userValue = loginResponse.getMscValue();
                                        if (userValue != null) {
                                            // The value is parsed as an int. For example, "3"
                                            // gives 3, which both chooses the badge below and is
                                            // passed to the dashboard. When the value is null, 0
                                            // is passed.
                                            drawableUserValue = Integer.parseInt(userValue);
                                            // Values 1 to 5 all store the same badge drawable and
                                            // label. Any other number adds nothing, though the
                                            // second commit still runs.
                                            switch (drawableUserValue) {
                                                case 1:
                                                case 2:
                                                case 3:
                                                case 4:
                                                case 5:
                                                    editor.putInt("user_value_resource", DrawableIds.user_value_badge);
                                                    editor.putString("user_value", getString(StringIds.onboarding_user_value));
                                                    break;
                                            }
                                            editor.commit();
                                        }

                                        // Connect mode opens the web view at a fixed URL. Normal
                                        // mode opens the dashboard with the survey flag and the
                                        // parsed value.
                                        if (LoginActivity.this.connectMode) {
                                            Intent intent = new Intent(LoginActivity.this.getApplicationContext(), MyWebViewActivity.class);
                                            intent.putExtra("url", "https://connect.xyz.example");
                                            LoginActivity.this.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(LoginActivity.this.getApplicationContext(), DashboardActivity.class);
                                            intent.putExtra("employee_survey", loginResponse.getEmployeeSurvey());
                                            intent.putExtra("mscValue", drawableUserValue);
                                            LoginActivity.this.startActivity(intent);
                                        }
                                        // Removes the login screen from the back stack, so Back
                                        // from the next screen does not return here.
                                        finish();
                                    } else {
                                        // Both fields get an error, and since the password field
                                        // requests focus last, it ends up focused.
                                        emailField.setError(getString(StringIds.error_login_invalid_email));
                                        emailField.requestFocus();
                                        passwordField.setError(getString(StringIds.error_login_invalid_password));
                                        passwordField.requestFocus();
                                        return;
                                    }
                                } else if (loginResponse.getMessage() != null) {
                                    // A non-zero code with a message shows that code and message.
                                    // Without a message, the generic system error is shown.
                                    new AppHelper().showInfoDialog(LoginActivity.this,
                                            "Error",
                                            loginResponse.getCode() + " - " + loginResponse.getMessage());
                                } else {
                                    new AppHelper().showInfoDialog(LoginActivity.this,
                                            "Error",
                                            "1008 - System Error");
                                }
                            } else {
                                new AppHelper().showInfoDialog(LoginActivity.this,
                                        "Error",
                                        "1008 - System Error");
                            }
                        }

                        @Override
                        public void onFailure(Call<WsLoginResponse> call, Throwable t) {
                            // Runs on transport failures, such as no connection or a timeout,
                            // where no HTTP response was received.
                            new AppHelper().showInfoDialog(LoginActivity.this,
                                    "Error",
                                    "1004 - Service unreachable");
                            progressDialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            // Catches only exceptions thrown while building the headers, the service or the call.
            // Failures after enqueue arrive through onFailure instead.
            progressDialog.dismiss();
            new AppHelper().showInfoDialog(LoginActivity.this, "Error", "1008 - System Error");
        }
    }

    /*
    parametri validazioni login, chiama webservice
    */
    public void validateAndLogin(){


        // Reset errors.
        emailField.setError(null);
        // Clears the errors from a previous attempt, so only the current problems are shown.
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        username = emailField.getText().toString();
        password = passwordField.getText().toString();

        // cancel records whether any check failed. focusView records the field to focus, and the
        // last failing check wins.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            // The password is checked first, so when both fields fail, the ID check below
            // overwrites focusView and the ID field gets focus.
            passwordField.setError(getString(StringIds.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(username)) {
            emailField.setError(getString(StringIds.error_field_required));
            focusView = emailField;
            cancel = true;
        }else if (!AppHelper.isNumeric(username)) {
            // The ID field accepts only what AppHelper.isNumeric approves. Non-numeric input shows
            // the invalid-email message and stops the login.
            emailField.setError(getString(StringIds.error_login_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        // The focusView dereference is only reached when cancel is true, and every branch that
        // sets cancel also sets focusView.
        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The device's ANDROID_ID, as push registration sends it; a null id is replaced by an
            // empty string, so a non-null device id is always sent.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null) deviceId = "";
            // The app version sent with the credentials is a fixed string, not read from the
            // package.
            String appVersion = "2.1.21";
            performLogin(username, password, deviceId, appVersion);
        }
    }

    /*
    setup toolbar di questo layout, i parametri permettono di recuperare e visualizzare message
    */
    public void setupToolbar(final String message, boolean hideNavAction) {
        Window window = getWindow();
        // setStatusBarColor has an effect only while the window draws the system bar backgrounds,
        // so this flag must be added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.status_bar));

        // The field is kept for this activity, and ToolbarHelper looks the same toolbar up again
        // by id.
        toolbar = findViewById(ViewIds.toolbar);

        // onCreate passes a null message and false, which leaves the navigation action visible.
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, message, hideNavAction);
    }

    /*
    nasconde/mostra form login e progress loading con animazione
     */
    public void showProgress(final boolean show) {
        // Both views animate over the platform's short animation time, in opposite alpha
        // directions.
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade starts, and the end listener sets it again. The view
        // therefore ends in the requested state even if the animation is cut short.
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate()
                .setDuration(duration)
                .alpha(show ? 0 : 1)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        formView.setVisibility(show ? View.GONE : View.VISIBLE);
                    }
                });

        // The progress view follows the same pattern as the form, with the show flag inverted.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate()
                .setDuration(duration)
                .alpha(show ? 1 : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /*
    permette visualizzare le informazioni riguardanti l'iD utente
    */
    public void mscIdPopup(View v) {
        // Takes a View parameter so it can be used as a click handler.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View popupView = getLayoutInflater().inflate(LayoutIds.dialog_popup_infodialog, null);

        final TextView p4eoDialogTitle = popupView.findViewById(ViewIds.popuptitle);
        p4eoDialogTitle.setText("XYZ iD");
        final TextView p4eoDialogText = popupView.findViewById(ViewIds.popuptext);
        p4eoDialogText.setText(getString(StringIds.login_id_explanation));

        ImageView ivClose = popupView.findViewById(ViewIds.popupclose);
        // Both the close icon and the OK button dismiss the dialog held in popupDialog.
        ivClose.setOnClickListener(this::onIdInfoCloseClicked);
        Button btn = popupView.findViewById(ViewIds.popupok);
        btn.setText(android.R.string.ok);
        ToolbarHelper.applyDialogStyle(popupView, getApplicationContext());
        btn.setOnClickListener(this::onIdInfoOkClicked);

        dialogBuilder.setView(popupView);
        // Cancels any popup still tracked, so popupDialog always points to the one now shown.
        if (popupDialog != null) popupDialog.cancel();
        popupDialog = dialogBuilder.create();
        popupDialog.show();
    }

    private void onIdInfoOkClicked(View view) {
        popupDialog.dismiss();
    }

    private void onIdInfoCloseClicked(View view) {
        popupDialog.dismiss();
    }

    /*
    permette ritornare informazioni reset password
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code from openResetPassword. Results for other request codes are
        // ignored here.
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                // The reset screen may return a message. A dialog is built only when that message
                // is non-empty.
                String message = data.getStringExtra("message");
                if (message != null && !message.isEmpty()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    View popupView = getLayoutInflater().inflate(LayoutIds.dialog_popup_infodialog, null);

                    final TextView p4eoDialogTitle = popupView.findViewById(ViewIds.popuptitle);
                    p4eoDialogTitle.setText("Harbor");
                    final TextView p4eoDialogText = popupView.findViewById(ViewIds.popuptext);
                    p4eoDialogText.setText(message);

                    ImageView ivClose = popupView.findViewById(ViewIds.popupclose);
                    ivClose.setOnClickListener(this::onMessageCloseClicked);
                    Button btn = popupView.findViewById(ViewIds.popupok);
                    btn.setText(android.R.string.ok);
                    ToolbarHelper.applyDialogStyle(popupView, getApplicationContext());
                    btn.setOnClickListener(this::onMessageOkClicked);

                    dialogBuilder.setView(popupView);
                    if (popupDialog != null) popupDialog.cancel();
                    popupDialog = dialogBuilder.create();
                    popupDialog.show();
                }
                // After any successful reset result, with or without a message, both fields are
                // cleared so old credentials are not reused.
                emailField.setText("");
                passwordField.setText("");
            }
            // Runs for every result of the reset request, including cancellation, and restores the
            // form view.
            showProgress(false);
        }
    }

    /**
     * Used only by the reset-message popup, and acts on the dialog currently held in popupDialog.
     */
    private void onMessageOkClicked(View view) {
        popupDialog.dismiss();
    }

    private void onMessageCloseClicked(View view) {
        popupDialog.dismiss();
    }
}
