/*
 * Runs the main screen of a reader app: a WebView shows a remote page built from saved settings,
 * and a Bluetooth RFID reader with an optional barcode accessory feeds scanned values into that
 * page. Settings live in the private preferences file "spFile". onCreate and onResume read them,
 * while the seek bar, the device-selection result and the connect event write back the signal, the
 * scanner address and the antenna strings. Reader events arrive through nurListener: inventory
 * events collect EPCs into epcMsg, and IO events toggle RF scanning or barcode reads. Stopping a
 * scan, or a barcode result, injects JavaScript that fills the page's active input, and the page
 * calls back through the "myjs" interface to choose the tag that locateActivity opens with.
 */
package skp.skpident;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norrelix.nurapi.AccBarcodeResultListener;
import com.norrelix.nurapi.AccessoryExtension;
import com.norrelix.nurapi.AntennaMapping;
import com.norrelix.nurapi.BleScanner;
import com.norrelix.nurapi.NurApi;
import com.norrelix.nurapi.NurApiAutoConnectTransport;
import com.norrelix.nurapi.NurApiBLEAutoConnect;
import com.norrelix.nurapi.NurApiListener;
import com.norrelix.nurapi.NurDeviceSpec;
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

public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed with both permission requests, the one in onCreate and the one in
     * onConnectClick.
     */
    private final int APP_PERMISSION_REQ_CODE = 41;

    /**
     * Static so GetNurApi can hand this reader instance to other classes; every onCreate replaces
     * it with a new NurApi.
     */
    private static NurApi nurApi; //NURAPI Implementierung
    private static AccessoryExtension accExt; //AccesoryExtension Implementierung

    //WebView
    private WebView webView;
    /**
     * Also kept so the offline client installed in onResume can forward onPageFinished to it and
     * still inject the locate handler.
     */
    private WebViewClient pageClient; //attaches the locate handler to each loaded page

    //Views
    private Button connect, locate, settings, scan;
    private SeekBar signalToggle;
    private Switch toggleBarcode;
    /**
     * Static copy of the "scanButton" preference, read again in every onResume.
     */
    private static boolean scanButtonVisible;

    //User Settings
    private String domain, key, lang, scanner;
    /**
     * manuel is sent to the page as n=1 or n=0. isConn is set by connectedEvent and cleared by
     * disconnectedEvent, and onConnectClick reads it.
     */
    private boolean manuel, isConn;
    /**
     * Signal strength in percent as shown on the seek bar. It is turned into a reader TX level
     * with 19 - round(signal/5 - 1) wherever the level is set.
     */
    private static int signal;

    //Accessory Extension supported
    private static boolean accIsSupp;

    /**
     * Also the storage index where the next inventory event's tags begin. StartInventoryStream
     * resets it to 0 for each new scan.
     */
    private int tagCounter; //zählt die Empfangenen Tags
    /**
     * Flipped only by toggleTrigger, which also swaps the scan button label.
     */
    private int triggerToggle; //0 = RF scan is off, 1 = RF scan is on
    /**
     * Static so the JavaScript interface and openLocate share them. An empty tagid means nothing
     * is selected, and openLocate then refuses to open.
     */
    private static String tagid = "";
    private static String taginfo = "";

    /**
     * Null until a scanner address is known. It is replaced on every device selection and disposed
     * in onResume when settings clear the scanner.
     */
    private NurApiAutoConnectTransport nurTransport;

    /**
     * Returns the instance made by the latest onCreate, or null if none has run yet.
     */
    public static NurApi GetNurApi(){
        return nurApi;
    }
    public static AccessoryExtension GetAccessoryExtensionApi(){
        return accExt;
    }

    //Wird an JS weiter gegeben
    private String epcMsg = "", barcodeMsg = "";

    /**
     * Steps run in order: permissions, preferences, reader and accessory setup, page load, then
     * views and their listeners. The page is loaded before the client and the JS interface are
     * attached, and the views must be found before the listeners that use them are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Check permissions
        if((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            || (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED)
            || (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
            || (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)
            || (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        )
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADVERTISE)
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            // All seven permissions are requested only when at least one is missing and none of
            // them has a rationale to show. If any rationale is due, nothing is requested here.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, APP_PERMISSION_REQ_CODE);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /*Lädt alle Gespeicherten Daten aus dem Speicher*/
        SharedPreferences sharedPrefs = getSharedPreferences("spFile", MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sharedPrefs.edit();
        // The defaults apply when a key has never been saved.
        domain = sharedPrefs.getString("domain", "demo.tagportal.example");
        key = sharedPrefs.getString("key", "1234");
        lang = sharedPrefs.getString("lang", "en");
        manuel = sharedPrefs.getBoolean("manuel", false);
        signal = sharedPrefs.getInt("signal", 0);
        // The literal text "null" marks "no scanner". It is compared with equals here and in
        // onResume, never against a Java null.
        scanner = sharedPrefs.getString("scanner", "null");
        scanButtonVisible = sharedPrefs.getBoolean("scanButton", true);

        spEditor.apply();

        System.out.println("Saved Scanner MAC:" + scanner);

        // The manual flag travels to the page as the n parameter, "1" or "0".
        final String n = manuel ? "1" : "0";

        isConn = false;


        //NUR API Initialisieren
        nurApi = new NurApi();
        // The listener is set before any connection, so connectedEvent and the inventory events
        // reach this activity.
        nurApi.setListener(nurListener);

        //Accessory Extension Initialisieren
        accExt = new AccessoryExtension(nurApi);
        accExt.registerBarcodeResultListener(nurBarcodeListener);

        //Ble scanner init
        BleScanner.init(this);


        //WEBVIEW
        webView = findViewById(R.id.webView);
        webView.loadUrl("https://" + domain + "/index.php?k=" + key + "&l=" + lang + "&n=" + n);

        WebSettings webSettings = webView.getSettings();
        webView.setWebChromeClient(new WebChromeClient());

        //Aktiviert Java Script
        webSettings.setJavaScriptEnabled(true);

        //Schnittstelle für JS to Java, interface name accessable via JavaScript
        webView.addJavascriptInterface(new MyJavaScriptInterface(getApplicationContext()), "myjs");
        webView.setWebViewClient(pageClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                //JS Stelle wenn Locate ausgewählt wird
                StringBuilder locateHandlerJs = new StringBuilder();

                // The script uses jQuery's $, so it binds only when the page defines $ and has an
                // element #locateStringTransfer. Every finished page load binds the handler again.
                locateHandlerJs.append("$('#locateStringTransfer').on('change', function(){");

                locateHandlerJs.append("var infostr = tag = '';");

                //Fügt alle ausgewählten Tags zusammen
                locateHandlerJs.append("infostr = this.value;");
                // infostr and tag both come from the same element's value, so processHTML receives
                // the same string twice.
                locateHandlerJs.append("tag = $('#locateStringTransfer').val();");

                //Ruft das Java Script Interface auf
                locateHandlerJs.append("window.myjs.processHTML(infostr, tag);");

                locateHandlerJs.append("return true;");

                locateHandlerJs.append("});");
                // A javascript: URL runs the built script inside the current page.
                view.loadUrl("javascript:" + locateHandlerJs);
            }
        });

        //weitere einstellungen
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.getAllowFileAccess();
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);

        //Signal Toggle
        final TextView signalStrength = findViewById(R.id.signal);
        // Shows the saved percentage before the user touches the bar.
        signalStrength.setText(signal + "%");

        //Views zuweisen
        locate = findViewById(R.id.locate);
        settings = findViewById(R.id.settings);
        signalToggle = findViewById(R.id.seekBar);
        toggleBarcode = findViewById(R.id.toggleBarcode);
        // The bar starts at the saved signal, so the label and the bar agree on launch.
        signalToggle.setProgress(signal);
        connect = findViewById(R.id.connect);
        connect.setVisibility(View.VISIBLE);
        scan = findViewById(R.id.scan_button);
        // INVISIBLE keeps the button's space in the layout. onResume uses GONE instead, which
        // removes it.
        if(scanButtonVisible) scan.setVisibility(View.VISIBLE);
        else scan.setVisibility(View.INVISIBLE);

        // A transport is created at launch only when an address was saved. Otherwise one is made
        // after a device is picked in onActivityResult.
        if(!"null".equals(scanner)){
            nurTransport = new NurApiBLEAutoConnect(this, nurApi);
            nurTransport.setAddress(scanner);
        }

        //Seekbar Listener
        signalToggle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last progress value so onStopTrackingTouch saves where the user let go.
            int seekbarVal = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekbarVal = progress;
                //Zeigt die Prozentzahl auf der Seekbar
                signalStrength.setText(progress +"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //Wird hier leer gelassen muss jedoch implementiert werden
            }

            // The signal is saved and applied only when the drag ends, not on every progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //Aktualisiere die Signal Power in den Settings
                SharedPreferences sPrefs = getSharedPreferences("spFile", MODE_PRIVATE);
                SharedPreferences.Editor tempEditor = sPrefs.edit();
                tempEditor.putInt("signal", seekbarVal);
                tempEditor.apply();
                signalStrength.setText(seekbarVal +"%");
                try {
                    // Worked values: 100 gives 19 - (20 - 1) = 0, 50 gives 19 - 9 = 10, 0 gives 19
                    // - (-1) = 20. The division is integer, so 7 gives 19 - 0 = 19. Any exception
                    // here is dropped, but the preference was already saved.
                    nurApi.setSetupTxLevel(19-Math.round(seekbarVal/5-1));
                    System.out.println("TX_LVL " + nurApi.getSetupTxLevel());
                }catch (Exception e){
                    e.getMessage();
                }
            }
        });
        //Settings Button Listener
        settings.setOnClickListener(v -> openSettings());
        //Locate Button Listener

        locate.setOnClickListener(v -> openLocate());
        //Inventory Button Listener
        scan.setOnClickListener(v -> {
                // The trigger is flipped first and the new value is checked next, so a click from
                // 0 sets 1 and starts the stream.
                toggleTrigger();

        if(triggerToggle == 1)
            StartInventoryStream();
        else
            StopInventoryStream();
        });

    }

    //Trigger zum Scannen
    public void toggleTrigger() {
        // The label changes are posted to the button's queue, so this method can be called from
        // reader event callbacks as well as from clicks.
        if(triggerToggle == 1) {
            triggerToggle = 0;
            scan.post(new Runnable() {
                @Override
                public void run() {
                    scan.setText("Start");
                }
            });
        }
        else
        {
            triggerToggle = 1;
            scan.post(new Runnable() {
                @Override
                public void run() {
                    scan.setText("Stop");
                }
            });
        }
    }

    /**
     * Opens a device request only when all three Bluetooth permissions are granted and the reader
     * is either not connected or isConn is false.
     */
    public void onConnectClick(View v){

        //Manuell nochmal als Permission mit diesen Permissions prüfen
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                ){
            if(!nurApi.isConnected() || !isConn){
                connectActivity.startDeviceRequest(this, nurApi);
            }
        } else {
            // The permissions are asked for again only when no rationale is due. Otherwise the
            // user only sees two toasts and a log line.
            if( !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_ADVERTISE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_CONNECT)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH_SCAN)
            ) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH_ADVERTISE,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN
                }, APP_PERMISSION_REQ_CODE);
            } else {
                //Permission Not granted
                Log.i("Permission", "Permission not granted cant open bluetooth");
                Toast.makeText(this, "You want to connect a Scanner.", Toast.LENGTH_SHORT).show();
                Toast.makeText(this, "Please set Permission for Bluetooth", Toast.LENGTH_LONG).show();
            }
        }
    }

    //Settings öffnen
    public void openSettings() {
        // Changes made there take effect in onResume when the user returns here.
        Intent intent = new Intent(this, settingsActivity.class);
        startActivity(intent);
    }

    //Locate öffnen wenn ein Tag ausgewählt wurde
    public void openLocate(){
        // Locate opens only when tagid is non-empty. It is set by a single-tag scan or by the page
        // through processHTML.
        //Wechselt zu locateActivity
        if(!tagid.equals("")) {
            // The selected tag's id and info travel as the TAGID and TAGINFO extras.
            Intent intent = new Intent(this, locateActivity.class);
            System.out.println(tagid);
            intent.putExtra("TAGID", tagid);
            intent.putExtra("TAGINFO", taginfo);
            startActivity(intent);
        } else {
            Toast.makeText(this, "You selected more than one Tag", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the result labelled below as the device connect intent: it rebuilds the transport
     * for the chosen device and saves its address.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            // Device connect intent
            case 32778: {
                // Acts only with data present and resultCode 1. An exception while building the
                // transport is printed and still falls through to super.
                if (data != null && resultCode == 1) {

                    try {
                        System.out.println("Connect SPECSTR: " + data.getStringExtra("SPECSTR"));

                        NurDeviceSpec spec = new NurDeviceSpec(data.getStringExtra("SPECSTR"));
                        if (nurTransport != null) {
                            System.out.println("Dispose transport");
                            // The old transport is disposed before the replacement, so only the
                            // new one stays active.
                            nurTransport.dispose();
                        }

                        // The transport type comes from the spec read from the SPECSTR extra.
                        nurTransport = NurDeviceSpec.createAutoConnectTransport(this, nurApi, spec);

                        SharedPreferences sharedPrefs = getSharedPreferences("spFile", MODE_PRIVATE);
                        SharedPreferences.Editor spEditor = sharedPrefs.edit();
                        Log.i("Nur", "Dev selected: code = " + spec.getAddress());

                        nurTransport.setAddress(spec.getAddress());

                        // The saved address lets onCreate rebuild the transport at the next launch
                        // without another selection.
                        spEditor.putString("scanner", spec.getAddress());
                        spEditor.putString("scannerName", spec.getName());

                        spEditor.apply();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // A connect result with no data or another result code returns here and skips
                // super.onActivityResult.
                return;
            }
            default: break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Re-reads every setting the settings screen may have changed and applies it: the scanner, the
     * page, the scan button, the antenna mask and the TX level.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Load data from Settings persistent memory
        SharedPreferences sPrefs = getSharedPreferences("spFile", MODE_PRIVATE);
        String tempdomain = sPrefs.getString("domain", "demo.tagportal.example");
        String tempkey = sPrefs.getString("key", "1234");
        String templang = sPrefs.getString("lang", "en");
        boolean tempmanuel = sPrefs.getBoolean("manuel", false);
        int tempsignal = sPrefs.getInt("signal", 0);
        String tempscanner = sPrefs.getString("scanner", "null");


        // A transport only exists after a scanner was set. When the stored scanner has become
        // "null", the transport is dropped and connect is shown again in place of locate.
        if(nurTransport != null) {
            nurTransport.onResume();
            if("null".equals(tempscanner)){
                nurTransport.dispose();
                nurTransport = null;
                connect.setVisibility(View.VISIBLE);
                locate.setVisibility(View.INVISIBLE);
            }
        }

        // Read before the visibility update posted below.
        scanButtonVisible = sPrefs.getBoolean("scanButton", true);

        //Register listener again
        try {
            // setListener replaces whatever listener the shared instance holds, so reader events
            // come back to this activity after any other screen.
            nurApi.setListener(nurListener);
        } catch(Exception e){
            Log.i("Initial Resume error", e.getMessage());
        }

        //Reload webview when settings changed
        if(tempmanuel != manuel
                || tempdomain != domain
                || tempkey != key
                || templang != lang
                || tempsignal != signal
                || tempscanner != scanner){
            //refreshes data with new data
            domain = sPrefs.getString("domain", "demo.tagportal.example");
            key = sPrefs.getString("key", "1234");
            lang = sPrefs.getString("lang", "en");
            manuel = sPrefs.getBoolean("manuel", false);
            signal = sPrefs.getInt("signal", 0);
            scanner = sPrefs.getString("scanner", "null");

            // Recomputed from the fresh manual flag, as in onCreate.
            final String n = manuel ? "1" : "0";
            //Check weither user is online or offline
            if(isOnline()){
                System.out.println("Aktueller Login: https://" + domain + "/index.php?k=" + key + "&l=" + lang + "&n=" + n);
                webView.loadUrl("https://" + domain + "/index.php?k=" + key + "&l=" + lang + "&n=" + n);
            }
            else{
                // Offline, no page is loaded. The domain is forgotten, so the next resume online
                // loads the page with the new settings. The error text appears only if a later
                // load fails, and pages that do load still get the locate handler.
                domain = null;
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Forwards to the first client, so pages loaded through this wrapper still
                        // get the locate handler.
                        pageClient.onPageFinished(view, url);
                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Replaces the page content with a plain text message.
                        webView.loadData("No Internet, Please activate and Restart Application.", "text/html", "UTF-8");
                    }
                });
            }
        }

        // GONE also calls clearAnimation, so a hidden button leaves no running animation or layout
        // space.
        scan.post(new Runnable() {
            @Override
            public void run() {
                if(scanButtonVisible)
                    scan.setVisibility(View.VISIBLE);
                else {
                    scan.setVisibility(View.GONE);
                    scan.clearAnimation();
                }
            }
        });

        //Antennen Mapping
        try{

            // Format is one "true"/"false" entry per antenna, separated by ';'. The same string is
            // rewritten further down and in connectedEvent.
            String newAntSetString = sPrefs.getString("antennaEnabled", "");
            System.out.println("onResume to Main" + newAntSetString);
            // An empty preference splits into one empty entry, so the mask stays 0.
            String[] newAntennaSettings = newAntSetString.split(";");
            int antennaMask = 0;
            //Set new Antenna Register
            //Gibt die setupAntenna register liste aus
            for (int i = 0; i < newAntennaSettings.length; i++)
            {
                try {
                    // "false" does not contain "true", so only enabled entries add a bit.
                    if(newAntennaSettings[i].contains("true")){

                        System.out.println(newAntennaSettings[i] + " OnResume " + newAntennaSettings.length + "|" + i + "|" +  nurApi.getSetupAntennaMaskEx());

                        // Position i sets bit i for the first four positions only. Example:
                        // "true;false;true;true;" gives 1 + 4 + 8 = 13, and a fifth "true" adds
                        // nothing.
                        switch (i) {
                            case 0: //Antenna 1
                                antennaMask += 1;
                                break;
                            case 1: //Antenna 2
                                antennaMask += 2;
                                break;
                            case 2: //Antenna 3
                                antennaMask += 4;
                                break;
                            case 3: //Antenna 4
                                antennaMask += 8;
                                break;
                            default:
                                break;
                        }
                    }
                }catch (Exception e){
                    Log.i("AntennaMaskERR", e.getMessage());
                }
            }

            //Setze neues register
            nurApi.setSetupAntennaMaskEx(antennaMask);
            nurApi.storeSetup(1);

            // The mapping is read back after the mask is set, so the saved strings follow the
            // reader's own order and state.
            AntennaMapping[] antMapping = nurApi.getAntennaMapping();

            String antennaNames = "";
            String antennaEnabled = "";

            for(AntennaMapping antenna : antMapping){
                antennaNames += antenna.name + ";";
                antennaEnabled += nurApi.isAntennaEnabled(antenna.antennaId) + ";";
            }

            System.out.println("New Antenna Mapping: " + antennaNames + " | " + antennaEnabled);

            //Antennen speichern

            SharedPreferences.Editor tempEditor = sPrefs.edit();

            // The names and flags are saved as parallel ';' lists, one entry per mapping element.
            tempEditor.putString("antennaNames", antennaNames);
            tempEditor.putString("antennaEnabled", antennaEnabled);
            tempEditor.apply();

            try{
                // Applies the saved signal with the same formula as the seek bar, so a new value
                // reaches the reader after returning from settings.
                nurApi.setSetupTxLevel(19-Math.round(signal/5-1));
                System.out.println("TX_LVL " + nurApi.getSetupTxLevel());
            }catch (Exception e){
                e.getMessage();
            }

            System.out.println("Resume to Main");

        }
        catch (Exception e){
            // Any exception from the reader calls above ends this block early and is only logged.
            // The steps after it, such as saving the antenna strings and setting the TX level, are
            // then skipped.
            Log.i("ERROR", e.getMessage(), e.getCause());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(nurTransport != null)
            nurTransport.onDestroy();
    }

    //Barcode Handling
    public AccBarcodeResultListener nurBarcodeListener = result -> {
            // Only status 0 does any work. 32, 13 and 8 return here, and every other status falls
            // through and does nothing.
            if (result.status == 32 ||
                    result.status == 13 ||
                    result.status == 8) {
                return;
            }
            if (result.status == 0) {
                // Stored in the field. The posted runnable reads barcodeMsg when it runs, not when
                // it is posted.
                barcodeMsg = result.strBarcode;
                try {
                    // Beep, then vibrate only if the accessory reports a vibrator. An exception in
                    // either skips the page update, because the post sits in the same try.
                    accExt.beepAsync(100);
                    if (accExt.getConfig().hasVibrator()) {
                        accExt.vibrate(200);

                    }
                    //Barcode in das aktive Eingabefeld schreiben
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Carriage returns are removed for every target. The rfid field keeps
                            // ';', other fields lose it: "12;34\r" becomes "12;34" in rfid and
                            // "1234" elsewhere.
                            String barcodeTrimmed = barcodeMsg.replace("\r", "");
                            String barcodeNoSeparators = barcodeTrimmed.replace(";", "");

                            //Füge Barcode dem value hinzu
                            webView.evaluateJavascript("var input = document.activeElement;var tagName = input.tagName.toLowerCase();if ( (tagName.toLowerCase() !== 'input' && tagName.toLowerCase() !== 'textarea') || input.id == 'rfid') {input = document.getElementById(\"rfid\");input.value =\"" + escapeJs(barcodeTrimmed) + "\";}else{input.value =\"" + escapeJs(barcodeNoSeparators) + "\";};input.onchange();input.blur();", null);
                        }
                    });
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
            }
    };

    //Anonyme Klasse für NURAPI Implementierung
    public NurApiListener nurListener = new NurApiListener() {
        @Override
        public void logEvent(int i, String s) { }
        @Override
        public void connectedEvent() {
            try {

                // With the accessory, the screen swaps connect for locate after 300 ms, applies
                // the TX level and pushes the saved antenna mask to the reader. Without it, only
                // the TX level is set and the reader's mapping is saved.
                accIsSupp = accExt.isSupported();

                //Accessory extension supported
                if (accIsSupp) {
                    //Set scanner connected
                    connect.postDelayed(() -> {
                        connect.setVisibility(View.INVISIBLE);
                        locate.setVisibility(View.VISIBLE);
                    }, 300);

                    //Set TXLevel
                    nurApi.setSetupTxLevel(19-Math.round(signal/5-1));

                    // Same mask build as in onResume: position i of the ';' list sets bit i for i
                    // from 0 to 3.
                    SharedPreferences sPrefs = getSharedPreferences("spFile", MODE_PRIVATE);
                    SharedPreferences.Editor tempEditor = sPrefs.edit();

                    String newAntSetString = sPrefs.getString("antennaEnabled", "");
                    System.out.println("New Ant Settings" + newAntSetString);
                    String[] newAntennaSettings = newAntSetString.split(";");
                    int antennaMask = 0;
                    //Set new Antenna Register
                    //Gibt die setupAntenna register liste aus
                    for (int i = 0; i < newAntennaSettings.length; i++) {
                        try {
                            if (newAntennaSettings[i].contains("true")) {

                                System.out.println(newAntennaSettings[i] + " OnResume " + newAntennaSettings.length + "|" + i + "|" + nurApi.getSetupAntennaMaskEx());

                                switch (i) {
                                    case 0: //Antenna 1
                                        antennaMask += 1;
                                        break;
                                    case 1: //Antenna 2
                                        antennaMask += 2;
                                        break;
                                    case 2: //Antenna 3
                                        antennaMask += 4;
                                        break;
                                    case 3: //Antenna 4
                                        antennaMask += 8;
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            Log.i("AntennaMaskERR", e.getMessage());
                        }
                    }

                    //Setze neues register
                    nurApi.setSetupAntennaMaskEx(antennaMask);
                    nurApi.storeSetup(1);

                    // Read back after writing the mask, so the saved strings match the reader.
                    AntennaMapping[] antMapping = nurApi.getAntennaMapping();

                    String antennaNames = "";
                    String antennaEnabled = "";

                    for(AntennaMapping antenna : antMapping){
                        antennaNames += antenna.name + ";";
                        antennaEnabled += nurApi.isAntennaEnabled(antenna.antennaId) + ";";
                    }

                    tempEditor.putString("antennaNames", antennaNames);
                    tempEditor.putString("antennaEnabled", antennaEnabled);
                    tempEditor.apply();

                } else {
                    //Set TXLevel
                    nurApi.setSetupTxLevel(19-Math.round(signal/5-1));
                    // Logs the level the reader now holds next to signal/5, the step count before
                    // the -1 offset.
                    Log.i("TXLevel", " act. : " + nurApi.getSetupTxLevel() + " powerbarlvl " + Math.round(signal/5));

                    SharedPreferences sPrefs = getSharedPreferences("spFile", MODE_PRIVATE);
                    SharedPreferences.Editor tempEditor = sPrefs.edit();

                    // No mask is written in this branch; the reader's current mapping only
                    // replaces the saved strings.
                    AntennaMapping[] antMapping = nurApi.getAntennaMapping();

                    String antennaNames = "";
                    String antennaEnabled = "";

                    for(AntennaMapping antenna : antMapping){
                        antennaNames += antenna.name + ";";
                        antennaEnabled += nurApi.isAntennaEnabled(antenna.antennaId) + ";";
                    }

                    tempEditor.putString("antennaNames", antennaNames);
                    tempEditor.putString("antennaEnabled", antennaEnabled);
                    tempEditor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Set after the catch, so the flag turns true even when a step above threw.
            isConn = true;
        }
        @Override
        public void disconnectedEvent() {

            // Only the flag changes. The connect and locate buttons keep their last visibility.
            isConn = false;
        }
        @Override
        public void bootEvent(String s) {}
        @Override
        public void inventoryExtendedStreamEvent(NurEventInventory nurEventInventory) { }
        @Override
        public void inventoryStreamEvent(NurEventInventory event) {
            try {
                // Events that report a stopped stream or no new tags leave the collected data as
                // it is.
                if (!event.stopped && event.tagsAdded > 0) {
                    NurTagStorage tagStorage;
                    tagStorage = nurApi.getStorage();
                    // Reads only the tags added since the last event. With tagCounter 2 and
                    // tagsAdded 3 it reads indexes 2, 3 and 4, and tagCounter becomes 5.
                    for (int x = tagCounter; x < tagCounter + event.tagsAdded; x++) {
                        NurTag tag = tagStorage.get(x);
                        String epc = nurApi.byteArrayToHexString(tag.getEpc());
                        // The EPC bytes become hex and then characters, and each EPC is followed
                        // by ';' in epcMsg.
                        epc = hexToAscii(epc);
                        epcMsg += epc + ";";
                    }

                    tagCounter += event.tagsAdded;
                    // A tag is selected only when exactly one has arrived so far. If the first
                    // event brings two tags, tagCounter jumps to 2 and tagid stays as it was.
                    if(tagCounter == 1)  {
                        tagid = epcMsg;
                        taginfo = epcMsg;
                    }

                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        @Override
        public void IOChangeEvent(NurEventIOChange event) {
            // All IO changes go to HandleIOEvent, which filters by source and direction.
            HandleIOEvent(event);
        }
        @Override
        public void epcEnumEvent(NurEventEpcEnum nurEventEpcEnum) { }
        @Override
        public void nxpEasAlarmEvent(NurEventNxpAlarm nurEventNxpAlarm) {}
        @Override
        public void traceTagEvent(NurEventTraceTag nurEventTraceTag) {}
        @Override
        public void triggeredReadEvent(NurEventTriggeredRead nurEventTriggeredRead) {}
        @Override
        public void frequencyHopEvent(NurEventFrequencyHop nurEventFrequencyHop) {}
        @Override
        public void programmingProgressEvent(NurEventProgrammingProgress nurEventProgrammingProgress) {}
        @Override
        public void deviceSearchEvent(NurEventDeviceInfo nurEventDeviceInfo) {}
        @Override
        public void clientConnectedEvent(NurEventClientInfo nurEventClientInfo) {}
        @Override
        public void clientDisconnectedEvent(NurEventClientInfo nurEventClientInfo) {}
        @Override
        public void autotuneEvent(NurEventAutotune nurEventAutotune) {}
        @Override
        public void tagTrackingScanEvent(NurEventTagTrackingData nurEventTagTrackingData) {}
        @Override
        public void tagTrackingChangeEvent(NurEventTagTrackingChange nurEventTagTrackingChange) {}
        @Override
        public void debugMessageEvent(String s) {}
    };

    //Wandelt Hexadecimal in Ascii um
    private static String hexToAscii(String hexStr) {
        // Each pair of hex digits becomes one char: "4142" gives "AB". An odd length makes
        // substring throw, and non-hex digits make parseInt throw. In inventoryStreamEvent, its
        // catch absorbs either.
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    //Maskiert Text für ein JS String-Literal
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the escapes added next are not doubled again. a"b
        // becomes a\"b, but escaping the quote first would turn it into a\\"b and end the literal.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    //Scannen mit Device Buttons + Handling
    private void HandleIOEvent(NurEventIOChange event) {

        // Source 100 with direction 1 flips the trigger before either mode runs, so the button
        // label changes in barcode mode as well.
        if(event.source == 100 && event.direction == 1) toggleTrigger();

        // In barcode mode, direction 1 aims the imager and starts an async read with 5000 as its
        // argument. Any other direction from source 100 cancels the read and turns aiming off.
        if(toggleBarcode.isChecked()){
            try {
                if (event.source == 100) {
                    if (event.direction == 1) {
                        accExt.imagerAIM(true);
                        accExt.readBarcodeAsync(5000);
                    } else {
                        accExt.cancelBarcodeAsync();
                        accExt.imagerAIM(false);
                    }
                }
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        } else{
            try {

                // In RF mode only direction 1 acts. Starting clears tagid and taginfo, so locate
                // stays closed until a single tag or the page sets them again.
                if (event.source == 100){
                    if (event.direction == 1){

                        if(triggerToggle == 1){
                            tagid = "";
                            taginfo = "";
                            System.out.println("Scan");
                            StartInventoryStream();
                        } else{
                            System.out.println("Stop Scan");
                            StopInventoryStream();
                        }

                    }
                }

            }catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }
    }

    //Scannen
    private void StartInventoryStream() {
        try {
            // The buffer is cleared and tagCounter reset before the stream starts, so events
            // that arrive at once on the reader's thread are counted from zero for the new scan.
            nurApi.clearIdBuffer();
            tagCounter = 0;
            epcMsg = "";
            // The stream runs until StopInventoryStream. Tags arrive through inventoryStreamEvent.
            nurApi.startInventoryStream();
        } catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    //Trigger stoppen
    private void StopInventoryStream() {
        try {
            // The stream is stopped only if it is running. The page update below is posted either
            // way, so stopping always writes the last collected EPCs.
            if(nurApi.isInventoryStreamRunning()) nurApi.stopInventoryStream();

            webView.post(new Runnable() {
                @Override
                public void run() {
                    String epcTrimmed = "";
                    // Keeps only entries that contain the fixed marker text, each followed by ';'.
                    // "A SKPGMBH;B;" gives "A SKPGMBH;".
                    String[] epcList = epcMsg.split(";");
                    for (int i = 0; i < epcList.length; i++){
                        if(epcList[i].contains("SKPGMBH")) epcTrimmed += epcList[i] + ";";
                    }

                    // Unlike barcodes, RF results keep ';' for both targets, since both branches
                    // get the same value.
                    System.out.println("EPCtrimmed: " + epcTrimmed);
                    //Tags in das aktive Eingabefeld schreiben
                    webView.evaluateJavascript("var input = document.activeElement;var tagName = input.tagName.toLowerCase();if ( (tagName.toLowerCase() !== 'input' && tagName.toLowerCase() !== 'textarea') || input.id == 'rfid') {input = document.getElementById(\"rfid\");input.value =\"" + escapeJs(epcTrimmed) + "\";}else{input.value =\"" + escapeJs(epcTrimmed) + "\";};input.onchange();input.blur();",null);
                }
            });

        } catch(Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Counts as online whenever an active network exists; it does not check whether that network
     * reaches the domain.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network netInfo = cm.getActiveNetwork();

        return netInfo != null;
    }

    /**
     * Exposed to the page as window.myjs in onCreate. Its only callable method is processHTML.
     */
    class MyJavaScriptInterface {
        // Instantiate the interface and set the context

        Context context;
        MyJavaScriptInterface(Context c) {
            context = c;
        }

        /**
         * Called from the locate handler script. It overwrites the static tagid and taginfo that
         * openLocate checks and sends.
         */
        @JavascriptInterface
        public void processHTML(String info, String tag) {
            Log.i("JScall", info);
            Log.i("JScall", tag);
            taginfo = info;
            tagid = tag;
        }
    }
}
