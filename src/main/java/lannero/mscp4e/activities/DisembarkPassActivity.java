/*
 * Overrides showPass from BoardingPassActivity to build the disembark pass screen. It reuses the
 * inherited fields (typeface, titleView, contentLayout) and the inherited setupToolbar and
 * setupBottomNavigation. groupTypes and sections are two parallel lists matched by index: each
 * Type gives a group's label and icon, and the BPassInfo at the same position gives that group's
 * rows. Both go to one BoardingPassAdapter. All values are fixed in code; nothing is loaded.
 */
package lannero.mscp4e.activities;

import android.graphics.Typeface;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.BoardingPassAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import lannero.mscp4e.models.BPassInfo;
import lannero.mscp4e.models.Type;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import app.util.AppHelper;

/**
 * Disembark pass, shown as BoardingPassActivity shows the boarding pass (its toolbar and bottom bar):
 * one expandable group per section, filled with the same kind of fixed sample data, and a
 * disembarking code footer.
 */
public class DisembarkPassActivity extends BoardingPassActivity {
    /**
     * Set in showPass; collapseOtherGroups uses it to collapse groups.
     */
    private ExpandableListView expandableList;

    /**
     * The loop uses the size of groups, not the adapter's count, so sections must hold one entry
     * per group. Expanding group 2 of 5 collapses groups 0, 1, 3 and 4.
     */
    private void collapseOtherGroups(ArrayList groups, int expandPos) {
        for (int i = 0; i < groups.size(); i++) {
            if (i != expandPos) {
                this.expandableList.collapseGroup(i);
            }
        }
    }

    @Override
    protected void showPass() {
        // The layout must be set before any findViewById below, or those calls find nothing.
        setContentView(LayoutIds.activityDisembarkPass);
        this.typeface = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        this.titleView = findViewById(ViewIds.titleText);
        // The title alone is bold; it uses the same OpenSans face.
        this.titleView.setTypeface(this.typeface, Typeface.BOLD);
        setupToolbar(null, true);
        this.expandableList = findViewById(ViewIds.expandableList);
        ArrayList<Type> groupTypes = new ArrayList<>();
        // The order here sets the group order on screen and must match the order of the sections
        // added below.
        groupTypes.add(new Type("EMPLOYEE", DrawableIds.employeeIcon));
        groupTypes.add(new Type("TRAVEL", DrawableIds.travelIcon));
        groupTypes.add(new Type("SHIP", DrawableIds.shipIcon));
        groupTypes.add(new Type("PORT AGENCY", DrawableIds.portAgencyIcon));
        groupTypes.add(new Type("DISEMBARKING CODE", DrawableIds.disembarkingCodeIcon));
        ArrayList<BPassInfo> sections = new ArrayList<>();

        // LinkedHashMap keeps keys in insertion order, so anything iterating the map sees ID,
        // NAME, DUTY, CONTRACT in that order.
        Map<String, String> employeeMap = new LinkedHashMap<>();
        employeeMap.put("ID", "emp4323");
        employeeMap.put("NAME", "JANE SAMPLE");
        employeeMap.put("DUTY", "Accounting Manager");
        employeeMap.put("CONTRACT", "2\u00b0 Purser");
        ArrayList<Map<String, String>> employeeList = new ArrayList<>();
        employeeList.add(employeeMap);
        BPassInfo employeeSection = new BPassInfo();
        employeeSection.setItems(employeeList);
        sections.add(employeeSection);

        Map<String, String> travel1Map = new LinkedHashMap<>();
        travel1Map.put("AIRLINE", "Lufthansa");
        travel1Map.put("AIRPORT", "New York");
        travel1Map.put("FLIGHT NUMBER", "LH 401");
        travel1Map.put("DEPARTURE", "22/04/2018 - 17:40:00");
        travel1Map.put("ARRIVAL", "23/04/2018 - 07:30:00");
        Map<String, String> travel2Map = new LinkedHashMap<>();
        travel2Map.put("AIRLINE", "Lufthansa");
        travel2Map.put("AIRPORT", "Frankfurt");
        travel2Map.put("FLIGHT NUMBER", "LH 1418");
        travel2Map.put("DEPARTURE", "23/04/2018 - 09:45:00");
        travel2Map.put("ARRIVAL", "23/04/2018 - 13:10:00");
        // The travel section holds two maps, one per flight, so this group has two entries.
        ArrayList<Map<String, String>> travelList = new ArrayList<>();
        travelList.add(travel1Map);
        travelList.add(travel2Map);
        BPassInfo travelSection = new BPassInfo();
        travelSection.setItems(travelList);
        sections.add(travelSection);

        Map<String, String> shipMap = new LinkedHashMap<>();
        shipMap.put("NAME", "Sinfonia");
        shipMap.put("DISEMBARK DATE", "22/04/2018");
        shipMap.put("DISEMBARK PORT", "New York");
        shipMap.put("MASTER", "Doe John");
        shipMap.put("HEAD DEPT", "Roe Richard");
        ArrayList<Map<String, String>> shipList = new ArrayList<>();
        shipList.add(shipMap);
        BPassInfo shipSection = new BPassInfo();
        shipSection.setItems(shipList);
        sections.add(shipSection);

        Map<String, String> agencyInfo = new LinkedHashMap<>();
        agencyInfo.put("NAME", "SAMPLE AGENCY");
        agencyInfo.put("PHONE 01", "+390000000001");
        agencyInfo.put("SHIP EMAIL", "ship@agency.example");
        ArrayList<Map<String, String>> agencyList = new ArrayList<>();
        agencyList.add(agencyInfo);
        BPassInfo agencySection = new BPassInfo();
        agencySection.setItems(agencyList);
        sections.add(agencySection);

        // An empty BPassInfo holds the fifth position, so the DISEMBARKING CODE group lines up
        // with its Type and the sections list has five entries, as collapseOtherGroups needs.
        sections.add(new BPassInfo());
        // Only one group stays expanded at a time
        this.expandableList.setOnGroupExpandListener(groupPosition -> DisembarkPassActivity.this.collapseOtherGroups(sections, groupPosition));
        this.expandableList.setAdapter(new BoardingPassAdapter(getApplicationContext(), groupTypes, sections));
        // A null indicator removes the list's default expand arrow from each group header.
        this.expandableList.setGroupIndicator(null);
        this.contentLayout = findViewById(ViewIds.contentLayout);
        setupBottomNavigation();
        // The CONTRACT row opens contract.pdf from the files directory.
        AppHelper.copyAssetFile(getApplicationContext(), "contract.pdf");
    }
}
