/*
 * Controls heart-rate measurement on a connected band through the standard Bluetooth Heart Rate
 * service. Commands go to the control point charHr1, and readings come back as notifications on
 * charHr2, which HeartrateCallback handles. Most *Message methods set the mode flags, save the
 * mode and refresh the UI on the caller's thread, then post a code to HeartrateHandler. That
 * handler's looper thread runs the matching start or stop method with its Bluetooth writes.
 * Continuous mode is kept alive by watchDog re-posting itself every 15 seconds, and init must
 * succeed first because it sets the link, handler and characteristics.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.heartrate.HeartrateResetPopup;
import evmero.mibandmaster.heartrate.HeartrateSettingsActivity;
import evmero.mibandmaster.miband_api.heartrate.HeartrateIntervalMeasure;
import evmero.mibandmaster.widgets.PulseWidget;
import evmero.mibandmaster2.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class HeartrateUtil implements TextToSpeech.OnInitListener {
    /**
     * Mode values that updateMeasureState stores in settings.hrConstMeasureMode and that
     * applyMeasureMode acts on.
     */
    public static int MODE_IDLE = 0;
    public static int MODE_INTERVAL = 1;
    public static int MODE_CONTINUOUS = 2;
    /**
     * CHAR2 is the service's measurement characteristic, which notifies readings. CHAR1 is its
     * control point, which takes the commands written below.
     */
    public static UUID HEARTRATE_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    public static UUID HEARTRATE_CHAR2_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    public static UUID HEARTRATE_CHAR1_UUID = UUID.fromString("00002a39-0000-1000-8000-00805f9b34fb");
    /**
     * Command and argument bytes for writeHeartrateCommand. The command is offset by
     * alertUtil.typeOffsetD before it is sent.
     */
    public byte CMD_FULL_HR = 0x0;
    public byte CMD_CONTINUOUS = 0x1;
    public byte CMD_MANUAL = 0x2;
    public byte ARG_STOP = 0x0;
    public byte ARG_START = 0x1;
    MiBandApi bluetooth;
    /**
     * A HeartrateHandler running on its own thread. Each *Message method removes pending codes
     * before posting, so repeated requests collapse into one.
     */
    Handler watchdogHandler;
    /**
     * Mode flags read by updateMeasureState to pick the saved mode, where continuous takes
     * precedence over interval. manualMeasuring is also cleared by HeartrateCallback after a
     * reading.
     */
    public boolean manualMeasuring;
    public boolean continuousMeasuring;
    public boolean intervalMeasuring;
    BluetoothGattCharacteristic charHr1;
    BluetoothGattCharacteristic charHr2;
    public TextToSpeech tts;
    /**
     * Pending authentication recheck from startContinuousMeasure. It is replaced on each start and
     * cancelled by stopContinuousMeasure.
     */
    private Timer timer;
    /**
     * Writes 0x14 followed by the interval byte to the control point and reports only whether the
     * write succeeded. disableFullHr sends interval 0.
     */
    public boolean setFullHrState(byte interval) {
        byte[] command = new byte[]{(byte) 0x14, interval};
        if (!bluetooth.writeCharacteristicSync(charHr1, command)) {
            AppUtils.logError("MiBandApi.HeartrateUtil.SetFullHrState !WriteCharacteristic");
            return false;
        }
        return true;
    }

    /**
     * Builds 0x15, then the command plus typeOffsetD wrapped to a byte, then the state. With an
     * offset of 0, starting a manual measure sends {0x15, 0x02, 0x01}.
     */
    public boolean writeHeartrateCommand(byte command, byte state) {
        byte[] bytes = new byte[]{(byte) 0x15, (byte) (bluetooth.alertUtil.typeOffsetD + command), state};
        if (!bluetooth.writeCharacteristicSync(charHr1, bytes)) {
            AppUtils.logError("MiBandApi.HeartrateUtil.WriteHeartrateCommand !WriteCharacteristic");
            return false;
        }
        return true;
    }

    /**
     * Clears the mode flags and starts a fresh handler thread on every call, even when the GATT
     * checks below fail. Returns false if the GATT, the service or either characteristic is
     * missing. The speech engine is created only when speech is enabled and none exists yet, and
     * onInit sets its language later.
     */
    public boolean init(MiBandApi mibandapi) {
        bluetooth = mibandapi;
        manualMeasuring = false;
        continuousMeasuring = false;
        intervalMeasuring = false;
        HandlerThread handlerThread = new HandlerThread("HeartRateHandlerThread");
        handlerThread.start();
        watchdogHandler = new HeartrateHandler(this, handlerThread.getLooper());
        if (bluetooth.gatt == null) {
            Log.e("MBM", "MiBandApi.HeartrateUtil.Init mBluetoothGatt == null");
            return false;
        }
        BluetoothGattService service = bluetooth.gatt.getService(HEARTRATE_SERVICE_UUID);
        if (service == null) {
            AppUtils.logError("MiBandApi.HeartrateUtil.Init serviceHeartrate == null");
            DebugPopupLauncher.log("[ERROR] Heartrate util initializing failed! (serviceHeartrate is null)");
            return false;
        }
        charHr2 = service.getCharacteristic(HEARTRATE_CHAR2_UUID);
        if (charHr2 == null) {
            AppUtils.logError("MiBandApi.HeartrateUtil.Init mCharHeartrate2 == null");
            DebugPopupLauncher.log("[ERROR] Heartrate util initializing failed! (mCharHeartrate2 is null)");
            return false;
        }
        charHr1 = service.getCharacteristic(HEARTRATE_CHAR1_UUID);
        if (charHr1 == null) {
            AppUtils.logError("MiBandApi.HeartrateUtil.Init mCharHeartrate1 == null");
            DebugPopupLauncher.log("[ERROR] Heartrate util initializing failed! (mCharHeartrate1 is null)");
            return false;
        }
        DebugPopupLauncher.log("Heartrate util initializing ok");
        if (MainService.settings.ttsEnabled == 1) {
            if (tts == null) {
                tts = new TextToSpeech(MainService.context, this);
            }
        }
        return true;
    }

    /**
     * Turns on reading notifications, clears the full heart-rate state, writes the sleep-assist
     * start or stop, then turns notifications off. A failed command write still disables
     * notifications before returning false.
     */
    public synchronized boolean setSleepAssist(boolean isSleepAssist) {
        AppUtils.logInfo("MiBandApi.HeartrateUtil.SetSleepAssist state=" + isSleepAssist);
        if (!enableHeartrateNotify()) {
            AppUtils.logError("MiBandApi.HeartrateUtil.SetSleepAssist !EnableHeartrateNotify");
            return false;
        }
        disableFullHr();
        if (!writeHeartrateCommand(CMD_FULL_HR, isSleepAssist ? ARG_START : ARG_STOP)) {
            AppUtils.logError("MiBandApi.HeartrateUtil.SetSleepAssist !WriteHeartrateCommand");
            disableHeartrateNotify();
            return false;
        }
        if (!disableHeartrateNotify()) {
            AppUtils.logError("MiBandApi.HeartrateUtil.SetSleepAssist !DisableHeartrateNotify");
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless the band is connected. Interval mode posts code 5 and keeps its alarm.
     * Any other mode first cancels the interval alarm, and continuous then posts code 1, so idle
     * only cancels the alarm.
     */
    public void applyMeasureMode() {
        if (!MainService.bandController.CheckConnection()) {
            return;
        }
        if (MainService.settings.hrConstMeasureMode == MODE_INTERVAL) {
            startIntervalMeasureMessage();
            return;
        }
        AppUtils.cancelAlarm(MainService.context, HeartrateIntervalMeasure.class);
        if (MainService.settings.hrConstMeasureMode == MODE_CONTINUOUS) {
            startContinuousMeasureMessage();
        }
    }

    /**
     * Sends a full-HR stop, then the new interval, then turns notifications off. The result
     * reflects only the interval write.
     */
    public boolean enableFullHr(byte interval) {
        synchronized (this) {
            AppUtils.logInfo("MiBandApi.HeartrateUtil.EnableFullHr interval=" + interval);
            boolean result;
            synchronized (this) {
                writeHeartrateCommand(CMD_FULL_HR, ARG_STOP);
                result = setFullHrState(interval);
                disableHeartrateNotify();
            }
            return result;
        }
    }

    /**
     * Mode -1 turns sleep assist on. Any other nonzero mode is cast to a byte and sent as the
     * interval, so 5 gives 5 and 300 wraps to 44. Mode 0 turns sleep assist off and then full HR
     * off, and because of ||, a failed sleep-assist write skips disableFullHr and returns false.
     */
    public boolean setHeartrateMode(int mode) {
        boolean result = true;
        if (mode == -1) {
            return setSleepAssist(true);
        }
        if (mode != 0) {
            return enableFullHr((byte) mode);
        }
        if (!setSleepAssist(false) || !disableFullHr())
            result = false;
        return result;
    }

    /**
     * Registers a new HeartrateCallback on the measurement characteristic on every call. Returns
     * false without touching the link when bluetooth is not set.
     */
    public boolean enableHeartrateNotify() {
        return bluetooth != null && bluetooth.enableNotification(charHr2, new HeartrateCallback(this));
    }

    public boolean disableHeartrateNotify() {
        return bluetooth != null && bluetooth.disableNotification(charHr2);
    }

    public boolean disableFullHr() {
        synchronized (this) {
            AppUtils.logInfo("MiBandApi.HeartrateUtil.DisableFullHr");
            boolean result;
            synchronized (this) {
                writeHeartrateCommand(CMD_FULL_HR, ARG_STOP);
                result = setFullHrState((byte) 0);
                disableHeartrateNotify();
            }
            return result;
        }
    }

    /**
     * Checks the adapter, connection and authentication, then writes the single byte 0x16 to the
     * control point. While continuousMeasuring is true it takes a 15 s wake lock and posts code 0
     * again after 15 s. A failed check or write posts nothing, which ends the chain.
     */
    public boolean watchDog() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.WatchDog");
        if (!MainService.bandController.isAdapterEnabled()) {
            AppUtils.logError("MiBandApi.HeartrateUtil.WatchDog !MainService.mMiBandApi.IsBluetoothEnabled()");
            return false;
        }
        if (!MainService.bandController.isConnected()) {
            AppUtils.logError("MiBandApi.HeartrateUtil.WatchDog !MainService.mMiBandApi.IsConnected()");
            return false;
        }
        if (!MainService.bandController.isAuthenticated()) {
            AppUtils.logError("MiBandApi.HeartrateUtil.WatchDog !MainService.mMiBandApi.IsAuth()");
            return false;
        }
        byte[] command = new byte[]{(byte) 0x16};
        if (!bluetooth.writeCharacteristicSync(charHr1, command)) {
            AppUtils.logError("MiBandApi.HeartrateUtil.WatchDog !WriteCharacteristic");
            return false;
        }
        if (continuousMeasuring && watchdogHandler != null) {
            AppUtils.acquireWakeLock(MainService.context, 15000);
            watchdogHandler.sendEmptyMessageDelayed(0, 15000);
        }
        return true;
    }

    /**
     * Runs on the handler thread after startContinuousMeasureMessage has set the flag. A stop is
     * written before the start, and a failure at either write disables notifications and returns
     * false.
     */
    public boolean startContinuousMeasure() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StartContinuousMeasure");
        if (!enableHeartrateNotify()) {
            AppUtils.logError("MiBandApi.HeartrateUtil.StartContinuousMeasure !EnableHeartrateNotify");
            return false;
        }
        if (!writeHeartrateCommand(CMD_CONTINUOUS, ARG_STOP)) {
            AppUtils.logError("MiBandApi.HeartrateUtil.StartContinuousMeasure !WriteHeartrateCommand");
            disableHeartrateNotify();
            return false;
        }
        if (!writeHeartrateCommand(CMD_CONTINUOUS, ARG_START)) {
            AppUtils.logError("MiBandApi.HeartrateUtil.StartContinuousMeasure !WriteHeartrateCommand");
            disableHeartrateNotify();
            return false;
        }
        // Removing any queued code 0 before posting keeps a single watchdog chain running.
        if (watchdogHandler != null) {
            AppUtils.acquireWakeLock(MainService.context, 15000);
            watchdogHandler.removeMessages(0);
            watchdogHandler.sendEmptyMessageDelayed(0, 15000);
        }
        // If authentication fails now, a single timer replaces any earlier one and rechecks after
        // 300000 ms, which is five minutes. A second failure posts a stop and opens
        // HeartrateResetPopup on the main thread. The method still returns true in this case.
        if (!BandController.authenticate()) {
            if (timer != null) {
                timer.cancel();
                if (timer != null) {
                    timer.purge();
                    timer = null;
                }
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    if (!BandController.authenticate()) {
                        HeartrateUtil.this.stopContinuousMeasureMessage();
                        final Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(MainService.context, HeartrateResetPopup.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainService.context.startActivity(intent);
                            }
                        });
                    }
                }
            }, 300000);
        }
        return true;
    }

    /**
     * The flag is cleared first so a watchDog already running does not post itself again. Removing
     * code 0 drops a watchdog already queued, and the authentication timer is cancelled last.
     */
    public void stopContinuousMeasure() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StopContinuousMeasure");
        continuousMeasuring = false;
        writeHeartrateCommand(CMD_CONTINUOUS, ARG_STOP);
        if (watchdogHandler != null) {
            watchdogHandler.removeMessages(0);
        }
        disableHeartrateNotify();
        Log.d("MBM", "MiBandApi.HeartrateUtil.StopContinuousMeasure out");
        if (timer != null) {
            timer.cancel();
            if (timer != null) {
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Leaves interval and manual mode, saves continuous as the mode and refreshes the UI before
     * the handler does the Bluetooth work. Clearing queued codes 1 and 2 means only this latest
     * start or stop runs.
     */
    public void startContinuousMeasureMessage() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StartContinuousMeasureSendMessage");
        if (intervalMeasuring) {
            intervalMeasuring = false;
            AppUtils.cancelAlarm(MainService.context, HeartrateIntervalMeasure.class);
        }
        manualMeasuring = false;
        continuousMeasuring = true;
        updateMeasureState();
        HeartrateFragment.updateFabTitles();
        if (watchdogHandler != null) {
            watchdogHandler.removeMessages(1);
            watchdogHandler.removeMessages(2);
            watchdogHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Saves the new mode and refreshes the UI, then replaces any queued start or stop with code 2.
     * updateMeasureState saves interval or idle depending on intervalMeasuring.
     */
    public void stopContinuousMeasureMessage() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StopContinuousMeasureSendMessage");
        continuousMeasuring = false;
        updateMeasureState();
        HeartrateFragment.updateFabTitles();
        if (watchdogHandler != null) {
            watchdogHandler.removeMessages(1);
            watchdogHandler.removeMessages(2);
            watchdogHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Sets manualMeasuring before enabling notifications, so HeartrateCallback treats the first
     * reading as the end of this measurement and turns notifications off itself.
     */
    public boolean startManualMeasure() {
        synchronized (this) {
            synchronized (this) {
                Log.d("MBM", "MiBandApi.HeartrateUtil.StartManualMeasure");
                manualMeasuring = true;
                if (enableHeartrateNotify()) {
                    if (!writeHeartrateCommand(CMD_MANUAL, ARG_START)) {
                        AppUtils.logError("MiBandApi.HeartrateUtil.StartManualMeasure !WriteHeartrateCommand");
                        disableHeartrateNotify();
                        return false;
                    }
                    Log.d("MBM", "MiBandApi.HeartrateUtil.StartManualMeasure out");
                    return true;
                }
                AppUtils.logError("MiBandApi.HeartrateUtil.StartManualMeasure !EnableHeartrateNotify");
                return false;
            }
        }
    }

    /**
     * Manual mode does not change the saved mode, which updateMeasureState derives only from the
     * continuous and interval flags. Code 3 is posted after dropping queued codes 3 and 4.
     */
    public void startManualMeasureMessage() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StartManualMeasureSendMessage");
        manualMeasuring = true;
        updateMeasureState();
        HeartrateFragment.updateFabTitles();
        if (watchdogHandler != null) {
            watchdogHandler.removeMessages(3);
            watchdogHandler.removeMessages(4);
            watchdogHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Clears the flag and refreshes the UI first, then writes the manual stop and turns
     * notifications off.
     */
    public void stopManualMeasure() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StopManualMeasure");
        manualMeasuring = false;
        updateMeasureState();
        HeartrateFragment.updateFabTitles();
        writeHeartrateCommand(CMD_MANUAL, ARG_STOP);
        disableHeartrateNotify();
    }

    /**
     * Only queues code 4. The flag and UI change when the handler runs stopManualMeasure.
     */
    public void stopManualMeasureMessage() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StopManualMeasureSendMessage");
        if (watchdogHandler != null) {
            watchdogHandler.removeMessages(3);
            watchdogHandler.removeMessages(4);
            watchdogHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Ends continuous measuring first if it is on, then schedules the HeartrateIntervalMeasure
     * alarm at the current time.
     */
    public void startIntervalMeasure() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StartIntervalMeasure");
        if (continuousMeasuring) {
            stopContinuousMeasure();
        }
        AppUtils.logInfo("MiBandApi.HeartrateUtil.StartIntervalMeasure MainService.mSettingsInfo.hr_interval_measure=" + MainService.settings.hrIntervalMeasure);
        AppUtils.scheduleAlarm(MainService.context, HeartrateIntervalMeasure.class, System.currentTimeMillis());
    }

    /**
     * Called by the speech engine once it is set up. It tries the device locale and falls back to
     * English when that locale's data is missing or unsupported, and a failed setup leaves the
     * language unset.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setLanguage(Locale.ENGLISH);
            }
        }
    }

    /**
     * Marks interval mode, saves it and refreshes the UI, then posts code 5 so
     * startIntervalMeasure runs on the handler thread.
     */
    public void startIntervalMeasureMessage() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StartIntervalMeasureSendMessage");
        intervalMeasuring = true;
        updateMeasureState();
        HeartrateFragment.updateFabTitles();
        if (watchdogHandler != null) {
            watchdogHandler.removeMessages(3);
            watchdogHandler.removeMessages(4);
            watchdogHandler.sendEmptyMessage(5);
        }
    }

    /**
     * Runs on the caller's thread with no Bluetooth write. It clears the flag, saves the resulting
     * mode and cancels the interval alarm.
     */
    public void stopIntervalMeasure() {
        Log.d("MBM", "MiBandApi.HeartrateUtil.StopIntervalMeasure");
        intervalMeasuring = false;
        updateMeasureState();
        HeartrateFragment.updateFabTitles();
        AppUtils.cancelAlarm(MainService.context, HeartrateIntervalMeasure.class);
    }

    /**
     * Synchronous read of the control point that accepts only a 2-byte reply. {1, 0x3C} gives
     * sleep assist on with interval 60, and {0, 0xFF} gives off with 255. Null or any other length
     * yields null.
     */
    public HeartrateConfig readHeartrateConfig() {
        byte[] data = bluetooth.readCharacteristicSync(charHr1);
        return (data == null || data.length != 2)
                ? null : new HeartrateConfig(data[0] == 1, data[1] & 0xff);
    }

    /**
     * Picks continuous over interval over idle, then stores the result in the shared settings and
     * the settings database. The status-bar and settings-screen refresh is posted to the main
     * looper because callers such as stopManualMeasure run on the handler thread.
     */
    public void updateMeasureState() {
        SettingsInfo settings;
        int measureMode;

        if (continuousMeasuring) {
            settings = MainService.settings;
            measureMode = MODE_CONTINUOUS;
        } else {
            if (intervalMeasuring) {
                settings = MainService.settings;
                measureMode = MODE_INTERVAL;
            }
            else {
                settings = MainService.settings;
                measureMode = MODE_IDLE;
            }
        }
        settings.hrConstMeasureMode = measureMode;
        SettingsDb.updateSettings();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                if (MainService.notification != null) {
                    MainService.updateStatusBarIcons();
                    MainService.notifyStatusBar();
                }
                if (HeartrateSettingsActivity.appContext != null) {
                    HeartrateSettingsActivity.updateMeasurePrefs();
                }
            }
        });
    }

    /**
     * Advances one step through a cycle: interval goes to continuous, continuous goes to stopped,
     * and idle goes to interval.
     */
    public void resumeMeasure() {
        if (intervalMeasuring) {
            startContinuousMeasureMessage();
        } else if (continuousMeasuring) {
            stopContinuousMeasureMessage();
        } else {
            startIntervalMeasureMessage();
        }
    }

    public static void notifyPulse(int value) {
        RequestSender.handleResult(462332 + value);
    }

    /**
     * Zero pulses are ignored. Otherwise the value becomes the controller's current heart rate and
     * is broadcast to the pulse widget. View updates are posted to the main looper, and each
     * fragment is touched only when its static reference is set.
     */
    public static void onPulseReceived(int pulse) {
        if (pulse != 0) {
            HeartrateFragment.refreshData();
            MainService.bandController.heartRate = pulse;
            PulseWidget.sendUpdateBroadcast(MainService.context);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (HeartrateFragment.snackbar != null) {
                        HeartrateFragment.snackbar.setText(
                                String.format(MainService.context.getString(R.string.your_pulse), pulse));
                        HeartrateFragment.snackbar.show();
                    }
                    if (HomeFragment.appContext != null) {
                        HomeFragment.updateViews();
                        HomeFragment.updateHeartRateChart();
                    }
                }
            });
            if (StatsInfoFragment.appContext != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        StatsInfoFragment.updateCounters();
                    }
                });
            }
        }
    }

    public static void clearState() {
        BandController.exitApp();
    }

    /**
     * Shows a known pulse (the service's startup seed) on the home screen and the pulse widget,
     * without the snackbar and chart refresh of a new reading.
     */
    public static void updateHeartRate(int pulse) {
        MainService.bandController.heartRate = pulse;
        PulseWidget.sendUpdateBroadcast(MainService.context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                HomeFragment.updateViews();
            }
        });
    }
}
