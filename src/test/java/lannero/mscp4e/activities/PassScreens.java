package lannero.mscp4e.activities;

import android.view.View;
import android.widget.ExpandableListView;

import lannero.mscp4e.Screens;

/** Taps on the pass screens' expandable list. */
final class PassScreens {

    private PassScreens() {
    }

    /** Taps the group's row, as a finger does, and returns the view of its one child (the table). */
    static View expand(ExpandableListView list, int group) throws Exception {
        list.setSelectedGroup(group);
        Screens.settle(100);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        Screens.settle(100);
        // expanding collapses the others, which may move the group up
        flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return list.getChildAt(flat + 1 - list.getFirstVisiblePosition());
    }
}
