/*
 * Edits the app's connection settings kept in the "spFile" preferences: domain, key, language, the
 * manual and scan-button switches, and the paired scanner. onCreate fills the form from stored
 * values or defaults, disables disconnect and hides the antenna button when no scanner is stored,
 * and wires the buttons. saveSettings reads the form back and writes it, disconnectScanner clears
 * the scanner entries and returns to MainActivity, and the antenna button opens
 * antennaSelectActivity, which edits the same preferences.
 */
package skp.skpident;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelix.nurapi.AccessoryExtension;
import com.norrelix.nurapi.NurApi;

import java.util.Timer;
import java.util.TimerTask;

public class settingsActivity extends AppCompatActivity {
    private static NurApi nurApi;
    private static AccessoryExtension accExt;
    private Button close;
    private Button save;
    private Button antenna;
    private Button passwordToggle;
    private Button disconnect;
    private String domain;
    private String key;
    private String lang;
    private String MAC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Both handles come from MainActivity's static getters and are reassigned each time this
        // screen is created, since the fields are static.
        nurApi = MainActivity.GetNurApi();
        accExt = MainActivity.GetAccessoryExtensionApi();

        //----------------- init -----------------//
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        EditText d = findViewById(R.id.domain);
        EditText k = findViewById(R.id.key);
        EditText l = findViewById(R.id.lang);
        Switch m = findViewById(R.id.toggleManuel);
        Switch scanButton = findViewById(R.id.toggleScanButton);
        final TextView scanner = findViewById(R.id.scanner_id);
        // Same view as k, because both ids are R.id.key, so the toggle reveals the key field.
        EditText passwordEditText = findViewById(R.id.key);

        SharedPreferences spFile  = getSharedPreferences("spFile", 0);
        d.setText(spFile.getString("domain", "demo.vendor-host.example"));
        k.setText(spFile.getString("key", "1234"));
        l.setText(spFile.getString("lang", "de"));
        m.setChecked(spFile.getBoolean("manuel", false));
        scanButton.setChecked(spFile.getBoolean("scanButton", true));
        scanner.setText(spFile.getString("scannerName", "No Scanner connected."));
        // The scanner address uses the text "null" as its no-scanner marker, which is both the
        // default here and what disconnectScanner writes.
        this.MAC = spFile.getString("scanner", "null");

        close = findViewById(R.id.close_connect);
        save = findViewById(R.id.save_connect);
        antenna = findViewById(R.id.settings_antenna);
        passwordToggle = findViewById(R.id.passwordToggle);
        disconnect = findViewById(R.id.disconnect);
        // Both controls stay usable whenever any other scanner address is stored.
        if("null".equals(MAC)) {
            disconnect.setEnabled(false);
            antenna.setVisibility(View.INVISIBLE);
        }

        antenna.setOnClickListener(v -> {
            Intent intent = new Intent(this, antennaSelectActivity.class);
            startActivity(intent);
        });

        //----------------- On-Click-Listener -----------------//
        disconnect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                disconnectScanner();
                // Set directly because disconnectScanner stores "ID" as the name, not this text.
                scanner.setText("No Scanner connected.");
            }
        });
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                closeSettings();
            }
        });
        save.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });
        // Set up a click listener for the password toggle button
        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassword(passwordEditText, passwordToggle);
            }
        });
    }
    // Method to show password and then hide it after a delay
    private void showPassword(EditText passwordEditText, Button passwordToggle) {
        // Shows the key as plain text and marks the toggle with "*" until the timer below restores
        // both.
        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        passwordToggle.post(new Runnable() {
            public void run() {
                passwordToggle.setText("*");
            }
        });

        // A new Timer, with its own thread, is made for each tap; tapping twice within 1.5 s
        // schedules two independent re-hides.
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's background thread, so the view changes are posted.
                passwordToggle.post(new Runnable() {
                    public void run() {
                        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordToggle.setText("aA");
                    }
                });
                // Its one task is done, so the Timer's thread ends.
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 1500); // 1500 milliseconds delay
    }
    //----------------- Internal Functions -----------------//
    private void disconnectScanner(){

        try {
            SharedPreferences spFile  = getSharedPreferences("spFile", 0);
            SharedPreferences.Editor tempEditor = spFile.edit();
            // Writing the "null" marker makes this screen hide its antenna button and disable
            // disconnect the next time it is created.
            tempEditor.putString("scanner", "null");
            tempEditor.putString("scannerName", "ID");
            tempEditor.apply();

            Intent newIntent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes the activities above an existing MainActivity in the task,
            // including this one, so the user lands back on the main screen.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
        } catch (Exception e){
            System.out.println(e);
        }

    }
    public void closeSettings(){
        super.onBackPressed();
    }
    public void saveSettings(){
        // Reads the views again instead of keeping them from onCreate; the values currently typed
        // are what get saved.
        EditText d = findViewById(R.id.domain);
        EditText k = findViewById(R.id.key);
        EditText l = findViewById(R.id.lang);
        Switch m = findViewById(R.id.toggleManuel);
        Switch scanButton = findViewById(R.id.toggleScanButton);
        domain=d.getText().toString();
        key=k.getText().toString();
        lang=l.getText().toString();
        boolean manuel = m.isChecked();
        boolean showScanButton = scanButton.isChecked();

        SharedPreferences spFile  = getSharedPreferences("spFile", 0);
        SharedPreferences.Editor spEditor = spFile.edit();

        // A full host name (".com" or any other dotted name) is stored as typed. A bare name gets
        // the suffix, e.g. "demo" becomes "demo.vendor-host.example".
        String domainUrl;
        // Any dot counts, so "demo.local" is kept as typed and never suffixed.
        if(domain.contains("."))
            domainUrl = domain;
        else
            domainUrl = domain.concat(".vendor-host.example");

        spEditor.putString("domain", domainUrl);
        spEditor.putString("key", key);
        spEditor.putString("lang", lang);
        spEditor.putBoolean("manuel", manuel);
        spEditor.putBoolean("scanButton", showScanButton);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the previous screen sees the new values immediately.
        spEditor.apply();
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences spFile  = getSharedPreferences("spFile", 0);
        // Runs again after returning from antennaSelectActivity, logging the stored antenna flags,
        // or "Err" when none are stored.
        System.out.println(" onResume to Settings " + spFile.getString("antennaEnabled", "Err"));
    }
}
