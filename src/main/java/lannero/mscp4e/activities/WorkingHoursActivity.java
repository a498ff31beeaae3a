/*
 * Shows a calendar spanning six months back to two months ahead, and tapping a date opens
 * WorkingHoursDetailActivity for that date. The screen carries the same bottom navigation as the
 * other screens. Each time it resumes, it asks the web service for the employee's unread
 * notification count and shows it as a badge on the Inbox tab through setNotificationBadge. The
 * bottomNavigation field is assigned during onCreate and read by the asynchronous callback, which
 * depends on onCreate running before onResume.
 */
package lannero.mscp4e.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.squareup.timessquare.CalendarPickerView;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lannero.mscp4e.models.GetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.ws.ApiService;
import lannero.mscp4e.ws.ServiceGenerator;

import app.util.ToolbarHelper;
import app.util.AppHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkingHoursActivity extends AppCompatActivity {

    Toolbar toolbar;
    AHBottomNavigation bottomNavigation;
    Typeface typeface;
    TextView titleText;

    /**
     * Same mapping as the other screens: 0 opens the inbox, 1 logs out into a fresh task, 2 just
     * finishes. Each choice ends this activity.
     */
    private boolean handleTabSelected(int position, boolean wasSelected) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(WorkingHoursActivity.this.getApplicationContext(), MessagesActivity.class);
                startActivity(intent);

                WorkingHoursActivity.this.finish();
                break;
            case 1:
                AppHelper.clearUserToken(WorkingHoursActivity.this.getApplicationContext());
                intent = new Intent(WorkingHoursActivity.this.getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                WorkingHoursActivity.this.finish();
                break;
            case 2:
                WorkingHoursActivity.this.finish();
                break;
        }

        return true;
    }

    private static void handleNavigationPosition(int position) {

    }

    public void setupBottomNavigation() {
        bottomNavigation = findViewById(ViewIds.bottomNavigation);
        // Create items
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.story, ColorIds.icons);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menu_ico, ColorIds.icons);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.ic_action_exit, ColorIds.icons);

        // Add items
        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(WorkingHoursActivity.this, ColorIds.colorPrimaryDark));

        // Change colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        // Menu (position 2) is marked current before the listener is attached. That way this
        // initial selection cannot reach handleTabSelected, whose case 2 would finish the
        // activity.
        bottomNavigation.setCurrentItem(2);

        // Manage item click's
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> handleTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> handleNavigationPosition(position));
    }

    /**
     * The text is parsed only to check that it is a number, with -2 marking a failed parse. A
     * numeric string such as "5" appears as is on a red badge at the given position. Anything
     * else, such as "null" or an empty string, sets an empty notification and clears the badge.
     */
    public void setNotificationBadge(int position, String notificationText) {
        int notificationCount = -2;
        try {
            notificationCount = Integer.parseInt(notificationText);
        }
        catch (NumberFormatException nfe) {  }
        if(notificationCount != -2)
        {
            bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#FF0000"));
            bottomNavigation.setNotification(notificationText, position);
        }
        else{
            bottomNavigation.setNotification("", position);
        }


    }

    private void loadUnreadNotifications() {
        // The call carries headers from AppHelper.buildHeaders and the stored employee id. enqueue
        // runs it asynchronously, and Retrofit on Android delivers the callbacks on the main
        // thread, so the badge can be updated directly.
        ApiService apiService = ServiceGenerator.createService(ApiService.class, AppHelper.buildHeaders(getApplicationContext(), false, true));

        Call<WsGetUnreadNotificationsResponse> call = apiService.p4eoGetUnreadNotifications(AppHelper.getEmployeeId(getApplicationContext()));

        call.enqueue(new Callback<WsGetUnreadNotificationsResponse>() {
            @Override
            public void onResponse(Call<WsGetUnreadNotificationsResponse> call, Response<WsGetUnreadNotificationsResponse>response) {
                WsGetUnreadNotificationsResponse body = response.body();
                if(body != null) {
                    GetUnreadNotificationsResponse unreadResponse = body.getResponse();
                    // Only a code of 0 with a non-null result is used. -1 marks a result that is
                    // not an integer, and in that case the badge is left as it was. For example,
                    // result "3" shows 3 on the Inbox tab, while "0" passes "null", which
                    // setNotificationBadge cannot parse and so clears the badge.
                    if(unreadResponse != null && unreadResponse.getCode() == 0 && unreadResponse.getResult() != null) {
                        int unreadCount = -1;
                        try {
                            unreadCount = Integer.parseInt(unreadResponse.getResult());
                        }
                        catch (NumberFormatException nfe) {  }
                        if(unreadCount != -1) {
                            if(unreadCount == 0)
                                setNotificationBadge(0, "null");
                            else {
                                setNotificationBadge(0, unreadResponse.getResult());
                            }
                        }
                    }
                }
            }

            // Network failures are ignored, and the badge keeps its previous state.
            @Override
            public void onFailure(Call<WsGetUnreadNotificationsResponse> call, Throwable t) {

            }
        });
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(WorkingHoursActivity.this, ColorIds.colorPrimaryDark));
        toolbar = findViewById(ViewIds.main_toolbar);
        ToolbarHelper.setupToolbar(WorkingHoursActivity.this, ViewIds.main_toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_working_hours);

        toolbar = findViewById(ViewIds.main_toolbar);

        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        ArrayList<View> views = AppHelper.flattenViews(findViewById(ViewIds.mainLayout));

        // Only TextView instances, subclasses included, receive the OpenSans face.
        for (View view : views) {
            TextView textView = null;
            if (view instanceof TextView) {
                textView = (TextView) view;
            } else continue;
            textView.setTypeface(typeface);
        }

        // The selectable range runs from six months before now to two months after, computed in
        // the English locale. Today is preselected and always lies inside that range.
        Locale englishLocale = Locale.ENGLISH;
        Calendar maxDate = Calendar.getInstance(englishLocale);
        maxDate.add(Calendar.MONTH, 2);

        Calendar minDate = Calendar.getInstance(englishLocale);
        minDate.add(Calendar.MONTH, -6);

        CalendarPickerView calendarView = findViewById(ViewIds.calendar_view);
        Date today = new Date();
        calendarView.init(minDate.getTime(), maxDate.getTime()).withSelectedDate(today);
        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                Intent intent = new Intent(WorkingHoursActivity.this.getApplicationContext(), WorkingHoursDetailActivity.class);
                // The date is passed as Date.toString text, so the receiving activity has to parse
                // the default "EEE MMM dd HH:mm:ss zzz yyyy" pattern.
                intent.putExtra("dateSelected", date.toString());
                startActivity(intent);
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });

        titleText = findViewById(ViewIds.timelog_title_text);
        // The title gets the face again in bold, overriding the regular face set by the loop.
        titleText.setTypeface(typeface, Typeface.BOLD);

        // The bottom bar has to exist before onResume triggers loadUnreadNotifications, whose
        // callback writes the badge.
        setupToolbar(null, true);
        setupBottomNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count is refreshed on every return to the screen, not only on first creation.
        loadUnreadNotifications();
    }
}
