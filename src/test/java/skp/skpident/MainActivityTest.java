/*
 * Drives MainActivity through whole user flows with simulated readers: start-up from saved
 * settings, connecting through the device picker, permission requests, tag and barcode scans
 * written into the WebView, transmit level, locating a tag and working offline. Each test sets up
 * readers and preferences before starting, then acts through clicks, reader triggers and looper
 * time. It checks preferences, views, reader state and the last page script.
 */
package skp.skpident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.norrelix.nurapi.NurApi;
import com.norrelix.nurapi.SimReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startLoadsThePortalFromTheSavedSettings() {
        startMain();
        // With no saved settings the URL carries the default key and language, and n=0.
        assertEquals("https://demo.tagportal.example/index.php?k=1234&l=en&n=0", shadowOf(webView()).getLastLoadedUrl());
        assertNotNull(shadowOf(webView()).getJavascriptInterface("myjs"));
        assertEquals("0%", ((TextView) main.findViewById(R.id.signal)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.scan_button));

        // Destroyed so the next startMain builds a new instance that reads the changed
        // preferences.
        mainController.pause().stop().destroy();
        prefs().edit().putString("domain", "portal.example.com").putString("key", "K7").putString("lang", "de")
                .putBoolean("manuel", true).putBoolean("scanButton", false).putInt("signal", 35).commit();
        startMain();
        // "manuel" set to true is sent as n=1, and the saved key and language replace the
        // defaults.
        assertEquals("https://portal.example.com/index.php?k=K7&l=de&n=1", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("35%", ((TextView) main.findViewById(R.id.signal)).getText().toString());
        assertFalse(isShown(main.findViewById(R.id.scan_button)));
    }

    @Test
    public void connectPicksAReaderAndDropsTheOldTransport() {
        SimReader saved = SimReader.add("Reader A", "AA:01", "A1");
        SimReader.add("Reader B", "BB:02", "B1");
        SimReader picked = SimReader.add("Reader C", "CC:03", "C1", "C2");
        // Stored before the start, so the antenna flags and the signal apply to the reader picked
        // later.
        prefs().edit().putString("antennaEnabled", "true;false;").putInt("signal", 50).commit();
        startMainWith(saved);
        assertTrue(nurApi().isConnected());
        // Leaving range disconnects without any user action.
        saved.leave();
        idle(0);
        assertFalse(nurApi().isConnected());

        click(main, R.id.connect);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(32778, request.requestCode);
        connectActivity picker = Robolectric.buildActivity(connectActivity.class, request.intent).setup().get();
        ListView devices = picker.findViewById(R.id.device_list);
        // Reader A has left, so the picker lists only B and C.
        assertEquals(2, devices.getAdapter().getCount());
        assertEquals("Reader C\nCC:03", devices.getAdapter().getItem(1));
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        assertTrue(picker.isFinishing());
        // Passes the picker's result to MainActivity as the system would after finish.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(300);

        // The first reader's link is dropped when the new reader is taken.
        assertFalse("the saved reader's transport is disposed", saved.linked);
        assertTrue(picked.linked);
        assertEquals("CC:03", prefs().getString("scanner", null));
        assertEquals("Reader C", prefs().getString("scannerName", null));
        assertEquals(10, picked.txLevel);
        // Only the first antenna is enabled in "true;false;", so the mask has bit 0 alone.
        assertEquals(1, picked.antennaMask);
        // The names come from the picked reader, while the enabled flags stay as saved.
        assertEquals("C1;C2;", prefs().getString("antennaNames", null));
        assertEquals("true;false;", prefs().getString("antennaEnabled", null));
        // Once connected, Connect hides and Locate shows.
        assertEquals(View.INVISIBLE, visibility(R.id.connect));
        assertEquals(View.VISIBLE, visibility(R.id.locate));
    }

    @Test
    public void connectWithoutBluetoothPermissionAsksForIt() {
        startMain();
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        click(main, R.id.connect);
        // The permission request is started instead of the device picker.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull("no device picker", shadowOf(main).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(41, asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
    }

    @Test
    public void scanWritesTheCompanyTagsIntoThePage() {
        SimReader reader = SimReader.add("Reader A", "AA:01", "A1");
        reader.field.add(tag("SKPGMBH0001", 60));
        reader.field.add(tag("OTHER0002", 40));
        startMainWith(reader);

        click(main, R.id.scan_button);
        // One round runs between start and stop.
        idle(NurApi.ROUND_MS);
        click(main, R.id.scan_button);
        // Tags are written each followed by ';', and the tag with the other prefix is left out.
        assertTrue(lastJs().contains("input.value =\"SKPGMBH0001;\""));
        assertFalse(lastJs().contains("OTHER"));

        reader.field.add(tag("SKPGMBH0003", 50));
        triggerScan(reader);
        // A later scan adds to the list instead of replacing it.
        assertTrue(lastJs().contains("input.value =\"SKPGMBH0001;SKPGMBH0003;\""));
        // The second trigger press stopped the stream.
        assertFalse(nurApi().isInventoryStreamRunning());
    }

    @Test
    public void barcodeModeWritesTheReadBarcode() {
        SimReader reader = SimReader.add("Reader A", "AA:01", "A1");
        // The trailing carriage return does not reach the page.
        reader.barcode = "4012345678901\r";
        startMainWith(reader);
        ((Switch) main.findViewById(R.id.toggleBarcode)).setChecked(true);

        reader.trigger(true);
        idle(0);
        // In barcode mode a press turns aiming on and writes the code at once, with one beep and
        // one vibration.
        assertTrue(reader.aiming);
        assertTrue(lastJs().contains("input.value =\"4012345678901\""));
        assertEquals(1, reader.beeps);
        assertEquals(1, reader.vibrations);
        reader.trigger(false);
        idle(0);
        // Releasing the trigger turns aiming off.
        assertFalse(reader.aiming);

        String before = lastJs();
        reader.barcode = null;
        reader.vibrator = false;
        reader.trigger(true);
        idle(0);
        // With no barcode read, the page is not written and no extra beep sounds.
        assertEquals(before, lastJs());
        assertEquals(1, reader.beeps);
    }

    @Test
    public void seekBarSavesTheSignalAndSetsTheTxLevel() {
        SimReader reader = SimReader.add("Reader A", "AA:01", "A1");
        startMainWith(reader);
        SeekBar seekBar = main.findViewById(R.id.seekBar);
        seekBar.setProgress(50);
        // The value is saved only when tracking stops.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(50, prefs().getInt("signal", -1));
        // A signal of 50 sets transmit level 10 on the reader, the same level a connect with
        // signal 50 sets.
        assertEquals(10, reader.txLevel);
        assertEquals("50%", ((TextView) main.findViewById(R.id.signal)).getText().toString());
    }

    @Test
    public void locateFollowsTheSingleScannedTag() {
        SimReader reader = SimReader.add("Reader A", "AA:01", "A1");
        reader.field.add(tag("SKPGMBH0001", 60));
        startMainWith(reader);
        click(main, R.id.scan_button);
        // A scan that reads exactly one tag selects it for locate.
        click(main, R.id.scan_button);

        click(main, R.id.locate);
        locateActivity locate = next(main, locateActivity.class);
        assertEquals("SKPGMBH0001", ((TextView) locate.findViewById(R.id.locate_tag)).getText().toString());
        click(locate, R.id.locate_start);
        ProgressBar bar = locate.findViewById(R.id.locate_bar);
        // The first round after Start shows the tag's 60.
        assertEquals(60, bar.getProgress());
        reader.field.set(0, tag("SKPGMBH0001", 85));
        idle(NurApi.ROUND_MS);
        assertEquals(85, bar.getProgress());
        reader.field.clear();
        idle(NurApi.ROUND_MS);
        // A round that sees nothing resets the bar to 0.
        assertEquals(0, bar.getProgress());
        assertEquals("0% - tag not seen", ((TextView) locate.findViewById(R.id.locate_signal)).getText().toString());
        reader.trigger(true);
        idle(0);
        // The trigger press stops the locate stream.
        assertFalse(nurApi().isInventoryStreamRunning());
    }

    @Test
    public void locateTakesTheTagThatThePageSends() {
        SimReader reader = SimReader.add("Reader A", "AA:01", "A1");
        reader.field.add(tag("SKPGMBH0001", 60));
        reader.field.add(tag("SKPGMBH0002", 60));
        startMainWith(reader);
        // a trigger scan that reads two tags selects none
        triggerScan(reader);
        // Locate shows a toast and starts no screen while more than one tag is selected.
        click(main, R.id.locate);
        assertEquals("You selected more than one Tag", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((MainActivity.MyJavaScriptInterface) shadowOf(webView()).getJavascriptInterface("myjs"))
                .processHTML("Pallet 7", "SKPGMBH0002;");
        // After the page sends info and one tag through the JavaScript interface, locate opens
        // with both.
        click(main, R.id.locate);
        locateActivity locate = next(main, locateActivity.class);
        assertEquals("Pallet 7", ((TextView) locate.findViewById(R.id.locate_info)).getText().toString());
        assertEquals("SKPGMBH0002", ((TextView) locate.findViewById(R.id.locate_tag)).getText().toString());
        reader.leave();
        idle(0);
        click(locate, R.id.locate_start);
        // With the reader gone, Start fails with a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No reader connected"));
    }

    @Test
    public void offlineLoadsNoPageAndShowsTheErrorText() {
        startMain();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a resume does not reload the page.
        shadowOf(cm).setDefaultNetworkActive(false);
        prefs().edit().putString("key", "changed").commit();
        resumeMain();
        // Still the old key, because the changed key was never loaded.
        assertEquals("https://demo.tagportal.example/index.php?k=1234&l=en&n=0", shadowOf(webView()).getLastLoadedUrl());
        shadowOf(webView()).getWebViewClient().onReceivedError(webView(), -2, "net::ERR", "https://x");
        // A load error replaces the page with this text.
        assertEquals("No Internet, Please activate and Restart Application.", shadowOf(webView()).getLastLoadData().data);

        // back online, the page loads with the new settings and still gets the locate handler
        shadowOf(cm).setDefaultNetworkActive(true);
        resumeMain();
        String url = "https://demo.tagportal.example/index.php?k=changed&l=en&n=0";
        assertEquals(url, shadowOf(webView()).getLastLoadedUrl());
        shadowOf(webView()).getWebViewClient().onPageFinished(webView(), url);
        // After the page finishes, a javascript: URL is loaded that works on
        // #locateStringTransfer.
        assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("javascript:$('#locateStringTransfer')"));
    }
}
