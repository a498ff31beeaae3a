/*
 * Runs a feedback form: the user taps one of five faces to pick a rating from 1 to 5, types a
 * comment, and sendFeedback posts both with the employee id to the web service. onCreate binds the
 * views, sets the font, starts both buttons disabled and wires the text watcher and face handlers.
 * Each face handler darkens the faces up to the chosen one, stores the rating in selectedRating
 * and reveals the form layouts. sendFeedback reads selectedRating and the input, shows a blocking
 * progress dialog and then branches on the service's result code. onResume refreshes the unread
 * count on the Inbox badge through loadUnreadCount and setNotificationCount.
 */
package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.squareup.picasso.Picasso;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.HashMap;

import lannero.mscp4e.models.EmployeeFeedback;
import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.ValueResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsValueResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Loaded once in onCreate from the OpenSans-Regular.ttf asset and applied to the text views
     * found under the root view.
     */
    Typeface typeface;

    EditText feedbackInput;

    TextView charCounter;
    ImageView faceVeryNegative, faceNegative, faceSufficient, faceGood, faceVeryGood;

    TextView ratingLabel;

    RelativeLayout feedbackLayout, ratingLayout;

    Button submitButton, clearButton;

    /**
     * Held so a later success dialog can cancel an earlier one, and so onCloseClicked and
     * onOkClicked can dismiss it.
     */
    AlertDialog successDialog;
    /**
     * Reused across sends: sendFeedback cancels any earlier dialog before creating a new one, so
     * the field only refers to the latest.
     */
    ProgressDialog progressDialog;

    AHBottomNavigation bottomNavigation;

    /**
     * Set to a value from 1 to 5 by the face handlers. sendFeedback sends it as a string, so if no
     * face was tapped it sends "0".
     */
    int selectedRating = 0;


    /**
     * Runs on every edit of feedbackInput, including the one that cancelForm causes.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field's current text rather than s. The "/300" is only a label and
                // does not limit the input. For example, typing "Hi" shows "2/300" and enables
                // both buttons; emptying the field shows "0/300" and disables them.
                int inputLength = feedbackInput.getText().toString().length();
                charCounter.setText(inputLength+"/300");
                boolean enabled = (inputLength > 0);
                clearButton.setEnabled(enabled);
                submitButton.setEnabled(enabled);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_feedback);
        toolbar = findViewById(ViewIds.layout_toolbar);
        typeface = Typeface.createFromAsset(getAssets(),  "OpenSans-Regular.ttf");
        View rootView = findViewById(ViewIds.rootView);
        feedbackInput = findViewById(ViewIds.feedbackInput);
        charCounter = findViewById(ViewIds.charCounter);
        ArrayList<View> views = AppHelper.flattenViews(rootView);
        faceVeryNegative = findViewById(ViewIds.faceVeryNegative);
        faceNegative = findViewById(ViewIds.faceNegative);
        faceSufficient = findViewById(ViewIds.faceSufficient);
        faceGood = findViewById(ViewIds.faceGood);
        faceVeryGood = findViewById(ViewIds.faceVeryGood);
        ratingLabel = findViewById(ViewIds.ratingLabel);
        feedbackLayout = findViewById(ViewIds.feedbackLayout);
        ratingLayout = findViewById(ViewIds.ratingLayout);
        submitButton = findViewById(ViewIds.submitButton);
        clearButton = findViewById(ViewIds.clearButton);
        // Both buttons start disabled because the text watcher only runs on a change, and the
        // field starts out empty.
        submitButton.setEnabled(false);
        clearButton.setEnabled(false);
        // Sets the typeface on each TextView among the views that AppHelper.flattenViews returns
        // for the root; an EditText is also a TextView, so it matches the first check too.
        for (View v: views)
        {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
            if (v instanceof EditText)
            {
                ((EditText) v).setTypeface(typeface);
            }
        }
        // Passes a null title and hideNavAction true to ToolbarHelper.
        setupToolbar(null, true);
        // This must run in onCreate, before onResume, because loadUnreadCount later writes the
        // badge through the bottomNavigation field that this sets.
        setupBottomNavigation();

        feedbackInput.addTextChangedListener(textWatcher);

        // Each lambda ignores nothing but forwards the tapped view to the matching handler, which
        // takes no other input.
        faceVeryNegative.setOnClickListener(v -> onVeryNegativeClick(v));
        faceNegative.setOnClickListener(v -> onNegativeClick(v));
        faceSufficient.setOnClickListener(v -> onSufficientClick(v));
        faceGood.setOnClickListener(v -> onGoodClick(v));
        faceVeryGood.setOnClickListener(v -> onVeryGoodClick(v));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge is only refreshed when a network is available; otherwise it keeps whatever it
        // last showed.
        if (AppHelper.isNetworkAvailable(getApplicationContext()))
        {
            loadUnreadCount();
        }
    }


    /**
     * Faces up to and including the chosen one get the dark drawable and the rest get the light
     * one. Each of the five handlers repeats this with a different cutoff and rating, so tapping
     * "Good" darkens four faces and stores 4.
     */
    private void onVeryNegativeClick(View v)
    {
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceVeryNegative);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceNegative);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceSufficient);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceGood);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceVeryGood);
        ratingLabel.setText("VERY NEGATIVE");
        selectedRating = 1;
        // Any face tap reveals both layouts; nothing hides them again.
        feedbackLayout.setVisibility(View.VISIBLE);
        ratingLayout.setVisibility(View.VISIBLE);
    }
    private void onNegativeClick(View v)
    {
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceVeryNegative);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceNegative);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceSufficient);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceGood);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceVeryGood);
        ratingLabel.setText("NEGATIVE");
        selectedRating = 2;
        feedbackLayout.setVisibility(View.VISIBLE);
        ratingLayout.setVisibility(View.VISIBLE);
    }
    private void onSufficientClick(View v)
    {
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceVeryNegative);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceNegative);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceSufficient);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceGood);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceVeryGood);
        ratingLabel.setText("SUFFICIENT ");
        selectedRating = 3;
        feedbackLayout.setVisibility(View.VISIBLE);
        ratingLayout.setVisibility(View.VISIBLE);
    }
    private void onGoodClick(View v)
    {
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceVeryNegative);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceNegative);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceSufficient);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceGood);
        Picasso.with(this).load(DrawableIds.face_light_shape).into(faceVeryGood);
        ratingLabel.setText("GOOD");
        selectedRating = 4;
        feedbackLayout.setVisibility(View.VISIBLE);
        ratingLayout.setVisibility(View.VISIBLE);
    }
    private void onVeryGoodClick(View v)
    {
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceVeryNegative);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceNegative);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceSufficient);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceGood);
        Picasso.with(this).load(DrawableIds.face_dark_shape).into(faceVeryGood);
        ratingLabel.setText("VERY GOOD");
        selectedRating = 5;
        feedbackLayout.setVisibility(View.VISIBLE);
        ratingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The items are added in the order Inbox, Logout, Menu, so Menu sits at index 2 even though it
     * is created second.
     */
    public void setupBottomNavigation()
    {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.message_icon, ColorIds.white);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.white);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.white);

        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.global_background));

        // Accent and inactive colors are both white and tint is forced, so selected and unselected
        // tabs look the same.
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Called before the tab listener is attached, so marking Menu as selected here cannot run
        // onBottomTabSelected.
        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener(this::onBottomTabSelected);
        bottomNavigation.setOnNavigationPositionListener(FeedbackActivity::onBottomNavPosition);
    }

    // Tabs in order: Inbox, Logout, Menu
    private boolean onBottomTabSelected(int position, boolean wasSelected)
    {
        // Inbox opens MessagesActivity and closes this screen. Logout clears the stored token and
        // restarts at PreloginActivity. Menu just closes this screen. Any other position does
        // nothing, and true is returned in every case.
        switch (position)
        {
            case 0:
                Intent messagesIntent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(messagesIntent);

                finish();
                break;

            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to a screen
                // that needs the cleared token.
                Intent preloginIntent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(preloginIntent);

                finish();
                break;

            case 2:
                finish();
                break;


        }
        return true;
    }

    /**
     * An empty listener for navigation position changes.
     */
    private static void onBottomNavPosition(int position)
    {
    }

    // A non-numeric count clears the badge
    public void setNotificationCount(int position, String notificationCount)
    {
        // -2 is the sentinel for an unparsable string. For example, "5" shows a red badge reading
        // "5", while "null" shows an empty one. A literal "-2" is treated the same way as text
        // that cannot be parsed.
        int count;
        try
        {
            count = Integer.parseInt(notificationCount);
        }
        catch (NumberFormatException nfe)
        {
            count = -2;
        }
        if (count != -2)
        {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(notificationCount, position);
        }
        else
        {
            bottomNavigation.setNotification("", position);
        }
    }

    /**
     * setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the
     * flag is added first. The toolbar field is looked up again here.
     */
    public void setupToolbar(String title, boolean hideNavAction)
    {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.global_background));
        toolbar = findViewById(ViewIds.layout_toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.layout_toolbar, title, hideNavAction);
    }

    /**
     * Only the text is cleared. The text watcher then resets the counter and disables both
     * buttons, while selectedRating and the face images stay as they were.
     */
    public void cancelForm(View view)
    {
        feedbackInput.setText("");
    }

    public void sendFeedback(View view)
    {
        // The progress dialog is shown before validation, so the empty-input branch below has to
        // dismiss it before it returns.
        if (progressDialog != null)
        {
            progressDialog.cancel();
        }
        progressDialog = new ProgressDialog(FeedbackActivity.this);
        progressDialog.setMessage(getString(StringIds.sending_request));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);
        String value = feedbackInput.getText().toString();
        // toString never returns null, so only the empty case can be reached here.
        if (value==null || value.isEmpty())
        {
            progressDialog.dismiss();
            new AppHelper().showInfoDialog(FeedbackActivity.this, "Error", "1008 - Please, insert your feedback before sending");
            return;
        }
        // The rating is sent as a decimal string, e.g. 4 becomes "4".
        EmployeeFeedback employeeFeedback = new EmployeeFeedback(AppHelper.getEmployeeId(getApplicationContext()),
                value, String.valueOf(selectedRating));
        Log.d("FEEDBACK=", employeeFeedback.toString());
        ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
        Call<WsValueResponse> call = apiService.p4eoSendFeedback(employeeFeedback);
        // Retrofit's Android callbacks arrive on the main thread, which is why they can touch
        // dialogs and views directly.
        call.enqueue(new Callback<WsValueResponse>() {
            @Override
            public void onFailure(@NonNull Call<WsValueResponse> call, @NonNull Throwable t) {
                progressDialog.dismiss();
                new AppHelper().showInfoDialog(FeedbackActivity.this, "Error", "1004 - Service unreachable");
                call.cancel();
            }

            @Override
            public void onResponse(@NonNull Call<WsValueResponse> call, @NonNull Response<WsValueResponse> response) {
                // body() is null for a non-success HTTP status. Every such status is reported here
                // as "Service unreachable", without the status code.
                WsValueResponse body = response.body();
                // Dismissed before any branch, so the progress dialog goes away on every response
                // path.
                progressDialog.dismiss();
                if (body != null)
                {
                    ValueResponse valueResponse = body.getResponse();
                    if (valueResponse != null)
                    {
                        long code = valueResponse.getCode();
                        // Code 0 shows the server's message in a custom dialog; both its X and its
                        // OK button close the dialog and finish this screen.
                        if (code == 0L)
                        {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(FeedbackActivity.this);
                            View layoutView = getLayoutInflater().inflate(LayoutIds.dialog_plain_warning_centered, null);
                            TextView dialogTitleText = layoutView.findViewById(ViewIds.dialogTitleText);
                            ImageView closeButton = layoutView.findViewById(ViewIds.dialogButtonX);
                            dialogTitleText.setText(valueResponse.getMessage());
                            closeButton.setOnClickListener(v -> onCloseClicked(v));
                            Button okButton = layoutView.findViewById(ViewIds.okButton);
                            okButton.setText(android.R.string.ok);
                            ToolbarHelper.applyDialogStyle(layoutView, getApplicationContext());
                            okButton.setOnClickListener(v -> onOkClicked(v));
                            dialogBuilder.setView(layoutView);
                            // Cancels a success dialog left from an earlier send so that only one
                            // is ever held.
                            if (successDialog != null)
                            {
                                successDialog.cancel();
                            }
                            successDialog = dialogBuilder.create();
                            successDialog.show();
                        }
                        else if (code == 1000L)
                        {
                            // Code 1000 clears the token and opens PreloginActivity with the
                            // server message in the "view_error" extra. Unlike the Logout tab, no
                            // task flags are added here.
                            AppHelper.clearUserToken(getApplicationContext());
                            Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                            intent.putExtra("view_error", valueResponse.getMessage());
                            startActivity(intent);
                            finish();
                        }
                        else
                        {
                            // The code is put in front of the server's message, e.g. code 1005
                            // with "Bad input" reads "1005 - Bad input"; a null message falls back
                            // to "1008 - System Error".
                            String errorMessage = valueResponse.getMessage() != null ? valueResponse.getCode() + " - " + valueResponse.getMessage() : "1008 - System Error";
                            new AppHelper().showInfoDialog(FeedbackActivity.this, "Error", errorMessage);
                        }
                    }
                    else
                    {
                        new AppHelper().showInfoDialog(FeedbackActivity.this, "Error", "1008 - System Error");
                    }
                }
                else
                {
                    new AppHelper().showInfoDialog(FeedbackActivity.this, "Error", "1004 - Service unreachable");
                }
            }

            // Declared inside the anonymous Callback, so it reaches the activity's successDialog
            // field and finish().
            private void onCloseClicked(View v)
            {
                successDialog.dismiss();
                finish();
            }

            private void onOkClicked(View v)
            {
                successDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Fails silently, and only updates the Inbox badge at position 0 when the code is 0 and the
     * result is not null. For example, "3" shows 3, "0" clears the badge, and text that cannot be
     * parsed leaves the badge as it was.
     */
    private void loadUnreadCount()
    {
        HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(), false, true);
        ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
        Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onFailure(@NonNull Call<WsGetUnreadNotificationsResponse> call, @NonNull Throwable t) {
            }

            @Override
            public void onResponse(@NonNull Call<WsGetUnreadNotificationsResponse> call, @NonNull Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse body = response.body();
                if (body != null)
                {
                    GetUnreadNotificationsResponse getUnreadMessagesResponse = body.getResponse();
                    if (getUnreadMessagesResponse != null && getUnreadMessagesResponse.getCode() == 0L && getUnreadMessagesResponse.getResult() != null)
                    {
                        int count;
                        try
                        {
                            count = Integer.parseInt(getUnreadMessagesResponse.getResult());
                        }
                        catch (NumberFormatException nfe)
                        {
                            // -1 marks a result that is not a number; a literal "-1" is skipped in
                            // the same way.
                            count = -1;
                        }
                        if (count != -1)
                        {
                            // "null" is not numeric, so a zero count clears the badge
                            if (count == 0)
                            {
                                setNotificationCount(0, "null");
                            }
                            else
                            {
                                setNotificationCount(0, getUnreadMessagesResponse.getResult());
                            }
                        }
                    }
                }
            }
        });
    }

}
