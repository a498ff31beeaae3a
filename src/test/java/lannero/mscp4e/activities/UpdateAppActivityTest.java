/*
 * Checks the update screen reached by signing in while the test server offers version 2.2.0. That
 * screen shows the version and notes, logs out, saves the package as SE.apk and starts the
 * installer through a content URI. The second test makes the download fail twice: once by
 * withdrawing the offer and once by cutting the transfer. Each failure must be shown once, trigger
 * no retry, and leave neither a file nor an installer intent. Helpers count package requests in
 * the server's call log and wait for a matching started intent. The After method clears the offer
 * and the dropping after each test.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import hrserver.AuthApi;
import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateAppActivityTest {

    @After
    public void offerTheAppsVersionAgain() {
        AuthApi.offerVersion(null, null);
        AuthApi.dropDownloads(false);
    }

    /** The times the server was asked for a package. */
    private static long packageCalls() throws Exception {
        // The log is locked while it is streamed, so the count does not run against calls being
        // appended.
        synchronized (Screens.server().calls) {
            return Screens.server().calls.stream().filter(c -> c.startsWith("GET packages/")).count();
        }
    }

    /** The dialogs shown so far that tell of a failed download. */
    private static long failuresShown() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> Screens.texts(d.getWindow().getDecorView()).contains("Apk download failed!")).count();
    }

    /** Signs in while the server offers 2.2.0, and opens the update screen that the sign-in leads to. */
    private static UpdateAppActivity updateOffered() throws Exception {
        Screens.server();
        // The offer is set before sign-in so that the login leads to the update screen.
        AuthApi.offerVersion("2.2.0", "<h3>What's new</h3><p>Boarding passes offline</p>");
        Screens.login("1001", "Harbor#2024a");
        return Screens.open(started(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(UpdateAppActivity.class.getName())));
    }

    /** Waits for the app to start an activity that the condition accepts, skipping others. */
    private static Intent started(java.util.function.Predicate<Intent> wanted) throws Exception {
        // A one-element array lets the lambda hand the found intent out.
        Intent[] found = new Intent[1];
        Screens.waitUntil(() -> {
            // Each poll drains started intents and drops those the condition rejects; the first
            // accepted one stops the loop. Rejected intents are lost to later readers.
            for (Intent i = Screens.nextStarted(); i != null && found[0] == null; i = Screens.nextStarted()) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void newerVersionOpensUpdateWhichLogsOutAndDownloadsThePackage() throws Exception {
        UpdateAppActivity screen = updateOffered();
        assertTrue(Screens.texts(screen.findViewById(R.id.main_layout)).contains("Version 2.2.0"));
        WebView notes = screen.findViewById(R.id.update_web);
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("Boarding passes offline"));
        Screens.snap(screen, "update-app");

        long asked = packageCalls();
        screen.findViewById(R.id.update_button).performClick();
        // The default "x" tells a missing key apart from one cleared to "", which is what the
        // logout leaves.
        assertEquals("", Screens.app().getSharedPreferences("user_info_storage", Context.MODE_PRIVATE)
                .getString("user_token", "x"));
        // The installer is a VIEW intent with the package MIME type and a URI from the app's file
        // provider.
        Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("msc.crew.app.provider", install.getData().getAuthority());
        byte[] saved = Files.readAllBytes(new File(Screens.app().getFilesDir(), "SE.apk").toPath());
        assertArrayEquals(AuthApi.packageOf("2.2.0"), saved);
        // The tap must cost exactly one package request.
        assertEquals("one request fetches the package", asked + 1, packageCalls());
    }

    @Test
    public void failedDownloadIsReportedOnceAndNothingIsInstalled() throws Exception {
        UpdateAppActivity screen = updateOffered();
        File apk = new File(Screens.app().getFilesDir(), "SE.apk");

        // the package is withdrawn before the download starts: the request fails before any byte
        AuthApi.offerVersion(null, null);
        long asked = packageCalls();
        screen.findViewById(R.id.update_button).performClick();
        Screens.waitUntil(() -> failuresShown() == 1);
        // The extra wait gives any retry time to show up in the request count.
        Screens.settle(500);
        assertEquals("no new try after a failure", asked + 1, packageCalls());

        // offered again, the network drops the download halfway
        AuthApi.offerVersion("2.2.0", "<p>Boarding passes offline</p>");
        // The offer is set again so the request starts, then dropDownloads has the server cut the
        // transfer partway.
        AuthApi.dropDownloads(true);
        screen.findViewById(R.id.update_button).performClick();
        Screens.waitUntil(() -> failuresShown() == 2);
        Screens.settle(300);
        assertFalse("no part of a package is kept", apk.exists());
        // Every intent started so far is drained, and none of them may be the installer.
        for (Intent i = Screens.nextStarted(); i != null; i = Screens.nextStarted()) {
            assertFalse("no installer for a part of a package", Intent.ACTION_VIEW.equals(i.getAction()));
        }
    }
}
