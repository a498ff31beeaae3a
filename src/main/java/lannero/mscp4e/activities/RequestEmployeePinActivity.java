/*
 * Collects a company code and an email address, checks them, and sends an employee PIN request to
 * the web service. A successful reply opens a dialog that leads on to the reset screen. The code
 * field always keeps a three-character prefix, held by a focus listener and a text watcher.
 * requestEmployeePin removes those three characters before building the Employee payload.
 * pinRequest is the entry point and calls requestEmployeePin only when both fields pass. A
 * RESULT_OK returned for request code 200 is handed to this activity's caller before it finishes.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import lannero.mscp4e.models.Employee;
import lannero.mscp4e.models.ValueResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestEmployeePinActivity extends AppCompatActivity {

  // UI references.
  private AutoCompleteTextView codeField;
  private EditText emailField;

  /**
   * Holds the success dialog. The response handler cancels any earlier instance before replacing
   * it, and that dialog's buttons dismiss it through this field.
   */
  AlertDialog alertDialog;
  AHBottomNavigation bottomNavigation;
  ProgressDialog progressDialog;
  Toolbar toolbar;
  RelativeLayout formLayout;
  RelativeLayout requestLayout;

  /**
   * True while formLayout is the visible container. requestPinView sets it false, and
   * onBackPressed reads it to swap the form back instead of leaving.
   */
  boolean formVisible = true;

  // Prefill the code prefix if field is empty, when field is in focus
  private void prefillCodeOnFocus(View v, boolean hasFocus) {
    // Only an empty field gets the prefix, so focusing a field that already holds a typed code
    // leaves it as it is.
    if (hasFocus && codeField.getText().toString().isEmpty()) {
      codeField.setText("abc");
      // Puts the caret after the prefix, at index 3, so typing continues after it.
      Selection.setSelection(codeField.getText(), codeField.getText().length());
    }
  }

  private void requestEmployeePin(String companyCode, String email) {
    // Show a progress spinner
    if (this.progressDialog != null) {
      this.progressDialog.cancel();
    }
    this.progressDialog = new ProgressDialog(this);
    this.progressDialog.setMessage(getString(StringIds.label_progress_request_secure_pin_email));
    this.progressDialog.setIndeterminate(true);
    // The user cannot dismiss it; only onResponse or onFailure closes it.
    this.progressDialog.setCancelable(false);
    this.progressDialog.show();

    Employee employee = new Employee();
    employee.setEmail(email);
    // Drops the first three characters, the prefix kept in the field, so "abc1234" is sent as
    // "1234".
    employee.setCompanyCode(companyCode.substring(3));

    // The service is built anew on each request, with headers from AppHelper.buildHeaders.
    ApiService apiService = ServiceGenerator.createService(ApiService.class,
        AppHelper.buildHeaders(getApplicationContext(), true, false));
    Call<ValueResponse> call = apiService.p4eoEmpPinRequest(employee);
    // enqueue runs the call asynchronously and later delivers onResponse or onFailure, so the
    // spinner stays up until one of them fires.
    call.enqueue(new Callback<ValueResponse>() {
      @Override
      public void onResponse(Call<ValueResponse> call, Response<ValueResponse> response) {
        // Retrofit returns a null body for a non-2xx status or an empty reply, which sends control
        // to the status-code branch.
        ValueResponse customerResponse = response.body();
        progressDialog.dismiss();

        String message;

        if (customerResponse != null) {
          // Code 0 means success. Any other code is shown as "code - message", or as the generic
          // 1008 text when the message is null.
          if (customerResponse.getCode() == 0L) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RequestEmployeePinActivity.this);
            View loginDialogView = getLayoutInflater().inflate(LayoutIds.dialog_info_with_icon, null);

            TextView title = loginDialogView.findViewById(ViewIds.textDialogTitle);
            title.setText("Harborline");

            TextView desc = loginDialogView.findViewById(ViewIds.textDialogDescription);
            desc.setText(customerResponse.getMessage());

            ImageView dialogIcon = loginDialogView.findViewById(ViewIds.infoIcon);
            // The icon and the OK button both dismiss the dialog and open ResetPasswordActivity
            // with request code 200; only the icon also passes reset_type 1.
            dialogIcon.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                alertDialog.dismiss();
                Intent resetPin = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                resetPin.putExtra("reset_ops", "msccode_email_reset_pwd");
                resetPin.putExtra("reset_type", 1);
                startActivityForResult(resetPin, 200);
              }
            });

            final Button okButton = loginDialogView.findViewById(ViewIds.okButton);
            okButton.setText(android.R.string.ok);
            ToolbarHelper.applyDialogStyle(loginDialogView, getApplicationContext());
            okButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                alertDialog.dismiss();
                Intent resetPin = new Intent(getApplicationContext(), ResetPasswordActivity.class);
                resetPin.putExtra("reset_ops", "msccode_email_reset_pwd");
                startActivityForResult(resetPin, 200);
              }
            });

            dialogBuilder.setView(loginDialogView);
            // Cancels a dialog left from an earlier response before this field is overwritten.
            if(alertDialog != null) {
              alertDialog.cancel();
            }
            alertDialog = dialogBuilder.create();
            alertDialog.show();
          } else {
            message = customerResponse.getMessage() != null ?
                (customerResponse.getCode() + " - " + customerResponse.getMessage()) : "1008 - System Error";
            new AppHelper().showInfoDialog(RequestEmployeePinActivity.this, "Error", message);
          }
        } else {
          // With no body, the message comes from the HTTP status. A 4xx status gives a 1004 text,
          // a 5xx status a 1008 text, and anything else the generic 1008 System Error. For
          // example, 404 yields "1004 (404) - Connection timeout".
          int statusCode = response.code();
          if (statusCode >= 400 && statusCode < 500) {
            message = "1004 (" + statusCode + ") - Connection timeout. \nPlease check your network connection and try again.";
            new AppHelper().showInfoDialog(RequestEmployeePinActivity.this, "Error", message);
          } else if (statusCode >= 500 && statusCode < 600) {
            message = "1008 (" + statusCode + ") - Response timeout.\nPlease check your network connection and try again";
            new AppHelper().showInfoDialog(RequestEmployeePinActivity.this, "Error", message);
          } else {
            message = "1008 - System Error";
            new AppHelper().showInfoDialog(RequestEmployeePinActivity.this, "Error", message);
          }
        }
      }

      @Override
      public void onFailure(Call<ValueResponse> call, Throwable t) {
        // The spinner is dismissed first, because it cannot be cancelled by the user.
        progressDialog.dismiss();
        new AppHelper().showInfoDialog(RequestEmployeePinActivity.this, "Error", "1004 - Service unreachable");
        call.cancel();
      }
    });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a RESULT_OK for request code 200 is handled. The same intent, with its message extra,
    // is returned to this activity's caller, and the activity finishes. A completed reset
    // therefore closes this screen as well.
    if (requestCode == 200 && resultCode == RESULT_OK) {
      String message = data.getStringExtra("message");
      data.putExtra("message", message);
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override
  public void onBackPressed(){
    // When the request container is showing, back restores the form instead of leaving the
    // activity.
    if(!formVisible){
      formLayout.setVisibility(View.VISIBLE);
      requestLayout.setVisibility(View.GONE);
      formVisible = true;
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_employee_pin_request);

    toolbar = findViewById(ViewIds.toolbar);
    formLayout = findViewById(ViewIds.formContainer);
    requestLayout = findViewById(ViewIds.requestPinContainer);
    codeField = findViewById(ViewIds.textCoyCode);
    emailField = findViewById(ViewIds.textEmpEmail);

    codeField.setOnFocusChangeListener((v, hasFocus) -> prefillCodeOnFocus(v, hasFocus));
    // Puts the caret at the end of whatever the field holds when the screen opens.
    Selection.setSelection(codeField.getText(), codeField.getText().length());
    // Keep the code prefix in the field
    codeField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // If an edit removes the prefix, the field is reset to the prefix alone and the rest of
        // the text is dropped. For example, deleting the "c" from "abc12" leaves "abc". setText
        // re-enters this watcher once, but the new text holds the prefix, so the loop stops there.
        if (!s.toString().contains("abc")) {
          codeField.setText("abc");
          Selection.setSelection(codeField.getText(), codeField.getText().length());
        }
      }
    });
    bottomNavigation = findViewById(ViewIds.bottomNavigation);
    ToolbarHelper.setupToolbar(this, ViewIds.toolbar, null, false);
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Releases whatever ToolbarHelper holds for this activity whenever it stops.
    ToolbarHelper.cleanup(this);
  }

  /**
   * Attempts to request a pin
   */
  public void pinRequest(View view) {
    // Reset errors.
    codeField.setError(null);
    emailField.setError(null);

    // Store values at the time of the request attempt.
    String companyCode = codeField.getText().toString();
    String email = emailField.getText().toString();

    // Both fields are checked on every attempt so each can show its own error. focusView keeps the
    // first failing field, with the code field ahead of the email field.
    boolean cancel = false;
    View focusView = null;

    // Check for valid company code
    if (TextUtils.isEmpty(companyCode)) {
      codeField.setError(getString(StringIds.error_required));
      focusView = codeField;
      cancel = true;
    }

    // Check for valid email address.
    if (TextUtils.isEmpty(email)) {
      emailField.setError(getString(StringIds.error_required));
      // Keeps the code field as the focus target if it already failed.
      focusView = focusView == null ? emailField : focusView;
      cancel = true;
    } else if (!AppHelper.isValidEmail(email)) {
      emailField.setError(getString(StringIds.error_invalid_email));
      focusView = focusView == null ? emailField : focusView;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt request and focus the first
      // form field with an error.
      focusView.requestFocus();
    } else {
      // Show a progress spinner, and start the async request to request pin.
      requestEmployeePin(companyCode, email);
    }
  }

  public void requestPinView(View view) {
    // Swaps to the request container. bringToFront then raises it above its siblings in the parent
    // so it draws over the form.
    formLayout.setVisibility(View.GONE);
    requestLayout.setVisibility(View.VISIBLE);
    formVisible = false;

    if (requestLayout != null && requestLayout.isShown()) {
      requestLayout.bringToFront();
    }
  }
}
