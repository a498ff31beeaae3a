package lannero.mscp4e.activities;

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

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppHelper;
import app.util.ToolbarHelper;

/**
 * Working hours of the day picked in WorkingHoursActivity, passed as the "dateSelected" extra in
 * Date.toString() form (for example "Sat Oct 21 00:00:00 GMT+02:00 2017").
 */
public class WorkingHoursDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    AHBottomNavigation bottomNavigation;
    Typeface typeface;
    TextView titleText, dateText, hoursText;

    private boolean handleTabSelected(int position, boolean wasSelected) {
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
        AHBottomNavigationItem inboxItem = new AHBottomNavigationItem("Inbox", DrawableIds.story, ColorIds.icons);
        AHBottomNavigationItem menuItem = new AHBottomNavigationItem("Menu", DrawableIds.menu_ico, ColorIds.icons);
        AHBottomNavigationItem logoutItem = new AHBottomNavigationItem("Logout", DrawableIds.ic_action_exit, ColorIds.icons);

        bottomNavigation.addItem(inboxItem);
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, ColorIds.colorPrimaryDark));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setCurrentItem(2);
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> handleTabSelected(position, wasSelected));
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.colorPrimaryDark));
        toolbar = findViewById(ViewIds.main_toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.main_toolbar, title, hideNavAction);
    }

    /**
     * Turns the Date.toString() text into "SATURDAY 21 OCTOBER 2017". Text that does not parse is
     * shown as it came.
     */
    private static String formatDay(String dateSelected) {
        SimpleDateFormat input = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        SimpleDateFormat output = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH);
        try {
            Date date = input.parse(dateSelected);
            return output.format(date).toUpperCase(Locale.ENGLISH);
        } catch (ParseException e) {
            return dateSelected;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_working_hours_detail);

        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        titleText = findViewById(ViewIds.timelog_title_text);
        dateText = findViewById(ViewIds.timelog_date_text);
        hoursText = findViewById(ViewIds.timelog_hours_text);
        titleText.setTypeface(typeface, Typeface.BOLD);
        dateText.setTypeface(typeface, Typeface.BOLD);
        hoursText.setTypeface(typeface);

        String dateSelected = getIntent().getStringExtra("dateSelected");
        dateText.setText(dateSelected != null ? formatDay(dateSelected) : "--");
        // No service gives working hours, so the day shows that none are recorded.
        hoursText.setText(getString(StringIds.no_working_hours));

        setupToolbar(null, true);
        setupBottomNavigation();
    }
}
