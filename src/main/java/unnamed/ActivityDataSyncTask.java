/*
 * Pulls stored activity records from the band over notifications and saves them to the steps
 * database. onNotify runs once per notification. It checks 11-byte headers and data packets
 * against per-block byte counts and copies the accepted bytes into a pipe. On its own thread, run
 * reads headers and 3- or 4-byte records back out of that pipe through readActivityData until a
 * block carries no items. A watchdog timer is rearmed after each accepted packet, and when it
 * fires it closes the pipe, so the blocked reader fails and run reports a sync error. The header
 * fields and the pipe are shared between the notification thread and the reading thread.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * run resets all block state and recreates the pipe at its start, so the same instance can run
 * another sync.
 */
public class ActivityDataSyncTask implements Runnable, NotifyListener {


    /**
     * A cancelled java.util.Timer cannot schedule again, so startTimeout always creates a new one
     * instead of reusing this.
     */
    private Timer timer = null;

    private TimerTask timerTask = null;

    /**
     * headReceived is set by the first 11-byte header of a sync; headReady is set by onHeader, and
     * checkDataComplete rejects data until it is true.
     */
    public boolean headReceived = false;
    public boolean headReady = false;
    /**
     * Category and scaled byte length of the first header; a later 11-byte packet that differs in
     * either is counted as data, not as a new header.
     */
    public int currentType = -1;
    public int currentLength = -1;
    /**
     * Expected and received byte counts of the current block: totalDataLen is the scaled pack
     * count from its header, and receivedLen sums the lengths of accepted data packets.
     */
    public int totalDataLen = 0;
    public int receivedLen = 0;

    /**
     * The notification thread writes accepted packets into pipeOut and run reads them from pipeIn;
     * closeStreams closes and nulls both, which is how stop and the timeout abort a pending read.
     */
    public PipedInputStream pipeIn = null;
    public PipedOutputStream pipeOut = null;


    private MiBandApi device;
    Runnable doneCallback;

    public ActivityDataSyncTask(MiBandApi device, Runnable callback) {
        this.device = device;
        doneCallback = callback;
    }

    /**
     * Set by stop and by the timeout task, reset at the start of run; volatile because those run
     * on other threads.
     */
    public volatile boolean stopped = false;

    /**
     * Schedules a single StopGetActivitiesTask i milliseconds ahead; callers cancel the previous
     * timer through stopTimers first.
     */
    private void startTimeout(int i) {
        this.timer = new Timer();
        this.timerTask = new StopGetActivitiesTask(this);
        this.timer.schedule(timerTask, i);
    }

