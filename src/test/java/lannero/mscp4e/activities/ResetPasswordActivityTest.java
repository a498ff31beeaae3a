/*
 * Tests the forgot-password and change-password flows of ResetPasswordActivity and the screens
 * that lead to it, with AuthApi holding the employee's password. The e-mail route runs end to end:
 * login opens the dispatcher, the dispatcher the PIN request, the PIN request the reset form, and
 * returnResult hands each result back up the chain. Other tests open the form directly with a
 * reset_ops mode, submit through fill and submit, and check the HTTP method in lastCall and the
 * stored password.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import hrserver.AuthApi;
import lannero.mscp4e.Screens;
import res.StringIds;
import res.ViewIds;

/** Forgot password: the routes, the secure code by e-mail, the three resets, the change, the rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResetPasswordActivityTest {

    /**
     * The first constant is the employee code, the next its starting password and mail, and BORN
     * the birth date the forms must match, written dd-MM-yyyy.
     */
    private static final String MARTA = "1003", MARTA_PW = "Keel+4Mast", MARTA_MAIL = "marta.verdi@crew.example",
            BORN = "05-07-1991";

    /**
     * Tests change this password; restoring MARTA_PW after each keeps them independent of run
     * order.
     */
    @After
    public void restorePassword() {
        AuthApi.setPasswordOf(MARTA, MARTA_PW);
    }

    private static ResetPasswordActivity form(String ops) throws Exception {
        return Screens.open(new Intent(Screens.app(), ResetPasswordActivity.class).putExtra("reset_ops", ops));
    }

    /**
     * Sets all five fields in one call; born is written straight into the date text, skipping the
     * picker, and a null code leaves whatever was typed into the code field.
     */
    private static void fill(ResetPasswordActivity reset, String code, String customerId, String born, String password,
                             String confirm) {
        if (code != null) { // null: the code was typed
            ((EditText) reset.findViewById(ViewIds.msccode)).setText(code);
        }
        ((EditText) reset.findViewById(ViewIds.restpassword_customerId)).setText(customerId);
        ((TextView) reset.findViewById(ViewIds.dateOfBirth)).setText(born);
        ((EditText) reset.findViewById(ViewIds.password)).setText(password);
        ((EditText) reset.findViewById(ViewIds.confirm_password)).setText(confirm);
    }

    private static void submit(ResetPasswordActivity reset) {
        reset.findViewById(ViewIds.reset_password_submit_button).performClick();
    }

    /**
     * Returns the latest request recorded by the server, as method and path; locking the list
     * keeps the size read and the get consistent. Throws if nothing has been recorded yet.
     */
    private static String lastCall() throws Exception {
        List<String> calls = Screens.server().calls;
        synchronized (calls) {
            return calls.get(calls.size() - 1);
        }
    }

    /** Hands the result that the child screen finished with to the screen that started it. */
    private static void returnResult(Activity parent, IntentForResult started, Activity child) {
        // Called innermost first below, reset to PIN, PIN to dispatcher, dispatcher to login, so
        // each parent has its child's result before it passes its own upward.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void dispatcherOffersItsThreeRoutes() throws Exception {
        Screens.server();
        ResetPasswordDispatcherActivity dispatcher = Screens.open(ResetPasswordDispatcherActivity.class);
        Screens.settle(300);
        Screens.snap(dispatcher, "reset-dispatcher");
        dispatcher.findViewById(ViewIds.primaryMessage).performClick();
        IntentForResult shipmoney = shadowOf(dispatcher).getNextStartedActivityForResult();
        dispatcher.findViewById(ViewIds.emailMessage).performClick();
        IntentForResult email = shadowOf(dispatcher).getNextStartedActivityForResult();
        dispatcher.findViewById(ViewIds.officerMessage).performClick();
        IntentForResult officer = shadowOf(dispatcher).getNextStartedActivityForResult();

        assertEquals("shipmoney_reset_pwd", shipmoney.intent.getStringExtra("reset_ops"));
        assertEquals(RequestEmployeePinActivity.class.getName(), email.intent.getComponent().getClassName());
        assertEquals("officer_reset_pwd", officer.intent.getStringExtra("reset_ops"));
        assertEquals(ResetPasswordActivity.class.getName(), officer.intent.getComponent().getClassName());
        // Only the shipmoney route's request code is checked; the e-mail route goes to
        // RequestEmployeePinActivity rather than the reset form.
        assertEquals(200, shipmoney.requestCode);
    }

    @Test
    public void secureCodeByEmailResetsThePasswordAndLoginTellsIt() throws Exception {
        Screens.server();
        LoginActivity login = Screens.open(LoginActivity.class);
        login.findViewById(ViewIds.textviewforgotpassword).performClick();
        IntentForResult toDispatcher = shadowOf(login).getNextStartedActivityForResult();
        ResetPasswordDispatcherActivity dispatcher = Screens.open(toDispatcher.intent);
        dispatcher.findViewById(ViewIds.emailMessage).performClick();
        IntentForResult toPin = shadowOf(dispatcher).getNextStartedActivityForResult();

        // the PIN request: employee code (after its "abc" prefix) and personal e-mail
        RequestEmployeePinActivity pin = Screens.open(toPin.intent);
        SignInScreens.tap(pin, "REQUEST SECURE CODE");
        EditText code = pin.findViewById(ViewIds.textCoyCode);
        // Focusing the empty code field fills in the abc prefix, and typed digits follow it.
        code.requestFocus();
        assertEquals("abc", code.getText().toString());
        SignInScreens.type(code, MARTA);
        assertEquals("abc" + MARTA, code.getText().toString());
        ((EditText) pin.findViewById(ViewIds.textEmpEmail)).setText(MARTA_MAIL);
        SignInScreens.tap(pin, "SEND");
        Screens.waitUntil(() -> SignInScreens.dialogText().startsWith("Harborline"));
        assertTrue(SignInScreens.dialogText().contains("We sent a secure code to " + MARTA_MAIL));
        Screens.snap(pin, "reset-pin-sent");
        // Confirming the sent-code dialog is what starts the reset form for a result.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.okButton).performClick();
        IntentForResult toReset = shadowOf(pin).getNextStartedActivityForResult();

        // the reset form, with the PIN that was mailed and the birth date from the picker
        ResetPasswordActivity reset = Screens.open(toReset.intent);
        // On this form the prefix is msc, so typing the code yields msc followed by it; fill then
        // gets null so this text is kept.
        SignInScreens.type(reset.findViewById(ViewIds.msccode), MARTA);
        assertEquals("msc" + MARTA, ((EditText) reset.findViewById(ViewIds.msccode)).getText().toString());
        // The customer-id field takes the PIN the server mailed to the address, read back from
        // AuthApi.
        fill(reset, null, AuthApi.pinSentTo(MARTA_MAIL), "", "Tide9+Sails", "Tide9+Sails");
        reset.findViewById(ViewIds.dateOfBirth).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(ViewIds.date)).updateDate(1991, 6, 5);
        picker.findViewById(ViewIds.date_okay).performClick();
        assertEquals(BORN, ((TextView) reset.findViewById(ViewIds.dateOfBirth)).getText().toString());
        Screens.snap(reset, "reset-form");
        submit(reset);
        Screens.waitUntil(reset::isFinishing);
        assertEquals("PUT v2/p4eo-reset-password/" + MARTA, lastCall());

        // the answer travels back to Login's popup
        returnResult(pin, toReset, reset);
        returnResult(dispatcher, toPin, pin);
        returnResult(login, toDispatcher, dispatcher);
        assertTrue(dispatcher.isFinishing());
        // Login's popup shows the message the reset form finished with, after it passed through
        // both middle screens.
        assertEquals("Harbor\nYour password has been changed\nOK\n", SignInScreens.dialogText());

        assertTrue(SignInScreens.signsIn(MARTA, "Tide9+Sails"));
        assertTrue(!SignInScreens.signsIn(MARTA, MARTA_PW));
    }

    @Test
    public void eachResetModeChangesThePasswordWhenItsDataMatch() throws Exception {
        Screens.server();
        // shipmoney customer id: the employee is told by the id itself
        ResetPasswordActivity reset = form("shipmoney_reset_pwd");
        // Unlike the other modes the request path carries no employee code: POST on the bare path,
        // as the next assertion checks.
        fill(reset, "msc" + MARTA, "SM902210", BORN, "Buoy7*Line", "Buoy7*Line");
        submit(reset);
        Screens.waitUntil(reset::isFinishing);
        assertEquals("POST v2/p4eo-reset-password", lastCall());
        assertEquals("Buoy7*Line", AuthApi.passwordOf(MARTA));

        // officer code, first wrong, then right
        reset = form("officer_reset_pwd");
        fill(reset, "msc" + MARTA, "OF00000", BORN, "Reef3$Wind", "Reef3$Wind");
        submit(reset);
        Screens.waitUntil(() -> SignInScreens.dialogText().contains("1002 - The data entered do not match our records"));
        assertEquals("Buoy7*Line", AuthApi.passwordOf(MARTA));
        ShadowDialog.getLatestDialog().dismiss();
        fill(reset, "msc" + MARTA, "OF55120", BORN, "Reef3$Wind", "Reef3$Wind");
        submit(reset);
        Screens.waitUntil(reset::isFinishing);
        assertEquals("PUT v2/p4eo-reset-password/" + MARTA, lastCall());
        assertEquals("Reef3$Wind", AuthApi.passwordOf(MARTA));

        // change (AccountFragment's form): birth date and the current password, first a wrong one
        ResetPasswordActivity change = form("change_pwd");
        EditText old = change.findViewById(ViewIds.old_password);
        // Buoy7*Line is no longer current after the officer step set Reef3$Wind, so this first try
        // draws error 1002; the retry with Reef3$Wind succeeds with a PATCH.
        old.setText("Buoy7*Line");
        fill(change, "msc" + MARTA, "", BORN, "Hull8.Deck", "Hull8.Deck");
        submit(change);
        Screens.waitUntil(() -> SignInScreens.dialogText().contains("1002 - The data entered do not match our records"));
        old.setText("Reef3$Wind");
        submit(change);
        Screens.waitUntil(change::isFinishing);
        assertEquals("PATCH v2/p4eo-reset-password/" + MARTA, lastCall());
        // Change mode finishes with the success text in its result intent, for its caller to show.
        assertEquals("Your password has been changed", shadowOf(change).getResultIntent().getStringExtra("message"));
        assertTrue(SignInScreens.signsIn(MARTA, "Hull8.Deck"));
    }

    @Test
    public void passwordRulesRefuseBadPasswords() throws Exception {
        Screens.server();
        ResetPasswordActivity reset = form("officer_reset_pwd");
        EditText password = reset.findViewById(ViewIds.password);
        EditText confirm = reset.findViewById(ViewIds.confirm_password);
        int calls = SignInScreens.calls();
        // Each case breaks one rule and names the StringIds field of the expected error: 7 and 33
        // characters both give invalid_2, no capital gives invalid_8, no lowercase invalid_6, no
        // digit invalid_3, no special character invalid_5, and a password containing msc plus the
        // employee code invalid_9.
        String[][] cases = {
                {"Sh0rt+x", "reset_password_invalid_2"},
                {"Ab1+" + "x".repeat(29), "reset_password_invalid_2"},
                {"lower7+case", "reset_password_invalid_8"},
                {"UPPER7+CASE", "reset_password_invalid_6"},
                {"NoDigits+here", "reset_password_invalid_3"},
                {"NoSpecial77x", "reset_password_invalid_5"},
                {"Xmsc1003+ab", "reset_password_invalid_9"}};
        for (String[] c : cases) {
            fill(reset, "msc" + MARTA, "OF55120", BORN, c[0], c[0]);
            submit(reset);
            // Reflection turns the field name into its resource id, so the table can hold names.
            int message = StringIds.class.getField(c[1]).getInt(null);
            assertEquals(c[0], reset.getString(message), String.valueOf(password.getError()));
        }
        // Password and confirmation differ by one character, so the error lands on the
        // confirmation field.
        fill(reset, "msc" + MARTA, "OF55120", BORN, "Good5+Pass", "Good5+Pas");
        submit(reset);
        assertEquals(reset.getString(StringIds.reset_password_invalid_7), String.valueOf(confirm.getError()));
        Screens.settle(200);
        // Unchanged call count and password show that no refused password reached the server.
        assertEquals(calls, SignInScreens.calls());
        assertEquals(MARTA_PW, AuthApi.passwordOf(MARTA));
    }
}
