/*
 * Robolectric tests of the feedback screen. Choosing a rating face shows the text area, and a
 * counter shows the text's length out of 300. Clear empties the text and disables both buttons,
 * and send posts the employee id, the text and the rating to the server's evaluation API, where
 * the test reads them back. The @Before method starts the server and resets the recorded feedback,
 * so each test sees only what it sent. The second test checks that text of only spaces is refused
 * with an error dialog, and that an expired session sends the user to prelogin with nothing
 * recorded.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hrserver.EvaluationApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackActivityTest {

    @Before
    public void seed() throws Exception {
        Screens.server();
        EvaluationApi.reset();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rateWriteClearAndSend() throws Exception {
        FeedbackActivity feedback = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "FEEDBACK", FeedbackActivity.class);
        View send = feedback.findViewById(R.id.submit_button), clear = feedback.findViewById(R.id.clear_button);
        EditText input = feedback.findViewById(R.id.feedback_input);
        // Until a rating is chosen, the text area is hidden.
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_layout).getVisibility());

        feedback.findViewById(R.id.face_good).performClick();
        assertEquals("GOOD", text(feedback.getWindow().getDecorView(), R.id.rating_label));
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_layout).getVisibility());
        input.setText("The crew gym needs new weights.");
        // The typed sentence has 31 characters, so the counter reads 31/300.
        assertEquals("31/300", text(feedback.getWindow().getDecorView(), R.id.char_counter));
        assertTrue(send.isEnabled() && clear.isEnabled());
        Screens.settle(300);
        Screens.snap(feedback, "i7-feedback");

        clear.performClick();
        assertEquals("", input.getText().toString());
        assertEquals("0/300", text(feedback.getWindow().getDecorView(), R.id.char_counter));
        // Once the text is empty, neither button stays enabled.
        assertFalse(send.isEnabled() || clear.isEnabled());

        input.setText("Please add a second washing machine.");
        send.performClick();
        Screens.waitUntil(() -> HomeScreens.lastDialog() != null && HomeScreens.lastDialog().findViewById(R.id.dialog_title_text) != null);
        assertEquals("Thank you for your feedback!", text(HomeScreens.lastDialog(), R.id.dialog_title_text));
        // This send is the first recorded entry, since the list was reset before the test and the
        // cleared text was never sent.
        JsonObject sent = EvaluationApi.feedback.get(0);
        assertEquals("1001", sent.get("employeeId").getAsString());
        assertEquals("Please add a second washing machine.", sent.get("feedback").getAsString());
        // The rating is sent as a number; the face picked in this test is labelled GOOD and goes
        // out as 4.
        assertEquals("4", sent.get("rating").getAsString());
        HomeScreens.lastDialog().findViewById(R.id.ok_button).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void blankTextIsRefusedAndAnExpiredSessionLogsOut() throws Exception {
        FeedbackActivity feedback = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "FEEDBACK", FeedbackActivity.class);
        feedback.findViewById(R.id.face_very_negative).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("   ");
        // Three spaces count as blank text.
        feedback.findViewById(R.id.submit_button).performClick();
        Screens.waitUntil(() -> SurveyActivityTest.shownDialogs().contains("1040 - Please, insert your feedback before sending\n"));
        // The refused text never reached the server.
        assertTrue(EvaluationApi.feedback.isEmpty());

        // Sessions expire while the screen stays open, so the next send is rejected by the server.
        Screens.server().expireSessions();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("Noise in cabin 4012.");
        feedback.findViewById(R.id.submit_button).performClick();
        Intent prelogin = HomeScreens.started(PreloginActivity.class);
        assertEquals("Session expired, please log in again", prelogin.getStringExtra("view_error"));
        assertTrue(feedback.isFinishing());
        // The rejected send records nothing.
        assertTrue(EvaluationApi.feedback.isEmpty());
    }
}
