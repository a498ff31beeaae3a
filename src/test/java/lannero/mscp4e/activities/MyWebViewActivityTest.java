/*
 * Runs Robolectric tests for MyWebViewActivity. The first reaches it from the links list, checks
 * the URL the web view loaded, and then calls the WebViewClient's HTTP auth callback directly with
 * stub handlers. The link's own host must get the signed-in ID and password, and another host must
 * be cancelled. The second clears the active network and checks that nothing loads, that the
 * offline dialog appears and that accepting it finishes the screen.
 */
package lannero.mscp4e.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import lannero.mscp4e.R;
import lannero.mscp4e.Screens;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWebViewActivityTest {

    @Test
    public void opensTheLinkItIsGivenAndAnswersHttpAuthWithTheRememberedCredentials() throws Exception {
        Screens.server();
        LinksActivity links = ResourceScreens.fromMenu("LINKS", LinksActivity.class);
        ViewGroup list = links.findViewById(R.id.resources_container);
        Screens.waitUntil(() -> list.getChildCount() == 4);
        ResourceScreens.row(list, "Weather at sea").findViewById(R.id.resource_button).performClick();
        // The intent that the row started is opened, so the url extra comes from the tapped link.
        MyWebViewActivity page = Screens.open(HomeScreens.started(MyWebViewActivity.class));
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://weather.example/sea", shadowOf(web).getLastLoadedUrl());
        Screens.snap(page, "webview");

        // The anonymous handler writes into this array because locals used by an inner class must
        // be effectively final.
        String[] answer = new String[2];
        // The callback is called by hand with a stub handler that records what proceed receives.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                answer[0] = username;
                answer[1] = password;
            }
        }, "weather.example", "crew");
        // The answer must be the account used to sign in.
        assertEquals(ResourceScreens.ANNA, answer[0]);
        assertEquals(ResourceScreens.ANNA_PW, answer[1]);

        // a site that a followed link leads to gets no credentials: its challenge is cancelled
        String[] other = new String[1];
        // This handler also overrides cancel, so a refusal shows as "cancelled" and a reply shows
        // as the username.
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                other[0] = username;
            }

            @Override
            public void cancel() {
                other[0] = "cancelled";
            }
        }, "elsewhere.example", "crew");
        assertEquals("cancelled", other[0]);
    }

    @Test
    public void withoutANetworkShowsTheOfflineDialogThatClosesTheScreen() throws Exception {
        ResourceScreens.login();
        ConnectivityManager cm = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the screen treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        MyWebViewActivity page = Screens.open(new Intent(Screens.app(), MyWebViewActivity.class)
                .putExtra("url", "https://weather.example/sea"));
        // A null last URL means the web view never began loading.
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(HomeScreens.dialogMessage(), HomeScreens.dialogMessage().startsWith("Is not possible to load the web page"));
        Dialog offline = ShadowDialog.getLatestDialog();
        // the bar tints its own close icon white, not the dialog's
        assertNull(((ImageView) offline.findViewById(R.id.iv_close_icon)).getDrawable().getColorFilter());
        // Accepting the offline dialog must finish the screen.
        offline.findViewById(R.id.bt_accept).performClick();
        assertTrue(page.isFinishing());
    }
}
