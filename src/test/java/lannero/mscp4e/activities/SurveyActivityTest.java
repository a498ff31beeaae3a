/*
 * Exercises the survey list and the survey screen against the test server. The tests cover paging
 * through the intro, score, optional and comment pages, sending the answers, and how the list
 * reacts to the result. Static helpers open the list, find a page's view among the attached
 * fragments, click a page button and wait for the pager to move. They also start the survey screen
 * through an ActivityController kept in static fields, so a test can recreate it or feed its
 * intent back. A shadow of Activity records the result intent at finish, so that result can be
 * delivered to the list.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.SurveyQuestionFragment;
import hrserver.EvaluationApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

/**
 * The shadow named in Config replaces finish() for every activity in these tests, so
 * ResultAtFinish.result is set by whichever activity finishes last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurveyActivityTest.ResultAtFinish.class)
public class SurveyActivityTest {

    /**
     * Keeps the result that an activity holds when it calls finish(), which is the one a device
     * hands back (Robolectric's finish() only marks the activity finished).
     */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        /**
         * The field is static so the result outlives the finished activity. It is not cleared
         * between tests.
         */
        static Intent result;

        @Implementation
        @Override
        protected void finish() {
            // The result is read before super.finish(), so the result set before the call is the
            // one kept.
            result = getResultIntent();
            super.finish();
        }
    }

    @Before
    public void seed() throws Exception {
        // The server is reached first, then the recorded answers are emptied, so each test's
        // surveyAnswers.get(0) is its own send.
        Screens.server();
        EvaluationApi.reset();
    }

    static SurveyActivity open(String id, String password) throws Exception {
        SurveyActivity surveys = HomeScreens.fromMenu(id, password, "SURVEYS", SurveyActivity.class);
        LinearLayout list = surveys.findViewById(R.id.surveysContainer);
        // The rows appear only after the list loads, and the helpers that follow look rows up by
        // index.
        Screens.waitUntil(() -> list.getChildCount() > 0);
        return surveys;
    }

    /** The view of the survey page at the index. */
    static View page(MakeSurveyActivity make, int index) {
        // The pager can keep several pages attached at once. The question_number argument, not the
        // pager position, picks the right page, and fragments without a view are skipped.
        for (Object f : make.getAttachedFragments()) {
            if (f instanceof SurveyQuestionFragment && ((Fragment) f).getArguments().getInt("question_number") == index
                    && ((Fragment) f).getView() != null) {
                return ((Fragment) f).getView();
            }
        }
        // An AssertionError fails the test and names the missing index.
        throw new AssertionError("no page " + index);
    }

    static void next(MakeSurveyActivity make, int viewId, int expected) throws Exception {
        ViewPager pager = make.findViewById(R.id.make_survey_view_pager);
        // The click goes to the button on the page the pager shows now, so the same id on other
        // attached pages is never hit.
        page(make, pager.getCurrentItem()).findViewById(viewId).performClick();
        // Waits for the exact page expected, so a click that moves the pager elsewhere, or not at
        // all, never satisfies it.
        Screens.waitUntil(() -> pager.getCurrentItem() == expected);
    }

    /** Taps the arrow of the survey row and opens the survey once its questions are loaded. */
    static MakeSurveyActivity take(SurveyActivity surveys, int row) throws Exception {
        LinearLayout list = surveys.findViewById(R.id.surveysContainer);
        list.getChildAt(row).findViewById(R.id.moreButtonSurvay).performClick();
        started = HomeScreens.started(MakeSurveyActivity.class);
        // setup() takes the new activity through create, start and resume, so its views exist
        // before ready looks for the pager.
        controller = Robolectric.buildActivity(MakeSurveyActivity.class, started).setup();
        return ready(controller.get());
    }

    /** Waits until the screen has its questions. */
    static MakeSurveyActivity ready(MakeSurveyActivity make) throws Exception {
        ViewPager pager = make.findViewById(R.id.make_survey_view_pager);
        // A pager with an adapter is taken as loaded questions; the extra settle lets the first
        // pages attach.
        Screens.waitUntil(() -> pager.getAdapter() != null);
        Screens.settle(100);
        return make;
    }

    static Intent started;
    static ActivityController<MakeSurveyActivity> controller;

    /** The texts of the dialogs still showing. */
    static String shownDialogs() {
        StringBuilder out = new StringBuilder();
        // getShownDialogs can include dialogs already dismissed, so isShowing keeps only those
        // still on screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                out.append(Screens.texts(d.getWindow().getDecorView()));
            }
        }
        return out.toString();
    }

    @Test
    public void takeASurveyFromIntroToCommentAndItLeavesTheList() throws Exception {
        SurveyActivity surveys = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        LinearLayout list = surveys.findViewById(R.id.surveysContainer);
        assertEquals(2, list.getChildCount());
        String shown = Screens.texts(list);
        assertTrue(shown, shown.contains("01-06-2024\n") && shown.contains("Life on board 2024\n") && shown.contains("Training courses\n"));
        Screens.snap(surveys, "i7-surveys");

        MakeSurveyActivity make = take(surveys, 0);
        ViewPager pager = make.findViewById(R.id.make_survey_view_pager);
        // There are five pages: the intro at 0, questions at 1 to 3 and the comment page at 4, as
        // the paging below uses them.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Tell us how you feel about your work and life on board. Answers are anonymous.",
                ((TextView) page(make, 0).findViewById(R.id.description_text)).getText().toString());
        next(make, R.id.confirm_text, 1);

        View first = page(make, 1);
        assertEquals("How satisfied are you with your working hours?", ((TextView) first.findViewById(R.id.description_text)).getText().toString());
        // The first question has no skip box; the second one shows it.
        assertEquals(View.GONE, first.findViewById(R.id.skip_box).getVisibility());
        ((SeekBar) first.findViewById(R.id.score_seek_bar)).setProgress(8);
        Screens.snap(make, "i7-survey-question");
        next(make, R.id.confirm_text, 2);

        View optional = page(make, 2);
        assertEquals(View.VISIBLE, optional.findViewById(R.id.skip_box).getVisibility());
        // Checking skip on question 2 is what makes item 3012 go out with score -1 below.
        optional.findViewById(R.id.skip_box).performClick();
        next(make, R.id.confirm_text, 3);
        next(make, R.id.confirm_text, 4);
        // paged back to, the skipped question still shows its skip, its bar disabled
        next(make, R.id.previous_text, 3);
        next(make, R.id.previous_text, 2);
        assertTrue(((CheckBox) page(make, 2).findViewById(R.id.skip_box)).isChecked());
        assertTrue(!page(make, 2).findViewById(R.id.score_seek_bar).isEnabled());
        next(make, R.id.confirm_text, 3);
        next(make, R.id.confirm_text, 4);

        ((EditText) page(make, 4).findViewById(R.id.comment_input)).setText("More fresh fruit, please.");
        page(make, 4).findViewById(R.id.comment_submit).performClick();
        Screens.waitUntil(make::isFinishing);

        // This is the test's own send, since seed emptied the list.
        JsonObject sent = EvaluationApi.surveyAnswers.get(0);
        assertEquals("301", sent.get("pkSurvey").getAsString());
        assertEquals("More fresh fruit, please.", sent.get("finalComment").getAsString());
        String scores = sent.get("aSurvey").toString();
        // The scores are matched as text in the serialized aSurvey array, so the key order inside
        // each entry matters.
        assertTrue(scores, scores.contains("\"pkItemSurvey\":\"3011\",\"score\":\"8\"")
                && scores.contains("\"pkItemSurvey\":\"3012\",\"score\":\"-1\"")
                && scores.contains("\"pkItemSurvey\":\"3013\",\"score\":\"3\""));

        // back on the list: the server's message, and the survey is no longer pending
        shadowOf(surveys).receiveResult(started, Activity.RESULT_OK, ResultAtFinish.result);
        Screens.waitUntil(() -> list.getChildCount() == 1);
        assertTrue(shownDialogs().contains("Crewport\nThank you! Your answers to \"Life on board 2024\" have been saved.\n"));
        assertTrue(Screens.texts(list).contains("Training courses\n"));
    }

    @Test
    public void theDashboardInvitationOpensTheListAndAnExpiredSessionLogsOut() throws Exception {
        HomeScreens.home(HomeScreens.LUCA, HomeScreens.LUCA_PW);
        // Tapping OK on the dashboard dialog starts the survey list that is opened next.
        HomeScreens.dialogWith(R.id.okButton).findViewById(R.id.okButton).performClick();
        SurveyActivity surveys = Screens.open(HomeScreens.started(SurveyActivity.class));
        LinearLayout list = surveys.findViewById(R.id.surveysContainer);
        Screens.waitUntil(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        assertTrue(Screens.texts(list).contains("Life on board 2024\n"));

        // Sessions expire before the tap, so the survey screen sends the user to prelogin with the
        // error extra and finishes itself.
        Screens.server().expireSessions();
        list.getChildAt(0).findViewById(R.id.moreButtonSurvay).performClick();
        MakeSurveyActivity make = Screens.open(HomeScreens.started(MakeSurveyActivity.class));
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(make.isFinishing());
    }

    @Test
    public void answersStayThroughARebuiltScreenAndASendWithoutNetwork() throws Exception {
        SurveyActivity surveys = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        MakeSurveyActivity make = take(surveys, 0);
        next(make, R.id.confirm_text, 1);
        ((SeekBar) page(make, 1).findViewById(R.id.score_seek_bar)).setProgress(8);
        next(make, R.id.confirm_text, 2);

        // rebuilt, as after a rotation: the pages come back with their questions and scores
        controller.recreate();
        MakeSurveyActivity again = ready(controller.get());
        View optional = page(again, 2);
        assertEquals("How well does your team work together?", ((TextView) optional.findViewById(R.id.description_text)).getText().toString());
        // The question number is shown with two digits and the total counts the three questions.
        assertEquals("02", ((TextView) optional.findViewById(R.id.question_number)).getText().toString());
        assertEquals(" / 3", ((TextView) optional.findViewById(R.id.question_total)).getText().toString());
        Screens.snap(again, "i24-survey-rebuilt");
        next(again, R.id.confirm_text, 3);
        next(again, R.id.confirm_text, 4);

        // sent without a network: the error stays over the screen, which keeps the answers for another try
        Screens.server().unreachable = true;
        try {
            page(again, 4).findViewById(R.id.comment_submit).performClick();
            Screens.waitUntil(() -> shownDialogs().contains("1004 - Service unreachable"));
            assertTrue(!again.isFinishing());
        } finally {
            Screens.server().unreachable = false;
        }
        // The retry on the same screen sends the answers kept since before the failure; question 2
        // was not touched here and goes out as 5.
        page(again, 4).findViewById(R.id.comment_submit).performClick();
        Screens.waitUntil(again::isFinishing);
        String scores = EvaluationApi.surveyAnswers.get(0).get("aSurvey").toString();
        assertTrue(scores, scores.contains("\"pkItemSurvey\":\"3011\",\"score\":\"8\"")
                && scores.contains("\"pkItemSurvey\":\"3012\",\"score\":\"5\"")
                && scores.contains("\"pkItemSurvey\":\"3013\",\"score\":\"3\""));
    }

    @Test
    public void leavingAfterASendTheServerRefusedReportsNoAnswersSent() throws Exception {
        SurveyActivity surveys = open(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // In row 1's survey the comment page comes right after the intro, at page 1.
        MakeSurveyActivity make = take(surveys, 1);
        next(make, R.id.confirm_text, 1);
        Screens.server().expireSessions();
        page(make, 1).findViewById(R.id.comment_submit).performClick();
        Screens.waitUntil(() -> shownDialogs().contains("Session expired, please log in again"));
        make.onBackPressed();
        assertTrue(make.isFinishing());
        // Leaving by back after a refused send reports RESULT_CANCELED, so the list counts nothing
        // as sent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(make).getResultCode());
    }
}
