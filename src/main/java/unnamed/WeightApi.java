/*
 * Manages one Bluetooth LE connection to the weight scale whose address is stored in the settings,
 * acting as its own GATT callback. connectDevice opens a gatt, and onConnectionStateChange then
 * starts service discovery or schedules a throttled reconnect. onServicesDiscovered marks the link
 * connected and hands off to handleServicesDiscovered on callbackExecutor, which initialises the
 * profile, records first-time pairing, enables measurement notifications and starts a background
 * sync. forceDisconnect makes callbacks ignore events after a disconnect, and servicesDiscovered
 * keeps discovery handling to once per connection.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.weight.WeightFragment;
import evmero.mibandmaster2.R;

import java.util.Calendar;

public class WeightApi extends BtClient {
    /**
     * startSync refuses to start while this is true; connectDevice clears it for each new
     * connection.
     */
    public boolean syncInProcess;
    /**
     * Set by handleServicesDiscovered and cleared by connectDevice; both discovery methods return
     * early while it is set.
     */
    boolean servicesDiscovered;
    /**
     * While true, connection and discovery callbacks are ignored; disconnectDevice sets it and
     * connectDevice clears it.
     */
    boolean forceDisconnect;
    /**
     * Time in milliseconds of the last reconnect attempt; 0 means none yet, so the first reconnect
     * does not wait.
     */
    long lastReconnectTime;

    public DeviceInfo defaultProfile = new DeviceInfo();
    public BaseProfileUtil baseProfileUtil = new BaseProfileUtil();
    public WeightUtil weightUtil = new WeightUtil();

    /**
     * 0 is treated as unknown, and the state text then leaves out the percentage.
     */
    public int batteryPercent;

    @Override
    public void noOp() {

    }

    public WeightApi(Context context) {
        super(context);
        setConnectionState(STATE_DISCONNECTED);
    }

    void setConnectionState(int newState) {
        connectionState = newState;
        Log.d("MBM", "WeightApi.SetConnectionState state=" + getConnectionStateText());
        WeightFragment.setConnectionState(getConnectionStateText());
    }

    /**
     * When Bluetooth comes on, a disconnected scale is reconnected only if the activity exists and
     * is not paused, or the always-reconnect setting is 1. When Bluetooth goes off,
     * disconnectDevice(true) updates state and flags but leaves the gatt open.
     */
    public void onAdapterStateChanged(int state) {
        if (state == BluetoothAdapter.STATE_ON) {
            if (connectionState == STATE_DISCONNECTED) {
                if ((MainActivity.appContext != null && !MainActivity.isPaused) || MainService.settings.weightReconnectAlways == 1)
                    connectDevice(true);
            }
        } else if (state == BluetoothAdapter.STATE_OFF) {
            if (connectionState != STATE_DISCONNECTED)
                disconnectDevice(true);
        }
    }

    /**
     * The old gatt is disconnected and closed before a new one is made.
     */
    public void connectDevice(boolean refreshGatt) {
        Log.d("MBM", "WeightApi.Connect");

        // Nothing is attempted without settings, while the stored address still equals the
        // default, or with Bluetooth off.
        if (MainService.settings == null) {
            AppUtils.logError("WeightApi.Connect MainService.mSettingsInfo == null");
            return;
        }
        if (MainService.settings.weightMacAddress.equals(AppSettingsDefaults.macAddressDefault)) {
            Log.d("MBM", "WeightApi.Connect MainService.mSettingsInfo.weight_mac_address.equals(DefSettings.ADDRESS)");
            return;
        }
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            AppUtils.logError("WeightApi.Connect mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()");
            return;
        }
        forceDisconnect = false;
        // Closing and nulling the old gatt means any late callback from it fails the g != gatt
        // check in onConnectionStateChange.
        if(gatt != null) {
            gatt.disconnect();
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
        }
        servicesDiscovered = false;
        syncInProcess = false;
        device = bluetoothAdapter.getRemoteDevice(MainService.settings.weightMacAddress);
        // autoConnect false asks for a direct connection attempt, and this object receives the
        // callbacks.
        gatt = device.connectGatt(context, false, this);
        setConnectionState(STATE_CONNECTING);
    }

    public void disconnectDevice(boolean refreshGatt) {
        Log.d("MBM", "WeightApi.Disconnect");
        setConnectionState(STATE_DISCONNECTED);
        // Set before the gatt is touched so the callbacks that the disconnect triggers are
        // ignored.
        forceDisconnect = true;
        // With refreshGatt true, the gatt is left open and only the state and flags change.
        if(gatt != null && !refreshGatt) {
            gatt.disconnect();
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
        }
        // Wakes any thread blocked on the condition with status 0xff02, the same code that a
        // refused GATT request gives, so a pending operation ends as failed.
        lock.lock();
        try {
            status = 0xff02;
            pending = false;
            condition.signal();
        } finally {
            lock.unlock();
        }
    }

    void handleServicesDiscovered() {
        Log.d("MBM", "WeightApi.OnServicesDiscovered");
        // Checked again because onServicesDiscovered only posts this task: two discovery callbacks
        // arriving before the first task runs would both post it, and only the first proceeds.
        if (servicesDiscovered) {
            AppUtils.logError("WeightApi.OnServicesDiscovered x2");
            return;
        }
        servicesDiscovered = true;
        DeviceInfo mDeviceInfo = baseProfileUtil.initialize(this);
        // extraValue is used as the scale's mode; -1 or anything above typeNine stops setup here,
        // with the state already CONNECTED.
        int mAuthMode = mDeviceInfo != null ? mDeviceInfo.extraValue : -1;
        if (mDeviceInfo == null || mAuthMode == -1 || mAuthMode > BaseProfileUtil.typeNine) {
            AppUtils.logError("WeightApi.OnServicesDiscovered mBaseProfileUtil init failed!");
            return;
        }
        // On the first successful connection only, the mode and address are stored, the device is
        // marked paired, the settings are persisted and a toast names the mode.
        if (MainService.settings.weightIsPaired == 0) {
            MainService.settings.weightVersion = mAuthMode;
            MainService.settings.weightMacAddress = device.getAddress();
            MainService.settings.weightIsPaired = 1;
            SettingsDb.updateSettings();
            AppUtils.showToast(context, context.getString(R.string.paired) + " " + getModeName(), Toast.LENGTH_SHORT);
        }
        if (!weightUtil.init(this)) {
            AppUtils.logError("WeightApi.OnServicesDiscovered mWeightUtil init failed!");
            return;
        }
        enableNotification(weightUtil.measurementCharacteristic, new WeightMeasureCallback(weightUtil));
        startSync();
    }

    public void startSync() {
        if(syncInProcess) {
            AppUtils.logError("WeightApi.Sync mSyncInProcess");
            return;
        }
        // The sync runs on its own thread so the calling executor thread is not held; the
        // completion callback only logs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                weightUtil.runWeightDataSync(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MBM", "weight data sync done!");
                    }

                    public void doNothing() {}
                });
            }

            public void doNothing() {}
        }).start();
    }

    public void connect() {
        connectDevice(false);
    }

    public void disconnect() {
        disconnectDevice(false);
    }

    public String getConnectionStateText() {
        // With batteryPercent 80, the text is the connected string, an en dash and 80%; with 0, it
        // is the connected string alone.
        if (connectionState == STATE_CONNECTED) {
            if(batteryPercent != 0)
                return context.getString(R.string.connected) + " \u2013 " + batteryPercent + "%";
            else
                return context.getString(R.string.connected);
        }
        else if (connectionState == STATE_CONNECTING)
            return context.getString(R.string.connecting);
        else
            return context.getString(R.string.disconnected);
    }

    /**
     * Both mode checks read the stored weightVersion, which handleServicesDiscovered sets on first
     * pairing; any other value gives the name "-".
     */
    public boolean isBodyFatMode() {
        return MainService.settings.weightVersion == BaseProfileUtil.typeEight;
    }

    public boolean isBfsMode() {
        return MainService.settings.weightVersion == BaseProfileUtil.typeNine;
    }

    public String getModeName() {
        if (isBodyFatMode()) {
            return "Weight Body Fat";
        } else if (isBfsMode()) {
            return "Weight BFS";
        } else {
            return "-";
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        super.onConnectionStateChange(g, status, newState);
        // Events from a gatt other than the current one, such as one closed by connectDevice, are
        // dropped.
        if (g != gatt) {
            Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange wrong gatt=" + g.toString());
            return;
        }
        if (forceDisconnect) {
            AppUtils.logError("WeightApi.btGattCallback.onConnectionStateChange mForceDisconnect=true");
            return;
        }
        Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange status=" + status + ", newState=" + newState);
        // Any error status, or any state other than connected, counts as a drop.
        if (status != BluetoothGatt.GATT_SUCCESS || newState != BluetoothGatt.STATE_CONNECTED) {
            setConnectionState(STATE_DISCONNECTED);
            // A gatt refresh, when enabled, happens once, and the setting is then switched off.
            if (isRefreshGattEnabled()) {
                refreshGatt();
                setRefreshGattSetting(false);
            }
            if(!bluetoothAdapter.isEnabled())
                return;
            // A reconnect is scheduled only while the adapter is on or turning on, and only when
            // the activity is visible or always-reconnect is 1.
            int bluetoothState = BluetoothAdapter.getDefaultAdapter().getState();
            if(bluetoothState == BluetoothAdapter.STATE_ON || bluetoothState == BluetoothAdapter.STATE_TURNING_ON) {
                if((MainActivity.appContext != null && !MainActivity.isPaused) || MainService.settings.weightReconnectAlways == 1) {
                    // reconnect
                    gattExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("MBM", "WeightApi.btGattCallback.onConnectionStateChange Reconnect...");
                            // The delay setting is in seconds with a floor of 5; if the previous
                            // attempt was less than that long ago, the task sleeps for the rest. A
                            // delay of 3 becomes 5000 ms, and a previous attempt 2000 ms ago then
                            // means a 3000 ms sleep; with a delay of 10 and 12000 ms elapsed,
                            // there is no sleep.
                            if (lastReconnectTime > 0) {
                                long diff = Calendar.getInstance().getTimeInMillis() - lastReconnectTime;
                                int duration = MainService.settings.weightReconnectDelay;
                                if (duration < 5) duration = 5; // min sleep interval 5 sec
                                duration *= 1000;
                                if (diff < duration) {
                                    duration -= diff;
                                    AppUtils.logError("WeightApi.btGattCallback.onConnectionStateChange Reconnect sleep " + duration + " ms...");
                                    AppUtils.sleep(duration);
                                }
                            }
                            // The time is taken after any sleep, so the next attempt measures from
                            // this attempt's actual start.
                            lastReconnectTime = Calendar.getInstance().getTimeInMillis();
                            connect();
                        }

                        public void doNothing() {}
                    });
                }
            } else {
                Log.d("MBM", "WeightApi.btGattCallback.onConnectionStateChange state=" + bluetoothState);
            }
        } else {
            // If discovery cannot even start, the state stays connecting and only the optional
            // one-time refresh runs.
            if (!g.discoverServices()) {
                AppUtils.logError("WeightApi.btGattCallback.onConnectionStateChange !discoverServices");
                if (isRefreshGattEnabled()) {
                    refreshGatt();
                    setRefreshGattSetting(false);
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        super.onServicesDiscovered(g, status);
        Log.d("MBM", "WeightApi.btGattCallback.onServicesDiscovered");
        if (servicesDiscovered) {
            AppUtils.logError("WeightApi.btGattCallback.onServicesDiscovered x2");
            return;
        }
        if (forceDisconnect) {
            AppUtils.logError("WeightApi.btGattCallback.onServicesDiscovered mForceDisconnect=true");
            return;
        }
        // The link is shown as connected only after discovery succeeds, not when the connection
        // itself comes up.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            setConnectionState(STATE_DISCONNECTED);
        } else {
            setConnectionState(STATE_CONNECTED);
            // Setup is handed to callbackExecutor so it runs off the GATT callback thread.
            callbackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    handleServicesDiscovered();
                }

                public void doNothing() {}
            });
        }
    }
}
