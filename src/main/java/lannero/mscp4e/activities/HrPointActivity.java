/*
 * Shows an employee's HR point data. onCreate fetches the data once and, on code 0, fills in the
 * employee PIN and draws the MSC code as a barcode bitmap above its text. While the request runs,
 * setLoading swaps the content for a progress view, and every outcome, including having no
 * network, swaps it back. Result code 1000 clears the token and returns to PreloginActivity, other
 * codes show an error dialog, and a missing body is reported by HTTP status range. A bottom
 * navigation bar with Inbox, Logout and Menu tabs, and an unread badge refreshed in onResume,
 * complete the screen.
 */
package lannero.mscp4e.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.HashMap;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.HrPointResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsHrPointResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HrPointActivity extends AppCompatActivity {

    Toolbar toolbar;
    Typeface typeface;
    RelativeLayout contentLayout;
    TextView titleText, pointsValue, pointsLabel, valueText, barcodeText;
    ImageView barcodeImage;
    AHBottomNavigation bottomNavigation;
    /**
     * Cross-faded against contentLayout by setLoading, so only one of the two is visible at a
     * time.
     */
    private View progressView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_hr_point);
        toolbar = findViewById(ViewIds.layout_toolbar);
        typeface = Typeface.createFromAsset(getAssets(),  "OpenSans-Regular.ttf");
        // Called before the other views are bound; it only touches the window and the toolbar.
        setupToolbar(null, true);
        progressView = findViewById(ViewIds.progressView);
        contentLayout = findViewById(ViewIds.contentLayout);
        titleText = findViewById(ViewIds.titleText);
        pointsValue = findViewById(ViewIds.pointsValue);
        pointsLabel = findViewById(ViewIds.pointsLabel);
        valueText = findViewById(ViewIds.valueText);
        barcodeText = findViewById(ViewIds.barcodeText);
        barcodeImage = findViewById(ViewIds.barcodeImage);
        // pointsValue and pointsLabel only receive the bold typeface here; nothing in this class
        // sets their text.
        pointsValue.setTypeface(typeface, Typeface.BOLD);
        pointsLabel.setTypeface(typeface, Typeface.BOLD);
        valueText.setTypeface(typeface);
        barcodeText.setTypeface(typeface);
        // The content stays hidden until setLoading(false) runs in onResponse, onFailure or the
        // no-network branch below.
        setLoading(true);
        // Without a network, no request is made: the content is shown empty and an error dialog
        // appears.
        if (AppHelper.isNetworkAvailable(getApplicationContext()))
        {
            HashMap<String, String> headers = AppHelper.buildHeaders(getApplicationContext(),
                    false, true);
            ApiService apiService = ServiceGenerator.createService(ApiService.class, headers);
            Call<WsHrPointResponse> call = apiService.p4eoHrPoint(AppHelper.getEmployeeId(getApplicationContext()));
            call.enqueue(new Callback<WsHrPointResponse>() {
                @Override
                public void onFailure(@NonNull Call<WsHrPointResponse> call, @NonNull Throwable t) {
                    // The content is shown again before the error dialog, so the screen is not
                    // left on the progress view.
                    setLoading(false);
                    new AppHelper().showInfoDialog(HrPointActivity.this, "Error", "1004 - Service unreachable");
                    call.cancel();
                }

                @Override
                public void onResponse(@NonNull Call<WsHrPointResponse> call, @NonNull Response<WsHrPointResponse> response) {
                    WsHrPointResponse body = response.body();
                    if (body != null)
                    {
                        HrPointResponse hrPointResponse = body.getResponse();
                        if (hrPointResponse != null)
                        {
                            if (hrPointResponse.getCode() == 0L)
                            {
                                // Shows "--" when the PIN is null.
                                valueText.setText(hrPointResponse.getEmployeePin() != null ? hrPointResponse.getEmployeePin() : "--");
                                // A barcode is drawn only for a non-empty code; otherwise the
                                // image is hidden and a system error is shown.
                                if (hrPointResponse.getMscCode() != null && !hrPointResponse.getMscCode().isEmpty())
                                {
                                    // If generateBarcode throws, no new bitmap is set, so the
                                    // image keeps whatever it showed before.
                                    Bitmap barcode = null;
                                    try
                                    {
                                        // The bitmap is 400 by 200 in CODE_128.
                                        barcode = AppHelper.generateBarcode(hrPointResponse.getMscCode(), BarcodeFormat.CODE_128, 400, 200);
                                        barcodeImage.setImageBitmap(barcode);
                                    }
                                    catch (WriterException e)
                                    {
                                        new AppHelper().showInfoDialog(HrPointActivity.this, "Error", "1008 System Error");
                                    }

                                    // Runs after the try/catch, so the code text appears even when
                                    // the barcode could not be drawn.
                                    barcodeText.setText(hrPointResponse.getMscCode());
                                }
                                else
                                {
                                    barcodeImage.setVisibility(View.INVISIBLE);
                                    new AppHelper().showInfoDialog(HrPointActivity.this, "Error", "1008 - System Error");
                                }
                            }
                            else
                            {
                                // 1000 clears the token and opens PreloginActivity with the server
                                // message as "view_error", then finishes this screen.
                                if (hrPointResponse.getCode() == 1000L)
                                {
                                    AppHelper.clearUserToken(getApplicationContext());
                                    Intent intent = new Intent(getApplicationContext(), PreloginActivity.class);
                                    intent.putExtra("view_error", hrPointResponse.getMessage());
                                    startActivity(intent);
                                    finish();
                                }
                                else
                                {
                                    // Unlike the send path in FeedbackActivity, the message is
                                    // shown without the code in front of it; a null message falls
                                    // back to "1008 - System Error".
                                    String errorMessage = hrPointResponse.getMessage() != null ? hrPointResponse.getMessage() : "1008 - System Error";
                                    new AppHelper().showInfoDialog(HrPointActivity.this, "Error", errorMessage);
                                }
                            }
                        }
                        else
                        {
                            new AppHelper().showInfoDialog(HrPointActivity.this, "Error", "1008 - System Error");
                        }
                    }
                    else
                    {
                        // Reached when there is no parsed body. For example, 401 reads "1004 (401)
                        // - Connection timeout...", 503 reads "1008 (503) - Response timeout...",
                        // and any other status, such as a 204 with no body, gets "1008 - System
                        // Error".
                        int responseCode = response.code();
                        if ((responseCode >= 400) && (responseCode < 500))
                        {
                            new AppHelper().showInfoDialog(HrPointActivity.this, "Error", "1004" + " (" + responseCode + ") - " + "Connection timeout. \nPlease check your network connection and try again.");
                        }
                        else if ((responseCode >= 500) && (responseCode < 600))
                        {
                            new AppHelper().showInfoDialog(HrPointActivity.this, "Error", "1008" + " (" + responseCode + ") - " + "Response timeout.\nPlease check your network connection and try again");
                        }
                        else
                        {
                            new AppHelper().showInfoDialog(HrPointActivity.this, "Error", "1008 - System Error");
                        }
                    }
                    // Runs after every branch of onResponse, including the one that has already
                    // called finish().
                    setLoading(false);
                }
            });
        }
        else
        {
            setLoading(false);
            new AppHelper().showInfoDialog(this, "Error", "No internet connection");
        }
        // This must run in onCreate because loadUnreadCount, which onResume calls after onCreate,
        // writes to bottomNavigation.
        setupBottomNavigation();
        titleText.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (AppHelper.isNetworkAvailable(getApplicationContext()))
        {
            loadUnreadCount();
        }
    }

    /**
     * Fails silently and only changes the Inbox badge at position 0 when the code is 0 and the
     * result is not null. A result that cannot be parsed leaves the badge unchanged, and "0"
     * clears it.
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
                    GetUnreadNotificationsResponse unreadResponse = body.getResponse();
                    if (unreadResponse != null && unreadResponse.getCode() == 0L && unreadResponse.getResult() != null)
                    {
                        int count;
                        try
                        {
                            count = Integer.parseInt(unreadResponse.getResult());
                        }
                        catch (NumberFormatException nfe)
                        {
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
                                setNotificationCount(0, unreadResponse.getResult());
                            }
                        }
                    }
                }
            }
        });
    }

    public void setupBottomNavigation()
    {
        // The items are added in the order Inbox, Logout, Menu, so they sit at indices 0, 1 and 2.
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.message_icon, ColorIds.white);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.white);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.white);

        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.global_background));

        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Called before the tab listener is attached, so marking Menu as selected cannot trigger
        // onBottomTabSelected.
        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener(this::onBottomTabSelected);
        bottomNavigation.setOnNavigationPositionListener(HrPointActivity::onBottomNavPosition);
    }

    // Tabs in order: Inbox, Logout, Menu
    private boolean onBottomTabSelected(int position, boolean wasSelected)
    {
        // Inbox opens MessagesActivity and finishes. Logout clears the token and restarts at
        // PreloginActivity with the task cleared. Menu only finishes. Any other position does
        // nothing, and true is always returned.
        switch (position)
        {
            case 0:
                Intent messagesIntent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(messagesIntent);

                finish();
                break;

            case 1:
                AppHelper.clearUserToken(getApplicationContext());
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
        // -2 marks text that cannot be parsed. For example, "7" shows a red "7" badge, while
        // "null" or "-2" sets an empty badge.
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

    public void setupToolbar(String title, boolean hideNavAction)
    {
        // The flag has to be set for setStatusBarColor to take effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.global_background));
        toolbar = findViewById(ViewIds.layout_toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.layout_toolbar, title, hideNavAction);
    }

    /**
     * Visibility is set immediately and again in onAnimationEnd so that the final state holds once
     * the fade is over. setListener replaces any earlier listener on the same animator, so with
     * calls made in quick succession the last call decides. For example, setLoading(false) shows
     * the content and fades its alpha to 1, while it hides the progress view and fades that to 0.
     */
    public void setLoading(boolean loading)
    {

        // The platform's short animation duration, in milliseconds, is used for both fades.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
        contentLayout.animate().setDuration(shortAnimTime).alpha(
                loading ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });

        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });

    }

    /**
     * Only finishes this screen; any change to the bottom navigation or badge is not needed
     * because the activity closes.
     */
    public void closeAction(View view)
    {
        finish();
    }

}
