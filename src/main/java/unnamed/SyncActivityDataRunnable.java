/*
 * Pulls step activity history from the band into StepsDB and advances settings.lastSyncTime. A run
 * picks a start time (the last sync, or 40 days back), skips if fewer than 60 seconds have passed,
 * reads a header for that time, then runs the transfer that fills miBand2Util.activityItems and
 * checks its count against the header. While more than one minute of expected samples remains, it
 * runs itself again with retry set. Otherwise it syncs heart rate when supported, optionally reads
 * realtime steps, and calls onSyncEnded with the callback.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.Calendar;

public class SyncActivityDataRunnable implements Runnable {
    MiBandApi device;

    Runnable callback;
    /**
     * retry is false on the first pass and true on every recursive pass; it changes how an empty
     * header is handled.
     */
    boolean retry;

    public SyncActivityDataRunnable(MiBandApi device, Runnable callback) {
        this.device = device;
        this.callback = callback;
        retry = false;
    }

    public void onIdle() {

    }

    @Override
    public void run() {
        if (MainService.settings == null) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable MainService.mSettingsInfo != null");
            return;
        }

        // Set before any band traffic; the early exits below clear it again.
        MainService.bandController.syncInProcess = true;

        // lastSyncTime is kept in seconds and is converted to milliseconds for Calendar.
        long SyncTime = ((long)MainService.settings.lastSyncTime) * 1000;
        // Zero means no sync has happened yet, so the window starts 40 days back and a first-sync
        // toast is shown.
        if (SyncTime == 0) {
            //3456000000 ms is 40 days
            SyncTime = System.currentTimeMillis() - 3456000000L;
            AppUtils.showToast(MainService.context, R.string.sync_first, Toast.LENGTH_LONG);
        }

        Calendar cal = Calendar.getInstance();
        int currTime = (int) (cal.getTimeInMillis() / 1000);

        // A stored time in the future is pulled back to now. The next check then sees a difference
        // of 0 and ends the run with no new data.
        if (MainService.settings.lastSyncTime > currTime) {
            MainService.settings.lastSyncTime = currTime;
            AppUtils.log("MiBandApi.SyncActivityDataRunnable SyncTime > CurrentTime, reset");
        }

        // Runs closer than 60 seconds to the last sync end as no new data. Otherwise the progress
        // message is posted and the sync notification is dismissed before the transfer.
        if ((currTime - MainService.settings.lastSyncTime) < 60) {
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable diff < 60");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_no_new_data), true);
            device.dismissSyncNotification();
            return;
        } else {
            device.notifySyncResult(MainService.context.getString(R.string.sync_data), false);
            device.dismissSyncNotification();
        }

        Calendar syncCal = Calendar.getInstance();
        syncCal.setTimeInMillis(SyncTime);
        // One sample per minute is expected since the start; a first sync expects 3456000000 /
        // 60000 = 57600. A start in the future yields 0.
        int expectedSyncLength = (int)((System.currentTimeMillis() - SyncTime)/60000);
        if (expectedSyncLength < 0) {
            expectedSyncLength = 0;
        }

        AppUtils.log("MiBandApi.SyncActivityDataRunnable expected size: " + expectedSyncLength);

        // The returned header supplies the time of the first sample and the number of samples the
        // transfer should deliver, both used below.
        ActivityDataHeader dataHeader = device.miBand2Util.readDeviceTime(syncCal, (byte) 1);
        if (dataHeader == null) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable dataHeader == null");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        AppUtils.log("MiBandApi.SyncActivityDataRunnable dataHeader dateTime=" + dataHeader.getDateTime().getTime().toString() + ", dataHeader size=" + dataHeader.getSize());

        if (dataHeader.getSize() == 0) {
            // On a recursive pass, an empty header ends the sync normally after a heart-rate sync,
            // without the isMiBand2Or3 check used further down. On the first pass it is reported
            // as no new data.
            if (retry) {
                SyncActivityHrDataRunnable syncActivityHrDataRunnable = new SyncActivityHrDataRunnable(this.device);
                syncActivityHrDataRunnable.run();
                this.device.onSyncEnded(callback);

                return;
            } else {
                AppUtils.logError("MiBandApi.SyncActivityDataRunnable dataHeader size == 0");

                MainService.bandController.syncInProcess = false;
                device.notifySyncResult(MainService.context.getString(R.string.sync_no_new_data), true);
                device.dismissSyncNotification();
                return;
            }
        }

        // Latency is set before the bulk transfer, as the firmware upload also does.
        device.miBand2Util.runSetLatency(0x27);

        if (!device.miBand2Util.startSyncActivityData()) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable !mMiBand2Util.StartSyncActivityData()");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        // A transfer that delivered fewer or more samples than the header announced is treated as
        // an error, and nothing is stored.
        if (dataHeader.getSize() != device.miBand2Util.activityItems.size()) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable dataHeader size != mActivityDataArray size (" + dataHeader.getSize() + "!=" + device.miBand2Util.activityItems.size() + ")");

            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        Log.d("MBM", "MiBandApi.SyncActivityDataRunnable finished mActivityDataArray size=" + device.miBand2Util.activityItems.size());

        System.currentTimeMillis();
        int headerTimeSeconds = (int) (dataHeader.getDateTime().getTimeInMillis() / 1000);

        // insertData stores the samples from headerTimeSeconds on and returns the sync time to
        // persist, which the next pass reads as its start.
        int samplesSyncTime = StepsDB.insertData(device.miBand2Util.activityItems, headerTimeSeconds);

        // update samples sync time
        if (MainService.settings.lastSyncTime != samplesSyncTime) {
            MainService.settings.lastSyncTime = samplesSyncTime;
            SettingsDb.updateSettings();
        }

        // For example, 300 expected minus 240 received leaves 60, so another pass starts from the
        // new lastSyncTime. A remainder of 0 or 1 ends the loop.
        int newExpectedSyncLength = expectedSyncLength - device.miBand2Util.activityItems.size();

        if (newExpectedSyncLength > 1) {
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable diff=" + newExpectedSyncLength);

            retry = true;

            run();
        } else {
            if (device.isMiBand2Or3() && device.hasHeartrateSensor()) {
                // fetch hr data
                SyncActivityHrDataRunnable syncActivityHrDataRunnable = new SyncActivityHrDataRunnable(this.device);
                syncActivityHrDataRunnable.run();
            } else {
                device.syncInProcess = false;
            }

            // With realtimeSteps at 0, the current count is read once synchronously and pushed
            // through RealtimeStepsCallback, so the home view and events still update.
            if (MainService.settings.realtimeSteps == 0) {
                RealtimeStepsCallback realtimeStepsCallback = new RealtimeStepsCallback(MainService.bandController.miBand2Util);
                realtimeStepsCallback.onNotify(MainService.bandController.readCharacteristicSync(MainService.bandController.miBand2Util.charRealtimeSteps));
            }

            this.device.onSyncEnded(callback);
        }
    }
}
