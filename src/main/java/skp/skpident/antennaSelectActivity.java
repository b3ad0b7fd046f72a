/*
 * Lets the user pick which antennas are enabled, reading and writing the "spFile" preferences.
 * Antenna names and enabled flags are stored as parallel semicolon-separated strings, so position
 * i in the list pairs with entry i of each string. onCreate fills a multi-choice list from the
 * names, checks rows whose flag contains "true", and tracks taps in newEnabled. saveAntenna writes
 * newEnabled back and leaves, while closeAntenna leaves without writing.
 */
package skp.skpident;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

public class antennaSelectActivity extends AppCompatActivity {

    private Button close;
    private Button save;
    private String[] antennas;
    private String[] antennasEnabled;
    private String newEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antenna_select);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //----------------- init -----------------//

        close = findViewById(R.id.close_antenna);
        save = findViewById(R.id.save_antenna);
        SharedPreferences spfile  = getSharedPreferences("spFile", 0);
        // String.split drops trailing empty strings, so "a;b;" gives two names, but a missing key
        // gives "" and thus a single empty name.
        antennas = spfile.getString("antennaNames", "").split(";");
        antennasEnabled = spfile.getString("antennaEnabled", "").split(";");
        // Save without a tap keeps the setting as it was.
        newEnabled = spfile.getString("antennaEnabled", null);
        System.out.println(String.join(",", antennas) + " | " + String.join(",", antennasEnabled));
        ListView antenna_list = findViewById(R.id.antenna_list);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.activity_list_view, R.id.textView, antennas);
        antenna_list.setAdapter(adapter);
        antenna_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        antenna_list.setOnItemClickListener((parent, view, position, id) -> {
            // Rebuilds the whole flag string from the list's checked states on every tap, in
            // position order; e.g. three antennas with the first and last checked give
            // "true;false;true;".
            SparseBooleanArray sp = antenna_list.getCheckedItemPositions();
            String str = "";
            for(int i = 0; i < sp.size(); i++){
                if(sp.valueAt(i)) {
                    str = str + "true;";
                    // Recolors rows by checked state: green when enabled, white when not.
                    parent.getChildAt(i).setBackgroundColor(Color.parseColor("#95C11F"));
                }
                else {
                    parent.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
                    str = str + "false;";
                }
            }
            newEnabled = str;
        });

        System.out.println("antennas.length: " + antennas.length);
        for(int i = 0; i < antennas.length; i++){
            // Uses contains rather than equals, so any flag text holding "true" counts as enabled.
            if(antennasEnabled[i].contains("true")) {
                System.out.println(antennasEnabled[i] + " ");
                antenna_list.setItemChecked(i, true);
            }
            else{
                antenna_list.setItemChecked(i, false);
                System.out.println(antennasEnabled[i] + " immer false");
            }
        }
        //----------------- On-Click-Listener -----------------//
        close.setOnClickListener(v -> closeAntenna());
        save.setOnClickListener(v -> saveAntenna());
    }
    //----------------- Internal Functions -----------------//
    public void closeAntenna(){
        // Goes back without writing, so any taps made since onCreate are discarded.
        super.onBackPressed();
    }
    public void saveAntenna(){
        SharedPreferences spfile  = getSharedPreferences("spFile", 0);
        SharedPreferences.Editor spEdit = spfile.edit();
        // If no item was tapped, newEnabled is the setting read in onCreate.
        spEdit.putString("antennaEnabled", newEnabled);
        // apply updates the in-memory preferences at once, so settingsActivity's onResume can read
        // the new value as soon as this screen closes.
        spEdit.apply();
        System.out.println("antenna Saved " + newEnabled);
        super.onBackPressed();
    }
}