    /**
     * Cancels the timer and its task and drops both references so the next startTimeout starts
     * fresh; a NullPointerException here is logged instead of thrown.
     */
    private void stopTimers() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
                if (this.timer != null)
                    this.timer.purge();
                this.timer = null;
            }
            if (this.timerTask != null) {
                this.timerTask.cancel();
                this.timerTask = null;
            }
        } catch (NullPointerException e) {
            AppUtils.logError("StopTimers NullPointerException " + e.getMessage());
        }
    }

    /**
     * Used once before reading starts, giving the band 12 seconds to send its first packet before
     * the pipe is closed.
     */
    private synchronized void restartTimers() {
        stopTimers();
        startTimeout(12000);
    }

    /**
     * Reads one block from the pipe: the 11-byte header, then its records. For category 1 the
     * record byte count is the pack count times 3, or times 4 when isMiBand1S, so 20 packs yield
     * 20 records on either kind of band. The returned totalLen is the unscaled 16-bit count from
     * header bytes 7 and 8. Returns null when the pipe is gone or a read fails.
     */
    private TimestampedData readActivityData() {
        if (this.pipeIn == null) {
            return null;
        }

        int mCategory = 1;
        int mTimeYear = 1970;
        int mTimeMonth = 1;
        int mTimeDay = 1;
        int mTimeHour = 1;
        int mTimeMinute = 1;
        int mTimeSec = 1;
        int mDataBytesCount = 0;
        int mPackCount = 0;
        int itemsPerPack = 3;
        if (MainService.bandController.isMiBand1S()) {
            itemsPerPack = 4;
        } else {
            itemsPerPack = 3;
        }
        GregorianCalendar mTime = null;

        ArrayList<ActivityData> items = null;
        try {
            // read returns 0 to 255, or -1 at end of stream; the byte cast makes the category
            // signed.
            mCategory = (byte) pipeIn.read();
            // The year is an offset from 2000, so a byte of 15 gives 2015.
            mTimeYear = pipeIn.read() + 2000;
            mTimeMonth = pipeIn.read();
            mTimeDay = pipeIn.read();
            mTimeHour = pipeIn.read();
            mTimeMinute = pipeIn.read();
            mTimeSec = pipeIn.read();
            // Two little-endian 16-bit counts, low byte first: bytes 0x2C, 0x01 give 44 + 256 =
            // 300.
            mDataBytesCount = (((byte) pipeIn.read()) & 0xFF) | ((((byte) pipeIn.read()) & 0xFF) << 8);
            mPackCount = (((byte) pipeIn.read()) & 0xFF) | ((((byte) pipeIn.read()) & 0xFF) << 8);
            mTime = new GregorianCalendar(mTimeYear, mTimeMonth, mTimeDay, mTimeHour, mTimeMinute, mTimeSec);

            // Only category 1 scales the pack count into bytes; for any other category the pack
            // count itself is used as the byte budget.
            int mDataBytesCount2 = mPackCount;

            if (mCategory == 1) {
                mDataBytesCount2 *= itemsPerPack;
            }

            items = new ArrayList<ActivityData>(mDataBytesCount2 / 3);

            int mPackSize = mDataBytesCount2;
            // Consumes whole 3- or 4-byte records until the byte budget is used up; 20 packs on a
            // 4-byte band means 80 bytes and 20 records.
            while (mPackSize > 0) {
                int category = pipeIn.read() & 0xFF;
                int intensity = pipeIn.read() & 0xFF;
                int steps = pipeIn.read() & 0xFF;
                if (MainService.bandController.isMiBand1S()) {
                    int heartRate = pipeIn.read() & 0xFF;
                    items.add(new ActivityData(intensity, steps, category, heartRate));
                    mPackSize -= 4;
                    continue;
                }
                items.add(new ActivityData(intensity, steps, category));
                mPackSize -= 3;
            }
        } catch (IOException e) {
            AppUtils.logError("ParseActivityDataHeader IOException" + e.getMessage());
            return null;
        } catch (NullPointerException e) {
            AppUtils.logError("ParseActivityDataHeader NullPointerException " + e.getMessage());
            return null;
        }

        TimestampedData ts;
        // A header with zero packs gets the finished form of TimestampedData.
        if (mPackCount == 0) {
            ts = new TimestampedData(mTime, true);
        } else {
            ts = new TimestampedData(mTime, items);
        }

        ts.setTotalLen(mDataBytesCount);
        return ts;
    }


    public void JloLLIaPa() {
    }

    /**
     * Aborts the sync: cancels the watchdog and closes the pipe, which makes run's pending read
     * fail.
     */
    public synchronized void stop() {
        stopped = true;
        stopTimers();
        closeStreams();
    }

    /**
     * Starts a new block: totalDataLen receives the scaled pack count, and receivedLen restarts at
     * zero so checkDataComplete counts only this block's packets.
     */
    public void onHeader(int totalDataLen, int currentLength, Calendar mTime) {
        headReady = true;
        this.totalDataLen = totalDataLen;
        this.receivedLen = 0;
        MainService.bandController.isMiBand1S();
    }

    /**
     * Called after each packet. While more data is expected, the watchdog is pushed back by 5
     * seconds; after a zero-pack header or a rejected packet, the timers are only cancelled.
     */
    public synchronized void armTimeout(boolean fullReceived) {
        stopTimers();
        if (!fullReceived) {
            startTimeout(5000);
        }
    }

    /**
     * Any packet that is not 11 bytes long is data. An 11-byte packet is a header if it is the
     * first one, or if it matches the first header's category and length; otherwise it is counted
     * as data too. Accepted bytes go into the pipe unchanged, so readActivityData parses the
     * header again.
     */
    @Override
    public void onNotify(byte[] value) {
        boolean writeData = false, fullReceived = false;
        try {
            if (value.length != 11) {
                int i = value.length;
                writeData = checkDataComplete(i);
            } else {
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
                if (MainService.bandController.isMiBand1S()) {
                    itemsPerPack = 4;
                } else {
                    itemsPerPack = 3;
                }

                // Scaling turns both counts into byte counts: 20 packs of 3-byte records become
                // 60, which is the unit of the packet lengths that checkDataComplete sums.
                if (mCategory == 1) {
                    mDataBytesCount *= itemsPerPack;
                    mPackCount *= itemsPerPack;
                }

                GregorianCalendar mTime = new GregorianCalendar(mTimeYear, mTimeMonth, mTimeDay, mTimeHour, mTimeMinute, mTimeSec);

                if (!headReceived) {
                    headReceived = true;
                    writeData = true;
                    currentType = mCategory;
                    currentLength = mDataBytesCount;
                    // A zero pack count marks the final header, so no further timeout is armed
                    // after it.
                    fullReceived = mPackCount == 0;
                    onHeader(mPackCount, mDataBytesCount, mTime);
                } else if ((mCategory != currentType) || (mDataBytesCount != currentLength)) {
                    int i = value.length;
                    writeData = checkDataComplete(i);
                } else {
                    // A repeated header is accepted only once every byte of the previous block has
                    // arrived; otherwise the sync is stopped.
                    if (receivedLen != totalDataLen) {
                        AppUtils.logError("OnGotData get data not complete but head coming");
                        this.stop();
                    } else {
                        fullReceived = mPackCount == 0;
                        onHeader(mPackCount, mDataBytesCount, mTime);
                        writeData = true;
                    }
                }
            }
            // In every rejected case stop has already run, so the packet is dropped and the
            // watchdog is only cancelled.
            if (writeData) {
                pipeOut.write(value);
                armTimeout(fullReceived);
            } else {
                armTimeout(true);
            }
        } catch (IOException e) {
            AppUtils.logError("OnGotData IOException " + e.getMessage());
        }
    }

    /**
     * Counts a data packet of i bytes toward the current block. It accepts the packet if it is a
     * full 20-byte packet or if it exactly completes the block. With totalDataLen 45, packets of
     * 20, 20 and 5 are all accepted, while a final packet of 7 that brings the count to 47 is
     * rejected. Data that arrives before any header, or a rejected packet, stops the sync and
     * returns false.
     */
    public boolean checkDataComplete(int i) {
        if (!headReady) {
            AppUtils.logError("get data before get head");
        } else {
            receivedLen += i;
            if (i == 20 || receivedLen == totalDataLen) {
                return true;
            } else {
                Log.d("MBM", "i != 20 && this.mCurrentDataLen != this.mCurrentDataTotalLen");
            }
        }

        this.stop();
        return false;
    }

    /**
     * Closes and clears both pipe ends, ignoring close errors, then calls fetchActivityData on the
     * device helper; reached from stop and from the timeout task.
     */
    public void closeStreams() {

        try {
            if (pipeIn != null) {
                pipeIn.close();
                pipeIn = null;
            }

            if (pipeOut != null) {
                pipeOut.close();
                pipeOut = null;
            }
        } catch (Exception e) {

        }

        device.miBand1Util.fetchActivityData();
    }

    /**
     * Resets block state, skips when the last sync is under a minute old, then requests the data
     * and reads blocks until one carries no items. It then checks the item total against the first
     * header, stores the items and advances lastSyncTime. Every exit after syncInProcess is set
     * clears it again, and each early exit reports through notifySyncResult.
     */
    @Override
    public void run() {
        ArrayList<TimestampedData> activityDataHeaderArrayList = new ArrayList<TimestampedData>();

        headReceived = false;
        headReady = false;
        currentType = -1;
        currentLength = -1;
        totalDataLen = 0;
        receivedLen = 0;
        stopped = false;
        if (MainService.settings == null) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld MainService.mSettingsInfo != null");
            return;
        }
        MainService.bandController.syncInProcess = true;
        // lastSyncTime is in seconds. Zero means no earlier sync, so the start falls back to 40
        // days ago: 40 × 86,400,000 = 3,456,000,000 ms, which exceeds int range and needs the long
        // literal.
        long syncTime = (long) MainService.settings.lastSyncTime * 1000L;
        if (syncTime == 0) {
            long before40Days = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;
            syncTime = before40Days;
            AppUtils.showToast(MainService.context, R.string.sync_first, Toast.LENGTH_LONG);
        }
        int currentTime = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);

        // A stored time in the future is clamped to now, which makes the under-a-minute check
        // below true and ends the sync as having no new data.
        if (MainService.settings.lastSyncTime > currentTime) {
            MainService.settings.lastSyncTime = currentTime;
            AppUtils.log("MiBandApi.SyncActivityDataRunnableSyncTime > CurrentTime, reset");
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
        // Whole minutes since the start point, used only for the size log at the end; two hours
        // back gives 120.
        int expectedSize = (int) ((System.currentTimeMillis() - syncTime) / (60000L));
        if (expectedSize < 0) {
            expectedSize = 0;
        }
        AppUtils.log("MiBandApi.SyncActivityDataRunnableOld expected size: " + expectedSize);
        device.notifySyncResult(MainService.context.getString(R.string.sync_data), false);
        device.dismissSyncNotification();


        // The pipe is connected and the listener registered before the request is sent, so no
        // packet is written to an unconnected pipe.
        pipeIn = new PipedInputStream();
        pipeOut = new PipedOutputStream();
        try {
            pipeIn.connect(pipeOut);
            this.device.miBand1Util.enableActivityNotifications(this);

            // If the request write fails, the list is set to null so the check after the try block
            // reports an error.
            if (!device.miBand1Util.requestActivityData()) {
                AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld !WriteSyncCommand");
                stopTimers();
                device.miBand1Util.fetchActivityData();
                activityDataHeaderArrayList = null;
            } else {
                restartTimers();
                // Blocks on the pipe once per block; the loop ends at the first block whose item
                // list is empty, and that block is still kept as the last entry.
                while (true) {
                    TimestampedData activityDataHeader = readActivityData();
                    if (activityDataHeader == null) {
                        AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld activityDataHeader == null");
                        MainService.bandController.syncInProcess = false;
                        device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
                        device.dismissSyncNotification();
                        return;
                    }
                    activityDataHeaderArrayList.add(activityDataHeader);
                    if (activityDataHeader.items.size() == 0) {
                        break;
                    }

                }
                // Reading is done, so the watchdog is cancelled and the pipe is closed here
                // directly rather than through stop.
                stopTimers();
                AppUtils.log("MiBandApi.SyncActivityDataRunnableOld out");
                device.miBand1Util.fetchActivityData();

                try {
                    if (pipeIn != null) {
                        pipeIn.close();
                        pipeIn = null;
                    }

                    if (pipeOut != null) {
                        pipeOut.close();
                        pipeOut = null;
                    }
                } catch (Exception e) {
                    AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld Exception: " + e.getMessage());
                    MainService.bandController.syncInProcess = false;
                    device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
                    device.dismissSyncNotification();
                    return;
                }
            }
        } catch (IOException e) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld IOException: " + e.getMessage());
            stopTimers();
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        if (activityDataHeaderArrayList == null) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld activityDataHeaderArrayList == null!");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        ArrayList<ActivityData> activityDataArrayList = new ArrayList<ActivityData>();
        // The first block's header supplies the start time used for storage and the expected item
        // total.
        TimestampedData header = activityDataHeaderArrayList.get(0);
        AppUtils.log("MiBandApi.SyncActivityDataRunnableOld header=" + AppUtils.formatTime((int) (header.timestamp.getTimeInMillis() / 1000L)));


        int index = 0;
        int i;
        int j;
        ArrayList<ActivityData> items;
        AppUtils.log("MiBandApi.SyncActivityDataRunnableOld activityDataHeaderArrayList size=" + activityDataHeaderArrayList.size());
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
        // Zero only when no block carried an item, which ends the sync as having no new data.
        int dataBytesCount2 = index * itemsPerPack;
        if (dataBytesCount2 == 0) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld dataHeader size == 0");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_no_new_data), true);
            device.dismissSyncNotification();
            return;
        }


        // The first block's totalLen is its raw 16-bit count and must equal the number of items
        // over all blocks: a count of 300 with blocks of 100 and 200 items passes.
        if (header.totalLen != index) {
            AppUtils.logError("MiBandApi.SyncActivityDataRunnableOld (" + header.totalLen + "!=" + index + ")");
            MainService.bandController.syncInProcess = false;
            device.notifySyncResult(MainService.context.getString(R.string.sync_error), true);
            device.dismissSyncNotification();
            return;
        }

        Log.d("MBM", "MiBandApi.SyncActivityDataRunnableOld finished activityDataArray size=" + activityDataArrayList.size());
        long ttime = System.currentTimeMillis();
        // insertData takes the items and the first header's time in seconds; the timestamp it
        // returns becomes lastSyncTime and is persisted only when it changed.
        int maxTS = StepsDB.insertData(activityDataArrayList, (int) (header.timestamp.getTimeInMillis() / 1000L));

        if (MainService.settings.lastSyncTime != maxTS) {
            MainService.settings.lastSyncTime = maxTS;
            SettingsDb.updateSettings();
        }

        // The shortfall against the minute estimate is only logged, and only when more than one
        // record is missing.
        int sizeDiff = expectedSize - activityDataArrayList.size();
        if (sizeDiff > 1) {
            Log.d("MBM", "MiBandApi.SyncActivityDataRunnableOld diff=" + sizeDiff);
        }

        device.miBand1Util.setAlarmClock(Calendar.getInstance(), 0);
        // syncInProcess is cleared before the done callback is handed to onSyncEnded.
        MainService.bandController.syncInProcess = false;
        device.onSyncEnded(doneCallback);

        // With realtimeSteps at zero, the realtime-steps characteristic is read once synchronously
        // and fed through DBandStepsSync as if it were a notification.
        if (MainService.settings.realtimeSteps == 0) {
            DBandStepsSync dbandSync = new DBandStepsSync(MainService.bandController.miBand1Util);
            dbandSync.onNotify(MainService.bandController.readCharacteristicSync(MainService.bandController.miBand1Util.charRealtimeSteps));
        }
    }
}
