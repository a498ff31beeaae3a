/*
 * Displays a fixed, in-code list of five Warning entries in a vertical RecyclerView, with a bottom
 * bar for moving to the inbox, logging out or leaving the screen. onCreate inflates the layout,
 * sets up the toolbar and binds the list through WarningAdapter. It then applies the OpenSans face
 * to the text views and builds the bottom navigation last. handleTabSelected maps each tab
 * position to an action.
 */
package lannero.mscp4e.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import app.adapters.WarningAdapter;

import java.util.ArrayList;

import lannero.mscp4e.models.Warning;

import app.util.ToolbarHelper;
import app.util.AppHelper;

public class WarningsActivity extends AppCompatActivity {

    Toolbar toolbar;
    AHBottomNavigation bottomNavigation;
    Typeface typeface;
    RelativeLayout rootLayout;

    /**
     * Positions follow the order in which setupBottomNavigation adds items. 0 (Inbox) opens
     * MessagesActivity, 1 (Logout) clears the token and restarts at PreloginActivity, and 2 (Menu)
     * only finishes. Every branch finishes this activity, and true is returned so the tab change
     * is accepted.
     */
    private boolean handleTabSelected(int position, boolean wasSelected) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(WarningsActivity.this.getApplicationContext(), MessagesActivity.class);
                startActivity(intent);

                WarningsActivity.this.finish();
                break;
            case 1:
                AppHelper.clearUserToken(WarningsActivity.this.getApplicationContext());
                // NEW_TASK together with CLEAR_TASK drops every activity in the back stack, so
                // Back cannot return to screens of the logged-out session.
                intent = new Intent(WarningsActivity.this.getApplicationContext(), PreloginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                WarningsActivity.this.finish();
                break;
            case 2:
                WarningsActivity.this.finish();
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
        // Logout is added before Menu, so it sits in the middle at position 1 even though it is
        // created last. Changing this order means changing the switch in handleTabSelected.
        bottomNavigation.addItem(logoutItem);
        bottomNavigation.addItem(menuItem);
        // Set background color
        bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(WarningsActivity.this, ColorIds.colorPrimaryDark));

        // Change colors
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        // Accent and inactive colours are both white, so the selected tab is not set apart by
        // colour. Force tint applies these colours to the icons as well.
        bottomNavigation.setInactiveColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setForceTint(true);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Selected and unselected titles use the same text size.
        bottomNavigation.setTitleTextSize(16, 16);
        // Manage item click's
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> handleTabSelected(position, wasSelected));
        bottomNavigation.setOnNavigationPositionListener(position -> handleNavigationPosition(position));
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(WarningsActivity.this, ColorIds.colorPrimaryDark));
        toolbar = findViewById(ViewIds.main_toolbar);
        ToolbarHelper.setupToolbar(WarningsActivity.this, ViewIds.main_toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_warnings);

        toolbar = findViewById(ViewIds.main_toolbar);

        typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        rootLayout = findViewById(ViewIds.mainLayout);

        setupToolbar(null, true);

        // The rows are built in code, five entries from "no warning" up to "dismissal", and only
        // the second passes true as its third argument.
        ArrayList<Warning> warnings = new ArrayList<Warning>();
        warnings.add(new Warning("no warning", "NO WARNING", false));
        warnings.add(new Warning("first", "WRITTEN WARNING", false));
        warnings.add(new Warning("second", "WRITTEN WARNING", true));
        warnings.add(new Warning("third", "WRITTEN WARNING", false));
        warnings.add(new Warning("dismissal", "DISMISSAL", false));

        RecyclerView warningRV = findViewById(ViewIds.warnings_recycler_view);
        // The list gets divider lines between rows, a vertical linear layout and default item
        // animations.
        warningRV.addItemDecoration(new DividerItemDecoration(WarningsActivity.this, DividerItemDecoration.VERTICAL));
        warningRV.setHasFixedSize(true);
        warningRV.setLayoutManager(new LinearLayoutManager(WarningsActivity.this));
        warningRV.setItemAnimator(new DefaultItemAnimator());

        WarningAdapter adapter = new WarningAdapter(getApplicationContext(), warnings);
        warningRV.setAdapter(adapter);

        // Text views, buttons and edit fields anywhere in the tree get the OpenSans face; all
        // other views are skipped.
        ArrayList<View> views = AppHelper.flattenViews(rootLayout);

        for (View view : views) {
            TextView textView = null;
            if (view instanceof TextView) {
                textView = (TextView) view;
            } else if (view instanceof Button) {
                textView = (Button) view;
            } else if (view instanceof EditText) {
                textView = (EditText) view;
            } else continue;
            textView.setTypeface(typeface);
        }

        setupBottomNavigation();
    }
}
