/*
 * Alternative sync path that collects activity data through a DataFetchCallback listener instead
 * of a pipe. fetchActivityData hands a header list and a flag to that listener, sends the request
 * and waits until a 10-second wait passes without the flag being cleared. parseActivityHeader and
 * parseActivityData are public helpers that turn raw header and record packets into
 * TimestampedData and ActivityData objects. run then checks the combined byte count against the
 * first header, stores the items and advances lastSyncTime, with the same timing checks as the
 * pipe-based task.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncActivityRunnable implements Runnable {
    public int syncState;
    Runnable doneCallback;
    private MiBandApi device;

    public SyncActivityRunnable(MiBandApi device, Runnable callback) {
        doneCallback = callback;
        syncState = -1;
        this.device = device;
    }


    /**
     * Registers the listener and sends the request; the list is returned even when registration or
     * the request fails.
     */
    private ArrayList<TimestampedData> fetchActivityData() {
        final ArrayList<TimestampedData> activityDataHeaderArrayList = new ArrayList<TimestampedData>();
        final AtomicBoolean atomicFinish = new AtomicBoolean(false);

        NotifyListener fetchDataListener = new DataFetchCallback(this, atomicFinish, activityDataHeaderArrayList);

        if (device.miBand1Util.enableActivityNotifications(fetchDataListener)) {
            if (device.miBand1Util.requestActivityData()) {

                // The flag starts false, so at least one wait happens. Each pass sets the flag to
                // true and waits up to 10 seconds on the list's monitor. Another pass happens only
                // if the flag was set back to false during the wait, which only DataFetchCallback
                // can do, since it is the only other holder of the flag. An interrupt skips
                // straight to the loop test.
                while (!atomicFinish.get()) {
                    atomicFinish.getAndSet(true);
                    synchronized (activityDataHeaderArrayList) {
                        try {
                            activityDataHeaderArrayList.wait(10000L);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }
            } else {
                AppUtils.logError("MiBandApi.SyncActivityDataRunnable1 fetch data command failed");
            }

            // Called after waiting whether or not the request succeeded, as long as notifications
            // were enabled.
            device.miBand1Util.fetchActivityData();
        }

        return activityDataHeaderArrayList;
    }

    public void JloLLIaPa() {
    }

    /**
     * Parses an 11-byte header: category, year offset from 2000, month, day, hour, minute and
     * second, then little-endian byte and pack counts. For category 1 both counts are scaled by
     * the record size, so a count of 100 on a 3-byte band becomes 300 and is stored as totalLen. A
     * zero pack count yields the finished form of TimestampedData.
     */
    public TimestampedData parseActivityHeader(byte[] value) {
        int mCategory = value[0];
        int mTimeYear = value[1] + 2000;
        int mTimeMonth = value[2];
        int mTimeDay = value[3];
        int mTimeHour = value[4];
        int mTimeMinute = value[5];
        int mTimeSec = value[6];
        int mDataBytesCount = (value[7] & 0xFF) | ((value[8] & 0xFF) << 8);
        int mPackCount = (value[9] & 0xFF) | ((value[10] & 0xFF) << 8);

        int itemsPerPack = 3;
        if (mCategory == 1) {
            if (device.isMiBand1S()) {
                itemsPerPack = 4;
            } else {
                itemsPerPack = 3;
            }
            mDataBytesCount *= itemsPerPack;
            mPackCount *= itemsPerPack;
        }

        GregorianCalendar timeCalendar = new GregorianCalendar(mTimeYear, mTimeMonth, mTimeDay, mTimeHour, mTimeMinute, mTimeSec);
        TimestampedData timestampedData;

        if (mPackCount == 0) {
            timestampedData = new TimestampedData<ActivityData>(timeCalendar, true);
        } else {
            timestampedData = new TimestampedData<ActivityData>(timeCalendar, mPackCount);
        }

        timestampedData.setTotalLen(mDataBytesCount);
        return timestampedData;
    }

    /**
     * Splits a record packet into ActivityData, skipping its first byte. Each record is category,
     * intensity and steps, plus a heart-rate byte when isMiBand1S. A 13-byte packet on a 3-byte
     * band gives records at offsets 1, 4, 7 and 10.
     */
    public ArrayList<ActivityData> parseActivityData(byte[] value) {
        int packSize = value.length;
        int itemsPerPack = 3;

        int bytesRead = 1;
        if (device.isMiBand1S()) {
            itemsPerPack = 4;
        } else {
            itemsPerPack = 3;
        }

        ArrayList<ActivityData> timestampedDataArrayList = new ArrayList<ActivityData>();
        while (bytesRead < packSize) {

            timestampedDataArrayList.add(device.isMiBand1S() ?
                    new ActivityData(value[bytesRead + 1] & 0xff,
                            value[bytesRead + 2] & 0xff,
                            value[bytesRead] & 0xff,
                            value[bytesRead + 3] & 0xff) :
                    new ActivityData(value[bytesRead + 1] & 0xff,
                            value[bytesRead + 2] & 0xff,
                            value[bytesRead] & 0xff));

            bytesRead += itemsPerPack;
        }
        return timestampedDataArrayList;
    }

    /**
     * Follows the same timing checks and storage steps as ActivityDataSyncTask.run, but gathers
     * the data through fetchActivityData; an empty result is reported as a sync error.
     */
    @Override
    public void run() {
        if (MainService.settings == null) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable1 MainService.mSettingsInfo != null");
            return;
        }

        MainService.bandController.syncInProcess = true;
        // Converts seconds to milliseconds; zero means never synced, so the start falls back to 40
        // days ago.
        long syncTime = MainService.settings.lastSyncTime * 1000L;
        if (syncTime == 0) {
            long before40Days = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
            syncTime = before40Days;
            AppUtils.showToast(MainService.context, R.string.sync_first, Toast.LENGTH_LONG);
        }

        int currentTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        // Clamping a future time to now makes the next check end the sync as having no new data.
        if (MainService.settings.lastSyncTime > currentTime) {
            MainService.settings.lastSyncTime = currentTime;
            AppUtils.log("MiBandApi.SyncActivityDataRunnable SyncTime > CurrentTime, reset");
        }
        if (currentTime - MainService.settings.lastSyncTime < 60) {
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable diff < 60");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_no_new_data), true);
            device.dismissSyncNotification();
            return;
        }

        Calendar tmpCal = Calendar.getInstance();
        tmpCal.setTimeInMillis(syncTime);
        int expectedSize = (int) ((System.currentTimeMillis() - syncTime) / (60000L));
        if (expectedSize < 0) {
            expectedSize = 0;
        }

        AppUtils.log("MiBandApi.SyncActivityDataRunnable1 expected size: " + expectedSize);
        device.notifySyncResult(MainService.context.getString(R.string.sync_data), false);
        device.dismissSyncNotification();


        ArrayList<TimestampedData> activityDataHeaderArrayList = fetchActivityData();


        if (activityDataHeaderArrayList == null || activityDataHeaderArrayList.size() == 0) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable1 dataHeader == null");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        ArrayList<ActivityData> activityDataArrayList = new ArrayList<ActivityData>();
        TimestampedData header = activityDataHeaderArrayList.get(0);
        AppUtils.log("MiBandApi.SyncActivityDataRunnableOld header=" + header.totalLen + " " + AppUtils.formatTime((int) (header.timestamp.getTimeInMillis() / 1000L)));


        int index = 0;
        int i;
        int j;
        ArrayList<ActivityData> items;

        // Flattens each block's records in order; index ends as the total item count.
        for (i = 0; i < activityDataHeaderArrayList.size(); i++) {
            items = activityDataHeaderArrayList.get(i).items;
            for (j = 0; j < items.size(); j++) {
                activityDataArrayList.add(items.get(j));
                index++;
            }
        }

        int itemsPerPack = 3;
        if (device.isMiBand1S()) {
            itemsPerPack = 4;
        } else {
            itemsPerPack = 3;
        }
        // Unlike the pipe task, this comparison is in bytes, matching the scaling that
        // parseActivityHeader applies to totalLen: 100 items on a 3-byte band give 300.
        int dataBytesCount = index * itemsPerPack;
        if (dataBytesCount == 0) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable1 dataHeader size == 0");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_no_new_data), true);
            device.dismissSyncNotification();
            return;
        }

        if (header.totalLen != dataBytesCount) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnable1 (" + header.totalLen + "!=" + dataBytesCount + ")");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        Log.d("MBM", "MiBandApi.SyncActivityDataRunnable1 finished activityDataArray.size()=" + activityDataArrayList.size());
        long ttime = System.currentTimeMillis();

        // Stores the items from the first header's start time; the returned timestamp is persisted
        // as lastSyncTime only when it changed.
        int maxTS = StepsDB.insertData(activityDataArrayList, (int) (header.timestamp.getTimeInMillis() / 1000L));

        if (MainService.settings.lastSyncTime != maxTS) {
            MainService.settings.lastSyncTime = maxTS;
            SettingsDb.updateSettings();
        }

        // The shortfall against the minute estimate is only logged, and only when more than one
        // record is missing.
        int sizeDiff = expectedSize - activityDataArrayList.size();
        if (sizeDiff > 1) {
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnable1 diff=" + sizeDiff);
        }

        device.miBand1Util.setAlarmClock(Calendar.getInstance(), 0);
        MainService.bandController.syncInProcess = false;
        device.onSyncEnded(doneCallback);

        // With realtimeSteps at zero, the realtime-steps characteristic is read once and fed
        // through DBandStepsSync as a notification.
        if (MainService.settings.realtimeSteps == 0) {
            DBandStepsSync dbandSync = new DBandStepsSync(MainService.bandController.miBand1Util);
            dbandSync.onNotify(MainService.bandController.readCharacteristicSync(MainService.bandController.miBand1Util.charRealtimeSteps));
        }
    }
}
