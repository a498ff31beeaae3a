package lannero.mscp4e;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hrserver.HrServer;
import lannero.mscp4e.activities.LoginActivity;
import res.ViewIds;

/** Test helpers: the stand-in server, started screens, waiting for answers, screenshots. */
public final class Screens {

    private static HrServer server;
    private static final List<ActivityController<?>> opened = new ArrayList<>();
    private static Application openedIn;

    private Screens() {
    }

    /** The stand-in server, started once per JVM; hr.server points the app at it. */
    public static synchronized HrServer server() throws Exception {
        if (server == null) {
            server = HrServer.start();
        }
        // a test with other shadows runs in another sandbox, with its own server: point back at ours
        System.setProperty("hr.server", server.url());
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        if (openedIn != app()) {
            opened.clear();
            openedIn = app();
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /**
     * Pauses and stops the screens this test opened, as the system does with screens it leaves:
     * a running slider stops cycling, instead of posting to the main looper while the next test starts.
     */
    public static void stopOpened() {
        for (ActivityController<?> screen : opened) {
            screen.pause().stop();
        }
        opened.clear();
    }

    public static <T extends Activity> T open(Class<T> type) throws ClassNotFoundException {
        return open(new Intent(app(), type));
    }

    /** The next activity started by the app, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Sets aside the activities started so far, so that the next one is the answer to what follows. */
    public static void forgetStarted() {
        while (nextStarted() != null) {
        }
    }

    /**
     * Runs the main looper, its clock keeping step with real time, until the condition holds
     * (server answers arrive on it); fails after 10 s.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets pending calls and delayed posts finish for a while, running the main looper. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs in through the real LoginActivity screen and returns the screen it opens (Dashboard
     * for a valid account), its extras set as the login sets them.
     */
    public static Activity login(String id, String password) throws Exception {
        server();
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(ViewIds.email)).setText(id);
        ((EditText) login.findViewById(ViewIds.password)).setText(password);
        // screens that earlier steps started are not the login's answer
        forgetStarted();
        login.findViewById(ViewIds.buttonlogin).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    /** Every text shown under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves a PNG of the activity's window under target/screens/ (needs GraphicsMode NATIVE). */
    public static File snap(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView().getRootView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
