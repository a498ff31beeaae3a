/*
 * Offers three password-reset routes and starts the matching screen for each, with an info dialog
 * per route. onCreate sets up the toolbar and loads a logo chosen by platform version and smallest
 * screen width. When the launching intent carries reset_ops "forgot_pwd", onCreate also restyles
 * the scroll view, icons and buttons. Each route starts its screen with request code 200.
 * onActivityResult hands any RESULT_OK for that code to this activity's caller and finishes, so a
 * finished reset unwinds the whole chain. The three info dialogs share the infoDialog field: each
 * show method replaces it, and each button handler dismisses it.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.IconIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.util.AppHelper;
import app.util.ToolbarHelper;

public class ResetPasswordDispatcherActivity extends AppCompatActivity {

  Toolbar toolbar;
  Button primaryButton;
  Button emailButton;
  Button officerButton;
  /**
   * The one info dialog currently shown. Every show method cancels the previous one before
   * replacing it.
   */
  AlertDialog infoDialog;
  /**
   * Read from the launching intent in onCreate; it selects the restyled layout.
   */
  String resetOps;
  ImageView leftIcon;
  ImageView centerIcon;
  ImageView rightIcon;
  /**
   * Loaded from the app assets in onCreate and applied to every TextView during restyling.
   */
  Typeface typeface;

  /**
   * Colors the status bar and blanks the title when it is null or empty. The toolbar background is
   * picked by smallest screen width in dp: up to 320 gets the small drawable, above 320 up to 360
   * the medium one, and wider screens the default. For example, 340 dp gets the medium drawable.
   */
  public void setupToolbar(String title, boolean hideNavAction) {
    Window window = this.getWindow();
    // The status bar color set on the next line takes effect only when the window draws system bar
    // backgrounds.
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
    toolbar = findViewById(ViewIds.toolbar);
    if (toolbar != null) {
      if (title == null || title.isEmpty()) {
        toolbar.setTitle("");
      } else {
        toolbar.setTitle(title);
      }

      double windowSize = AppHelper.getSmallestScreenWidthDp(getWindowManager());
      if (windowSize > 320 && windowSize <= 360) {
        toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackgroundMedium));
      } else if (windowSize <= 320) {
        toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackgroundSmall));
      } else {
        toolbar.setBackground(ContextCompat.getDrawable(this, DrawableIds.toolbarBackground));
      }
      this.setSupportActionBar(toolbar);

      // Outside the dashboard and pre-login screens, a tap anywhere on the toolbar runs
      // finishAndOpenDashboard.
      if (!getClass().equals(DashboardActivity.class) &&
          !getClass().equals(PreloginActivity.class)) {
        toolbar.setOnClickListener(view -> finishAndOpenDashboard(hideNavAction, view));
      }
    }
  }

  /**
   * Finishes first, then opens the dashboard unless hideNavAction is set. In that case the tap
   * only closes this screen; onCreate passes false.
   */
  private void finishAndOpenDashboard(boolean hideNavAction, View view) {
    finish();
    if (!hideNavAction) {
      Intent dashboardIntent = new Intent(getApplicationContext(), DashboardActivity.class);
      startActivity(dashboardIntent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.activity_reset_password_dispatcher);
    // A null title leaves the toolbar with an empty title.
    setupToolbar(null, false);

    double screenSize = AppHelper.getSmallestScreenWidthDp(this.getWindowManager());

    typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

    // Load logo depending on Android version and screen size
    ImageView logo = findViewById(ViewIds.logo);
    // API level 28 and below always load the standard logo. Newer versions choose by width: 360 dp
    // or less gets the low-resolution image, and wider screens get logo_old. For example, API 30
    // at 411 dp loads logo_old.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      Picasso.with(this).load(DrawableIds.logo).into(logo);
    } else if (screenSize <= 360) {
      Picasso.with(this).load(DrawableIds.logo_low_res).into(logo);
    } else if (screenSize > 360) {
      Picasso.with(this).load(DrawableIds.logo_old).into(logo);
    }

    primaryButton = findViewById(ViewIds.primaryMessage);
    emailButton = findViewById(ViewIds.emailMessage);
    officerButton = findViewById(ViewIds.officerMessage);

    resetOps = getIntent().getStringExtra("reset_ops");
    if (resetOps != null && !resetOps.isEmpty()) {
      // Only "forgot_pwd" restyles the screen. A missing, empty or other value keeps the layout as
      // inflated.
      if (resetOps.equals("forgot_pwd")) {
        logo.setVisibility(View.GONE);
        ScrollView scrollView = findViewById(ViewIds.scrollMainView);
        scrollView.setBackgroundColor(Color.parseColor("#dadee6"));
        // Button extends TextView, so the three buttons also get the typeface and the primary text
        // and hint colors here; their text color is overwritten below.
        for (View view : AppHelper.flattenViews(scrollView)) {
          if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTypeface(typeface);
            textView.setHintTextColor(ContextCompat.getColor(textView.getContext(), ColorIds.primary));
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), ColorIds.primary)); // change the text color
          }
        }

        leftIcon = findViewById(ViewIds.firstInfoIcon);
        centerIcon = findViewById(ViewIds.secondInfoIcon);
        rightIcon = findViewById(ViewIds.thirdInfoIcon);
        // All three info icons load the same grey image.
        Picasso.with(this).load(IconIds.info_grey).into(leftIcon);
        Picasso.with(this).load(IconIds.info_grey).into(centerIcon);
        Picasso.with(this).load(IconIds.info_grey).into(rightIcon);

        View topLine = findViewById(ViewIds.topLine);
        topLine.setBackgroundColor(ContextCompat.getColor(topLine.getContext(), ColorIds.primary));
        View bottomLine = findViewById(ViewIds.bottomLine);
        bottomLine.setBackgroundColor(ContextCompat.getColor(bottomLine.getContext(), ColorIds.primary));

        // Change background of the buttons
        primaryButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.button_background));
        emailButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.button_background));
        officerButton.setBackground(ContextCompat.getDrawable(this, DrawableIds.button_background));

        // Change text color of buttons
        primaryButton.setTextColor(ContextCompat.getColor(primaryButton.getContext(), ColorIds.button_text));
        emailButton.setTextColor(ContextCompat.getColor(emailButton.getContext(), ColorIds.button_text));
        officerButton.setTextColor(ContextCompat.getColor(officerButton.getContext(), ColorIds.button_text));

        // Only the email and officer labels are replaced; the primary button keeps its layout
        // text.
        emailButton.setText("OTP CODE BY EMAIL");
        officerButton.setText("OTP CODE BY OFFICER");
      }
    }
  }

  public void shipMoneyCustomerIdAction(View view) {
    // Starts with request code 200 so onActivityResult catches its result. The two
    // ResetPasswordActivity routes differ only in their reset_ops value.
    Intent resetPin = new Intent(getApplicationContext(), ResetPasswordActivity.class);
    resetPin.putExtra("reset_ops", "shipmoney_reset_pwd");
    startActivityForResult(resetPin, 200);
  }

  public void mscSecureCodeEmailAction(View view) {
    // The email route opens the employee PIN request screen with no extras. That screen returns
    // its RESULT_OK through the same code 200.
    Intent resetPin = new Intent(getApplicationContext(), RequestEmployeePinActivity.class);
    startActivityForResult(resetPin, 200);
  }

  public void mscSecureCodeOfficerAction(View view) {
    Intent resetPin = new Intent(getApplicationContext(), ResetPasswordActivity.class);
    resetPin.putExtra("reset_ops", "officer_reset_pwd");
    startActivityForResult(resetPin, 200);
  }

  public void shipMoneyCustomerIdIconAction(View view) {
    // Uses the titled dialog layout and sets only the title; no description is filled in.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ResetPasswordDispatcherActivity.this);
    View loginDialogView = getLayoutInflater().inflate(LayoutIds.dialog_info_with_title, null);

    TextView title = loginDialogView.findViewById(ViewIds.textDialogTitle);
    title.setText("Shipmoney customer ID");

    ImageView dialogIcon = loginDialogView.findViewById(ViewIds.infoIcon);
    dialogIcon.setOnClickListener(this::dismissShipMoneyIconDialog);

    final Button okButton = loginDialogView.findViewById(ViewIds.okButton);
    okButton.setText(android.R.string.ok);
    ToolbarHelper.applyDialogStyle(loginDialogView, getApplicationContext());
    okButton.setOnClickListener(this::dismissShipMoneyOkDialog);

    dialogBuilder.setView(loginDialogView);
    // Cancels any dialog already open, so a second tap replaces it rather than stacking another.
    if(infoDialog != null) {
      infoDialog.cancel();
    }
    infoDialog = dialogBuilder.create();
    infoDialog.show();
  }

  private void dismissShipMoneyIconDialog(View view) {
    // The icon and OK handlers of each dialog do the same thing: they close whatever dialog
    // infoDialog holds at that moment.
    infoDialog.dismiss();
  }

  private void dismissShipMoneyOkDialog(View view) {
    infoDialog.dismiss();
  }

  public void mscSecureCodeEmailIconAction(View view) {
    // Same pattern as the other dialogs, but with the icon layout and a description taken from
    // string resources.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ResetPasswordDispatcherActivity.this);
    View loginDialogView = getLayoutInflater().inflate(LayoutIds.dialog_info_with_icon, null);

    TextView title = loginDialogView.findViewById(ViewIds.textDialogTitle);
    title.setText("Secure code");

    TextView desc = loginDialogView.findViewById(ViewIds.textDialogDescription);
    desc.setText(getString(StringIds.label_info_dialog_secure_email_code));

    ImageView dialogIcon = loginDialogView.findViewById(ViewIds.infoIcon);
    dialogIcon.setOnClickListener(this::dismissEmailIconDialog);

    final Button okButton = loginDialogView.findViewById(ViewIds.okButton);
    okButton.setText(android.R.string.ok);
    ToolbarHelper.applyDialogStyle(loginDialogView, getApplicationContext());
    okButton.setOnClickListener(this::dismissEmailOkDialog);

    dialogBuilder.setView(loginDialogView);
    if(infoDialog != null) {
      infoDialog.cancel();
    }
    infoDialog = dialogBuilder.create();
    infoDialog.show();
  }

  private void dismissEmailIconDialog(View view) {
    infoDialog.dismiss();
  }

  private void dismissEmailOkDialog(View view) {
    infoDialog.dismiss();
  }

  public void mscSecureCodeOfficerIconAction(View view) {
    // Same as the email dialog; only the description string differs.
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ResetPasswordDispatcherActivity.this);
    View loginDialogView = getLayoutInflater().inflate(LayoutIds.dialog_info_with_icon, null);

    TextView title = loginDialogView.findViewById(ViewIds.textDialogTitle);
    title.setText("Secure code");

    TextView desc = loginDialogView.findViewById(ViewIds.textDialogDescription);
    desc.setText(getString(StringIds.label_info_dialog_secure_officer_code));

    ImageView dialogIcon = loginDialogView.findViewById(ViewIds.infoIcon);
    dialogIcon.setOnClickListener(this::dismissOfficerIconDialog);

    final Button okButton = loginDialogView.findViewById(ViewIds.okButton);
    okButton.setText(android.R.string.ok);
    ToolbarHelper.applyDialogStyle(loginDialogView, getApplicationContext());
    okButton.setOnClickListener(this::dismissOfficerOkDialog);

    dialogBuilder.setView(loginDialogView);
    if(infoDialog != null) {
      infoDialog.cancel();
    }
    infoDialog = dialogBuilder.create();
    infoDialog.show();
  }

  private void dismissOfficerIconDialog(View view) {
    infoDialog.dismiss();
  }

  private void dismissOfficerOkDialog(View view) {
    infoDialog.dismiss();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Releases whatever ToolbarHelper holds for this activity whenever it stops.
    ToolbarHelper.cleanup(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A RESULT_OK for request code 200 from any route is passed up with its message extra, and
    // this activity finishes. Other results leave it open for another choice.
    if (requestCode == 200 && resultCode == RESULT_OK) {
      String message = data.getStringExtra("message");
      data.putExtra("message", message);
      setResult(RESULT_OK, data);
      finish();
    }
  }
}
