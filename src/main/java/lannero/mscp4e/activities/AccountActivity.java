package lannero.mscp4e.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import callbacks.BitmapCallback;
import callbacks.SectionCallback;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import app.fragments.AccountFragment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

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
import util.ImageHelper;
import app.util.ToolbarHelper;

public class AccountActivity extends AppCompatActivity implements BitmapCallback, SectionCallback {
    AccountFragment accountFragment;
    private View accountFragmentContainer;
    AHBottomNavigation bottomNavigation;
    BitmapCallback bitmapListener;
    RelativeLayout contentLayout;
    Typeface typeface;
    TextView titleView;
    Toolbar toolbar;

    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragmentList = new ArrayList();
        private final List titleList = new ArrayList();

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) this.titleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) this.fragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragmentList.add(fragment);
            this.titleList.add(title);
        }

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }
    }

    private void loadUnreadNotifications() {
        ApiService webService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));
        Call<WsGetUnreadNotificationsResponse> call = webService.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                WsGetUnreadNotificationsResponse wsResponse = (WsGetUnreadNotificationsResponse) response.body();
                if (wsResponse != null) {
                    GetUnreadNotificationsResponse result = wsResponse.getResponse();
                    if (result != null && result.getCode() == 0 && result.getResult() != null) {
                        int count = -1;
                        try {
                            count = Integer.parseInt(result.getResult());
                        } catch (NumberFormatException e) {
                        }
                        if (count != -1) {
                            if (count == 0) {
                                AccountActivity.this.showNotificationBadge(0, "null");
                            } else {
                                AccountActivity.this.showNotificationBadge(0, result.getResult());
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

    private void setupViewPager(ViewPager viewPager) {
        this.accountFragment = new AccountFragment();
        TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager());
        adapter.addFragment(this.accountFragment, "ACCOUNT");
        viewPager.setAdapter(adapter);
    }

    public void setupBottomNavigation() {
        this.bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.inboxIcon, ColorIds.navItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menuIcon, ColorIds.navItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.logoutIcon, ColorIds.navItem);
        this.bottomNavigation.addItem(inboxItem);
        this.bottomNavigation.addItem(logoutItem);
        this.bottomNavigation.addItem(menuItem);
        this.bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.primary));
        this.bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        this.bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        this.bottomNavigation.setForceTint(true);
        this.bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        this.bottomNavigation.setCurrentItem(2);
        this.bottomNavigation.setOnTabSelectedListener((i, wasSelected) -> AccountActivity.this.onTabSelected(i, wasSelected));
        this.bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPosition(position));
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
    public void onBitmapReady(Bitmap bitmap) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 300:
                        Bitmap imageBitmap = ImageHelper.getBitmapFromResult(this, resultCode, data);
                        Reference<Bitmap> bitmapReference = new WeakReference<>(imageBitmap);
                        this.bitmapListener.onBitmapReady(bitmapReference.get());
                        return;
                    case 500:
                        return;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
            default:
                this.bitmapListener.onBitmapReady(null);
                return;
        }
    }

    @Override
    public void openEditSection(String completeUrl, String sectionName) {
        Intent intent = new Intent(getApplicationContext(), EditPersonalDataActivity.class);
        intent.putExtra("completeUrl", completeUrl);
        intent.putExtra("sectionName", sectionName);
        startActivityForResult(intent, 500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityAccount);
        this.toolbar = findViewById(ViewIds.toolbar);
        this.typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        this.titleView = findViewById(ViewIds.titleText);
        this.titleView.setTypeface(this.typeface, Typeface.BOLD);
        this.contentLayout = findViewById(ViewIds.contentLayout);
        this.accountFragmentContainer = findViewById(ViewIds.fragmentContainer);
        // a picked image (or none) is handed to this screen's own BitmapCallback
        this.bitmapListener = this;
        setupToolbar(null, true);
        loadUnreadNotifications();
        setupBottomNavigation();
        ViewPager viewPager = findViewById(ViewIds.viewPager);
        setupViewPager(viewPager);
    }
}
