/*
 * Performs one weight-history sync on a worker thread. It asks the scale how many records are
 * newer than the stored sync time, fetches and saves them when there are any, then refreshes the
 * weight screen on the main thread. The shared syncInProcess flag is raised for the duration, and
 * the optional callback runs last on the same worker thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.weight.WeightFragment;

import java.util.Calendar;

public class SyncWeightDataRunnable implements Runnable {
    WeightApi weightApi;
    Runnable callback;

    @Override
    public void run() {
        // The settings supply the sync time; without them the run aborts before touching the sync
        // flag.
        if (MainService.settings == null) {
            AppUtils.logError("WeightApi.SyncWeightDataRunnable MainService.mSettingsInfo != null");
            return;
        }
        MainService.secondaryController.syncInProcess = true;
        // The stored time is read before the future-time check below, so this run queries with the
        // unadjusted value.
        int lastSyncTime = MainService.settings.weightLastSyncTime;
        // Current time in whole seconds since the epoch, the same scale as weightLastSyncTime.
        int timeInSeconds = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        if (MainService.settings.weightLastSyncTime > timeInSeconds) {
            MainService.settings.weightLastSyncTime = timeInSeconds;
            AppUtils.logInfo("WeightApi.SyncWeightDataRunnable SyncTime > CurrentTime, reset");
        }
        int weightDataSize = this.weightApi.weightUtil.getWeightDataSize(lastSyncTime);

        Log.d("", "WeightApi.SyncWeightDataRunnable lastSyncTime=" + AppUtils.formatDate(lastSyncTime) + ", size=" + weightDataSize);

        // getWeightDataSize returns -1 on failure and 0 when nothing is new; only a positive count
        // leads to a fetch.
        if (weightDataSize > 0) {
            WeightDataStore.save(this.weightApi.weightUtil.fetchWeightData(lastSyncTime, weightDataSize));
            // The refresh is posted to the main looper instead of being called from this worker
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void onEmpty() {
                }

                @Override
                public void run() {
                    WeightFragment.refreshWeights();
                }
            });
        }
        MainService.secondaryController.syncInProcess = false;
        if (this.callback != null) {
            this.callback.run();
        }
    }

    public SyncWeightDataRunnable(WeightApi weightApi, Runnable runnable) {
        this.weightApi = weightApi;
        this.callback = runnable;
    }

    public void onEmpty() {
    }
}
