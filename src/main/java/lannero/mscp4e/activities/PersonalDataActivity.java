package lannero.mscp4e.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.google.android.material.tabs.TabLayout;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import app.fragments.PersonalDataFragment;
import app.fragments.PersonalDataFragment2;

import callbacks.SectionCallback;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Personal data in two pages: the registry sections (PersonalDataFragment) and the contact
 * sections (PersonalDataFragment2). A section's edit button comes back here through
 * SectionCallback and opens EditPersonalDataActivity; the pages reload in onResume.
 */
public class PersonalDataActivity extends AppCompatActivity implements SectionCallback {

    Toolbar toolbar;
    Typeface typeface;
    TextView titleView;
    AHBottomNavigation bottomNavigation;

    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }
    }

    private void loadUnreadNotifications() {
        ApiService apiService = ServiceGenerator.createService(ApiService.class,
                AppHelper.buildHeaders(getApplicationContext(), false, true));
        Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadNotifications(
                AppHelper.getEmployeeId(getApplicationContext()));
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call,
                                   Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse body = response.body();
                if (body == null) return;
                GetUnreadNotificationsResponse result = body.getResponse();
                if (result == null || result.getCode() != 0 || result.getResult() == null) return;
                int count = -1;
                try {
                    count = Integer.parseInt(result.getResult());
                } catch (NumberFormatException e) {
                }
                if (count != -1) {
                    // "null" does not parse, so a count of 0 clears the badge.
                    setNotificationBadge(0, count == 0 ? "null" : result.getResult());
                }
            }

            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Positions follow the addItem order: 0 Inbox, 1 Logout, 2 Menu.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1:
                AppHelper.clearUserToken(getApplicationContext());
                intent = new Intent(getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case 2:
                finish();
                break;
        }
        return true;
    }

    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.ic_inbox, ColorIds.navigationItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.ic_menu, ColorIds.navigationItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.ic_logout, ColorIds.navigationItem);
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Set before the listener, so the initial Menu selection does not finish the screen.
        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> onTabSelected(position, wasSelected));
    }

    public void setNotificationBadge(int tab, String number) {
        int count = -2;
        try {
            count = Integer.parseInt(number);
        } catch (NumberFormatException e) {
        }
        if (count != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(number, tab);
        } else {
            bottomNavigation.setNotification("", tab);
        }
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimary));
        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getFragmentManager());
        adapter.addFragment(new PersonalDataFragment(), "PERSONAL DATA");
        adapter.addFragment(new PersonalDataFragment2(), "CONTACTS");
        viewPager.setAdapter(adapter);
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
        setContentView(LayoutIds.activity_personal_data);
        toolbar = findViewById(ViewIds.toolbar);
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleView = findViewById(ViewIds.titleText);
        titleView.setTypeface(typeface, Typeface.BOLD);
        setupToolbar(null, true);
        setupBottomNavigation();

        ViewPager viewPager = findViewById(ViewIds.pager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(ViewIds.tabs);
        tabLayout.setupWithViewPager(viewPager);
        loadUnreadNotifications();
    }
}
