/*
 * Lets the user pick a band. It scans for Bluetooth LE devices and merges the results with devices
 * that are already connected over GATT or bonded, keeping only names AppUtils accepts. Scan
 * results arrive on a Bluetooth thread and are handed to the main looper, where they are
 * deduplicated into the shared devices list; refreshDeviceList builds the adapter on its first run
 * and only notifies it afterwards. Tapping a row stores the device in static fields and enables
 * Next, which saves the address into MainService.settings, stops the scan, disconnects the band
 * controller and opens AuthSettingsActivity. When Bluetooth is off, onCreate and Next both ask the
 * system to enable it, and onActivityResult starts the scan once the user agrees.
 */
package evmero.mibandmaster.settings;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.DeviceListAdapter;
import unnamed.SettingsDb;

/**
 * Activity for searching and selecting Mi Band device.
 */
public class SearchSettingsActivity extends AppCompatActivity {
    /**
     * Application context, kept so Next can still start the following screen after finish() has
     * been called on this activity.
     */
    static Context appContext;
    TextView prevButton;
    TextView nextButton;
    ListView deviceList;
    /**
     * Rows shown by the list. It is read and changed only on the main thread, by runnables posted
     * from the scan callback and from onCreate, and by item clicks.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    DeviceListAdapter deviceAdapter;
    /**
     * The last tapped device. It is static, so it outlives this activity instance, and onDestroy
     * does not clear it.
     */
    public static BluetoothDevice selectedDevice;
    public static String selectedAddress;
    /**
     * Created in onCreate only when a band controller exists and otherwise left null, which is why
     * every start and stop call checks it.
     */
    BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Does nothing until onCreate has found the list view, so it stays idle for good when onCreate
     * returned early for lack of a band controller. The first run with a list view builds the
     * adapter and the click listener, and later runs only notify the adapter.
     */
    void refreshDeviceList() {
        if (deviceList == null)
            return;

        if (devices == null)
            devices = new ArrayList<BluetoothDevice>();

        if (deviceAdapter != null) {
            deviceAdapter.notifyDataSetChanged();
            return;
        }

        // The adapter receives the devices list object as it is now. Every refresh runs on the
        // main looper after onCreate returns, so the adapter is built on the list that onCreate
        // creates last.
        deviceAdapter = new DeviceListAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);

        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps are ignored until MainService.settings exists, because Next writes into it.
                if (MainService.settings == null)
                    return;

                // The position is marked first. Because the adapter already exists, the
                // refreshDeviceList call that follows only notifies it, so the highlight is
                // redrawn.
                deviceAdapter.setSelectedPosition(position);
                refreshDeviceList();

                BluetoothDevice device = (BluetoothDevice)parent.getItemAtPosition(position);

                // A null item leaves Next and the stored selection unchanged.
                if (device != null) {
                    nextButton.setEnabled(true);
                    selectedDevice = device;
                    selectedAddress = device.getAddress();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a granted enable request with code 1001, the request sent from onCreate and from
        // Next, starts scanning. A refusal leaves the screen without a scan.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    // As in onCreate, startLeScan runs on a new thread, and each reference it
                    // needs is checked again first.
                    new Thread(new Runnable() {
                        public void run() {
                            if (MainService.bandController != null && MainService.bandController.bluetoothAdapter != null && leScanCallback != null)
                                MainService.bandController.bluetoothAdapter.startLeScan(leScanCallback);
                        }
                    }).start();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_settings_activity);
        appContext = getApplicationContext();

