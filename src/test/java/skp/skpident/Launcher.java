/*
 * Starts whichever activity the manifest declares as the launcher, with one simulated reader with
 * two antennas in range. It then prints the screen's title, loaded page, signal text, visible
 * controls and the readers in range. It asserts nothing; its output is for a person to read.
 */
package skp.skpident;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrelix.nurapi.SimReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: runs the manifest's launcher activity under Robolectric, with one
 * simulated reader in range, and prints what the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        SimReader.add("Reader 1", "00:11:22:33:44:55", "Antenna 1", "Antenna 2");
        Application app = RuntimeEnvironment.getApplication();
        // The class comes from the launch intent, so changing the launcher activity needs no
        // change here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs posted start-up work before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + screen.getTitle() + " (" + screen.getClass().getSimpleName() + ")");
        System.out.println("page:    " + shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
        System.out.println("signal:  " + ((TextView) screen.findViewById(R.id.signal)).getText());
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.connect, R.id.settings, R.id.locate, R.id.scan_button, R.id.toggleBarcode}) {
            TextView v = screen.findViewById(id);
            // Only visible controls are listed, each with its text in brackets.
            if (v.getVisibility() == View.VISIBLE) shown.append('[').append(v.getText()).append("] ");
        }
        System.out.println("shown:   " + shown);
        System.out.println("readers: " + SimReader.inRange);
    }
}
