/*
 * Runs Robolectric tests for LoginActivity against the test HR server and reads the outcome from
 * the "user_info_storage" preferences. They cover a sign-in that opens the dashboard with its
 * extras and stores a token and the ID. They cover remember-me, which stores the password not in
 * plain text and fills the form on the next open. They also cover the ID info popup and refusals:
 * a wrong password shown as the server's code and message, and non-numeric or empty IDs rejected
 * on the field without any server call.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lannero.mscp4e.Screens;
import res.ViewIds;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    /**
     * This is the preference file the login writes, so reading it after a step shows what was
     * kept.
     */
    private static SharedPreferences prefs() {
        return Screens.app().getSharedPreferences("user_info_storage", Context.MODE_PRIVATE);
    }

    /**
     * setText replaces each field, so a later fill overwrites an earlier one instead of adding to
     * it.
     */
    private static void fill(LoginActivity login, String id, String password) {
        ((EditText) login.findViewById(ViewIds.email)).setText(id);
        ((EditText) login.findViewById(ViewIds.password)).setText(password);
    }

    @Test
    public void knownAccountSignsInAndOpensDashboard() throws Exception {
        Screens.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        Screens.settle(300);
        Screens.snap(login, "login");
        fill(login, "1002", "Anchor*77Bb");
        login.findViewById(ViewIds.buttonlogin).performClick();
        // A one-slot array lets the lambda hand out the intent it saw, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent whose non-null value ended the
        // wait.
        Screens.waitUntil(() -> (next[0] = Screens.nextStarted()) != null);

        assertEquals(DashboardActivity.class.getName(), next[0].getComponent().getClassName());
        // The default of -1 makes a missing extra fail instead of passing as a real value.
        assertEquals(1, next[0].getIntExtra("employee_survey", -1));
        assertEquals(4, next[0].getIntExtra("mscValue", -1));
        // With an empty default, a missing token fails the same way as an empty one.
        assertFalse(prefs().getString("user_token", "").isEmpty());
        assertEquals("1002", prefs().getString("employee_id", ""));
        // the login answer is kept through P4eoGlobal, in memory and in its preferences
        assertTrue(Screens.app().getSharedPreferences("menu", Context.MODE_PRIVATE)
                .getString("p4eo-menu", "").contains("Luca Bianchi"));
        // The login screen finishes itself once the dashboard is started.
        assertTrue(login.isFinishing());
    }

    @Test
    public void rememberMeKeepsTheCredentialsEncryptedAndFillsThemNextTime() throws Exception {
        Screens.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        fill(login, "1001", "Harbor#2024a");
        ((CheckBox) login.findViewById(ViewIds.checkboxremember)).setChecked(true);
        login.findViewById(ViewIds.buttonlogin).performClick();
        // The test waits for the next screen so that the stored password is read only after the
        // login has finished.
        Screens.waitUntil(() -> Screens.nextStarted() != null);
        String stored = prefs().getString("user_password", "");
        assertFalse(stored.isEmpty());
        // This checks only that the plain password text is absent, not how it was encoded.
        assertFalse(stored.contains("Harbor"));

        // A fresh instance reads the stored values; a password field holding the original text
        // shows that the stored form can be turned back into it.
        LoginActivity again = Screens.open(LoginActivity.class);
        assertEquals("1001", ((EditText) again.findViewById(ViewIds.email)).getText().toString());
        assertEquals("Harbor#2024a", ((EditText) again.findViewById(ViewIds.password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(ViewIds.checkboxremember)).isChecked());
    }

    @Test
    public void idInfoPopupExplainsTheId() throws Exception {
        Screens.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        SignInScreens.tap(login, "ID info");
        // The popup text begins with a title line ended by a newline.
        assertTrue(SignInScreens.dialogText().startsWith("XYZ iD\n"));
    }

    @Test
    public void wrongPasswordAndBadIdsAreRefused() throws Exception {
        Screens.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        // a wrong password: the server's "Code - Message", nothing stored, no screen opened
        fill(login, "1001", "Harbor#2024b");
        login.findViewById(ViewIds.buttonlogin).performClick();
        Screens.waitUntil(() -> SignInScreens.dialogText().contains("1001 - Wrong ID or password"));
        // Null means no screen was started after the refused login.
        assertNull(Screens.nextStarted());
        assertEquals("", prefs().getString("user_token", ""));

        // a non-numeric or empty ID: refused on the field, before any call
        int calls = SignInScreens.calls();
        EditText id = login.findViewById(ViewIds.email);
        fill(login, "anna", "Harbor#2024a");
        login.findViewById(ViewIds.buttonlogin).performClick();
        assertNotNull(id.getError());
        fill(login, "", "Harbor#2024a");
        login.findViewById(ViewIds.buttonlogin).performClick();
        assertNotNull(id.getError());
        // The pause gives any late request time to arrive, so an unexpected call would still be
        // counted.
        Screens.settle(300);
        assertEquals(calls, SignInScreens.calls());
        assertNull(Screens.nextStarted());
    }
}