        prevButton = (TextView)findViewById(R.id.prev_button);
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        nextButton = (TextView)findViewById(R.id.next_button);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With Bluetooth off, Next asks for Bluetooth again instead of binding.
                    if (MainService.bandController == null || MainService.bandController.isAdapterEnabled() == false) {
                        Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBluetoothIntent, 1001);
                        return;
                    }

                    // Settings are written and persisted before the scan stops and the band
                    // disconnects. selectedAddress holds whatever was tapped last, possibly in an
                    // earlier instance, because the field is static.
                    MainService.settings.authMethod = 3;
                    MainService.settings.macAddress = selectedAddress;
                    SettingsDb.updateSettings();

                    if (leScanCallback != null && MainService.bandController != null && MainService.bandController.bluetoothAdapter != null)
                        MainService.bandController.bluetoothAdapter.stopLeScan(leScanCallback);

                    // finish() only schedules the close, so the lines after it still run. The auth
                    // screen is started from the application context, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK for that.
                    finish();
                    MainService.bandController.disconnect(false);

                    Intent myIntent = new Intent(appContext,
                                                AuthSettingsActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(myIntent);
                }
            });
        }

        // Without a band controller the screen stays open with no scan callback and no list
        // adapter, and searchActivity is left unset.
        if (MainService.bandController == null) {
            AppUtils.logError("SearchSettingsActivity.onCreate MainService.mMiBandApi == null");
            return;
        }

        // Runs off the main thread. It only filters devices, and hands the list update and redraw
        // to the main looper.
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, int rssi,
                                 byte[] scanRecord) {
                if (device == null)
                    return;

                // Devices with no name are dropped here, while the pass over connected and bonded
                // devices further down keeps them.
                String name = device.getName();

                // skip devices with an unsupported name
                if (name == null || AppUtils.isValidDeviceName(name) == false)
                    return;

                // A new main-looper handler is made for each result. The Runnable reads the
                // devices field when it runs, so it adds to whichever list is current at that
                // point.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (devices.indexOf(device) == -1)
                            devices.add(device);

                        refreshDeviceList();
                    }
                };

                mainHandler.post(myRunnable);
            }
        };

        // Set only after the controller check has passed; onDestroy clears it.
        MainService.searchActivity = this;

        deviceList = (ListView)findViewById(R.id.list);

        // With Bluetooth off the scan waits for onActivityResult; otherwise it starts right away
        // on a worker thread.
        if (MainService.bandController == null || MainService.bandController.isAdapterEnabled() == false) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, 1001);
        } else {
            new Thread(new Runnable() {
                public void run() {
                    if (MainService.bandController != null && MainService.bandController.bluetoothAdapter != null && leScanCallback != null)
                        MainService.bandController.bluetoothAdapter.startLeScan(leScanCallback);
                }
            }).start();
        }

        // Replacing the list after the scan may already have started causes no loss, because scan
        // results are only added by runnables on the main looper, and those run after onCreate
        // returns.
        devices = new ArrayList<BluetoothDevice>();

        // A one-time fill with devices the system already knows: connected GATT client devices,
        // connected GATT server devices and bonded devices. indexOf removes duplicates, so a band
        // that is both bonded and connected appears once.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (MainService.bandController.bluetoothManager == null || devices == null)
                    return;

                List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>(MainService.bandController.bluetoothManager.getConnectedDevices(7)); // GATT
                deviceList.addAll(MainService.bandController.bluetoothManager.getConnectedDevices(8)); // GATT SERVER
                deviceList.addAll(MainService.bandController.bluetoothAdapter.getBondedDevices());

                for (int i = 0; i < deviceList.size(); i++) {
                    BluetoothDevice device = deviceList.get(i);
                    if (device == null)
                        continue;

                    String name = device.getName();

                    // skip devices with an unsupported name
                    if (name != null && AppUtils.isValidDeviceName(name) == false)
                        continue;

                    if (devices.indexOf(device) == -1)
                        devices.add(device);
                }

                refreshDeviceList();
            }
        };

        mainHandler.post(myRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared so that MainService no longer refers to this instance. The scan is then stopped
        // with the same callback that started it.
        MainService.searchActivity = null;

        if (leScanCallback != null && MainService.bandController != null && MainService.bandController.bluetoothAdapter != null)
            MainService.bandController.bluetoothAdapter.stopLeScan(leScanCallback);
    }
}
