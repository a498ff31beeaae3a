package lannero.mscp4e.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import components.ContentLoader;

import java.util.ArrayList;
import java.util.Iterator;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.AppHelper;
import app.util.ToolbarHelper;

public class AppVersionActivity extends AppCompatActivity implements ContentLoader.Listener {
    AHBottomNavigation bottomNavigation;
    Button continueButton;
    TextView footerText;
    TextView labelText;
    Toolbar toolbar;
    Typeface typeface;
    TextView titleText;
    TextView subtitleText;
    TextView boldText;
    TextView versionText;

    private void loadUnreadNotifications() {
        ApiService webService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));
        Call<WsGetUnreadNotificationsResponse> call = webService.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                WsGetUnreadNotificationsResponse wsResponse = (WsGetUnreadNotificationsResponse) response.body();
                if (wsResponse != null) {
                    GetUnreadNotificationsResponse unreadResponse = wsResponse.getResponse();
                    if (unreadResponse != null && unreadResponse.getCode() == 0 && unreadResponse.getResult() != null) {
                        int count = -1;
                        try {
                            count = Integer.parseInt(unreadResponse.getResult());
                        } catch (NumberFormatException e) {
                        }
                        if (count != -1) {
                            if (count == 0) {
                                AppVersionActivity.this.showNotificationBadge(0, "null");
                            } else {
                                AppVersionActivity.this.showNotificationBadge(0, unreadResponse.getResult());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    private boolean onTabSelected(int position, boolean wasSelected) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                finish();
                return true;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                intent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            case 2:
                finish();
                return true;
            default:
                return true;
        }
    }

    private static void onNavigationPosition(int position) {
    }

    public void setupBottomNavigation() {
        this.bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem navMessage = new AHBottomNavigationItem("Inbox", DrawableIds.inboxIcon, ColorIds.navItem);
        AHBottomNavigationItem navMenu = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.navItem);
        AHBottomNavigationItem navLogout = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.navItem);
        this.bottomNavigation.addItem(navMessage);
        this.bottomNavigation.addItem(navLogout);
        this.bottomNavigation.addItem(navMenu);
        this.bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        this.bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        this.bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        this.bottomNavigation.setForceTint(true);
        this.bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        this.bottomNavigation.setCurrentItem(2);
        this.bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> AppVersionActivity.this.onTabSelected(position, wasSelected));
        this.bottomNavigation.setOnNavigationPositionListener(y -> onNavigationPosition(y));
    }

    public void showNotificationBadge(int tabIndex, String value) {
        int resultCount = -2;
        try {
            resultCount = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        // A value that is not a number clears the badge
        if (resultCount != -2) {
            this.bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            this.bottomNavigation.setNotification(value, tabIndex);
            return;
        }
        this.bottomNavigation.setNotification("", tabIndex);
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        this.toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    @Override
    public void onLoaded() {
        findViewById(ViewIds.appVersionLoader).setVisibility(View.GONE);
        this.toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAppVersion);
        this.toolbar = findViewById(ViewIds.toolbar);
        this.typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        this.titleText = findViewById(ViewIds.appVersionTitle);
        this.subtitleText = findViewById(ViewIds.appVersionSubtitle);
        this.boldText = findViewById(ViewIds.appVersionHighlight);
        this.versionText = findViewById(ViewIds.appVersionNumber);
        this.footerText = findViewById(ViewIds.appVersionFooter);
        this.labelText = findViewById(ViewIds.appVersionLabel);
        this.continueButton = findViewById(ViewIds.continueButton);
        this.labelText.setTypeface(this.typeface);
        this.titleText.setTypeface(this.typeface, Typeface.BOLD);
        this.boldText.setTypeface(this.typeface, Typeface.BOLD);
        this.versionText.setTypeface(this.typeface, Typeface.BOLD);
        this.footerText.setTypeface(this.typeface);
        String versionName = "2.1.21";
        this.versionText.setText("Pelago Platform Version " + versionName);
        SharedPreferences prefs = getSharedPreferences("user_info_storage", MODE_PRIVATE);
        boolean showBackButton = false;
        String userToken = prefs.getString("user_token", "");
        // The bottom navigation is only shown to a logged-in user
        if (userToken != null && !TextUtils.isEmpty(userToken)) {
            showBackButton = true;
            setupBottomNavigation();
            this.continueButton.setVisibility(View.VISIBLE);
        } else {
            this.bottomNavigation = findViewById(ViewIds.bottomNavigation);
            this.bottomNavigation.setVisibility(View.GONE);
        }
        setupToolbar(null, showBackButton);
        View container = findViewById(ViewIds.appVersionContainer);
        ArrayList<View> childViews = AppHelper.flattenViews(container);
        Iterator<View> it = childViews.iterator();
        while (it.hasNext()) {
            View v = it.next();
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(this.typeface);
            }
            if (v instanceof Button) {
                ((Button) v).setTypeface(this.typeface);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean hasConnection = AppHelper.isNetworkAvailable(getApplicationContext());
        // the count goes on the bottom bar, which only a logged-in user has
        if (hasConnection && this.bottomNavigation.getVisibility() == View.VISIBLE) {
            loadUnreadNotifications();
        }
    }

    public void showSlider(View view) {
        startActivity(new Intent(getApplicationContext(), TestSliderActivity.class));
    }
}
