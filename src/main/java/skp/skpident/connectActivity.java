/*
 * Runs one BLE scan when created and lists each reader found as name and address. Tapping a row
 * sets result code 1 with that reader's spec string under SPECSTR, then closes. Cancel closes
 * without setting a result, so the caller receives RESULT_CANCELED and no data.
 */
package skp.skpident;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelix.nurapi.BleScanner;
import com.norrelix.nurapi.NurApi;
import com.norrelix.nurapi.NurDeviceSpec;

import java.util.List;

/**
 * Device picker opened by Connect: lists the readers that the BLE scan finds. A tap returns the
 * reader to MainActivity.onActivityResult (request 32778, result 1, extra SPECSTR); cancel
 * returns no data.
 */
public class connectActivity extends AppCompatActivity {

    public static void startDeviceRequest(Activity activity, NurApi api) {
        // Started for a result, so the choice arrives in the calling activity's onActivityResult
        // with request code 32778.
        activity.startActivityForResult(new Intent(activity, connectActivity.class), 32778);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        BleScanner.init(this);
        // The list comes from this single call, so readers found later are not added.
        List<NurDeviceSpec> devices = BleScanner.scan();
        String[] rows = new String[devices.size()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();

        ListView deviceList = findViewById(R.id.device_list);
        // Shown in place of the list when the scan finds nothing.
        deviceList.setEmptyView(findViewById(R.id.no_device));
        deviceList.setAdapter(new ArrayAdapter<>(this, R.layout.activity_list_view, R.id.textView, rows));
        deviceList.setOnItemClickListener((parent, view, position, id) -> {
            setResult(1, new Intent().putExtra("SPECSTR", devices.get(position).getSpec()));
            finish();
        });
        findViewById(R.id.cancel_connect).setOnClickListener(v -> finish());
    }
}
