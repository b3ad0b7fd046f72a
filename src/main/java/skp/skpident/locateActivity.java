/*
 * Takes the tag passed in by the caller, turns it into EPC bytes, and while a search runs reads
 * each inventory round from the reader's tag storage to show that tag's signal. It borrows
 * MainActivity's API object, sets its own listener on resume and stops the stream on pause. Each
 * round clears the storage, so readings never carry over. The Start/Stop button and a matching IO
 * event both go through toggleSearch.
 */
package skp.skpident;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelix.nurapi.NurApi;
import com.norrelix.nurapi.NurApiListener;
import com.norrelix.nurapi.NurEventAutotune;
import com.norrelix.nurapi.NurEventClientInfo;
import com.norrelix.nurapi.NurEventDeviceInfo;
import com.norrelix.nurapi.NurEventEpcEnum;
import com.norrelix.nurapi.NurEventFrequencyHop;
import com.norrelix.nurapi.NurEventIOChange;
import com.norrelix.nurapi.NurEventInventory;
import com.norrelix.nurapi.NurEventNxpAlarm;
import com.norrelix.nurapi.NurEventProgrammingProgress;
import com.norrelix.nurapi.NurEventTagTrackingChange;
import com.norrelix.nurapi.NurEventTagTrackingData;
import com.norrelix.nurapi.NurEventTraceTag;
import com.norrelix.nurapi.NurEventTriggeredRead;
import com.norrelix.nurapi.NurTag;
import com.norrelix.nurapi.NurTagStorage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Locate screen: shows the tag from TAGID/TAGINFO and, while searching, how strongly the reader
 * sees it in each inventory round (0 when a round does not see it).
 */
public class locateActivity extends AppCompatActivity {
    private NurApi nurApi;
    /**
     * The EPC bytes to look for in tag storage.
     */
    private byte[] epc;
    private Button start;
    private ProgressBar signalBar;
    private TextView signalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // TAGID keeps the ";" separator of MainActivity's list
        String tagid = getIntent().getStringExtra("TAGID").replace(";", "");
        ((TextView) findViewById(R.id.locate_info)).setText(getIntent().getStringExtra("TAGINFO"));
        ((TextView) findViewById(R.id.locate_tag)).setText(tagid);
        // MainActivity turns each EPC byte into one character, ISO-8859-1 turns it back
        epc = tagid.getBytes(StandardCharsets.ISO_8859_1);

        // The same API object MainActivity uses, so this screen depends on MainActivity's
        // connection.
        nurApi = MainActivity.GetNurApi();
        start = findViewById(R.id.locate_start);
        signalBar = findViewById(R.id.locate_bar);
        signalText = findViewById(R.id.locate_signal);
        start.setOnClickListener(v -> toggleSearch());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the listener set before, so inventory and IO events reach this screen while it
        // is in front. Every other event is ignored.
        nurApi.setListener(locateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen always ends a running stream.
        stopSearch();
    }

    private void toggleSearch() {
        if (nurApi.isInventoryStreamRunning()) stopSearch();
        else {
            try {
                // Emptying storage before starting makes the first round show only fresh reads.
                nurApi.clearIdBuffer();
                nurApi.startInventoryStream();
                start.setText("Stop");
            } catch (Exception e) {
                // If starting fails, for example when the reader has left, only a toast appears
                // and the button keeps its text.
                Toast.makeText(this, "No reader connected: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void stopSearch() {
        // Called when no stream runs, it only resets the button text.
        if (nurApi.isInventoryStreamRunning()) nurApi.stopInventoryStream();
        start.setText("Start");
    }

    private void showRound() {
        // Stays 0 when the round has no entry for the EPC. If the EPC appears more than once, the
        // last entry wins.
        int signal = 0;
        NurTagStorage storage = nurApi.getStorage();
        for (int i = 0; i < storage.size(); i++) {
            NurTag tag = storage.get(i);
            // Arrays.equals compares contents, because the arrays are separate objects.
            if (Arrays.equals(tag.getEpc(), epc)) signal = tag.getSignalStrength();
        }
        signalBar.setProgress(signal);
        // A round that reads the tag at 85 shows 85%. A round without it shows "0% - tag not
        // seen".
        signalText.setText(signal > 0 ? signal + "%" : "0% - tag not seen");
        try {
            // Emptied after each round, so the next round holds only the tags it sees
            nurApi.clearIdBuffer();
        } catch (Exception e) {
            // A failed clear is only printed, so the next round may still hold this round's tags.
            System.out.println(e.getMessage());
        }
    }

    private final NurApiListener locateListener = new NurApiListener() {
        @Override public void inventoryStreamEvent(NurEventInventory event) { showRound(); }
        @Override public void IOChangeEvent(NurEventIOChange event) {
            // Source 100 with direction 1 toggles the search like the button. In the tests,
            // pressing the reader trigger during a search stops it this way.
            if (event.source == 100 && event.direction == 1) toggleSearch();
        }
        @Override public void logEvent(int i, String s) {}
        @Override public void connectedEvent() {}
        @Override public void disconnectedEvent() {}
        @Override public void bootEvent(String s) {}
        @Override public void inventoryExtendedStreamEvent(NurEventInventory event) {}
        @Override public void epcEnumEvent(NurEventEpcEnum event) {}
        @Override public void nxpEasAlarmEvent(NurEventNxpAlarm event) {}
        @Override public void traceTagEvent(NurEventTraceTag event) {}
        @Override public void triggeredReadEvent(NurEventTriggeredRead event) {}
        @Override public void frequencyHopEvent(NurEventFrequencyHop event) {}
        @Override public void programmingProgressEvent(NurEventProgrammingProgress event) {}
        @Override public void deviceSearchEvent(NurEventDeviceInfo event) {}
        @Override public void clientConnectedEvent(NurEventClientInfo event) {}
        @Override public void clientDisconnectedEvent(NurEventClientInfo event) {}
        @Override public void autotuneEvent(NurEventAutotune event) {}
        @Override public void tagTrackingScanEvent(NurEventTagTrackingData event) {}
        @Override public void tagTrackingChangeEvent(NurEventTagTrackingChange event) {}
        @Override public void debugMessageEvent(String s) {}
    };
}
