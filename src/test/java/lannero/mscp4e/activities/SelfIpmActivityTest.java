package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.fragments.QuestionFragment;
import hrserver.EvaluationApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfIpmActivityTest {

    @Before
    public void seed() throws Exception {
        Screens.server();
        EvaluationApi.reset();
    }

    /** The view of the question page at the index. */
    static View page(SelfIpmActivity self, int index) {
        for (Object f : self.getFragments()) {
            if (f instanceof QuestionFragment && ((Fragment) f).getArguments().getInt("question_number") == index
                    && ((Fragment) f).getView() != null) {
                return ((Fragment) f).getView();
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** Taps the view of the current page and waits for the pager to show the page expected. */
    static void tap(SelfIpmActivity self, int viewId, int expected) throws Exception {
        ViewPager pager = self.findViewById(R.id.question_pager);
        page(self, pager.getCurrentItem()).findViewById(viewId).performClick();
        Screens.waitUntil(() -> pager.getCurrentItem() == expected);
    }

    static Intent started;

    /** Searches all ships and opens the self evaluation of the row at the index. */
    static SelfIpmActivity start(IPMSearchActivity ipm, int row) throws Exception {
        ViewGroup rows = IPMSearchActivityTest.search(ipm);
        View icon = rows.getChildAt(row).findViewById(R.id.row_self_ipm_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        started = HomeScreens.started(SelfIpmActivity.class);
        SelfIpmActivity self = Screens.open(started);
        ViewPager pager = self.findViewById(R.id.question_pager);
        Screens.waitUntil(() -> pager.getAdapter() != null);
        Screens.settle(100);
        return self;
    }

    @Test
    public void answerEveryQuestionSendAndSeeTheResult() throws Exception {
        IPMSearchActivity ipm = IPMSearchActivityTest.open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        SelfIpmActivity self = start(ipm, 1);
        ViewPager pager = self.findViewById(R.id.question_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("I organise my team's stations before each service.",
                ((TextView) page(self, 0).findViewById(R.id.txt_question)).getText().toString());
        Screens.snap(self, "i7-self-ipm");

        tap(self, R.id.lyt_option_e, 1);
        tap(self, R.id.lyt_option_o, 2);
        tap(self, R.id.lyt_option_d, 3);
        // back to the first question (its page is rebuilt) and forward again: the answers stay chosen
        tap(self, R.id.txt_back, 2);
        tap(self, R.id.txt_back, 1);
        tap(self, R.id.txt_back, 0);
        assertEquals(Color.parseColor("#A2D469"), ((ColorDrawable) page(self, 0).findViewById(R.id.lyt_option_e).getBackground()).getColor());
        tap(self, R.id.txt_next, 1);
        tap(self, R.id.txt_next, 2);
        tap(self, R.id.txt_next, 3);
        page(self, 3).findViewById(R.id.btn_submit).performClick();
        Screens.waitUntil(self::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(self).getResultCode());

        // (4 + 5 + 2) / 15 = 73 %: GOOD, shown on the row once IPM search has the result
        ViewGroup rows = ipm.findViewById(R.id.evaluation_container);
        rows.removeAllViews();
        shadowOf(ipm).receiveResult(started, Activity.RESULT_OK, shadowOf(self).getResultIntent());
        Screens.waitUntil(() -> rows.getChildCount() == 3);
        View row = rows.getChildAt(1);
        assertEquals("GOOD", ((TextView) row.findViewById(R.id.row_result)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.row_result).getVisibility());
        assertTrue(row.findViewById(R.id.row_self_ipm_icon).getVisibility() != View.VISIBLE);
    }

    @Test
    public void unansweredQuestionsStopTheSendAndAnExpiredSessionLogsOut() throws Exception {
        IPMSearchActivity ipm = IPMSearchActivityTest.open(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        SelfIpmActivity self = start(ipm, 0);
        tap(self, R.id.lyt_option_m, 1);
        tap(self, R.id.txt_next, 2);
        page(self, 2).findViewById(R.id.btn_submit).performClick();
        assertTrue(Screens.texts(HomeScreens.lastDialog()).contains("Please answer every question before you submit."));
        assertTrue(!self.isFinishing());

        tap(self, R.id.txt_back, 1);
        tap(self, R.id.lyt_option_u, 2);
        Screens.server().expireSessions();
        page(self, 2).findViewById(R.id.btn_submit).performClick();
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(self.isFinishing());
    }
}
