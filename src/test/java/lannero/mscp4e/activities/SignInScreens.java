package lannero.mscp4e.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import lannero.mscp4e.Screens;
import res.ViewIds;

/** Helpers of the sign-in tests. */
final class SignInScreens {

    private SignInScreens() {
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : Screens.texts(d.getWindow().getDecorView());
    }

    /**
     * Taps the view whose text or content description is exactly the one given (buttons and icons
     * wired only by android:onClick have no id).
     */
    static void tap(Activity screen, String label) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (label.contentEquals(shown) || label.contentEquals(String.valueOf(v.getContentDescription()))) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing labelled " + label);
    }

    /** Types as the soft keyboard does: the field takes focus, then the text goes in at its cursor. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /** The number of calls the server got so far. */
    static int calls() throws Exception {
        synchronized (Screens.server().calls) {
            return Screens.server().calls.size();
        }
    }

    /**
     * Signs in through the real login screen, leaving the token and employee id stored; true when
     * it let the user in (without opening the next screen), false when it showed an error.
     */
    static boolean signsIn(String id, String password) throws Exception {
        LoginActivity login = Screens.open(LoginActivity.class);
        ((EditText) login.findViewById(ViewIds.email)).setText(id);
        ((EditText) login.findViewById(ViewIds.password)).setText(password);
        login.findViewById(ViewIds.buttonlogin).performClick();
        Screens.waitUntil(() -> login.isFinishing() || SignInScreens.dialogText().contains(" - "));
        return login.isFinishing();
    }

}
