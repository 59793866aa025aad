/*
 * Runs the link to a wearable band over Bluetooth LE and the setup that follows it. connect opens
 * a GATT client with this object as its callback. onConnectionStateChange starts service
 * discovery, onServicesDiscovered hands off to initProfiles, which identifies the model and starts
 * authentication, and onTestAuthOk then pushes time, settings and subscriptions and starts
 * syncing. Every model check reads MainService.settings.mibandVersion, so the stored version picks
 * the helper (miBand1Util or miBand2Util) for each later step. The flags forceDisconnect,
 * servicesDiscovered, authenticated and pairing are shared by callers, GATT callback threads and
 * main-looper runnables, and decide which callbacks are acted on.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.miband_api.IntervalSync;
import evmero.mibandmaster.settings.AuthSettingsActivity;
import evmero.mibandmaster.weather.WeatherIntervalReceiver;
import evmero.mibandmaster2.R;

import java.util.Calendar;
import java.util.UUID;

/**
 * gatt, device, bluetoothAdapter, context, connectionState, the executors and the lock, condition,
 * status and pending fields are not declared here and come from BtClient or its ancestors. This
 * class overrides the GATT callbacks and adds the model-specific work on top.
 */
public class MiBandApi extends BtClient
{
    public MiBandApi(Context context)
    {
        super(context);
        // The instance starts disconnected. SetConnectionState also posts a notification text
        // refresh, which does nothing while MainService.notification is null.
        SetConnectionState(STATE_DISCONNECTED);
    }

    //------------------------------------------------------------[Device profile]------------------------------------------------------------------

    public DeviceInfo deviceProfile = new DeviceInfo();

    /**
     * Every device check reads the stored settings type, not deviceProfile, so the result follows
     * MainService.settings.mibandVersion.
     */
    public boolean isMiBand1A() { return (MainService.settings.mibandVersion == BaseProfileUtil.typeTwo); }
    public boolean isMiBand1S() { return (MainService.settings.mibandVersion == BaseProfileUtil.typeThree); }
    public boolean isMiBand2() { return (MainService.settings.mibandVersion == BaseProfileUtil.typeFour); }
    public boolean isMiBand2Hrx() { return (MainService.settings.mibandVersion == BaseProfileUtil.typeFive); }
    public boolean isMiBand3() { return (MainService.settings.mibandVersion == BaseProfileUtil.typeSix); }
    public boolean isMiBand3Nfc() { return (MainService.settings.mibandVersion == BaseProfileUtil.typeSeven); }

    /**
     * typeOne to typeSeven map one-to-one onto the seven single-model checks. A stored version
     * that matches none of them makes all of them false, so getDeviceName returns "-",
     * getDeviceIcon picks the second icon and the series branches in Sync, initProfiles and
     * onTestAuthOk all fall through.
     */
    public boolean isMiBand1() { return (MainService.settings.mibandVersion == BaseProfileUtil.typeOne); }
    public boolean isMiBand1Series() { return isMiBand1() || isMiBand1A() || isMiBand1S(); }
    public boolean isMiBand2Series() { return isMiBand2() || isMiBand2Hrx(); }
    public boolean isMiBand3Series() { return isMiBand3() || isMiBand3Nfc(); }
    /**
     * True for the four models served by miBand2Util. Most branches in this class pick between
     * this and isMiBand1Series. writeUserSettings instead sends every version not matched here
     * down its first-series path.
     */
    public boolean isMiBand2Or3() { return isMiBand2Series() || isMiBand3Series(); }

    public boolean hasHeartrateSensor()
    {
        // Four of the seven models return true. For the isMiBand1A and isMiBand2Hrx versions,
        // heartrateUtil is not initialised, configured or given a measure mode anywhere in this
        // class.
        return (isMiBand1S() || isMiBand2() || isMiBand3() || isMiBand3Nfc());
    }

    public int getDeviceIcon()
    {
        // Any version outside the first series gets the second icon, and that includes an
        // unrecognised one.
        return isMiBand1Series() ? AppSettingsDefaults.miBand1Icon : AppSettingsDefaults.miBand2Icon;
    }

    /**
     * Used for the pairing toast and the debug log lines in initProfiles. Each stored version
     * matches at most one check, so the order of the checks does not change the result.
     */
    public String getDeviceName()
    {
        if(isMiBand1()) return "Mi Band 1";
        if(isMiBand1A()) return "Mi Band 1A";
        if(isMiBand1S()) return "Mi Band 1S";
        if(isMiBand2()) return "Mi Band 2";
        if(isMiBand2Hrx()) return "Mi Band 2 HRX";
        if(isMiBand3()) return "Mi Band 3";
        if(isMiBand3Nfc()) return "Mi Band 3 NFC";
        return "-";
    }

    //------------------------------------------------------------[BaseProfileUtil]-----------------------------------------------------------------

    public BaseProfileUtil baseProfileUtil = new BaseProfileUtil();

    //------------------------------------------------------------[AlertUtil]-----------------------------------------------------------------------

    public AlertUtil alertUtil = new AlertUtil();

    //------------------------------------------------------------[HeartrateUtil]-------------------------------------------------------------------

    public HeartrateUtil heartrateUtil = new HeartrateUtil();

    //------------------------------------------------------------[MiBand1Util]---------------------------------------------------------------------

    public MiBand1Util miBand1Util = new MiBand1Util();

    //------------------------------------------------------------[MiBand2Util]---------------------------------------------------------------------

    public MiBand2Util miBand2Util = new MiBand2Util();

    //------------------------------------------------------------[SensorUtil]----------------------------------------------------------------------

    public SensorUtil sensorUtil = new SensorUtil();

    //------------------------------------------------------------[Fields]--------------------------------------------------------------------------

    boolean servicesDiscovered, forceDisconnect;
    /**
     * While true, a pairing attempt is under way. It blocks the auto-connect on adapter power-on
     * and the automatic reconnect after link loss. It also sends link loss to the auth screen's
     * timeout runnable and enables the auth-screen snackbar texts in the callbacks below.
     */
    public boolean pairing;
    /**
     * Only onTestAuthOk sets this. connect, disconnect and onTestAuthFailed clear it.
     * CheckConnection, Sync, writeUserSettings and requestUpdate do nothing with the band while it
     * is false.
     */
    boolean authenticated = false;
    /**
     * The watchdog runnable is built once, on the first scheduleReconnectCheck, and reused. The
     * handler is replaced on every scheduling.
     */
    Runnable reconnectRunnable;
    Handler reconnectHandler;
    /**
     * Sync refuses to start while this is true. connect resets it, so a sync cut off by a lost
     * link cannot block the next sync.
     */
    public boolean syncInProcess = false;
    public boolean firmwareUpdateInProcess = false;
    /**
     * Wall-clock milliseconds of the last reconnect started from the link-loss path. It is used to
     * space those reconnects at least one second apart.
     */
    long lastReconnectTime;

    /**
     * Static, so every instance shares it. The first-series auth packet in initProfiles and the
     * user info write in writeUserSettings both send this value.
     */
    public static int userProfileIndex;

    public static String tagPrefix = "0123456789@ABCDE";

    /**
     * 0x2901 in the Bluetooth base UUID form, which is the standard Characteristic User
     * Description descriptor.
     */
    public static UUID uuidDescription = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

    /**
     * getStatusText reads heartRate, steps and batteryLevel to build the status notification text.
     */
    public int heartRate;
    public int steps;
    public int batteryLevel;
    public boolean batteryCharging;
    public int sensorValueM;
    public int sensorValueN;
    public int sensorValueO;
    public int sensorValueP;
    public boolean flagQ, flagT;

    @Override
    public void noOp() {}

    //------------------------------------------------------------[Connection state]-----------------------------------------------------------------

