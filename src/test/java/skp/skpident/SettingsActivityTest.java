/*
 * Drives the settings screen under Robolectric, starting from the main screen, and checks what the
 * screen shows, what its save and close buttons write to the shared preferences, and how the main
 * screen reacts once resumed. Helpers open settings, or the antenna picker from settings, and hand
 * back the started activity so each step acts on a live instance. Scanner cases register a
 * SimReader before the main screen starts, and later assert on the fields that the reader's calls
 * change. Preference checks read the stored values directly, so they do not depend on what a later
 * screen shows.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.norrelix.nurapi.SimReader;

import org.junit.Test;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Taps the settings button on the main screen and returns the settingsActivity that the tap
     * starts, so later steps act on that instance.
     */
    private settingsActivity openSettings() {
        click(main, R.id.settings);
        return next(main, settingsActivity.class);
    }

    /**
     * Callers reach the antenna picker again through list.getContext() to press its save or close
     * button.
     */
    private ListView openAntennas(settingsActivity settings) {
        click(settings, R.id.settings_antenna);
        return next(settings, antennaSelectActivity.class).findViewById(R.id.antenna_list);
    }

    private static String text(settingsActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void saveStoresTheSettingsAndMainReloadsThePage() {
        startMain();
        settingsActivity settings = openSettings();
        // With nothing saved yet, the screen shows these default values. With no scanner,
        // disconnect is disabled and the antenna entry stays invisible.
        assertEquals("demo.vendor-host.example", text(settings, R.id.domain));
        assertEquals("1234", text(settings, R.id.key));
        assertEquals("No Scanner connected.", text(settings, R.id.scanner_id));
        assertFalse(settings.findViewById(R.id.disconnect).isEnabled());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.settings_antenna).getVisibility());

        ((EditText) settings.findViewById(R.id.domain)).setText("demo");
        ((EditText) settings.findViewById(R.id.key)).setText("K9");
        ((EditText) settings.findViewById(R.id.lang)).setText("fr");
        ((Switch) settings.findViewById(R.id.toggleManuel)).setChecked(true);
        ((Switch) settings.findViewById(R.id.toggleScanButton)).setChecked(false);
        // Save finishes the activity. The main screen picks up the new values only after it is
        // resumed.
        click(settings, R.id.save_connect);
        assertTrue(settings.isFinishing());
        resumeMain();
        // The short host "demo" comes back expanded to demo.vendor-host.example, and key K9 and
        // language fr travel as k and l in the query.
        assertEquals("https://demo.vendor-host.example/index.php?k=K9&l=fr&n=1", shadowOf(webView()).getLastLoadedUrl());
        assertEquals(View.GONE, visibility(R.id.scan_button));

        // saved unchanged, a full host name stays as it is
        click(openSettings(), R.id.save_connect);
        // A domain that already holds the full host is stored once, not given the suffix a second
        // time.
        assertEquals("demo.vendor-host.example", prefs().getString("domain", null));
        settings = openSettings();
        ((EditText) settings.findViewById(R.id.domain)).setText("portal.example.com");
        click(settings, R.id.save_connect);
        // A host outside the vendor domain is also kept exactly as typed.
        assertEquals("portal.example.com", prefs().getString("domain", null));

        settings = openSettings();
        ((EditText) settings.findViewById(R.id.key)).setText("other");
        // Close finishes without storing anything, so the edited key "other" is dropped and K9
        // remains.
        click(settings, R.id.close_connect);
        assertTrue(settings.isFinishing());
        assertEquals("K9", prefs().getString("key", null));
    }

    @Test
    public void passwordToggleShowsTheKeyForAMoment() throws Exception {
        startMain();
        settingsActivity settings = openSettings();
        EditText key = settings.findViewById(R.id.key);
        // The tap shows the key in clear text and changes the toggle label to "*".
        click(settings, R.id.passwordToggle);
        assertTrue(key.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals("*", text(settings, R.id.passwordToggle));
        // This is a real sleep, because the timer runs on its own thread in wall-clock time and
        // not on the Robolectric looper.
        Thread.sleep(1700);
        // the timer's thread leaves the view to the UI thread
        assertTrue(key.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        // Running the main looper's queued work applies the change that was posted. Only then is
        // the key masked again and the label back to "aA".
        idle(0);
        assertTrue(key.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("aA", text(settings, R.id.passwordToggle));
    }

    @Test
    public void disconnectForgetsTheScanner() {
        // Arguments after the name and the address name the reader's antennas, here just one.
        SimReader reader = SimReader.add("Reader A", "AA:01", "A1");
        startMainWith(reader);
        settingsActivity settings = openSettings();
        assertEquals("Reader A", text(settings, R.id.scanner_id));
        click(settings, R.id.disconnect);
        // Disconnect stores the string "null" rather than removing the key, so the default null
        // passed here is not what comes back.
        assertEquals("null", prefs().getString("scanner", null));
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back the MainActivity already on the stack instead of
        // starting another one above settings.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        resumeMain();
        // After resuming, the main screen has dropped the link, and the screen offers connect
        // again while hiding locate.
        assertFalse(reader.linked);
        assertEquals(View.VISIBLE, visibility(R.id.connect));
        assertEquals(View.INVISIBLE, visibility(R.id.locate));
    }

    @Test
    public void antennasAreToggledAndAppliedToTheReader() {
        SimReader reader = SimReader.add("Reader A", "AA:01", "Left", "Right");
        // The preference holds one "true;" or "false;" per antenna, in antenna order, and each
        // entry ends with a semicolon.
        prefs().edit().putString("antennaEnabled", "true;true;").commit();
        startMainWith(reader);
        settingsActivity settings = openSettings();

        ListView list = openAntennas(settings);
        // The picker has one row per antenna of the reader, labelled with the antenna's name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Right", list.getAdapter().getItem(1));
        assertTrue(list.isItemChecked(0) && list.isItemChecked(1));
        click((Activity) list.getContext(), R.id.save_antenna);
        assertEquals("true;true;", prefs().getString("antennaEnabled", null));

        list = openAntennas(settings);
        // Tapping row 1 and then closing discards the toggle, so the stored string does not
        // change.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click((Activity) list.getContext(), R.id.close_antenna);
        assertEquals("true;true;", prefs().getString("antennaEnabled", null));

        list = openAntennas(settings);
        list.performItemClick(list.getChildAt(1), 1, 1);
        click((Activity) list.getContext(), R.id.save_antenna);
        // The same tap followed by save stores the change.
        assertEquals("true;false;", prefs().getString("antennaEnabled", null));

        // before any tap, the rows show which antennas are on
        list = openAntennas(settings);
        View on = list.getChildAt(0), off = list.getChildAt(1);
        assertTrue(on.isActivated() && !off.isActivated());
        // Rows for enabled antennas are activated and drawn in 0xFF95C11F, and disabled rows in
        // white. getCurrent picks the drawable for the row's present state.
        assertEquals(0xFF95C11F, ((ColorDrawable) on.getBackground().getCurrent()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) off.getBackground().getCurrent()).getColor());
        click((Activity) list.getContext(), R.id.close_antenna);

        resumeMain();
        // "true;false;" reaches the reader as mask 1: bit 0 is set for antenna 0 and bit 1 is
        // clear for antenna 1.
        assertEquals(1, reader.antennaMask);
        assertEquals("true;false;", prefs().getString("antennaEnabled", null));
    }

    @Test
    public void listRowsAreGreenOnlyForTrue() {
        FrameLayout parent = new FrameLayout(app);
        listViewAdapter adapter = new listViewAdapter(app, new String[]{"true", "TRUE"});
        TextView row = (TextView) adapter.getView(0, null, parent);
        assertEquals("true", row.getText().toString());
        // Only the exact string "true" turns a row green. "TRUE" stays white, so the match is
        // case-sensitive.
        assertEquals(0xFF95C11F, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) adapter.getView(1, null, parent).getBackground()).getColor());
    }
}
