package lannero.mscp4e.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

import app.fragments.ResourcesFragment;
import app.fragments.ResourcesFragment2;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.AppHelper;
import app.util.ToolbarHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResourceActivity extends AppCompatActivity {

    Toolbar toolbar;
    Typeface typeface;
    TextView titleView;
    TextView helpButton;
    AlertDialog dialog;
    AHBottomNavigation bottomNavigation;

    /**
     * Pager adapter holding fragments and tab titles in two parallel lists. Index n in one list
     * matches index n in the other only because addFragment appends to both at once.
     */
    class FragmentPagerAdapterImpl extends FragmentPagerAdapter {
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

        /**
         * Always append to both lists together. Adding to only one would make getPageTitle and
         * getItem disagree on the same position.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public FragmentPagerAdapterImpl(FragmentManager fm) {
            super(fm);

        }
    }

    private void loadUnreadNotifications() {
        ApiService apiService = ServiceGenerator.createService(ApiService.class,
                AppHelper.buildHeaders(getApplicationContext(), false, true));
        Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadNotifications(
                AppHelper.getEmployeeId(getApplicationContext()));
        // Only a body with error code 0 and a numeric count changes the badge. onFailure ignores
        // errors and leaves the badge unchanged.
        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call,
                                   Response<WsGetUnreadNotificationsResponse> response) {
                WsGetUnreadNotificationsResponse getUnreadNotificationsResponse = response.body();
                if (getUnreadNotificationsResponse != null) {
                    GetUnreadNotificationsResponse unreadNotificationsResponse = getUnreadNotificationsResponse.getResponse();
                    if (unreadNotificationsResponse != null) {
                        long errorCode = unreadNotificationsResponse.getCode();
                        if (errorCode == 0L) {
                            String unreadMessages = unreadNotificationsResponse.getResult();
                            if (unreadMessages != null) {
                                int unreadMessagesValue = -1;
                                try {
                                    unreadMessagesValue = Integer.parseInt(unreadMessages);
                                } catch (NumberFormatException nfe) {
                                    //pass
                                }
                                // -1 marks a count that did not parse, and then the badge is left
                                // as it was. A server value of "-1" lands here too.
                                if (unreadMessagesValue != -1) {
                                    if (unreadMessagesValue == 0) {
                                        // Zero is sent as "null" so that setNotificationBadge
                                        // fails to parse it and clears the badge instead of
                                        // showing "0".
                                        setNotificationBadge(0, "null");
                                    } else {
                                        setNotificationBadge(0, unreadNotificationsResponse.getResult());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {}
        });
    }

    private static void onNavigationPosition(int position) {

    }

    /**
     * Positions follow the addItem order in setupBottomNavigation, not the order the items are
     * created: 0 Inbox, 1 Logout, 2 Menu. Always returns true.
     */
    private boolean onTabSelected(int position, boolean wasSelected) {

        Intent intent;

        switch (position) {
            case 0: //Inbox
                intent = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intent);
                finish();
                break;
            case 1: //Logout
                // Clears the session before opening the prelogin screen on a fresh task, so that
                // back finds no screen of the ended session.
                AppHelper.clearUserToken(getApplicationContext());
                intent = new Intent(getApplicationContext(), PreloginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            case 2: //Menu
                finish();
                break;
        }
        return true;
    }

    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);

        // Create items
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem(
                "Inbox", DrawableIds.ic_inbox, ColorIds.navigationItem);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu",
                DrawableIds.ic_menu, ColorIds.navigationItem);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout",
                DrawableIds.ic_logout, ColorIds.navigationItem);

        // Add items
        bottomNavigation.addItem(inboxItem);
        // Logout is added before Menu, so Logout is index 1 and Menu is index 2. onTabSelected and
        // setCurrentItem(2) both depend on this order.
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);

        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this,
                ColorIds.colorPrimary));

        // Change colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));

        // Force to tint the drawable (useful for font with icon for example).
        bottomNavigation.setForceTint(true);

        // Manage titles.
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Set current item programmatically.
        bottomNavigation.setCurrentItem(2);

        // Registered after setCurrentItem(2), so that initial selection never reaches
        // onTabSelected. Position 2 there would finish this activity.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> this.onTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPosition(position));

    }

    public void setNotificationBadge (int tab, String number) {
        int count = -2;
        try {
            count = Integer.parseInt(number);
        } catch (NumberFormatException nfe){
            //pass
        }
        // -2 means the text did not parse, as with "null", so the badge text is cleared. A literal
        // "-2" is treated the same way.
        if (count != -2) {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(number, tab);
        } else {
            bottomNavigation.setNotification("", tab);
        }
    }

    public void setupToolbar (String title, boolean hideNavAction) {
        Window window = getWindow();
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,
                ColorIds.colorPrimary));
        toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    private void setupViewPager(ViewPager viewPager) {
        ResourceActivity.FragmentPagerAdapterImpl adapter = new ResourceActivity.FragmentPagerAdapterImpl(getFragmentManager());
        adapter.addFragment(new ResourcesFragment(),
                "LINKS");
        adapter.addFragment(new ResourcesFragment2(),
                "E-BOOKS");

        viewPager.setAdapter(adapter);
    }

    private void showHelpDialog (View v) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ResourceActivity.this);
        final View alertView = getLayoutInflater().inflate(LayoutIds.l_help_resources, null);
        final Button okButton  = alertView.findViewById(ViewIds.ok);
        ArrayList views = AppHelper.flattenViews(alertView);
        for (Object view : views) {
            if ((view instanceof TextView)) {
                ((TextView) view).setTypeface(typeface);
            }
            if ((view instanceof Button)) {
                ((Button) view).setTypeface(typeface);
            }

        }
        okButton.setOnClickListener(btnView -> dismissDialog(btnView));
        alertBuilder.setView(alertView);
        // Cancel any earlier help dialog before the field is overwritten, so none is left open
        // without a reference.
        if (dialog != null)
            dialog.cancel();
        dialog = alertBuilder.create();
        dialog.show();
    }

    private void dismissDialog(View v) {
        dialog.dismiss();
    }

    @Override
    protected void onCreate (Bundle saved) {
        super.onCreate(saved);
        setContentView(LayoutIds.a_resources);
        toolbar = findViewById(ViewIds.toolbar);
        // Must be loaded here, since showHelpDialog reads this field when it restyles the dialog
        // views.
        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleView = findViewById(ViewIds.titleText);
        titleView.setTypeface(typeface, Typeface.BOLD);
        helpButton = findViewById(ViewIds.helpText);
        helpButton.setTypeface(typeface);
        helpButton.setOnClickListener(v -> showHelpDialog(v));
        setupToolbar(null, true);
        setupBottomNavigation();

        ViewPager viewPager = findViewById(ViewIds.pager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(ViewIds.tabs);
        // The adapter must already be set so the tabs take their titles from getPageTitle: "LINKS"
        // and "E-BOOKS".
        tabLayout.setupWithViewPager(viewPager);
        loadUnreadNotifications();
        // Runs after setupWithViewPager so the tab views exist. It expects them to be the children
        // of the TabLayout's first child.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            // Margins are raw pixels, not dp.
            p.setMargins(2, 0, 2, 0);
            tab.requestLayout();

        }
    }

}