    void SetConnectionState(int state)
    {
        // The state is stored before logging, so the logged text and the refreshed notification
        // both show the new state.
        connectionState = state;
        Log.d("MBM", "MiBandApi.SetConnectionState" + " " + "state=" + getStatusText());
        UpdateStatusNotification();
    }

    public String getStatusText()
    {
        // Only the connected state adds data, chosen by notificationDataType: 0 battery, 1 heart
        // rate, 2 steps, 3 AppUtils extra text, 4 calories, 5 goal percent. Any other value gives
        // the plain connected text.
        if(connectionState == STATE_CONNECTED)
        {
            if(MainService.settings.notificationDataType == 0)
            {
                // A level of 0, which is also the field's initial value, shows no percentage, so
                // the text reads just "connected" until a non-zero level arrives.
                if(batteryLevel != 0)
                    return context.getString(R.string.connected) + " \u2013 " + batteryLevel + "%";
                return context.getString(R.string.connected);
            }

            if(MainService.settings.notificationDataType == 1)
                return context.getString(R.string.connected) + " \u2013 " + heartRate + " " + context.getString(R.string.bpm);

            if(MainService.settings.notificationDataType == 2)
                return context.getString(R.string.connected) + " \u2013 " + steps + " " + context.getString(R.string.steps_count);

            if(MainService.settings.notificationDataType == 3)
                return context.getString(R.string.connected) + " \u2013 " + AppUtils.getStatusExtraText(context, steps, MainService.settings);

            if(MainService.settings.notificationDataType == 4)
            {
                // Calories come from AppUtils using the step count and the user's stored weight
                // and height.
                int calories = AppUtils.stepsToCalories(steps, MainService.settings.userInfoWeight, MainService.settings.userInfoHeight);
                return context.getString(R.string.connected) + " \u2013 " + calories + " " + context.getString(R.string.kkal);
            }

            if(MainService.settings.notificationDataType == 5)
            {
                // This reads the step count from MainService.bandController, not from this
                // instance. The int cast truncates: 4999 steps with a goal of 6000 gives 83.316,
                // shown as 83%. 7500 of 5000 gives 150%, so the value is not capped at 100.
                int goalPercent = (int) ((float) MainService.bandController.steps / MainService.settings.stepsGoal * 100.0F);
                return context.getString(R.string.connected) + " \u2013 " + goalPercent + "%";
            }

            return context.getString(R.string.connected);
        }

        // Every state other than connected or connecting reads as disconnected, including values
        // this method does not know.
        if(connectionState == STATE_CONNECTING)
            return context.getString(R.string.connecting);

        return context.getString(R.string.disconnected);
    }

