/*
 * Base for the app's Robolectric tests. Before each test it empties the simulated readers in range
 * and grants location, Bluetooth and storage permissions. Its helpers start MainActivity, run the
 * main looper for set times, press controls and follow the activities that get started. Tests
 * drive the simulated readers directly and read results from preferences, views and the WebView's
 * last JavaScript.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.norrelix.nurapi.NurApi;
import com.norrelix.nurapi.NurTag;
import com.norrelix.nurapi.SimReader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Starts the app's screens as a user reaches them, with simulated readers from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    @Before
    public void grantPermissions() {
        // The readers in range are static, so without clearing one test's readers would remain for
        // the next.
        SimReader.inRange.clear();
        // Granted up front so the app's permission checks pass. A test can deny some of them again
        // afterwards.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected SharedPreferences prefs() {
        // The same preferences file the app reads, so values written here take effect at the next
        // start or resume.
        return app.getSharedPreferences("spFile", Context.MODE_PRIVATE);
    }

    protected static NurTag tag(String epc, int signal) {
        // ISO-8859-1 maps each character to one byte, the same mapping locateActivity uses to turn
        // a shown tag back into EPC bytes.
        return new NurTag(epc.getBytes(StandardCharsets.ISO_8859_1), signal);
    }

    /** Lets posted work and the given time run on the main looper. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A scan by the reader's trigger: press to start, one inventory round, press to stop. */
    protected static void triggerScan(SimReader reader) {
        reader.trigger(true);
        // One round long, so one inventory round falls between the two presses.
        idle(NurApi.ROUND_MS);
        reader.trigger(true);
        idle(0);
    }

    protected MainActivity startMain() {
        // setup() runs create, start and resume.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Gives delayed start-up work 300 ms of looper time.
        idle(300);
        return main;
    }

    /** Starts the app with this reader saved from an earlier pick, so it connects on start. */
    protected MainActivity startMainWith(SimReader reader) {
        // commit() writes synchronously, so the values are stored before MainActivity reads them.
        prefs().edit().putString("scanner", reader.address).putString("scannerName", reader.name).commit();
        return startMain();
    }

    /** Back in MainActivity after another screen closed. */
    protected void resumeMain() {
        // Pause then resume runs MainActivity's resume path without recreating it.
        mainController.pause().resume();
        idle(300);
    }

    protected NurApi nurApi() {
        return MainActivity.GetNurApi();
    }

    protected WebView webView() {
        return main.findViewById(R.id.webView);
    }

    protected String lastJs() {
        // Only the last evaluated script is kept, so assertions see the latest page write.
        return shadowOf(webView()).getLastEvaluatedJavascript();
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets the work posted by the click run.
        idle(0);
    }

    protected int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** The screen that 'from' started last, started in turn. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the last activity started from 'from' is of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the same intent, so its extras reach the new activity.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(0);
        return activity;
    }

    protected static boolean isShown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
