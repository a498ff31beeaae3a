/*
 * Drives the self evaluation screen from start to finish. A search on the IPM screen and a tap on
 * a row's self-evaluation icon open the screen, its question pages in a ViewPager are answered by
 * taps, and a submit sends the result back to the search screen. start must run before anything
 * that uses the static started and controller fields, which it fills. page and tap reach a page
 * through its QuestionFragment, and each tap waits for the pager to land on the expected page
 * before the next step. Before each test the server is started through Screens.server and the
 * evaluation API is reset.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
        // Fragments are matched by their question_number argument, not by pager position, and a
        // fragment without a view is skipped, so only a page with a live view is returned.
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
        // Answer options and the back and next links all move the pager, and waiting for the
        // expected index keeps the following tap from reaching the old page.
        Screens.waitUntil(() -> pager.getCurrentItem() == expected);
    }

    /**
     * Filled by start and read later in the same test: started is the intent under which the
     * result is handed back to the search screen, and controller is what recreate rebuilds.
     */
    static Intent started;
    static ActivityController<SelfIpmActivity> controller;

    /** Searches all ships and opens the self evaluation of the row at the index. */
    static SelfIpmActivity start(IPMSearchActivity ipm, int row) throws Exception {
        ViewGroup rows = IPMSearchActivityTest.search(ipm);
        View icon = rows.getChildAt(row).findViewById(R.id.row_self_ipm_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        started = HomeScreens.started(SelfIpmActivity.class);
        // Built and set up through a Robolectric controller rather than Screens.open, so
        // controller.recreate can later rebuild this same screen.
        controller = Robolectric.buildActivity(SelfIpmActivity.class, started).setup();
        return ready(controller.get());
    }

    /** Waits until the screen has its questions. */
    static SelfIpmActivity ready(SelfIpmActivity self) throws Exception {
        ViewPager pager = self.findViewById(R.id.question_pager);
        // A non-null adapter is taken as the sign that the questions have loaded, and the settle
        // afterwards gives the pages time to build the views that page looks for.
        Screens.waitUntil(() -> pager.getAdapter() != null);
        Screens.settle(100);
        return self;
    }

    @Test
    public void answerEveryQuestionSendAndSeeTheResult() throws Exception {
        IPMSearchActivity ipm = IPMSearchActivityTest.open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        SelfIpmActivity self = start(ipm, 1);
        ViewPager pager = self.findViewById(R.id.question_pager);
        // Four pages for three questions (the rebuilt-screen test shows " / 3"), so the submit
        // button sits on the page at index 3.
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
        // Clearing the rows first means the wait for three rows can only pass once the search
        // screen rebuilds them after the delivered result.
        rows.removeAllViews();
        // Hands the screen's own result intent to the search screen as if the activity had
        // returned under the intent that started it.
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
        // This row's submit button is on page 2, so it has two questions: answering the first
        // moves to page 1, and next moves on to page 2 with the second question left unanswered.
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

    @Test
    public void questionsAskedAfterTheSessionEndedLogOut() throws Exception {
        IPMSearchActivity ipm = IPMSearchActivityTest.open(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        ViewGroup rows = IPMSearchActivityTest.search(ipm);
        Screens.server().expireSessions();
        rows.getChildAt(0).findViewById(R.id.row_self_ipm_icon).performClick();
        // Opened with Screens.open rather than start, as ready would wait for an adapter on a
        // screen whose question request fails.
        SelfIpmActivity self = Screens.open(HomeScreens.started(SelfIpmActivity.class));
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(self.isFinishing());
    }

    @Test
    public void answersStayThroughARebuiltScreenAndASendWithoutNetwork() throws Exception {
        IPMSearchActivity ipm = IPMSearchActivityTest.open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        SelfIpmActivity self = start(ipm, 1);
        tap(self, R.id.lyt_option_d, 1);
        tap(self, R.id.lyt_option_u, 2);
        // Each answer is written to the evaluation preferences as soon as it is chosen, keyed by
        // question index: D for the first question and U for the second.
        SharedPreferences kept = self.getSharedPreferences("evaluation", Context.MODE_PRIVATE);
        assertEquals("D", kept.getString("SKILL-N-0", null));
        assertEquals("U", kept.getString("SKILL-N-1", null));

        // rebuilt, as after a rotation: the pages come back with their questions and answers
        controller.recreate();
        // recreate replaces the activity, so the test goes on with the new instance from
        // controller.get(), and ready waits again for that instance's adapter.
        SelfIpmActivity again = ready(controller.get());
        assertEquals("I train new waiters on the ship's standards.",
                ((TextView) page(again, 2).findViewById(R.id.txt_question)).getText().toString());
        assertEquals(" / 3", ((TextView) page(again, 2).findViewById(R.id.txt_total_questions)).getText().toString());
        Screens.snap(again, "i24-self-ipm-rebuilt");
        tap(again, R.id.txt_back, 1);
        assertEquals(Color.parseColor("#FF2A1A"), ((ColorDrawable) page(again, 1).findViewById(R.id.lyt_option_u).getBackground()).getColor());
        tap(again, R.id.txt_next, 2);
        tap(again, R.id.lyt_option_m, 3);

        // sent without a network: the error stays over the screen, which keeps the answers for another try
        Screens.server().unreachable = true;
        // The try and finally put the flag back even when an assertion fails, so the second submit
        // below reaches the server again.
        try {
            page(again, 3).findViewById(R.id.btn_submit).performClick();
            Screens.waitUntil(() -> "1004 - Service unreachable".equals(HomeScreens.dialogMessage()));
            assertTrue(!again.isFinishing());
        } finally {
            Screens.server().unreachable = false;
        }
        page(again, 3).findViewById(R.id.btn_submit).performClick();
        Screens.waitUntil(again::isFinishing);
        assertEquals("Your self evaluation has been saved", shadowOf(again).getResultIntent().getStringExtra("message"));
    }
}
