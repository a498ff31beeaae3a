/*
 * Opens the working hours calendar from Anna's menu and finds the 1st of the current month among
 * its month views. It taps that day and checks that the detail screen it starts shows the date.
 * cell walks the view tree depth first and returns the first cell whose day number matches and
 * that belongs to its month and can be selected.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkingHoursActivityTest {

    /** The first selectable cell showing the day, in the views under v. */
    private static View cell(View v, String day) {
        // isCurrentMonth skips the cells of neighbouring months that a month grid also shows, so
        // another month's "1" is not picked.
        if (v instanceof CalendarCellView && ((CalendarCellView) v).isSelectable()
                && ((CalendarCellView) v).isCurrentMonth() && ((CalendarCellView) v).getDayOfMonthTextView().getText().toString().equals(day)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cell(((ViewGroup) v).getChildAt(i), day);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void choosingADayOpensItsDetail() throws Exception {
        WorkingHoursActivity screen = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "HOURS", WorkingHoursActivity.class);
        CalendarPickerView calendar = screen.findViewById(R.id.calendar_view);
        Screens.settle(200);
        Screens.snap(screen, "i8-working-hours");
        // the calendar opens on today's month: choose the 1st of this month
        Calendar first = Calendar.getInstance(Locale.ENGLISH);
        first.set(Calendar.DAY_OF_MONTH, 1);
        View day = null;
        // Each child of the picker is one month. Its title is compared, ignoring case, with the
        // month name and year of the 1st.
        for (int i = 0; i < calendar.getChildCount() && day == null; i++) {
            View month = calendar.getChildAt(i);
            if (((TextView) month.findViewById(com.squareup.timessquare.R.id.title)).getText().toString()
                    .equalsIgnoreCase(new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(first.getTime()))) {
                day = cell(month, "1");
            }
        }
        // If no attached month has that title, day stays null and this call throws.
        day.performClick();
        Intent detail = HomeScreens.started(WorkingHoursDetailActivity.class);
        WorkingHoursDetailActivity shown = Screens.open(detail);
        // The expected text is the weekday, a two-digit day, the month name and the year,
        // upper-cased in English.
        assertEquals(new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ENGLISH).format(first.getTime()).toUpperCase(Locale.ENGLISH),
                ((TextView) shown.findViewById(R.id.timelog_date_text)).getText().toString());
        Screens.snap(shown, "i8-working-hours-day");
    }
}
