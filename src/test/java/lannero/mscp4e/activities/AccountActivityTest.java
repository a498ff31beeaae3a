/*
 * Robolectric tests of the account screen against the test HR server. Each test signs in, opens
 * the screen from the home menu and drives it by typing text and performing clicks. In the
 * password tests, fill submits the reset form and the test waits for the reset screen to finish.
 * endsInANewLogin then feeds that result back and checks that only the new password signs in. A
 * passing test changes the stored password, so the @After step sets it back and releases held
 * server calls.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;


import app.util.AppHelper;
import hrserver.AuthApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;
import res.StringIds;

/**
 * Native graphics let Screens.snap draw the window into a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountActivityTest {

    /**
     * Used as both the new and the confirmed password; after a change it must sign in and ANNA_PW
     * must not.
     */
    private static final String NEW_PW = "Compass5+Bay";

    /**
     * Runs after every test, including a failed one, so the next test finds the original password
     * and a server that is not holding answers.
     */
    @After
    public void restorePassword() throws Exception {
        AuthApi.setPasswordOf(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        Screens.server().release();
    }

    /**
     * The account data arrives asynchronously, so the helper waits until the loaded user name is
     * shown.
     */
    private static AccountActivity account() throws Exception {
        AccountActivity account = HomeScreens.fromMenu(HomeScreens.ANNA, HomeScreens.ANNA_PW, "ACCOUNT", AccountActivity.class);
        Screens.waitUntil(() -> account.findViewById(R.id.txt_username) != null
                && ((TextView) account.findViewById(R.id.txt_username)).getText().toString().equals("anna.rossi"));
        return account;
    }

    /** Hands the reset screen's result to the account page, taps OK on its message and checks the new login. */
    private static void endsInANewLogin(AccountActivity account, IntentForResult started, Activity reset) throws Exception {
        // The account screen was started for a result, so the test relays the finished screen's
        // code and data to it by hand.
        shadowOf(account).receiveResult(started.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(SignInScreens.dialogText(), SignInScreens.dialogText().contains("Pelago\nYour password has been changed"));
        // After OK, the app must have started PreloginActivity and cleared the stored token to an
        // empty string.
        HomeScreens.lastDialog().findViewById(R.id.ok_button).performClick();
        HomeScreens.started(PreloginActivity.class);
        assertEquals("", AppHelper.getUserToken(account));
        assertTrue(SignInScreens.signsIn(HomeScreens.ANNA, NEW_PW));
        assertFalse(SignInScreens.signsIn(HomeScreens.ANNA, HomeScreens.ANNA_PW));
    }

    /**
     * customerId is empty on the change-password route and filled on the forgot route; the other
     * fields hold the ANNA account's details.
     */
    private static void fill(Activity reset, String customerId) {
        ((EditText) reset.findViewById(R.id.msccode)).setText("msc" + HomeScreens.ANNA);
        ((EditText) reset.findViewById(R.id.restpassword_customer_id)).setText(customerId);
        ((TextView) reset.findViewById(R.id.date_of_birth)).setText("12-03-1988");
        ((EditText) reset.findViewById(R.id.password)).setText(NEW_PW);
        ((EditText) reset.findViewById(R.id.confirm_password)).setText(NEW_PW);
        reset.findViewById(R.id.reset_password_submit_button).performClick();
    }

    @Test
    public void showsIdAndNameAndHelpAndAChangedPasswordEndsInANewLogin() throws Exception {
        Screens.server();
        AccountActivity account = account();
        assertEquals("MSC1001", ((TextView) account.findViewById(R.id.txt_employee_id)).getText().toString());
        assertFalse(Screens.texts(account.getWindow().getDecorView()).contains("4412"));
        Screens.snap(account, "i6-account");

        int[] icons = {R.id.img_info_account_information, R.id.img_info_account_photo, R.id.img_info_account_detail,
                R.id.img_info_account_password};
        int[] helps = {StringIds.info_account_information, StringIds.info_account_photo, StringIds.info_account_detail,
                StringIds.info_account_password};
        // Each info icon must open a dialog with the title, its own help string and OK; the dialog
        // is closed before the next icon is tapped.
        for (int i = 0; i < icons.length; i++) {
            account.findViewById(icons[i]).performClick();
            assertEquals("Pelago\n" + account.getString(helps[i]) + "\nOK\n", SignInScreens.dialogText());
            HomeScreens.lastDialog().findViewById(R.id.close_image_view).performClick();
        }

        account.findViewById(R.id.btn_change_password).performClick();
        IntentForResult started = shadowOf(account).getNextStartedActivityForResult();
        // Both routes share the reset screen and are told apart by the reset_ops extra.
        assertEquals("change_pwd", started.intent.getStringExtra("reset_ops"));
        ResetPasswordActivity reset = Screens.open(started.intent);
        ((EditText) reset.findViewById(R.id.old_password)).setText(HomeScreens.ANNA_PW);
        fill(reset, "");
        // Submitting calls the server, so the looper runs until the reset screen finishes.
        Screens.waitUntil(reset::isFinishing);
        endsInANewLogin(account, started, reset);
    }

    @Test
    public void anEmployeeWithoutPersonalDataSeesTheServersMessage() throws Exception {
        // Account 1003 has no personal data on the test server, so the screen must show the
        // server's code and message joined by " - ".
        HomeScreens.fromMenu("1003", "Keel+4Mast", "ACCOUNT", AccountActivity.class);
        Screens.waitUntil(() -> SignInScreens.dialogText().contains(" - "));
        assertTrue(SignInScreens.dialogText(), SignInScreens.dialogText().contains("1006 - There are no personal data for you yet"));
    }

    @Test
    public void forgotPasswordRunsThroughTheResetRoutesAndEndsInANewLogin() throws Exception {
        Screens.server();
        AccountActivity account = account();
        account.findViewById(R.id.btn_forgot_password).performClick();
        IntentForResult toDispatcher = shadowOf(account).getNextStartedActivityForResult();
        assertEquals("forgot_pwd", toDispatcher.intent.getStringExtra("reset_ops"));
        ResetPasswordDispatcherActivity dispatcher = Screens.open(toDispatcher.intent);
        dispatcher.findViewById(R.id.primary_message).performClick();
        IntentForResult toReset = shadowOf(dispatcher).getNextStartedActivityForResult();
        ResetPasswordActivity reset = Screens.open(toReset.intent);
        fill(reset, "SM778812");
        Screens.waitUntil(reset::isFinishing);
        // The dispatcher passes the reset result on and finishes, so it is the screen whose result
        // reaches the account.
        shadowOf(dispatcher).receiveResult(toReset.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(dispatcher.isFinishing());
        endsInANewLogin(account, toDispatcher, dispatcher);
    }

    @Test
    public void turnedWhileTheAccountLoadsTheTurnedScreenShowsIt() throws Exception {
        HomeScreens.home(HomeScreens.ANNA, HomeScreens.ANNA_PW);
        // over a slow link the screen turns before the account comes; it reaches the page of the screen that is gone
        Screens.server().hold();
        ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
        // recreate replaces the first instance while its request is still held, and the answer
        // released next must reach the new instance.
        AccountActivity account = controller.recreate().get();
        Screens.server().release();
        Screens.waitUntil(() -> account.findViewById(R.id.txt_username) != null
                && ((TextView) account.findViewById(R.id.txt_username)).getText().toString().equals("anna.rossi"));
    }
}
