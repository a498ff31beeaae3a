/*
 * Shows six intro slides in a ViewPager and, when the intent carries no non-empty "isLogged"
 * extra, a navigation drawer of menu entries. onCreate creates the fragments list, and
 * SectionPagerAdapter's constructor then fills it with one IntroSlideFragment per page, so the
 * list must exist before the adapter is built. The IndexCallback methods let slides move the
 * pager: to the next page, to a given page, or to the page for a 1-based count. Picking a drawer
 * entry closes the drawer and, when the entry's name matches a screen, starts it and finishes this
 * activity.
 */
package lannero.mscp4e.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.adapters.DrawerToggle;
import app.adapters.TypeAdapter;
import app.fragments.IntroSlideFragment;
import androidx.legacy.app.FragmentPagerAdapter;
import app.util.AppHelper;
import app.util.ToolbarHelper;

import callbacks.IndexCallback;

import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.List;

import lannero.mscp4e.models.Type;

public class CompanyValuesActivity extends AppCompatActivity implements IndexCallback {

    Toolbar toolbar;

    Typeface typeface;

    TextView titleView;

    RelativeLayout listContainer;

    List<String> items = new ArrayList<>();

    private ViewPager viewPager;

    /**
     * Filled by SectionPagerAdapter's constructor; the index in the list equals the page position.
     */
    ArrayList fragments;

    @Override
    public void onIndexChanged(int index) {
        // Moves one page past the reporting index, e.g. index 2 shows page 3.
        viewPager.setCurrentItem(index+1);
    }

    @Override
    public void onIndexSelected(int index) {
        viewPager.setCurrentItem(index);
    }


    @Override
    public void onValuesSet(String weight, String height) {

    }

    @Override
    public void onCountChanged(int number) {
        // Converts a 1-based count to a 0-based page: number 1 shows page 0.
        viewPager.setCurrentItem(number-1);
    }


    protected class SectionPagerAdapter extends FragmentPagerAdapter {

        final int pageCount;

        public SectionPagerAdapter(FragmentManager fm, int pageCount) {

            super(fm);
            // Must be assigned before the loop, because getCount returns pageCount and bounds it.
            this.pageCount = pageCount;

            for (int i = 0; i < this.getCount(); i++) {

                // init fragments
                final Fragment fragment = IntroSlideFragment.newInstance(i);
                // Reuses the arguments bundle that newInstance attached and adds the page index to
                // it.
                final Bundle bundles = fragment.getArguments();
                // "value_number" carries the 0-based page index, 0 to pageCount-1, beside the
                // page's "question_number".
                bundles.putInt("value_number", i);
                fragment.setArguments(bundles);
                fragments.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the prebuilt fragment; position runs from 0 to pageCount-1.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }

    private DrawerLayout drawerLayout;

    ListView listView;

    RelativeLayout listContainerLayout;

    private void setupDrawer(ArrayList models) {

        listContainerLayout = findViewById(ViewIds.drawerContainer);
        listView = findViewById(ViewIds.drawerList);

        listView.setAdapter(new TypeAdapter(CompanyValuesActivity.this, models, Gravity.CENTER));

        //Set right to left
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        DrawerToggle mDrawerToggle = new DrawerToggle(CompanyValuesActivity.this, drawerLayout, toolbar, StringIds.drawerOpen, StringIds.drawerClose)
        {
            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view)
            {
                super.onDrawerOpened(view);
            }

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(mDrawerToggle);

        // Brings the toggle icon in line with the drawer's current open or closed state.
        mDrawerToggle.syncState();

        //clicked view to go to the specified item screen
        listView.setOnItemClickListener((parent, viewClicked, position, id) -> onMenuItemSelected(models, parent, viewClicked, position, id));
    }

    private void onMenuItemSelected(ArrayList models, AdapterView parent, View viewClicked, int position, long id) {

        drawerLayout.closeDrawers();

        Intent intent = null;

        // Matches on the entry's name; a name with no case leaves intent null.
        switch (((Type)models.get(position)).getName()) {

            case "LOGIN":

                intent = new Intent(getApplicationContext(), LoginActivity.class);

                break;

            case "MSC CONNECT":

                intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.putExtra("msc_connect", true);

                break;


            case "MSC CAREERS":

                // Web entries open MyWebViewActivity with a fixed "url" extra.
                intent = new Intent(getApplicationContext(), MyWebViewActivity.class);
                intent.putExtra("url", "http://www.careers.company.example");

                break;

            case "MSC WORLD":

                intent = new Intent(getApplicationContext(), MyWebViewActivity.class);
                intent.putExtra("url", "https://www.company.example/it-it/Homepage.aspx");

                break;

            case "APP VERSION":

                intent = new Intent(getApplicationContext(), AppVersionActivity.class);

                break;
        }


        // Only a matched entry starts an activity and closes this one; any other entry leaves the
        // screen as it is.
        if(intent != null) {
            startActivity(intent);
            finish();
        } else {

            if(((Type)models.get(position)).getName().equals("APP VERSION")) {

            } else if(((Type)models.get(position)).getName().equals("LOGOUT")) {

            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityCompanyValues);

        toolbar = findViewById(ViewIds.toolbar);

        typeface = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        titleView = findViewById(ViewIds.valuesTitle);
        titleView.setTypeface(typeface, Typeface.BOLD);

        listContainer = findViewById(ViewIds.mainContainer);

        // Must run before the SectionPagerAdapter on the following lines is constructed, since its
        // constructor adds to this list.
        fragments = new ArrayList();

        String isLogged = this.getIntent().getStringExtra("isLogged");

        // Logged-in callers get the toolbar's navigation action and no drawer; drawerLayout then
        // stays null, and onMenuItemSelected is reachable only from the drawer list.
        if(isLogged != null && !isLogged.isEmpty()) {

            setupToolbar(null, false);

        } else {

            setupToolbar(null, true);

            drawerLayout = findViewById(ViewIds.drawerLayout);
            ArrayList models = AppHelper.getMenuItems(3,false);

            setupDrawer(models);
        }

        viewPager = findViewById(ViewIds.viewPager);

        // Six pages, so positions 0 to 5.
        SectionPagerAdapter adapter = new SectionPagerAdapter(getFragmentManager(), 6);

        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Rebuilds the options menu on every page change.
                invalidateOptionsMenu();
            }
        });

    }


    public void setupToolbar(String tabTitle, boolean hideNavAction) {

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(CompanyValuesActivity.this, ColorIds.primary));

        toolbar = findViewById(ViewIds.toolbar);

        ToolbarHelper.setupToolbar(CompanyValuesActivity.this, ViewIds.toolbar, tabTitle, hideNavAction);

    }

}
