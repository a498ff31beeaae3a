package lannero.mscp4e.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.BoardingPassAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import lannero.mscp4e.models.BPassInfo;
import lannero.mscp4e.models.Type;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.util.AppHelper;
import app.util.ToolbarHelper;

public class BoardingPassActivity extends AppCompatActivity {
    AHBottomNavigation bottomNavigation;
    private ExpandableListView expandableList;
    RelativeLayout contentLayout;
    Toolbar toolbar;
    TextView titleView;
    Typeface typeface;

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

    private void collapseOtherGroups(ArrayList groups, int expandPos) {
        for (int i = 0; i < groups.size(); i++) {
            if (i != expandPos) {
                this.expandableList.collapseGroup(i);
            }
        }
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
        this.bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> BoardingPassActivity.this.onTabSelected(position, wasSelected));
        this.bottomNavigation.setOnNavigationPositionListener(position -> onNavigationPosition(position));
    }

    public void setupToolbar(String title, boolean hideNavAction) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.primary));
        this.toolbar = findViewById(ViewIds.toolbar);
        ToolbarHelper.setupToolbar(this, ViewIds.toolbar, title, hideNavAction);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPass();
    }

    /** Fills the screen with the pass; DisembarkPassActivity fills it with its own. */
    protected void showPass() {
        setContentView(LayoutIds.activityBoardingPass);
        this.toolbar = findViewById(ViewIds.toolbar);
        this.typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        this.titleView = findViewById(ViewIds.titleText);
        this.titleView.setTypeface(this.typeface, Typeface.BOLD);
        setupToolbar(null, true);
        this.expandableList = findViewById(ViewIds.expandableList);
        ArrayList<Type> groupTypes = new ArrayList<>();
        groupTypes.add(new Type("EMPLOYEE", DrawableIds.employeeIcon));
        groupTypes.add(new Type("TRAVEL", DrawableIds.travelIcon));
        groupTypes.add(new Type("SHIP", DrawableIds.shipIcon));
        groupTypes.add(new Type("PORT AGENCY", DrawableIds.portAgencyIcon));
        groupTypes.add(new Type("WELCOME ABOARD", DrawableIds.welcomeIcon));
        groupTypes.add(new Type("BOARDING CODE", DrawableIds.boardingCodeIcon));
        Map<String, String> employeeMap = new LinkedHashMap<>();
        employeeMap.put("ID", "emp4323");
        employeeMap.put("NAME", "JANE SAMPLE");
        employeeMap.put("BITH DATE", "05/12/1978");
        employeeMap.put("DUTY", "Accouting Manager");
        employeeMap.put("CONTRACT", "2\u00b0 Purser");
        BPassInfo employeeSection = new BPassInfo();
        ArrayList<Map<String, String>> employeeList = new ArrayList<>();
        employeeList.add(employeeMap);
        employeeSection.setItems(employeeList);
        ArrayList<BPassInfo> sections = new ArrayList<>();
        sections.add(employeeSection);
        Map<String, String> travel1Map = new LinkedHashMap<>();
        travel1Map.put("AIRLINE", "Lufthansa");
        travel1Map.put("AIRPORT", "Bucharest");
        travel1Map.put("FLIGHT NUMBER", "LH 1384");
        travel1Map.put("DEPARTURE", "21/10/2017 - 09:00:00");
        travel1Map.put("ARRIVAL", "21/10/2017 - 14:00:00");
        Map<String, String> travel2Map = new LinkedHashMap<>();
        travel2Map.put("AIRLINE", "Lufthansa");
        travel2Map.put("AIRPORT", "Munich");
        travel2Map.put("FLIGHT NUMBER", "3485");
        travel2Map.put("DEPARTURE", "21/10/2017 - 16:30:00");
        travel2Map.put("ARRIVAL", "21/10/2017 - 18:30:00");
        Map<String, String> travel3Map = new LinkedHashMap<>();
        travel3Map.put("AIRLINE", "Lufthansa");
        travel3Map.put("AIRPORT", "Oslo");
        travel3Map.put("FLIGHT NUMBER", "9678");
        travel3Map.put("DEPARTURE", "21/10/2017 - 16:30:00");
        travel3Map.put("ARRIVAL", "21/10/2017 - 18:30:00");
        BPassInfo travelSection = new BPassInfo();
        ArrayList<Map<String, String>> travelList = new ArrayList<>();
        travelList.add(travel1Map);
        travelList.add(travel2Map);
        travelList.add(travel3Map);
        travelSection.setItems(travelList);
        sections.add(travelSection);
        BPassInfo shipSection = new BPassInfo();
        Map<String, String> shipMap = new LinkedHashMap<>();
        shipMap.put("NAME", "Sinfonia");
        shipMap.put("EMBARK DATE", "22/10/2015");
        shipMap.put("EMBARK PORT", "New York");
        shipMap.put("SHIP DEPARTURE", "18:30:00");
        shipMap.put("ALL ON BOARD*", "17:00:00");
        shipMap.put("MASTER", "Doe John");
        shipMap.put("HEAD DEPT", "Roe Richard");
        ArrayList<Map<String, String>> shipList = new ArrayList<>();
        shipList.add(shipMap);
        shipSection.setItems(shipList);
        shipSection.setDescription(getString(StringIds.shipNote));
        sections.add(shipSection);
        BPassInfo agencySection = new BPassInfo();
        Map<String, String> agencyInfo = new LinkedHashMap<>();
        agencyInfo.put("NAME", "SAMPLE AGENCY");
        agencyInfo.put("PHONE 01", "+390000000001");
        agencyInfo.put("PHONE 02", "+390000000002");
        agencyInfo.put("SHIP EMAIL", "ship@agency.example");
        ArrayList<Map<String, String>> agencyList = new ArrayList<>();
        agencyList.add(agencyInfo);
        agencySection.setItems(agencyList);
        sections.add(agencySection);
        BPassInfo welcomeSection = new BPassInfo();
        welcomeSection.setDescription(getResources().getString(StringIds.welcomeText));
        sections.add(welcomeSection);
        sections.add(new BPassInfo());
        // Only one group stays expanded at a time
        this.expandableList.setOnGroupExpandListener(groupPosition -> BoardingPassActivity.this.collapseOtherGroups(sections, groupPosition));
        BoardingPassAdapter expandableListAdapter = new BoardingPassAdapter(getApplicationContext(), groupTypes, sections);
        this.expandableList.setAdapter(expandableListAdapter);
        this.expandableList.setGroupIndicator(null);
        findViewById(ViewIds.fragmentContainer);
        this.contentLayout = findViewById(ViewIds.contentLayout);
        setupBottomNavigation();
        if (AppHelper.shouldAskStoragePermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1010);
        } else {
            AppHelper.copyAssetFile(getApplicationContext(), "contract.pdf");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1010 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppHelper.copyAssetFile(getApplicationContext(), "contract.pdf");
        }
    }
}
