/*
 * Lets the user pick a weight scale over Bluetooth and store its address as the scale to pair. On
 * create it fills the list from devices that are already GATT-connected or bonded. It also starts
 * an LE scan on a background thread, or first asks the user to enable Bluetooth and starts the
 * scan from the 1001 result. Scan hits whose names pass AppUtils.isWeightScaleName are appended on
 * the main looper, and refreshDeviceList builds the adapter once and afterwards only notifies it.
 * Tapping a row records selectedDevice and selectedAddress; Next saves that address with
 * weightIsPaired reset to 0, closes the screen and asks the service to sync, and onDestroy stops
 * the scan.
 */
package evmero.mibandmaster.weight;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

@SuppressWarnings("ALL")
public class SearchWeightSettingsActivity extends AppCompatActivity {

    TextView prevButton;
    TextView nextButton;

    /**
     * Backing list handed to DeviceListAdapter; it is changed only from main-thread code, and each
     * add is guarded by indexOf so a device appears once.
     */
    ArrayList<BluetoothDevice> devices = new ArrayList<>();
    DeviceListAdapter deviceAdapter;

    /**
     * Kept in a field so the instance given to startLeScan can be passed to stopLeScan in
     * onDestroy; it stays null when onCreate returns early, which turns both the scan and the stop
     * into no-ops.
     */
    BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * Application context rather than the activity, so keeping it in a static field does not hold
     * this activity.
     */
    static Context appContext;

    public void JloLLIaPa() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result starts the scan; if the user declines, the list keeps just the
        // connected or bonded devices found on create.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // Bluetooth was enabled by the user
                case 1001:
                    // startLeScan runs off the UI thread as on create; the controller, adapter and
                    // callback are read again at run time because they are shared static or field
                    // state.
                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            if(MainService.secondaryController != null && MainService.secondaryController.bluetoothAdapter != null && scanCallback != null)
                                MainService.secondaryController.bluetoothAdapter.startLeScan(scanCallback);
                        }
                    }).start();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_weight_settings_activity);

        appContext = getApplicationContext();

        prevButton = (TextView) findViewById(R.id.prev_button);
        if(prevButton != null)
            prevButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        nextButton = (TextView) findViewById(R.id.next_button);
        if(nextButton != null)
            nextButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    MainService.settings.weightMacAddress = selectedAddress;
                    // Storing 0 marks the new address as not yet paired; settings are persisted
                    // before finish and before startSyncIfNeeded.
                    MainService.settings.weightIsPaired = 0;
                    SettingsDb.updateSettings();

                    finish();

                    MainService.startSyncIfNeeded();
                }
            });


        // Without the controller there is no adapter to scan with, so the buttons work but no scan
        // callback or device list is set up.
        if(MainService.secondaryController == null)
        {
            AppUtils.logError("SearchSettingsActivity.onCreate MainService.mWeightApi == null");
            return;
        }

        scanCallback = new BluetoothAdapter.LeScanCallback()
        {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
            {
                if(device != null)
                {
                    String deviceName = device.getName();
                    // A device with a null name is dropped here, unlike the connected/bonded pass
                    // below, which keeps unnamed devices.
                    if(deviceName != null && AppUtils.isWeightScaleName(deviceName))
                    {
                        final BluetoothDevice foundDevice = device;

                        // onLeScan is not called on the UI thread, so the list update and refresh
                        // are posted to the main looper.
                        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                        Runnable myRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // BluetoothDevice equality is by address, so repeated
                                // advertisements from one scale add it only once.
                                if(devices != null && devices.indexOf(foundDevice) == -1)
                                {
                                    devices.add(foundDevice);
                                }

                                refreshDeviceList();
                            }
                        };
                        mainHandler.post(myRunnable);
                    }
                }
            }
        };

        // Must be assigned before any refresh runs, since refreshDeviceList returns at once while
        // deviceList is null.
        deviceList = (ListView)findViewById(R.id.list);

        // When Bluetooth is off, request code 1001 routes the user's answer to onActivityResult,
        // which starts the scan there.
        if(MainService.secondaryController != null && MainService.secondaryController.isAdapterEnabled())
        {
            new Thread(new Runnable()
            {
                public void run()
                {
                    if(MainService.secondaryController != null && MainService.secondaryController.bluetoothAdapter != null && scanCallback != null)
                        MainService.secondaryController.bluetoothAdapter.startLeScan(scanCallback);
                }
            }).start();
        }else
        {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1001);
        }

        devices = new ArrayList<>();
        android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        Runnable myRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the main looper after onCreate returns. GATT-client, GATT-server and
                // bonded devices are merged into one list, and a device found in more than one set
                // is added once because of the indexOf check.
                if(MainService.secondaryController.bluetoothManager != null && devices != null)
                {
                    List<BluetoothDevice> devs = new ArrayList<BluetoothDevice>(MainService.secondaryController.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
                    devs.addAll(MainService.secondaryController.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));
                    devs.addAll(MainService.secondaryController.bluetoothAdapter.getBondedDevices());

                    for(int i=0;i<devs.size();i++){
                        BluetoothDevice device = devs.get(i);

                        if(device != null)
                        {
                            String deviceName = device.getName();

                            // Here a null name is accepted, so a bonded scale whose name is
                            // unknown still appears.
                            if(deviceName == null || AppUtils.isWeightScaleName(deviceName))
                            {
                                if(devices.indexOf(device) == -1)
                                {
                                    devices.add(device);
                                }
                            }
                        }
                    }

                    refreshDeviceList();
                }
            }
        };
        mainHandler.post(myRunnable);

    }

    ListView deviceList;

    /**
     * The first call creates the adapter and the click listener; later calls only notify it, so
     * the adapter keeps seeing the same devices list. It touches the ListView, so it runs on the
     * main thread.
     */
    void refreshDeviceList()
    {
        if(deviceList == null)return;

        if(devices == null)
        {
            devices = new ArrayList<>();
        }

        if(deviceAdapter != null)
        {
            deviceAdapter.notifyDataSetChanged();
        } else {
            deviceAdapter = new DeviceListAdapter(this, devices);

            deviceList.setAdapter(deviceAdapter);
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, final View view1, int position, long id) {

                    if (MainService.settings == null) return;

                    // The selection is stored in the adapter, and the nested refresh only notifies
                    // it so the highlight redraws.
                    deviceAdapter.setSelectedPosition(position);
                    refreshDeviceList();

                    BluetoothDevice d = (BluetoothDevice) parent.getItemAtPosition(position);

                    if(d != null)
                    {
                        // Next is enabled here once a non-null device is chosen.
                        nextButton.setEnabled(true);

                        selectedDevice = d;
                        selectedAddress = selectedDevice.getAddress();
                    }

                }
            });
        }
    }

    /**
     * Static, so the choice outlives this activity instance; the Next handler copies it into the
     * settings.
     */
    public static String selectedAddress;

    public static BluetoothDevice selectedDevice;

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the scan started with scanCallback; the same checks as at start make this a no-op
        // when no scan was set up.
        if(scanCallback != null && MainService.secondaryController != null && MainService.secondaryController.bluetoothAdapter != null)
            MainService.secondaryController.bluetoothAdapter.stopLeScan(scanCallback);
    }

}
