package lannero.mscp4e.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DescriptionComplaintActivity extends AppCompatActivity {

    Toolbar toolbar;
    Typeface typeface;
    AHBottomNavigation bottomNavigation;
    TextView subtitleView;
    TextView boldTitleView;
    private View footerView;
    RelativeLayout contentLayout;

    private void loadUnreadNotifications() {
        ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true)).p4eoGetUnreadNotifications(
                AppHelper.getEmployeeId(getApplicationContext())).enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse wsGetUnreadNotificationsResponse = response.body();
                if(wsGetUnreadNotificationsResponse != null) {
                    GetUnreadNotificationsResponse getUnreadNotificationsResponse = wsGetUnreadNotificationsResponse.getResponse();

                    if(getUnreadNotificationsResponse != null) {
                        if(getUnreadNotificationsResponse.getCode()==0 && getUnreadNotificationsResponse.getResult() != null) {
                            int unreadCount = -1;
                            try {
                                unreadCount = Integer.parseInt(getUnreadNotificationsResponse.getResult());
                            } catch (NumberFormatException ignored) {
                            }
                            if (unreadCount != -1) {
                                if (unreadCount == 0)
                                    setNotificationBadge(0, "null");
                                else
                                    setNotificationBadge(0, getUnreadNotificationsResponse.getResult());
                            }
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

    public void setNotificationBadge(int tabPosition, String label) {
        int count = -2;
        try {
            count = Integer.parseInt(label);
        } catch (NumberFormatException ignored) {}
        if (count != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(label,tabPosition);
        } else {
            bottomNavigation.setNotification("",tabPosition);
        }
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    public void closeAction(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_detail_complaint);
        toolbar = findViewById(ViewIds.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        boldTitleView = findViewById(ViewIds.complaintTitle);
        setupToolbar(null, true);
        footerView = findViewById(ViewIds.footer);
        contentLayout = findViewById(ViewIds.container);
        subtitleView = findViewById(ViewIds.subtitle);
        subtitleView.setText(getResources().getString(StringIds.complaint_subtitle));
        setupBottomNavigation();
        ArrayList<View> viewList = AppHelper.flattenViews(contentLayout);
        for (View view : viewList) {
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
            if (view instanceof Button) {
                ((Button) view).setTypeface(typeface);
            }
        }
        boldTitleView.setTypeface(typeface, Typeface.BOLD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppHelper.isNetworkAvailable(getApplicationContext())) {
            loadUnreadNotifications();
        }
    }
}
