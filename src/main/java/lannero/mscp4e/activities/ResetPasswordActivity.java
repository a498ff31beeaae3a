/*
 * Runs a form screen that either resets a forgotten password or changes a known one, depending on
 * the "reset_ops" string extra read in onCreate. That value decides which fields are shown and
 * styled, which fields are required, what the info popups say and which of three Retrofit calls
 * submitForm makes. submitForm first checks that the required fields are filled, then checks the
 * password rules and the confirmation, and only then sends a request. Every request path shares
 * one non-cancelable progress dialog. On a response code of 0 the activity returns RESULT_OK with
 * a "message" extra and finishes; any other outcome shows an error dialog. Popups and the custom
 * date picker share the single currentDialog slot, so opening one cancels the one before it.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import lannero.mscp4e.models.ResetPasswordInfo;
import lannero.mscp4e.models.ResetPasswordResponse;
import lannero.mscp4e.models.WsResetPasswordResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Holds the employee code. The focus listener and the text watcher set up in onCreate keep the
     * text "msc" in it, and the request methods drop its first three characters before sending it.
     */
    private EditText mscField;
    private EditText customerIdField;
    /**
     * dateText is plain text written by either date picker, and submitForm reads it unchanged as
     * the date-of-birth string sent to the server.
     */
    TextView dateText;  Calendar calendar;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText oldPasswordField;

    Button submitButton;
    CheckBox showPasswordCheckBox;
    /**
     * Shared by all three request methods; each one cancels the previous dialog before it creates
     * a new one, and its callbacks dismiss the dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Seed values for the framework DatePickerDialog, using Calendar's zero-based month; onCreate
     * sets them to today and onDateSet overwrites them.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;

    /**
     * Value of the "reset_ops" extra, or null when the extra is absent; submitForm, infoAction and
     * onCreate all branch on it.
     */
    String resetOps;
    /**
     * Stays -1 unless resetOps is "msccode_email_reset_pwd" (0) or "officer_reset_pwd" (1); it is
     * sent only on the resetPassword path.
     */
    int resetMode;
    private View scrollView;
    private View contentView;

    Toolbar toolbar;
    Typeface typeface;

    /**
     * The one dialog slot shared by the custom date picker and the info popups; each dismiss
     * helper closes whatever dialog it currently holds.
     */
    AlertDialog currentDialog;

    /**
     * Callback of the framework DatePickerDialog created by onCreateDialog; it stores the chosen
     * date so that picker reopens on it.
     */
    private final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            pickedYear = year;
            pickedMonth = month;
            pickedDay = day;

            // The month arrives zero-based, so one is added before padding. For example, day 5 and
            // month index 2 give "05-03-" followed by the year and a trailing space.
            dateText.setText((pickedDay < 10 ? "0" : "") + pickedDay + "-" + ((pickedMonth + 1 >= 10) ? "" : "0")
                    + (pickedMonth + 1) + "-" + pickedYear + " ");

            // Moves focus off the date field, so the next focus on it fires onDateFocusChanged
            // again.
            passwordField.requestFocus();
        }
    };

    /**
     * Sends the change-password request, which carries the old and the new password along with the
     * date of birth; the code minus its first three characters goes as a separate argument to
     * p4eoChangePassword.
     */
    private void changePassword(String mscCode, String dob, String oldPassword, String passwordChangeToSet) {
        // Closes any dialog left over from an earlier submit before the field is replaced, so only
        // one spinner is ever on screen.
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(ResetPasswordActivity.this);
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss the spinner while the call runs; only the
        // callbacks below close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Strip the "msc" prefix from the code.
        String employeeId = mscCode.substring(3);
        ResetPasswordInfo reset = new ResetPasswordInfo(dob, oldPassword, passwordChangeToSet);
        // Builds a fresh service for each request, with headers from AppHelper.buildHeaders.
        ApiService service = ServiceGenerator.createService(ApiService.class, AppHelper
                .buildHeaders(getApplicationContext(), true, false));

        Call<WsResetPasswordResponse> call = service.p4eoChangePassword(employeeId, reset);
        // enqueue runs the call in the background, and on Android Retrofit delivers these
        // callbacks on the main thread, so they can touch dialogs and finish the activity
        // directly.
        call.enqueue(new Callback<WsResetPasswordResponse>() {
            @Override
            public void onResponse(Call<WsResetPasswordResponse> call, Response<WsResetPasswordResponse> response) {
                WsResetPasswordResponse wsResetPasswordResponse = response.body();
                // The spinner is dismissed before any error dialog is shown, so the two never
                // stack.
                progressDialog.dismiss();

                // A null body means no parsed payload, for example an error status. Its code picks
                // the message: 404 gives "1004 (404) - Connection timeout...", 503 gives "1008
                // (503) - Response timeout...", and anything else falls to the generic system
                // error.
                if (wsResetPasswordResponse == null) {
                    int statusCode = response.code();

                    if (statusCode >= 400 && statusCode < 500) {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1004 ("+ statusCode + ")" + " - " +
                                "Connection timeout. \nPlease check your network connection and try again.");
                        return;
                    } else if (statusCode >= 500 && statusCode < 600) {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1008 ("+ statusCode + ")" + " - " +
                                "Response timeout.\nPlease check your network connection and try again");
                        return;
                    }

                    // Reached for a null body whose status is outside 400 to 599, such as a
                    // successful status with an empty body.
                    new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1008 - System Error");
                    return;
                }

                ResetPasswordResponse resetPasswordResponse = wsResetPasswordResponse.getResponse();

                if (resetPasswordResponse != null) {
                    // Code 0 is the only success value; the server message is handed back to the
                    // caller, which reads it from the result intent under the key "message".
                    if (resetPasswordResponse.getCode() == 0) {
                        Intent resultData = new Intent();
                        resultData.putExtra("message", resetPasswordResponse.getMessage());
                        setResult(RESULT_OK, resultData);
                        finish();
                    } else {
                        // A non-zero code with a message is shown as "code - message", for example
                        // code 3 with "Bad date" becomes "3 - Bad date"; a null message falls back
                        // to the system error.
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                                resetPasswordResponse.getMessage() != null ? (resetPasswordResponse.getCode() + " - " +
                                        resetPasswordResponse.getMessage()) : "1008 - System Error");
                    }
                } else {
                    new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                            "1008 - System Error");
                }
            }

            @Override
            public void onFailure(Call<WsResetPasswordResponse> call, Throwable t) {
                // Transport failures, such as no connection or an unparseable body, end up here
                // and all show the same "1004 - Service unreachable" text.
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                        "1004 - Service unreachable");
                call.cancel();
            }
        });

    }

    /**
     * Reset path used when resetOps is neither "shipmoney_reset_pwd" nor "change_pwd". The
     * resetMode parameter hides the field of the same name, though submitForm passes that field
     * in. Its response handling matches changePassword exactly.
     */
    private void resetPassword(String mscCode, String customerId, String dob, String password, int resetMode) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(ResetPasswordActivity.this);
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String employeeId = mscCode.substring(3);
        // The new password is passed twice along with the customer ID, date of birth and mode,
        // because submitForm has already checked that both entries match.
        ResetPasswordInfo reset = new ResetPasswordInfo(customerId, dob, password, password, resetMode);
        ApiService service = ServiceGenerator.createService(ApiService.class, AppHelper
                .buildHeaders(getApplicationContext(), true, false));

        // Like changePassword, the code minus its first three characters travels as a separate
        // argument, not inside the body.
        Call<WsResetPasswordResponse> call = service.p4eoResetPassword(employeeId, reset);
        call.enqueue(new Callback<WsResetPasswordResponse>() {
            @Override
            public void onResponse(Call<WsResetPasswordResponse> call, Response<WsResetPasswordResponse> response) {
                WsResetPasswordResponse wsResetPasswordResponse = response.body();
                progressDialog.dismiss();

                if (wsResetPasswordResponse == null) {
                    int statusCode = response.code();

                    if (statusCode >= 400 && statusCode < 500) {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1004 ("+ statusCode + ")" + " - " +
                                "Connection timeout. \nPlease check your network connection and try again.");
                        return;
                    } else if (statusCode >= 500 && statusCode < 600) {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1008 ("+ statusCode + ")" + " - " +
                                "Response timeout.\nPlease check your network connection and try again");
                        return;
                    }

                    new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1008 - System Error");
                    return;
                }

                ResetPasswordResponse resetPasswordResponse = wsResetPasswordResponse.getResponse();

                if (resetPasswordResponse != null) {
                    if (resetPasswordResponse.getCode() == 0) {
                        Intent resultData = new Intent();
                        resultData.putExtra("message", resetPasswordResponse.getMessage());
                        setResult(RESULT_OK, resultData);
                        finish();
                    } else {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                                resetPasswordResponse.getMessage() != null ? (resetPasswordResponse.getCode() + " - " +
                                        resetPasswordResponse.getMessage()) : "1008 - System Error");
                    }
                } else {
                    new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                            "1008 - System Error");
                }
            }

            @Override
            public void onFailure(Call<WsResetPasswordResponse> call, Throwable t) {
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                        "1004 - Service unreachable");
                call.cancel();
            }
        });
    }

    /**
     * Reset path for "shipmoney_reset_pwd". It differs from resetPassword in two ways: the
     * employee code goes inside the request body, and no mode is sent. Its response handling
     * matches the other two methods.
     */
    private void resetPasswordV2(String mscCode, String customerId, String dob, String password) {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

        progressDialog = new ProgressDialog(ResetPasswordActivity.this);
        progressDialog.setMessage(getString(StringIds.loadingMessage));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String employeeId = mscCode.substring(3);
        // Unlike the other two paths, the stripped employee code is put inside ResetPasswordInfo
        // itself.
        ResetPasswordInfo reset = new ResetPasswordInfo(employeeId, customerId, dob, password, password);
        ApiService service = ServiceGenerator.createService(ApiService.class, AppHelper
                .buildHeaders(getApplicationContext(), true, false));

        // p4eoResetPasswordv2 takes only the body, since the employee code is already inside it.
        Call<WsResetPasswordResponse> call = service.p4eoResetPasswordv2(reset);
        call.enqueue(new Callback<WsResetPasswordResponse>() {
            @Override
            public void onResponse(Call<WsResetPasswordResponse> call, Response<WsResetPasswordResponse> response) {
                WsResetPasswordResponse wsResetPasswordResponse = response.body();
                progressDialog.dismiss();

                if (wsResetPasswordResponse == null) {
                    int statusCode = response.code();

                    if (statusCode >= 400 && statusCode < 500) {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1004 ("+ statusCode + ")" + " - " +
                                "Connection timeout. \nPlease check your network connection and try again.");
                        return;
                    } else if (statusCode >= 500 && statusCode < 600) {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1008 ("+ statusCode + ")" + " - " +
                                "Response timeout.\nPlease check your network connection and try again");
                        return;
                    }

                    new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error", "1008 - System Error");
                    return;
                }

                ResetPasswordResponse resetPasswordResponse = wsResetPasswordResponse.getResponse();

                if (resetPasswordResponse != null) {
                    if (resetPasswordResponse.getCode() == 0) {
                        Intent resultData = new Intent();
                        resultData.putExtra("message", resetPasswordResponse.getMessage());
                        setResult(RESULT_OK, resultData);
                        finish();
                    } else {
                        new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                                resetPasswordResponse.getMessage() != null ? (resetPasswordResponse.getCode() + " - " +
                                        resetPasswordResponse.getMessage()) : "1008 - System Error");
                    }
                } else {
                    new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                            "1008 - System Error");
                }
            }

            @Override
            public void onFailure(Call<WsResetPasswordResponse> call, Throwable t) {
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(ResetPasswordActivity.this, "Error",
                        "1004 - Service unreachable");
                call.cancel();
            }
        });
    }

    /**
     * These dismiss helpers are the click targets of the close icon and OK button in the info
     * popups; each closes whatever currentDialog holds at the moment of the click.
     */
    private void dismissShipMoneyInfoIcon(View view) {
        currentDialog.dismiss();
    }

    private void dismissShipMoneyInfoButton(View view) {
        currentDialog.dismiss();
    }

    private void dismissSecureCodeIcon(View view) {
        currentDialog.dismiss();
    }

    private void dismissSecureCodeButton(View view) {
        currentDialog.dismiss();
    }

    /**
     * Reads the custom picker's date, formats it as dd-MM-yyyy and closes the dialog. Unlike
     * onDateSet, it does not update pickedYear, pickedMonth and pickedDay.
     */
    private void setDateFromPicker(DatePicker view, View v) {
        int selectedYear = view.getYear();
        // DatePicker months are zero-based, so one is added. For example, index 8 becomes 9 and
        // then the padded "09".
        int selectedMonth = view.getMonth() + 1;
        int selectedDay = view.getDayOfMonth();
        String monthStr = String.valueOf(selectedMonth);
        String dayStr = String.valueOf(selectedDay);


        if (selectedMonth <= 9) {
            monthStr = "0" + selectedMonth;
        }
        if (selectedDay <= 9) {
            dayStr = "0" + selectedDay;
        }

        // Day 7 and month 11 give "07-11-" followed by the year. Unlike onDateSet, no trailing
        // space is added.
        dateText.setText(dayStr + "-" + monthStr + "-" + selectedYear);
        currentDialog.dismiss();
    }

    /**
     * Opens the custom date picker from the date_picker_dialog layout when the date field is
     * clicked. The picked value is written only when its OK button is pressed.
     */
    private void showDatePickerDialog(View view) {
        AlertDialog.Builder builder;
        DatePicker picker;
        Button dateOkayBtn;

        builder = new AlertDialog.Builder(ResetPasswordActivity.this);

        View myView = getLayoutInflater().inflate(
                LayoutIds.date_picker_dialog, null);
        dateOkayBtn = myView.findViewById(ViewIds.date_okay);
        picker = myView.findViewById(ViewIds.date);

        // flattenViews walks the inflated tree, so the loop applies the activity font to every
        // TextView and Button in the dialog.
        ArrayList flattenedViews = AppHelper.flattenViews(myView);

        for (Object v : flattenedViews) {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }

            if (v instanceof Button) {
                ((Button) v).setTypeface(typeface);
            }
        }

        // The picker is captured here, so the OK handler reads the date from this dialog's own
        // picker.
        dateOkayBtn.setOnClickListener(v -> setDateFromPicker(picker, v));

        builder.setView(myView);

        // Any popup that is already open is cancelled before the slot is reused, so a stale dialog
        // is not left on screen.
        if (currentDialog != null) {
            currentDialog.cancel();
        }
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Prefills "msc" only when the field is empty on gaining focus, and moves the cursor to the
     * end so typing continues after the prefix.
     */
    private void onMscFieldFocusChange(View view, boolean hasFocus) {
        if (hasFocus && mscField.getText().toString().isEmpty()) {
            mscField.setText("msc");
            Selection.setSelection(mscField.getText(), mscField.getText().length());
        }
    }

    /**
     * Switches both new-password fields between visible and masked text. The old-password field
     * keeps the input type it already has.
     */
    private void togglePasswordVisibility(CompoundButton button, boolean isChecked) {
        int inputType =
                isChecked ?
                        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;

        passwordField.setInputType(inputType);
        confirmPasswordField.setInputType(inputType);

        // Changing the input type to a password variation also resets the font, so the activity
        // font is applied again after each toggle.
        passwordField.setTypeface(typeface);
        confirmPasswordField.setTypeface(typeface);
    }

    /**
     * Submits with the resetMode field as onCreate left it: -1, 0 or 1.
     */
    private void onSubmitClicked(View view) {
        submitForm(resetMode);
    }

    /**
     * Opens the framework date dialog through the managed-dialog API when the date field gains
     * focus; the custom picker opens on click instead.
     */
    private void onDateFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            showDialog(0);
        }
    }

    /**
     * Only id 0 builds a dialog, seeded from the picked date fields. The framework caches a
     * managed dialog after its first creation, so later showDialog(0) calls reuse it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        if (id == 0) {
            dialog = new DatePickerDialog(this, onDateSetListener,
                    pickedYear, pickedMonth, pickedDay);
        }

        return dialog;
    }

    /**
     * Colours the status bar and sets up the toolbar; onCreate calls it right after
     * setContentView, so findViewById can find the toolbar.
     */
    public void setupWindowAndToolbar(String toolbarTitle, boolean toolbarShowBackButton) {
        Window window = this.getWindow();
        // The status bar colour set on the next line only takes effect when the window draws
        // system bar backgrounds, so this flag must be added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.dark_red_collor));

        toolbar = findViewById(ViewIds.app_toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.app_toolbar, toolbarTitle, toolbarShowBackButton);

    }

    /**
     * Checks the form and starts one request. Required fields are checked first, then the password
     * rules, then the confirmation match, and any failure stops before a network call.
     */
    public void submitForm(int resetMode) {
        // Errors from an earlier attempt are cleared, so only the problems with the current input
        // are marked.
        mscField.setError(null);
        customerIdField.setError(null);
        dateText.setError(null);
        passwordField.setError(null);
        confirmPasswordField.setError(null);
        oldPasswordField.setError(null);

        // Read the values entered by the user.
        String mscCode = mscField.getText().toString();
        String customerId = customerIdField.getText().toString();
        String dob = dateText.getText().toString();
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        String oldPassword = oldPasswordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Each empty field overwrites focusView, so the last failing check in this order gets
        // focus. For example, with both the password and the code empty, focus goes to mscField.
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordField.setError(getString(StringIds.error_field_required));
            focusView = confirmPasswordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(StringIds.error_field_required));
            focusView = passwordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(dob)) {
            dateText.setError(getString(StringIds.error_field_required));
            focusView = dateText;
            cancel = true;
        }

        // The customer ID is required on every path except "change_pwd", where onCreate hides that
        // field.
        if (TextUtils.isEmpty(customerId) && !"change_pwd".equals(resetOps)) {
            customerIdField.setError(getString(StringIds.error_field_required));
            focusView = customerIdField;
            cancel = true;
        }

        if (TextUtils.isEmpty(mscCode)) {
            mscField.setError(getString(StringIds.error_field_required));
            focusView = mscField;
            cancel = true;
        }

        // The old password is required only for "change_pwd", the one mode in which onCreate makes
        // its field visible.
        if (TextUtils.isEmpty(oldPassword) && "change_pwd".equals(resetOps)) {
            oldPasswordField.setError(getString(StringIds.error_field_required));
            focusView = oldPasswordField;
            cancel = true;
        }

        // focusView is never null here, because every check that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            boolean isValid = true;
            // Pattern.quote makes each of # * $ . + - ? a literal inside the character class. The
            // whole password must match, so one such character anywhere is enough.
            String regex = ".*[" + Pattern.quote("#*$.+-?") + "].*";
            // This one is true when the password contains at least one uppercase letter, because
            // lowercasing then changes it. For example, "abc1" gives false.
            boolean hasUpperCase = !password.equals(password.toLowerCase());
            // Same idea as the check above: this is true when the password has at least one
            // lowercase letter.
            boolean hasLowerCase = !password.equals(password.toUpperCase());
            // Length must fall between 8 and 32 inclusive, so 7 characters fails and 32 passes.
            boolean isContainMinLength = password.length() >= 8 ? true : false;
            boolean isContainMaxLength = password.length() <= 32 ? true : false;
            String regexp = "[0-9]";
            // find() looks for a single ASCII digit anywhere in the password.
            boolean isDigit = Pattern.compile(regexp).matcher(password).find();
            boolean isSpecial = password.matches(regex) ? true : false;
            // The whole field text, "msc" prefix included, is searched for inside the password.
            boolean isContainEmpCode = password.contains(mscCode);

            // All rule checks run, and each setError replaces the last, so only the last failing
            // rule's message stays on the password field. For example, "abc" fails the uppercase,
            // length, digit and special-character rules but ends up showing only the
            // special-character message.
            if (!hasLowerCase) {
                passwordField.setError(getString(StringIds.reset_password_invalid_6));
                passwordField.requestFocus();
                isValid = false;
            }

            if (!hasUpperCase) {
                passwordField.setError(getString(StringIds.reset_password_invalid_8));
                passwordField.requestFocus();
                isValid = false;
            }

            if (!isContainMinLength || !isContainMaxLength) {
                passwordField.setError(getString(StringIds.reset_password_invalid_2));
                passwordField.requestFocus();
                isValid = false;
            }

            if (!isDigit) {
                passwordField.setError(getString(StringIds.reset_password_invalid_3));
                passwordField.requestFocus();
                isValid = false;
            }

            if (!isSpecial) {
                passwordField.setError(getString(StringIds.reset_password_invalid_5));
                passwordField.requestFocus();
                isValid = false;
            }

            if (isContainEmpCode) {
                passwordField.setError(getString(StringIds.reset_password_invalid_9));
                passwordField.requestFocus();
                isValid = false;
            }

            if (isValid) {
                // The match is checked only after every rule passes, and a mismatch marks the
                // confirmation field, not the password field.
                if (!password.equals(confirmPassword)) {
                    confirmPasswordField.setError(getString(StringIds.reset_password_invalid_7));
                    confirmPasswordField.requestFocus();
                    return;
                }

                // Picks the request path: "shipmoney_reset_pwd" uses resetPasswordV2, "change_pwd"
                // uses changePassword, and any other value, null included, uses resetPassword.
                if (resetOps != null && resetOps.equals("shipmoney_reset_pwd")) {
                    resetPasswordV2(mscCode, customerId, dob, password);

                } else if ("change_pwd".equals(resetOps)) {
                    changePassword(mscCode, dob, oldPassword, password);

                } else {
                    resetPassword(mscCode, customerId, dob, password, resetMode);
                }
            }
        }
    }

    /**
     * Handler for the info icons; it picks the popup from the clicked view's id. Each popup
     * replaces the one in currentDialog.
     */
    public void infoAction(View view) {
        AlertDialog.Builder builder;
        Button okayButton;
        ImageView dismissSmIcon;
        TextView title, details;
        String info = "";
        int id = view.getId();

        // With a null or empty resetOps the security-code icon opens no popup at all.
        if (id == ViewIds.security_code_action_info) {
                if (resetOps != null && !resetOps.isEmpty()) {
                    if(resetOps.equals("shipmoney_reset_pwd")) {

                        // The ship-money mode gets the info_popup layout, which shows only a
                        // title; the secure-code modes get a layout with a text body.
                        builder = new AlertDialog.Builder(ResetPasswordActivity.this);
                        View myViewSm = getLayoutInflater().inflate(
                            LayoutIds.info_popup, null);

                        title = myViewSm.findViewById(ViewIds.app_title_text);
                        title.setText(StringIds.popup_info_title);

                        dismissSmIcon = myViewSm.findViewById(ViewIds.popup_dismiss_button);
                        dismissSmIcon.setOnClickListener(v -> dismissShipMoneyInfoIcon(v));

                        okayButton = myViewSm.findViewById(ViewIds.popup_okay_button);
                        okayButton.setText(android.R.string.ok);

                        ToolbarHelper.applyDialogStyle(myViewSm, getApplicationContext());
                        okayButton.setOnClickListener(v -> dismissShipMoneyInfoButton(v));

                        builder.setView(myViewSm);
                        if (currentDialog != null) {
                            currentDialog.cancel();
                        }
                        currentDialog = builder.create();
                        currentDialog.show();

                    } else {
                        // Only two modes set the hint text. Any other non-empty value opens the
                        // popup with an empty body, because info stays "".
                        if(resetOps.equals("msccode_email_reset_pwd")) {
                            info = getString(StringIds.hint_msc_code);
                        } else if (resetOps.equals("officer_reset_pwd")) {
                            info = getString(StringIds.hint_sn);
                        }

                        builder = new AlertDialog.Builder(ResetPasswordActivity.this);
                        View myView = getLayoutInflater().inflate(
                                LayoutIds.info_popup_secure_code, null);

                        title = myView.findViewById(ViewIds.app_title_text);
                        details = myView.findViewById(ViewIds.popup_text);
                        title.setText("Secure code");
                        details.setText(info);

                        dismissSmIcon = myView.findViewById(ViewIds.popup_dismiss_button);
                        dismissSmIcon.setOnClickListener(v -> dismissSecureCodeIcon(v));

                        okayButton = myView.findViewById(ViewIds.popup_okay_button);
                        okayButton.setText(android.R.string.ok);

                        ToolbarHelper.applyDialogStyle(myView, getApplicationContext());
                        okayButton.setOnClickListener(v -> dismissSecureCodeButton(v));

                        builder.setView(myView);
                        if (currentDialog != null) {
                            currentDialog.cancel();
                        }
                        currentDialog = builder.create();
                        currentDialog.show();
                    }
                }

        } else if (id == ViewIds.password_action_info) {
                // The password popup does not depend on resetOps; in "change_pwd" mode onCreate
                // loads the info icon into this view.
                info = getString(StringIds.hint_password_reset_details);

                builder = new AlertDialog.Builder(ResetPasswordActivity.this);
                View myView = getLayoutInflater().inflate(
                        LayoutIds.info_popup_secure_code, null);

                title = myView.findViewById(ViewIds.app_title_text);
                details = myView.findViewById(ViewIds.popup_text);
                title.setText("Password");
                details.setText(info);

                dismissSmIcon = myView.findViewById(ViewIds.popup_dismiss_button);
                dismissSmIcon.setOnClickListener(v -> dismissPasswordInfoIcon(v));

                okayButton = myView.findViewById(ViewIds.popup_okay_button);
                okayButton.setText(android.R.string.ok);

                ToolbarHelper.applyDialogStyle(myView, getApplicationContext());
                okayButton.setOnClickListener(v -> dismissPasswordInfoButton(v));

                builder.setView(myView);
                if (currentDialog != null) {
                    currentDialog.cancel();
                }
                currentDialog = builder.create();
                currentDialog.show();
        }
    }

    /**
     * Same dismissal as the other helpers, used for the close icon and OK button of the password
     * popup.
     */
    private void dismissPasswordInfoIcon(View view) {
        currentDialog.dismiss();
    }

    private void dismissPasswordInfoButton(View view) {
        currentDialog.dismiss();
    }

    /**
     * Sets up the screen, then adapts it to resetOps. Listeners and the date seed are attached
     * after the mode switch, so they apply in every mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_reset_password);
        setupWindowAndToolbar(null, false);

        // Together with the SDK level, the smallest screen width in dp picks the logo. For
        // example, API 30 at 411 dp loads the wide logo, at 360 dp the narrow one, and API 28 or
        // lower always gets the small one.
        float smallestWidth = AppHelper.getSmallestScreenWidthDp(getWindowManager());
        Picasso picasso;
        ImageView logo = findViewById(ViewIds.reset_password_logo);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            picasso = Picasso.with(ResetPasswordActivity.this);
            picasso.load(DrawableIds.lc_logo_2_small)
                    .into(logo);
        } else  {
            if (smallestWidth <= 360) {
                picasso = Picasso.with(ResetPasswordActivity.this);
                picasso.load(DrawableIds.lc_logo_2_narrow)
                        .into(logo);
            } else if (smallestWidth > 360) {
                picasso = Picasso.with(ResetPasswordActivity.this);
                picasso.load(DrawableIds.lc_logo_2_wide)
                        .into(logo);
            }
        }

        // -1 is the mode for every value of resetOps except the two cases in the switch below that
        // set it.
        resetMode = -1;
        // This font is reused for the form fields, the dialogs, and again after each visibility
        // toggle.
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mscField = findViewById(ViewIds.msccode);
        customerIdField = findViewById(ViewIds.restpassword_customerId);
        dateText = findViewById(ViewIds.dateOfBirth);
        passwordField = findViewById(ViewIds.password);
        confirmPasswordField = findViewById(ViewIds.confirm_password);
        oldPasswordField = findViewById(ViewIds.old_password);
        ImageView actionSecureCodeInfo = findViewById(ViewIds.security_code_action_info);

        mscField.setTypeface(typeface);
        scrollView = findViewById(ViewIds.scrollViewResetPassword);
        contentView = findViewById(ViewIds.resetPasswordLayout);
        findViewById(ViewIds.resetPasswordTextHeader);
        showPasswordCheckBox = findViewById(ViewIds.reset_password_show_hide);
        customerIdField.setTypeface(typeface);
        dateText.setTypeface(typeface);
        passwordField.setTypeface(typeface);
        confirmPasswordField.setTypeface(typeface);
        submitButton = findViewById(ViewIds.reset_password_submit_button);
        submitButton.setTypeface(typeface, Typeface.BOLD);

        // A missing extra leaves resetOps null, so the form keeps its default layout and submits
        // through resetPassword.
        resetOps = getIntent().getStringExtra("reset_ops");
        if (resetOps != null && !resetOps.isEmpty()) {

            switch (resetOps) {
                // Only the hint changes here; resetMode stays -1, and submitForm sends this mode
                // through resetPasswordV2.
                case "shipmoney_reset_pwd":
                    customerIdField.setHint("ship money customer ID");
                    break;
                case "msccode_email_reset_pwd":
                    resetMode = 0;
                    break;
                case "officer_reset_pwd":
                    resetMode = 1;
                    break;
                // Change mode shows the old-password field, hides the customer ID and the logo,
                // and recolours the whole form.
                case "change_pwd":
                    oldPasswordField.setVisibility(View.VISIBLE);
                    customerIdField.setVisibility(View.GONE);

                    logo.setVisibility(View.GONE);
                    scrollView = findViewById(ViewIds.scrollViewResetPassword);
                    scrollView.setBackgroundColor(Color.parseColor("#dadee6"));

                    // Collects every view under the scroll view once, for the recolouring loop
                    // further down.
                    ArrayList flattenedViews = AppHelper.flattenViews(scrollView);
                    showPasswordCheckBox.setTextColor(ContextCompat.getColor(this, ColorIds.dark_red_collor));

                    // Gives both the checked and unchecked states the same colour, so the checkbox
                    // tint does not change when it is toggled.
                    ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked},
                                new int[]{android.R.attr.state_checked}
                        },
                        new int[]{
                                ContextCompat.getColor(this, ColorIds.dark_red_collor),
                                ContextCompat.getColor(this, ColorIds.dark_red_collor)
                        }
                    );

                    showPasswordCheckBox.setButtonTintList(colorStateList);
                    submitButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.submit_button_background_2));
                    // The local variable is pointed at the password info icon, so the check at the
                    // end of onCreate works on this view in change mode.
                    actionSecureCodeInfo = findViewById(ViewIds.password_action_info);

                    Picasso.with(this).load(DrawableIds.info_icon)
                        .into(actionSecureCodeInfo);

                    dateText.setBackground(ContextCompat.getDrawable(this, DrawableIds.text_field_2));

                    // EditText extends TextView, so edit fields pass through both blocks; the
                    // second block also swaps their background drawable.
                    for (Object v : flattenedViews) {
                        if (v instanceof TextView) {
                            TextView textView = (TextView) v;
                            textView.setTypeface(typeface);
                            textView.setHintTextColor(ContextCompat.getColor(this, ColorIds.dark_red_collor));
                            textView.setTextColor(ContextCompat.getColor(this, ColorIds.dark_red_collor));
                        }

                        if (v instanceof EditText) {
                            EditText editText = (EditText) v;
                            editText.setBackground(ContextCompat.getDrawable(this, DrawableIds.text_field_2));
                            editText.setTextColor(ContextCompat.getColor(this, ColorIds.dark_red_collor));
                            editText.setHintTextColor(ContextCompat.getColor(this, ColorIds.dark_red_collor));
                        }
                    }
                    submitButton.setTextColor(ContextCompat.getColor(this, ColorIds.white_collor));
                    break;
                default:
                    break;
            }
        }

        // A click opens the custom picker; gaining focus, set up further down, opens the framework
        // picker.
        dateText.setOnClickListener(view -> showDatePickerDialog(view));
        mscField.setOnFocusChangeListener((v, hasFocus) -> onMscFieldFocusChange(v, hasFocus));
        // Puts the cursor at the end of whatever the code field holds at startup.
        Selection.setSelection(mscField.getText(), mscField.getText().length());
        // Keep the "msc" prefix in the code field.
        mscField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Any edit that removes "msc" from the text resets the field to exactly "msc". The
                // setText call re-enters this method, but the new text contains "msc", so it does
                // not loop.
                if (!str.contains("msc")) {
                    mscField.setText("msc");
                    Selection.setSelection(mscField.getText(), mscField.getText().length());
                }
            }
        });
        // The checkbox state is applied through togglePasswordVisibility each time it changes.
        showPasswordCheckBox.setOnCheckedChangeListener((v, isChecked) -> togglePasswordVisibility(v, isChecked));
        showPasswordCheckBox.setTypeface(typeface);

        submitButton.setOnClickListener(view -> onSubmitClicked(view));

        calendar = Calendar.getInstance();
        dateText.setOnFocusChangeListener((v, hasFocus) -> onDateFocusChanged(v, hasFocus));
        // Today's date seeds the framework picker, so it first opens on the current day with
        // Calendar's zero-based month.
        final Calendar calendar = Calendar.getInstance();
        pickedYear = calendar.get(Calendar.YEAR);
        pickedMonth = calendar.get(Calendar.MONTH);
        pickedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Brings the info icon in front of overlapping sibling views when it is found and reported
        // as shown.
        if (actionSecureCodeInfo != null && actionSecureCodeInfo.isShown()) {
            actionSecureCodeInfo.bringToFront();
        }
    }

    /**
     * Runs the toolbar helper's cleanup after the framework's own onStop, each time the activity
     * stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ToolbarHelper.cleanup(this);
    }
}