    public void UpdateStatusNotification()
    {
        // The work is posted to the main looper because the state changes from GATT callback
        // threads and worker threads. The notification text is computed when the runnable runs,
        // not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() //update notification text
        {
            public void noOp() {}
            
            @Override
            public void run()
            {
                if(MainService.notification != null)
                {
                    MainService.setTitleText(getStatusText());
                    MainService.notifyStatusBar();
                }
            }
        });
    }

    public void OnAdapterStateChanged(final int state)
    {
        // Reacts only to the fully on and fully off adapter states. Turning on and turning off
        // change nothing except the icon.
        if(state == BluetoothAdapter.STATE_ON)
        {
            // Reconnects on power-on only from a disconnected state and never during pairing, so
            // the pairing flow keeps control of when the link opens.
            if(connectionState == STATE_DISCONNECTED && !pairing)
                connect(true);
        }

        else if(state == BluetoothAdapter.STATE_OFF)
        {
            // disconnect(true) does not disconnect or close gatt. The object stays, its callbacks
            // are ignored through forceDisconnect, and the next connect closes it.
            if(connectionState != STATE_DISCONNECTED)
                disconnect(true);
        }

        // The home screen icon is updated for every adapter state, including the intermediate
        // ones.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void noOp() {}
            
            @Override
            public void run()
            {
                HomeFragment.updateBluetoothIcon(state);
            }
        });
    }

    /**
     * The checks run in order: adapter on, an auth method other than 3, link up, authenticated.
     * The first one that fails toasts and logs its reason and returns false, so the user sees only
     * one message.
     */
    public boolean CheckConnection()
    {
        if(!bluetoothAdapter.isEnabled())
        {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.bluetooth_off), Toast.LENGTH_SHORT);
            AppUtils.logError("MiBandApi.CheckConnection !mBluetoothAdapter.isEnabled()");
            return false;
        }

        if(MainService.settings.authMethod == 3)
        {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_pair), Toast.LENGTH_SHORT);
            AppUtils.logError("MiBandApi.CheckConnection MainService.mSettingsInfo.auth_method == 3");
            return false;
        }

        if(!isConnected())
        {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_connect), Toast.LENGTH_SHORT);
            AppUtils.logError("MiBandApi.CheckConnection !IsConnected()");
            return false;
        }

        if(!isAuthenticated())
        {
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_auth), Toast.LENGTH_SHORT);
            AppUtils.logError("MiBandApi.CheckConnection !IsAuth()");
            return false;
        }

        return true;
    }

    public void testVibration()
    {
        // The alert is sent only when CheckConnection passes. Otherwise CheckConnection's own
        // toast explains why.
        if(!CheckConnection()) return;

        alertUtil.sendCustomAlert(500, 500, 3);
        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.done), Toast.LENGTH_SHORT);
    }

    //------------------------------------------------------------[Sync]----------------------------------------------------------------------------

    public void syncManually(final boolean progress)
    {
        // progress=true makes Sync run the full CheckConnection, with toasts, before it starts. No
        // completion callback is passed.
        Sync(progress, null);
    }

    public void Sync(final boolean progress, final Runnable onDone)
    {
        Log.d("MBM", "MiBandApi.Sync" + " " + "runManually=" + progress);

        // Checked first, so a sync that is already running is never doubled, whether the new
        // request comes from a user or from the background.
        if(syncInProcess)
        {
            AppUtils.logError("MiBandApi.Sync mSyncInProcess");
            return;
        }

        // A manual request gets the user-facing checks and toasts. A background request only needs
        // authentication and fails silently in the log.
        if(progress)
        {
            if(!CheckConnection())
            {
                AppUtils.logError("MiBandApi.Sync !CheckConnection()");
                return;
            }
        }
        else if(!isAuthenticated())
        {
            AppUtils.logError("MiBandApi.Sync !IsAuth()");
            return;
        }

        // The sync runs on a new thread so the caller, which may be the main thread, is not
        // blocked. onDone is handed to the model's helper.
        new Thread(new Runnable()
        {
            public void noOp() {}

            @Override
            public void run()
            {
                // The thread picks the helper by model series. When neither series matches, it
                // does nothing.
                if(isMiBand1Series())
                {
                    if(MainService.bandController.miBand1Util == null) AppUtils.logError("MiBandApi.Sync mMiBand1Util  == null");
                    else miBand1Util.syncActivityData(onDone);
                }

                else if(isMiBand2Or3())
                {
                    if(miBand2Util == null) AppUtils.logError("MiBandApi.Sync mMiBand2Util  == null");
                    else miBand2Util.runActivityDataSync(onDone);
                }
            }
        }).start();
    }

    public void syncInBackground()
    {
        // Background variant: progress=false skips CheckConnection's toasts, and only the
        // authentication check applies.
        Sync(false, null);
    }

    public void onSyncEnded(Runnable runAfter)
    {
        Log.d("MBM", "MiBandApi.OnSyncEnded");
        // The success message goes out with progress=true, so it uses a short snackbar.
        notifySyncResult(MainService.context.getString(R.string.sync_ok), true);
        dismissSyncNotification();
        // The sleep database update is started before the screen reload is posted, so it does not
        // wait for the UI.
        SleepDatabase.updateSleepData(false);

        new Handler(Looper.getMainLooper()).post(new Runnable() //reload steps and sleep data
        {
            public void noOp() {}
            
            @Override
            public void run()
            {
                if(StepsFragment.appContext != null)
                    StepsFragment.reload();
                if(ProgressNotifier.appContext != null)
                    ProgressNotifier.refresh();
                if(HomeFragment.appContext != null)
                    HomeFragment.updateSleepChart();
            }
        });

        // runAfter runs on the calling thread right away. It is likely to finish before the posted
        // UI reload has run.
        if(runAfter != null)
        {
            runAfter.run();
        }
    }

    public void dismissSyncNotification()
    {
        // This only refreshes the home screen views, and only while HomeFragment.appContext is
        // set. It closes no snackbar itself.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void noOp() {}
            
            @Override
            public void run()
            {
                if(HomeFragment.appContext != null)
                    HomeFragment.updateViews();
            }
        });
    }

    /**
     * Each of the three screens' snackbars is updated when it exists. progress=true gives a short
     * snackbar, false an indefinite one that stays until it is replaced or dismissed.
     */
    public void notifySyncResult(final String message, final boolean progress)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void noOp() {}
            
            @Override
            public void run()
            {
                if(StepsFragment.snackbar != null)
                {
                    StepsFragment.snackbar.setText(message);

                    if(progress) StepsFragment.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    else StepsFragment.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

                    StepsFragment.snackbar.show();
                }

                if(HeartrateFragment.snackbar != null)
                {
                    HeartrateFragment.snackbar.setText(message);

                    if(progress) HeartrateFragment.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    else HeartrateFragment.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

                    HeartrateFragment.snackbar.show();
                }

                if(ProgressNotifier.snackbar != null)
                {
                    ProgressNotifier.snackbar.setText(message);

                    if(progress) ProgressNotifier.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                    else ProgressNotifier.snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);

                    ProgressNotifier.snackbar.show();
                }
            }
        });
    }

    public void scheduleIntervalSync()
    {
        // The interval is in minutes and is converted to milliseconds from now. For example, 15
        // gives 15 × 60 × 1000 = 900000 ms. Any value of 0 or less cancels the alarm instead.
        if(MainService.settings.intervalSync > 0)
            AppUtils.scheduleAlarm(MainService.context, IntervalSync.class, System.currentTimeMillis() + (int) (MainService.settings.intervalSync * 60.0F * 1000.0F));
        else
            AppUtils.cancelAlarm(MainService.context, IntervalSync.class);
    }

    public void scheduleWeatherSync()
    {
        // The alarm is scheduled only when weather is enabled (value 1) and the band is in the
        // third series. Otherwise it is cancelled, so switching models or turning weather off
        // stops it. 30 minutes gives 1800000 ms, computed in int arithmetic.
        if(MainService.settings.weatherEnabled == 1 && MainService.bandController.isMiBand3Series())
            AppUtils.scheduleAlarm(MainService.context, WeatherIntervalReceiver.class, System.currentTimeMillis() + MainService.settings.weatherInterval * 60 * 1000);
        else
            AppUtils.cancelAlarm(MainService.context, WeatherIntervalReceiver.class);
    }

    //------------------------------------------------------------[Mi Band 1 firmware update]-------------------------------------------------------

    public void runUpdateMiBand1Firmware(String version)
    {
        Log.d("MBM", "MiBandApi" + " " + "RunUpdateMiBand1FirmwareRunnable");

        // Without the executor from baseProfileUtil the update is only logged and never started.
        // The same check guards runUpdateMiBand2Firmware.
        if(baseProfileUtil.executor == null)
        {
            AppUtils.logError("MiBandApi.RunUpdateMiBand1FirmwareRunnable mBaseProfileUtil.mFirmwareUpdateExecutorService == null");
            return;
        }

        // The update runs on the executor and gets this instance so it can reach the link. The
        // version string is passed through unchanged.
        baseProfileUtil.executor.execute(new FirmwareUpdate1Runnable(this, version));
    }

    //------------------------------------------------------------[Mi Band 2 firmware update]-------------------------------------------------------

    public void runUpdateMiBand2Firmware(FirmwareInfo f)
    {
        Log.d("MBM", "MiBandApi" + " " + "RunUpdateMiBand2FirmwareRunnable");

        if(baseProfileUtil.executor == null)
        {
            AppUtils.logError("MiBandApi.RunUpdateMiBand2FirmwareRunnable mBaseProfileUtil.mFirmwareUpdateExecutorService == null");
            return;
        }

        // Same pattern as the first-series update, but the FirmwareInfo is passed to
        // UpgradeMiBand2FirmwareRunnable.
        baseProfileUtil.executor.execute(new UpgradeMiBand2FirmwareRunnable(this, f));
    }

    //------------------------------------------------------------[Connect/disconnect]--------------------------------------------------------------

    public void connect(boolean userClick)
    {
        Log.d("MBM", "MiBandApi.Connect");
        DebugPopupLauncher.showDebugPopup();
        DebugPopupLauncher.log("Connect");
        // The drawer header is refreshed before any check, so it updates even when connect stops
        // early.
        MainActivity.updateDrawerHeader();

        if(MainService.settings == null)
        {
            AppUtils.logError("MiBandApi.Connect MainService.mSettingsInfo == null");
            DebugPopupLauncher.log("[ERROR] MainService.mSettingsInfo is null!");
            return;
        }

        // The default address means no band has been paired, so there is nothing to connect to.
        // The method returns without changing state or starting the watchdog.
        if(MainService.settings.macAddress.equals(AppSettingsDefaults.macAddressDefault))
        {
            AppUtils.logInfo("MiBandApi.Connect MainService.mSettingsInfo.mac_address.equals(DefSettings.ADDRESS)");
            DebugPopupLauncher.log("[ERROR] Need to pair device!");
            return;
        }

        if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
        {
            AppUtils.logError("MiBandApi.Connect mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()");
            DebugPopupLauncher.log("[ERROR] Bluetooth adapter not enabled!");
            return;
        }

        // Cleared before the new link opens, so the callbacks for this link are handled again
        // after an earlier disconnect muted them.
        forceDisconnect = false;
        // The remote device is looked up again from the stored address on every connect, so a
        // changed address takes effect here.
        device = bluetoothAdapter.getRemoteDevice(MainService.settings.macAddress);

        // An existing connection is torn down first, so the new link does not leak the old client.
        if(gatt != null)
        {
            DebugPopupLauncher.log("Close old connection");
            gatt.disconnect();
            if(gatt != null)
            {
                gatt.close();
                gatt = null;
            }
        }

        // The per-link flags are reset before connectGatt. Without this, onServicesDiscovered for
        // the new link would be ignored as a duplicate, and the band would count as authenticated
        // before it re-authenticates.
        servicesDiscovered = false;
        authenticated = false;
        syncInProcess = false;
        dismissSyncNotification();

        // Discovery is started only when the setting is 1 and no scan is already running.
        // onConnected cancels it once the link is up.
        if(MainService.settings.discoveryOnConnect == 1 && !bluetoothAdapter.isDiscovering())
        {
            if(bluetoothAdapter.startDiscovery())
                DebugPopupLauncher.log("Start discovery ok");
            else
                DebugPopupLauncher.log("[ERROR] Start discovery failed!");
        }

        if(device != null && context != null)
        {
            // autoConnect is false and this object is the callback. Callbacks from an older gatt
            // are filtered out by the g != gatt check in onConnectionStateChange.
            gatt = device.connectGatt(context, false, this);
            DebugPopupLauncher.log("Connecting to device [" + MainService.settings.macAddress + "]...");
            SetConnectionState(STATE_CONNECTING);
            // Every connect that gets this far starts or restarts the 10-second watchdog. If
            // device or context is null, neither the state nor the watchdog changes.
            scheduleReconnectCheck();
        }
    }

    public void disconnect(boolean userClick)
    {
        AppUtils.logInfo("MiBandApi.Disconnect");
        DebugPopupLauncher.log("Disconnect");
        // The state is set first, so the notification shows disconnected even if closing the link
        // takes time.
        SetConnectionState(STATE_DISCONNECTED);
        // Mutes onConnectionStateChange, onServicesDiscovered and the watchdog until the next
        // connect clears it.
        forceDisconnect = true;
        authenticated = false;
        // Reports status 3 to BandController. onTestAuthOk later reports 0, and the error path in
        // onConnectionStateChange reports 4.
        BandController.setConnectionStatus(3);

        // userClick true leaves gatt open. Only the false path, used by disconnectForced,
        // disconnects and closes it and drops the reference.
        if(gatt != null && !userClick)
        {
            DebugPopupLauncher.log("Close connection");
            gatt.disconnect();
            if(gatt != null)
            {
                gatt.close();
                gatt = null;
            }
        }

        // Stops the pending watchdog run, so no reconnect follows an explicit disconnect.
        if(reconnectHandler != null) reconnectHandler.removeCallbacks(reconnectRunnable);

        // A manual heart-rate measurement cannot continue without a link, so the flag is cleared
        // and the heart-rate buttons are relabelled.
        if(heartrateUtil.manualMeasuring)
        {
            heartrateUtil.manualMeasuring = false;
            HeartrateFragment.updateFabTitles();
        }

        // The status and pending fields are written under lock, then signal() wakes at most one
        // thread waiting on condition. Because of the lock, that thread sees the 65282 status and
        // the cleared pending flag.
        lock.lock();
        try
        {
            status = 65282;
            pending = false;
            condition.signal();
        }

        finally
        {
            lock.unlock();
        }
    }

    public void reconnect()
    {
        // Same as connect with userClick false. It is used by the watchdog and by the link-loss
        // handler.
        connect(false);
    }

    public void disconnectForced()
    {
        // userClick false makes disconnect also close gatt, unlike disconnect(true).
        disconnect(false);
    }

    void onConnected()
    {
        // Cancels only when the discovery setting is on, which pairs with the discovery started in
        // connect.
        if(MainService.settings.discoveryOnConnect == 1 && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();

        // During pairing with auth method 2, the auth screen's snackbar changes to the connected
        // text, if that screen has one.
        if(MainService.settings.authMethod == 2 && pairing)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    if(AuthSettingsActivity.snackbar != null)
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.connected_auth));
                }
            });
        }
    }

    public void scheduleReconnectCheck()
    {
        // The runnable is built only once. Each run checks the stop conditions, re-arms itself,
        // and reconnects when the link is down.
        if(reconnectRunnable == null) reconnectRunnable = new Runnable()
        {
            public void noOp() {}
            
            @Override
            public void run()
            {
                // Auth method 3, a forced disconnect or a disabled adapter end the chain, because
                // these returns come before the re-arm.
                if(MainService.settings.authMethod == 3)
                {
                    AppUtils.logError("MiBandApi.ReconnectThread MainService.mSettingsInfo.auth_method == AUTH_NO_SET");
                    return;
                }

                if(forceDisconnect)
                {
                    AppUtils.logError("MiBandApi.ReconnectThread mForceDisconnect=true");
                    return;
                }

                // A disabled adapter forces a full disconnect. That sets forceDisconnect and
                // removes the pending callbacks, so the chain stays stopped.
                if(!bluetoothAdapter.isEnabled())
                {
                    AppUtils.logError("MiBandApi.ReconnectThread !mBluetoothAdapter.isEnabled()");
                    disconnectForced();
                    return;
                }

                // The next run is armed before any reconnect. reconnect calls connect, which calls
                // this again and replaces the pending post, so only one run is ever queued. For
                // example: connect at 0 s, check at 10 s with the link down, reconnect, next check
                // at 20 s.
                scheduleReconnectCheck();

                if(!isConnected())
                {
                    Log.e("MBM", "MiBandApi.ReconnectThread !IsConnected()");
                    reconnect();
                }
            }
        };

        // Pending posts are removed from the old handler before it is replaced. Without this, the
        // old chain would keep running next to the new one.
        if(reconnectHandler != null) reconnectHandler.removeCallbacks(reconnectRunnable);
        reconnectHandler = new Handler(Looper.getMainLooper());
        reconnectHandler.postDelayed(reconnectRunnable, 10000);
    }

    //------------------------------------------------------------[Init profiles]-------------------------------------------------------------------

    void initProfiles()
    {
        Log.d("MBM", "MiBandApi.OnServicesDiscovered");
        // Set before any work. From here on, another onServicesDiscovered for this link is ignored
        // until connect clears the flag.
        servicesDiscovered = true;

        // baseProfileUtil reads the device info. Its extraValue is the model type id that is
        // compared with the type constants.
        DeviceInfo devInfo = baseProfileUtil.initialize(this);
        int devId = -1; if(devInfo != null) devId = devInfo.extraValue;

        // A null result, an id of -1, or an id above typeSeven stops setup with no auth attempt,
        // so the band stays connected but unauthenticated.
        if(devInfo == null || devId == -1 || devId > BaseProfileUtil.typeSeven)
        {
            // The unknown-device text is shown on the auth screen only with auth method 3 while
            // pairing.
            if(MainService.settings.authMethod == 3 && pairing)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    public void noOp() {}
                    
                    @Override
                    public void run()
                    {
                        if(AuthSettingsActivity.snackbar != null)
                            AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.unknown_device));
                    }
                });
            }

            DebugPopupLauncher.log("[ERROR] Base profile util initializing failed! (unknown device)");
            AppUtils.logError("MiBandApi.OnServicesDiscovered mBaseProfileUtil init failed!");
            return;
        }

        // Only a recognised profile replaces deviceProfile. After a failure above, the previous
        // value stays.
        deviceProfile = devInfo;

        // On the first pairing, the detected type and address are stored and saved. This must
        // happen before the helper setup below, because every model check reads
        // settings.mibandVersion. For a band that is already paired, the stored version is kept
        // and the detected id is not written.
        if(MainService.settings.isPaired == 0)
        {
            MainService.settings.mibandVersion = devId;
            MainService.settings.macAddress = device.getAddress();
            SettingsDb.updateSettings();
            MainActivity.updateDrawerHeader();
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    MainService.updateStatusBarIcons();
                    MainService.notifyStatusBar();
                }
            });

            AppUtils.showToast(context, context.getString(R.string.paired) + " " + getDeviceName(), Toast.LENGTH_SHORT);
            DebugPopupLauncher.log("Paired " + getDeviceName());

            // The foreground activity, the pairing screen when it is open, is closed once the
            // model is known.
            if(MainService.foregroundActivity != null)
                MainService.foregroundActivity.finish();
        }

        DebugPopupLauncher.log("Base profile util initializing ok (paired " + getDeviceName() + ")");

        // The helpers are initialised in a fixed order, and any failure returns early.
        // Authentication then never starts, so nothing after it runs.
        if(!alertUtil.init(this))
        {
            AppUtils.logError("MiBandApi.OnServicesDiscovered mAlertUtil init failed!");
            DebugPopupLauncher.log("[ERROR] Alert util initializing failed!");
            return;
        }

        if(hasHeartrateSensor() && !heartrateUtil.init(this))
        {
            AppUtils.logError("MiBandApi.OnServicesDiscovered mHeartrateUtil init failed!");
            DebugPopupLauncher.log("[ERROR] Heartrate util initializing failed!");
            return;
        }

        if(isMiBand1Series()) //mi band 1/1a/1s
        {
            if(!miBand1Util.init(this))
            {
                AppUtils.logError("MiBandApi.OnServicesDiscovered mMiBand1Util init failed!");
                DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed!");
                return;
            }

            // Only the outcome is logged. A failure to enable notifications does not stop
            // authentication.
            DebugPopupLauncher.log(miBand1Util.enableNotifications() ? "Enable notification notify ok" : "[ERROR] Enable notification notify failed!");

            // Auth method 1 runs the test authentication and method 2 the full authentication. Any
            // other value starts none, so the band stays unauthenticated.
            if(MainService.settings.authMethod == 1)
            {
                miBand1Util.runTestAuth();
            }
            else if(MainService.settings.authMethod == 2)
            {
                // Builds the auth packet from the shared profile index, four zero bytes and an
                // empty byte array.
                miBand1Util.runAuthenticate(new CommandPacket(userProfileIndex, (byte) 0, (byte) 0, (byte) 0, (byte) 0, ("").getBytes()));
            }
        }

        else if(isMiBand2Or3()) //mi band 2/2hrx/3/3nfc
        {
            if(!miBand2Util.init(this))
            {
                AppUtils.logError("MiBandApi.OnServicesDiscovered mMiBand2Util init failed!");
                DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed!");
                return;
            }

            // sensorUtil is set up only for the second and third series, and its failure also
            // blocks authentication.
            if(!sensorUtil.init(this))
            {
                AppUtils.logError("MiBandApi.OnServicesDiscovered mSensorUtil init failed!");
                DebugPopupLauncher.log("[ERROR] Sensor util initializing failed!");
                return;
            }

            if(MainService.settings.authMethod == 1)
            {
                miBand2Util.runTestAuth();
            }
            else if(MainService.settings.authMethod == 2)
            {
                miBand2Util.runAuth();
            }
        }
    }

    //------------------------------------------------------------[Auth start]----------------------------------------------------------------------

    Runnable authRetryRunnable;
    Handler authRetryHandler;

    public boolean isAuthenticated()
    {
        // This flag does not check that the link is still up. isReady combines the two.
        return authenticated;
    }

    public boolean isReady()
    {
        // Both are needed: connectionState becomes connected at service discovery, which is before
        // authentication.
        return isConnected() && isAuthenticated();
    }

    public void onKnock()
    {
        AppUtils.logInfo("MiBandApi.OnKnock");
        DebugPopupLauncher.log("Auth knock");

        // Only during pairing with auth method 2. The first series gets the knock text and the
        // second and third series get the press text. Other versions leave the snackbar unchanged.
        if(MainService.settings.authMethod == 2 && pairing)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    if(AuthSettingsActivity.snackbar == null) return;

                    if(isMiBand1Series())
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.knock_for_pair));
                    else if(isMiBand2Or3())
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.press_for_pair));
                }
            });
        }
    }

    public void onPairFailed()
    {
        AppUtils.logError("MiBandApi.OnPairFailed");
        DebugPopupLauncher.log("[ERROR] Pair failed!");

        // pairing is cleared inside the posted runnable, and only when the auth screen's snackbar
        // exists. Without that screen the flag stays set.
        if(MainService.settings.authMethod == 2 && pairing)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void noOp() {}

                @Override
                public void run()
                {
                    if(AuthSettingsActivity.snackbar != null)
                    {
                        pairing = false;
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.pair_error));
                        AuthSettingsActivity.snackbar.setDuration(Snackbar.LENGTH_SHORT);
                        AuthSettingsActivity.snackbar.show();
                    }
                }
            });
        }
    }

    public void onPairOk()
    {
        AppUtils.logInfo("MiBandApi.OnPairOk");
        DebugPopupLauncher.log("Pair ok");

        // The foreground activity is closed before the paired flag is saved.
        if(MainService.foregroundActivity != null)
            MainService.foregroundActivity.finish();

        // Marks the band as paired in the settings database, so later onTestAuthOk runs skip this
        // pairing step.
        MainService.settings.isPaired = 1;
        SettingsDb.updateSettings();
        // This succeeds only while connected and authenticated. onTestAuthOk sets authenticated
        // before calling onPairOk.
        writeUserSettings();
    }

    public void onTestAuthFailed()
    {
        AppUtils.logError("MiBandApi.OnTestAuthFailed");
        DebugPopupLauncher.log("[ERROR] Test auth failed!");

        // Cleared first, so the retry runnable and CheckConnection see the failure even before the
        // posted UI work runs.
        authenticated = false;

        if(MainService.settings.authMethod == 1)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    // A null launch intent for that package is treated as the app being absent.
                    // When one exists, the run-app toast shows only if toastRunMifit is 1.
                    // Otherwise the no_mifit toast always shows.
                    if(MainService.context.getPackageManager().getLaunchIntentForPackage("com.xiaomi.hm.health") != null) //xiaomi app installed
                    {
                        if(MainService.settings.toastRunMifit == 1)
                            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.run_mifit), Toast.LENGTH_SHORT);

                        AppUtils.logError("MiBandApi.OnTestAuthFailed Run Mi Fit");
                        DebugPopupLauncher.log("[ERROR] Test auth failed! (need to run Mi Fit)");
                    }
                    else
                    {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.no_mifit), Toast.LENGTH_SHORT);

                        AppUtils.logError("MiBandApi.OnTestAuthFailed Mi Fit not installed");
                        DebugPopupLauncher.log("[ERROR] Test auth failed! (need to install Mi Fit)");
                    }
                }
            });

            // Built once and reused. Each failure with auth method 1 re-posts it 5 seconds later.
            // If the retried test fails and ends here again, another retry follows.
            if(authRetryRunnable == null) authRetryRunnable = new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    DebugPopupLauncher.log("Auth retry...");
                    // Skips the retry if authentication succeeded in the meantime. Versions
                    // outside both series do nothing here.
                    if(!isAuthenticated())
                    {
                        if(isMiBand1Series())
                            miBand1Util.runTestAuth();
                        else if(isMiBand2Or3())
                            miBand2Util.runTestAuth();
                    }
                }
            };

            // Any pending retry is removed first, so repeated failures leave only one retry
            // queued.
            if(authRetryHandler != null) authRetryHandler.removeCallbacks(authRetryRunnable);
            authRetryHandler = new Handler(Looper.getMainLooper());
            authRetryHandler.postDelayed(authRetryRunnable, 5000);
        }

        else if(MainService.settings.authMethod == 2)
        {
            // With auth method 2, a failure while pairing ends the pairing and closes the link
            // through disconnectForced.
            if(pairing)
            {
                pairing = false;
                disconnectForced();
            }

            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    if(AuthSettingsActivity.snackbar != null)
                        AuthSettingsActivity.snackbar.setText(MainService.context.getString(R.string.auth_error));
                }
            });
        }
    }

    public void onTestAuthOk()
    {
        AppUtils.logInfo("MiBandApi.OnTestAuthOk");
        DebugPopupLauncher.log("Test auth ok");
        // Set before onPairOk and the rest of this method. writeUserSettings and Sync both refuse
        // to run while it is false.
        authenticated = true;
        EventProcessor.notifyCallStart();

        if(MainService.settings.toastAuthOk == 1)
            AppUtils.showToast(MainService.context, MainService.context.getString(R.string.auth_ok), Toast.LENGTH_SHORT);

        if(MainService.foregroundActivity != null)
            MainService.foregroundActivity.finish();

        // Reports status 0 to BandController, in contrast to the 3 set by disconnect.
        BandController.setConnectionStatus(0);

        // A band that is not marked as paired yet is finished here: onPairOk saves the flag and
        // writes all user settings.
        if(MainService.settings.isPaired == 0) //if new device
        {
            Log.d("MBM", "MiBandApi.OnTestAuthOk call OnPairOk");
            onPairOk();
        }

        if(StatsInfoFragment.appContext != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    StatsInfoFragment.updateCounters();
                }
            });
        }

        // Firmware checks start only when checkUpdate is 1. The resource version check is added
        // only for the third series.
        if(MainService.settings.checkUpdate == 1)
        {
            FirmwareChecker.checkFirmwareVersionAsync();
            if(isMiBand3Series()) FirmwareChecker.checkResVersionAsync();
        }

        if(isMiBand2Or3()) DebugPopupLauncher.log(miBand2Util.enableLeParamsNotify() ? "Enable le params notify ok" : "[ERROR] Enable le params notify failed!");

        if(isMiBand2Or3())
        {
            // Button notifications are enabled when the function button setting is on, and always
            // for the third series. The latency is then set to 39.
            if(MainService.settings.funcButtonEnabled == 1 || isMiBand3Series())
            {
                DebugPopupLauncher.log(miBand2Util.enableButtonNotify() ? "Enable button notify ok" : "[ERROR] Enable button notify failed!");
                miBand2Util.runSetLatency(39);
            }
        }

        if(isMiBand3Series())
        {
            DebugPopupLauncher.log(miBand2Util.setOption25(AppUtils.getSilentModeOption(MainService.context)) ? "Set silent mode option ok" : "[ERROR] Set silent mode option failed!");

            // The language is written for the third series except the NFC model.
            if(!isMiBand3Nfc())
                DebugPopupLauncher.log(miBand2Util.setLanguage(MainService.settings.languageMiband) ? "Set language ok" : "[ERROR] Set language failed!");
        }

        if(hasHeartrateSensor()) heartrateUtil.applyMeasureMode();

        if(isMiBand1Series()) //mi band 1/1a/1s
        {
            // The band clock is set from the phone's current calendar time on every
            // authentication.
            DebugPopupLauncher.log(miBand1Util.setDateTime(Calendar.getInstance()) ? "Set date and time ok" : "[ERROR] Set date and time failed!");

            if(MainService.settings.realtimeSteps == 1)
                DebugPopupLauncher.log(miBand1Util.enableRealtimeSteps() ? "Enable realtime steps notify ok" : "[ERROR] Enable realtime steps notify failed!");

            // The current steps are read once and fed through the notify handler. The values then
            // show without waiting for the band's first notification. The battery is handled the
            // same way below.
            new DBandStepsSync(miBand1Util).onNotify(readCharacteristicSync(miBand1Util.charRealtimeSteps));

            DebugPopupLauncher.log(miBand1Util.enableBatteryNotifications() ? "Enable battery notify ok" : "[ERROR] Enable battery notify failed!");
            new BatteryCallback(miBand1Util).onNotify(readCharacteristicSync(miBand1Util.charBattery));
        }

        else if(isMiBand2Or3()) //mi band 2/2hrx/3/3nfc
        {
            DebugPopupLauncher.log(miBand2Util.setDateTime(Calendar.getInstance()) ? "Set date and time ok" : "[ERROR] Set date and time failed!");

            if(MainService.settings.realtimeSteps == 1)
                DebugPopupLauncher.log(miBand2Util.enableRealtimeSteps() ? "Enable realtime steps notify ok" : "[ERROR] Enable realtime steps notify failed!");

            new RealtimeStepsCallback(miBand2Util).onNotify(readCharacteristicSync(miBand2Util.charRealtimeSteps));

            DebugPopupLauncher.log(miBand2Util.enableBatteryNotify() ? "Enable battery notify ok" : "[ERROR] Enable battery notify failed!");
            new BatteryCallback2(miBand2Util).onNotify(readCharacteristicSync(miBand2Util.charBattery));

            // Two display flags, (0, 1) and (1, 1), are written for the incoming-call and message
            // display. Each result is only logged.
            DebugPopupLauncher.log(miBand2Util.setDisplayFlags((byte) 0, (byte) 1) ? "Set incall display ok" : "[ERROR] Set incall display failed!");
            DebugPopupLauncher.log(miBand2Util.setDisplayFlags((byte) 1, (byte) 1) ? "Set sms display ok" : "[ERROR] Set sms display failed!");
        }

        if(hasHeartrateSensor()) //mi band 1s/2/3/3nfc
        {
            // A null config is only logged. Nothing is corrected then.
            HeartrateConfig config = heartrateUtil.readHeartrateConfig();

            if(config != null)
            {
                int configInterval = config.getInterval();
                // A band in sleep-assist mode counts as -1, so a stored fullHrState of -1 matches
                // it whatever interval it reports.
                if(config.isSleepAssist()) configInterval = -1;

                // For example, a stored state of 10 against a reported interval of 0 is a
                // mismatch, and setHeartrateMode(10) rewrites the band.
                if(MainService.settings.fullHrState != configInterval)
                {
                    Log.d("MBM", "MiBandApi.OnTestAuthOk wrong heartrateConfig: " + MainService.settings.fullHrState + "!=" + configInterval);
                    DebugPopupLauncher.log("[ERROR] Wrong heartrate config!");
                    DebugPopupLauncher.log(MainService.bandController.heartrateUtil.setHeartrateMode(MainService.settings.fullHrState) ? "Set hr state ok" : "[ERROR] Set hr state failed!");
                }
            }
            else
            {
                DebugPopupLauncher.log("[ERROR] Read heartrate config failed!");
            }
        }

        // Sync, the interval alarm and the weather alarm start only now, after authentication.
        // Sync(false) checks authenticated, which is already true here.
        if(AppUtils.isSyncOnConnectEnabled()) syncInBackground();
        scheduleIntervalSync();
        scheduleWeatherSync();

        if(isMiBand3Series())
        {
            // The weather update runs on its own thread so this method does not wait for it.
            new Thread(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    WeatherUtil.updateWeather();
                }
            }).start();
        }
    }

    //------------------------------------------------------------[User settings]-------------------------------------------------------------------

    void writeUserSettings()
    {
        AppUtils.logInfo("MiBandApi.WriteUserSettings");
        DebugPopupLauncher.log("Write user settings...");

        // Both guards return after logging, so when called before authentication nothing is
        // written and no retry is made.
        if(!isConnected())
        {
            Log.d("MBM", "MiBandApi.WriteUserSettings !IsConnected()");
            DebugPopupLauncher.log("[ERROR] Write user settings failed! (not connected)");
            return;
        }

        if(!isAuthenticated())
        {
            Log.d("MBM", "MiBandApi.WriteUserSettings !IsAuth()");
            DebugPopupLauncher.log("[ERROR] Write user settings failed! (no auth)");
            return;
        }

        // The second-series-only writes come first, then the third-series-only writes, then the
        // writes shared by both. Versions matched by neither take the first-series branch below.
        if(isMiBand2Or3()) //MI2
        {
            if(isMiBand2Series()) //mi band 2/2hrx
            {
                DebugPopupLauncher.log(miBand2Util.setOption13(MainService.settings.flipWrist == 1) ? "Set flip wrist ok" : "[ERROR] Set flip wrist failed!");
                DebugPopupLauncher.log(miBand2Util.setOption12(MainService.settings.antiLost == 1) ? "Set anti lost ok" : "[ERROR] Set anti lost failed!");
                // A timeType of 1 writes the flag 3, and any other value writes 0.
                DebugPopupLauncher.log(miBand2Util.setBandFlag((byte) (MainService.settings.timeType == 1 ? 3 : 0)) ? "Set time type ok" : "[ERROR] Set time type failed!");
                DebugPopupLauncher.log(miBand2Util.setScreenMode((byte) MainService.settings.menuItems) ? "Set menu items ok" : "[ERROR] Set menu items failed!");
            }

            if(isMiBand3Series()) //mi band 3/3nfc
            {
                DebugPopupLauncher.log(miBand2Util.resetControlPoint(MainService.settings.lockScreen == 1) ? "Set lock screen ok" : "[ERROR] Set lock scree failed!");
                DebugPopupLauncher.log(miBand2Util.setFeatureList(MainService.settings.menuItemsMb3Str) ? "Set menu items ok" : "[ERROR] Set menu items failed!");
                DebugPopupLauncher.log(miBand2Util.setHeartRateMode((byte) MainService.settings.nightmodeConfigMode, (byte) MainService.settings.nightmodeConfigStartTimeHour, (byte) MainService.settings.nightmodeConfigStartTimeMinute, (byte) MainService.settings.nightmodeConfigEndTimeHour, (byte) MainService.settings.nightmodeConfigEndTimeMinute) ? "Set auto backlight ok" : "[ERROR] Set auto backlight failed!");
            }

            DebugPopupLauncher.log(miBand2Util.setGoal(MainService.settings.stepsGoal) ? "Set goal ok" : "[ERROR] Set goal failed!");
            DebugPopupLauncher.log(miBand2Util.setOption5(MainService.settings.liftWristBright == 1) ? "Set lift wrist bright ok" : "[ERROR] Set lift wrist bright failed!");
            DebugPopupLauncher.log(miBand2Util.setOption2(MainService.settings.hourFormat24 == 1) ? "Set time format ok" : "[ERROR] Set time forma failed!");
            DebugPopupLauncher.log(miBand2Util.setOption6(MainService.settings.goalRemind == 1) ? "Set goal remind ok" : "[ERROR] Set goal remind failed!");
            DebugPopupLauncher.log(miBand2Util.setOption3(MainService.settings.distanceUnit == 1) ? "Set unit ok" : "[ERROR] Set unit failed!");
            DebugPopupLauncher.log(miBand2Util.setOption1(MainService.settings.connectedBroadcast == 1) ? "Set connected broadcast ok" : "[ERROR] Set connected broadcast failed!");

            // The stored year is cast to short before it is sent.
            short year = (short) MainService.settings.userInfoYear;

            // Sends the user profile, meaning birth year, weight, gender, height, month, day and
            // the shared profile index, through sendWeatherData.
            DebugPopupLauncher.log(miBand2Util.sendWeatherData(year, MainService.settings.userInfoWeight, (byte) MainService.settings.userInfoGender, (short) MainService.settings.userInfoHeight, (byte) MainService.settings.userInfoMonth, (byte) MainService.settings.userInfoDay, userProfileIndex) ? "Set user info ok" : "[ERROR] Set user info failed!");
            // Same slots as the sedentary screen sends: without a quiet period the end time takes
            // the quiet-start slot and the last two slots are 0:00.
            SettingsInfo s = MainService.settings;
            // Example: active 9:00–18:00 with a quiet period of 12:00–14:00 sends 9:00, 12:00,
            // 14:00, 18:00. Without a quiet period it sends 9:00, 18:00, 0:00, 0:00.
            boolean quiet = s.sedentaryConfigSilentPeriod == 1;
            DebugPopupLauncher.log(miBand2Util.setSedentaryConfig(s.sedentaryConfigEnabled == 1, s.sedentaryConfigInterval, (byte) s.sedentaryConfigStartTimeHour, (byte) s.sedentaryConfigStartTimeMinute,
                    (byte) (quiet ? s.sedentaryConfigSilentStartTimeHour : s.sedentaryConfigEndTimeHour), (byte) (quiet ? s.sedentaryConfigSilentStartTimeMinute : s.sedentaryConfigEndTimeMinute),
                    (byte) (quiet ? s.sedentaryConfigSilentEndTimeHour : 0), (byte) (quiet ? s.sedentaryConfigSilentEndTimeMinute : 0),
                    (byte) (quiet ? s.sedentaryConfigEndTimeHour : 0), (byte) (quiet ? s.sedentaryConfigEndTimeMinute : 0)) ? "Set sedentary config ok" : "[ERROR] Set sedentary config failed!");
            // Mode 0 disables, mode 1 sends (true, true) and any other mode sends (true, false).
            // The lift-wrist flag and the start and end times follow.
            DebugPopupLauncher.log(miBand2Util.setSilentConfig(MainService.settings.silentConfigMode != 0, MainService.settings.silentConfigMode == 1, MainService.settings.silentConfigLiftWrist == 1, (byte) MainService.settings.silentConfigStartTimeHour, (byte) MainService.settings.silentConfigStartTimeMinute, (byte) MainService.settings.silentConfigEndTimeHour, (byte) MainService.settings.silentConfigEndTimeMinute) ? "Set silent config ok" : "[ERROR] Set silent config failed!");

            DebugPopupLauncher.log(miBand2Util.setLocation((byte) MainService.settings.wayLocation) ? "Set wear location ok" : "[ERROR] Set wear location failed!");
        }
        else //MI1
        {
            // The first series gets only the goal, the broadcast flag and the wear location,
            // written through its own helper.
            DebugPopupLauncher.log(miBand1Util.setStepGoal(MainService.settings.stepsGoal) ? "Set goal ok" : "[ERROR] Set goal failed!");
            DebugPopupLauncher.log(miBand1Util.setDeviceNameFlag(MainService.settings.connectedBroadcast == 1) ? "Set connected broadcast ok" : "[ERROR] Set connected broadcast failed!");
            DebugPopupLauncher.log(miBand1Util.setMode((byte) MainService.settings.wayLocation) ? "Set wear location ok" : "[ERROR] Set wear location failed!");
        }

        // The heart-rate mode is written for every model with the sensor. onTestAuthOk writes it
        // again only on a mismatch.
        if(hasHeartrateSensor())
            DebugPopupLauncher.log(MainService.bandController.heartrateUtil.setHeartrateMode(MainService.settings.fullHrState) ? "Set hr state ok" : "[ERROR] Set hr state failed!");

        // All alarms are rewritten and the next-alarm display is refreshed. These two steps run
        // for every model.
        DebugPopupLauncher.log(MainService.sessionState.syncAllAlarms() ? "Rewrite all alarms ok" : "[ERROR] Rewrite all alarms failed!");
        MainService.sessionState.updateNextAlarm();
    }

    //------------------------------------------------------------[Callbacks]-----------------------------------------------------------------------

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
    {
        // The base class handles the event first. Everything below applies only to the current
        // gatt.
        super.onConnectionStateChange(g, status, newState);

        // Callbacks from an older gatt, which connect closed and replaced, are ignored so they
        // cannot change the state of the new link.
        if(g != gatt)
        {
            Log.d("MBM", "MiBandApi.btGattCallback.onConnectionStateChange wrong gatt=" + g.toString());
            return;
        }

        if(forceDisconnect)
        {
            AppUtils.logError("MiBandApi.btGattCallback.onConnectionStateChange mForceDisconnect=true");
            DebugPopupLauncher.log("Connection state change ignore (force disconnect)");
            return;
        }

        // An unknown newState leaves the label empty in the debug log.
        String state = "";
        if(newState == BluetoothGatt.STATE_CONNECTED) state = "[Connected]";
        else if(newState == BluetoothGatt.STATE_CONNECTING) state = "[Connecting]";
        else if(newState == BluetoothGatt.STATE_DISCONNECTED) state = "[Disconnected]";
        else if(newState == BluetoothGatt.STATE_DISCONNECTING) state = "[Disconnecting]";
        DebugPopupLauncher.log("Connection state change to " + state + " with status=" + status);

        Log.d("MBM", "MiBandApi.btGattCallback.onConnectionStateChange" + " " + "status=" + status + ", newState=" + newState);

        // Only a connected state with GATT_SUCCESS counts as up. Any other combination, including
        // connected with an error status, takes the disconnect path below.
        if(newState == BluetoothGatt.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS)
        {
            onConnected();

            // The link came up, so the auth screen's pending timeout is cancelled.
            if(AuthSettingsActivity.timeoutHandler != null) AuthSettingsActivity.timeoutHandler.removeCallbacks(AuthSettingsActivity.timeoutRunnable);

            // When discovery cannot start, the GATT cache is refreshed once and the setting is
            // then turned off. A second failure gets no refresh.
            if(!gatt.discoverServices())
            {
                AppUtils.logError("MiBandApi.btGattCallback.onConnectionStateChange !discoverServices");
                DebugPopupLauncher.log("[ERROR] Discovering services failed!");

                if(isRefreshGattEnabled())
                {
                    DebugPopupLauncher.log("Refresh gatt");
                    refreshGatt();
                    setRefreshGattSetting(false);
                }
            }
            else
            {
                DebugPopupLauncher.log("Discovering services...");
            }
        }

        else
        {
            SetConnectionState(STATE_DISCONNECTED);
            // These three status codes report connection status 4 to BandController. Other codes
            // leave it unchanged.
            if(status == 133 || status == 22 || status == 8)
            {
                BandController.setConnectionStatus(4);
            }

            // Same one-shot refresh as above: it runs only while the setting is on, and the
            // setting is cleared right after.
            if(isRefreshGattEnabled())
            {
                DebugPopupLauncher.log("Refresh gatt");
                refreshGatt();
                setRefreshGattSetting(false);
            }

            // An automatic reconnect happens only with the adapter enabled, outside pairing and
            // with an auth method other than 3.
            if(bluetoothAdapter.isEnabled() && !pairing && MainService.settings.authMethod != 3)
            {
                // The default adapter's state is read again, so a reconnect is also sent while the
                // adapter is still turning on.
                int state1 = BluetoothAdapter.getDefaultAdapter().getState();

                if(state1 == BluetoothAdapter.STATE_ON || state1 == BluetoothAdapter.STATE_TURNING_ON)
                {
                    DebugPopupLauncher.log("Execute reconnect...");
                    // The reconnect runs on gattExecutor, not inside this callback.
                    gattExecutor.execute(new Runnable()
                    {
                        public void noOp() {}
                        
                        @Override
                        public void run()
                        {
                            Log.e("MBM", "MiBandApi.btGattCallback.onConnectionStateChange Reconnect...");

                            // Reconnects are spaced out. For example, with the last one at 10000
                            // ms and now at 10400 ms, the gap of 400 is under 1000, so the thread
                            // sleeps 1000 ms before reconnecting.
                            if((Calendar.getInstance().getTimeInMillis() - lastReconnectTime) < 1000)
                            {
                                AppUtils.logError("MiBandApi.btGattCallback.onConnectionStateChange Reconnect sleep 1000ms...");
                                AppUtils.sleep(1000);
                            }

                            lastReconnectTime = Calendar.getInstance().getTimeInMillis();
                            reconnect();
                        }
                    });
                }
                else
                {
                    AppUtils.logInfo("MiBandApi.btGattCallback.onConnectionStateChange state=" + state1);
                }
            }

            // A link lost during pairing ends the attempt right away through the auth screen's
            // timeout runnable, without waiting for its timer.
            if(pairing)
            {
                if(AuthSettingsActivity.timeoutRunnable != null)
                    AuthSettingsActivity.timeoutRunnable.run();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status)
    {
        super.onServicesDiscovered(g, status);
        Log.d("MBM", "MiBandApi.btGattCallback.onServicesDiscovered");

        // connect clears servicesDiscovered, so only the first discovery callback per link reaches
        // initProfiles.
        if(servicesDiscovered)
        {
            AppUtils.logError("MiBandApi.btGattCallback.onServicesDiscovered x2");
            DebugPopupLauncher.log("Services discovered ignore (called twice)");
            return;
        }

        if(forceDisconnect)
        {
            AppUtils.logError("MiBandApi.btGattCallback.onServicesDiscovered mForceDisconnect=true");
            DebugPopupLauncher.log("Services discovered ignore (force disconnect)");
            return;
        }

        if(status == BluetoothGatt.GATT_SUCCESS)
        {
            DebugPopupLauncher.log("Services discovered ok");
            // Connected is set here, after discovery and before authentication, so status texts
            // show connected while auth is still running.
            SetConnectionState(STATE_CONNECTED);
            // initProfiles runs on callbackExecutor rather than inside this callback.
            callbackExecutor.execute(new Runnable()
            {
                public void noOp() {}
                
                @Override
                public void run()
                {
                    initProfiles();
                }
            });
        }

        else
        {
            DebugPopupLauncher.log("[ERROR] Services discovered failed!");
            // A failed discovery only marks the state as disconnected. The gatt stays open, and
            // the watchdog decides whether to reconnect.
            SetConnectionState(STATE_DISCONNECTED);
        }
    }

    /** Day values shown on the home screen and the widgets (HomeFragment.updateSteps/updateSleepChart write them). */
    public int calories, goalProgress, sleepHours, sleepMinutes;

    /**
     * Asks a connected band for its current steps and battery level (the home, steps and heart-rate
     * screens call it on resume); the callbacks update the fields, the views and the widgets.
     */
    public void requestUpdate()
    {
        // Returns at once without a link or authentication. Nothing is queued for later.
        if(!isConnected() || !isAuthenticated()) return;
        // The synchronous reads run on a new thread so the calling screen's resume is not blocked.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Versions matched by neither series read nothing.
                if(isMiBand1Series())
                {
                    new DBandStepsSync(miBand1Util).onNotify(readCharacteristicSync(miBand1Util.charRealtimeSteps));
                    new BatteryCallback(miBand1Util).onNotify(readCharacteristicSync(miBand1Util.charBattery));
                }
                else if(isMiBand2Or3())
                {
                    new RealtimeStepsCallback(miBand2Util).onNotify(readCharacteristicSync(miBand2Util.charRealtimeSteps));
                    new BatteryCallback2(miBand2Util).onNotify(readCharacteristicSync(miBand2Util.charBattery));
                }
            }
        }).start();
    }

    //------------------------------------------------------------[Notification capabilities]-------------------------------------------------
    // What each band model can show; the notification edit screens, the template editor and
    // NotificationQueue choose their options and alert calls by these.

    /** Mi Band 1 and 1S light their LEDs in a colour. */
    public boolean supportsColor() { return isMiBand1() || isMiBand1S(); }
    /** Mi Band 1 templates use the call, mail and colour elements instead of icons and texts. */
    public boolean hasExtendedElements() { return isMiBand1Series(); }
    /**
     * Same result as hasExtendedElements.
     */
    public boolean useExtendedTemplate() { return hasExtendedElements(); }
    /** Mi Band 2 and 3 show text alerts, which may be transliterated. */
    public boolean supportsTranslit() { return isMiBand2Or3(); }
    /** Mi Band 2 shows a short text alert; Mi Band 3 shows title and message instead. */
    public boolean isTextAlertSupported() { return isMiBand2Series(); }
    /** Mi Band 2 shows texts in pieces, so the template may repeat the content. */
    public boolean supportsRepeat() { return isMiBand2Series(); }
    /** Mi Band 3 has a text display for title and message. */
    public boolean hasTextDisplay() { return isMiBand3Series(); }

    /** Alarm slots the band holds. */
    public int getAlarmCount() { return isMiBand1Series() ? 3 : isMiBand3Series() ? 10 : 5; }
}
