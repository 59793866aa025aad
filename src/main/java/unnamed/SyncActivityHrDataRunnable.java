/*
 * Pulls heart-rate history from the band into HeartrateDatabase and advances
 * settings.lastHrSyncTime. It starts from the last heart-rate sync time (or 40 days back), reads a
 * type-2 header, and runs the transfer that fills miBand2Util.heartRateItems. The items are stored
 * only when their count matches the header. Failures are only logged, and syncInProcess is cleared
 * at the end on every path.
 */
package unnamed;

import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.Calendar;

public class SyncActivityHrDataRunnable implements Runnable {
    final MiBandApi device;

    public SyncActivityHrDataRunnable(MiBandApi device) {
        this.device = device;
    }

    public void onIdle() {

    }

    @Override
    public void run() {
        // Unlike the activity sync, there is no 60-second minimum and no first-sync toast here.
        long SyncTime = ((long) MainService.settings.lastHrSyncTime) * 1000;
        if (SyncTime == 0) {
            //3456000000 ms is 40 days
            SyncTime = System.currentTimeMillis() - 3456000000L;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(SyncTime);

        ActivityDataHeader dataHeader = device.miBand2Util.readDeviceTime(cal, (byte) 2);
        if (dataHeader == null) {
            AppUtils.logError("MiBandApi.SyncActivityHrDataRunnable dataHeader == null");
        } else {
            AppUtils.log("MiBandApi.SyncActivityHrDataRunnable dataHeader dateTime=" + dataHeader.getDateTime().getTime().toString() + ", dataHeader size=" + dataHeader.getSize());

            // An empty header skips the transfer entirely.
            if (dataHeader.getSize() != 0) {
                if (!device.miBand2Util.startSyncActivityHrData()) {
                    AppUtils.logError("MiBandApi.SyncActivityHrDataRunnable !mMiBand2Util.StartSyncActivityHrData()");
                } else {
                    if (dataHeader.getSize() == device.miBand2Util.heartRateItems.size()) {
                        HeartrateDatabase.insertData(device.miBand2Util.heartRateItems);

                        int size = device.miBand2Util.heartRateItems.size();
                        Log.d("MBM", "MiBandApi.SyncActivityHrDataRunnable finished size=" + size);

                        if (size > 0) {
                            // The next sync starts one second after the newest record, so a last
                            // record at 1000 stores 1001 and that record is not fetched again.
                            int LastTimeSeconds = device.miBand2Util.heartRateItems.get(size - 1).time + 1;
                            if (MainService.settings.lastHrSyncTime != LastTimeSeconds) {
                                MainService.settings.lastHrSyncTime = LastTimeSeconds;
                                SettingsDb.updateSettings();
                            }
                        }
                    } else {
                        AppUtils.logError("MiBandApi.SyncActivityHrDataRunnable dataHeader size != mHeartrateDataArray size (" + dataHeader.getSize() + "!=" + device.miBand2Util.heartRateItems.size() + ")");
                    }
                }
            }
        }

        MainService.bandController.syncInProcess = false;
    }
}
