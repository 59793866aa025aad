package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;
import evmero.mibandmaster2.R;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Uploads step-derived data and heart rate records. syncInProgress is set while uploads are
 * queued. Each early exit clears it, and so does the listener added to the last upload task.
 */
public class DataSync {
    public static boolean syncInProgress;

    /**
     * requestFitPermissions and hasFitPermissions both build this same list, so the check covers
     * exactly what was requested. Each type is added twice, once with 0 and once with 1. Every
     * DataType used by a sync request below (a_3, k, v, s) appears here.
     */
    public static aql buildFitOptions() {
        return aql.c()
                .a(DataType.a_3, 0)
                .a(DataType.a_3, 1)
                .a(DataType.Q, 0)
                .a(DataType.Q, 1)
                .a(DataType.s, 0)
                .a(DataType.s, 1)
                .a(DataType.W, 0)
                .a(DataType.W, 1)
                .a(DataType.k, 0)
                .a(DataType.k, 1)
                .a(DataType.T, 0)
                .a(DataType.T, 1)
                .a(DataType.v, 0)
                .a(DataType.v, 1)
                .a(DataType.R, 0)
                .a(DataType.R, 1)
                .a(DataType.C, 0)
                .a(DataType.C, 1)
                .a(DataType.ad, 0)
                .a(DataType.ad, 1)
                .a();
    }

    public static void requestFitPermissions(Activity activity, Context mContext) {
        afe.a(activity, 5000, afe.a(mContext), buildFitOptions());
    }

    public static boolean hasFitPermissions(Context mContext) {
        return afe.a(afe.a(mContext), buildFitOptions());
    }

    /**
     * Returns false only for a null context or a failed check. Otherwise it returns true as soon
     * as the uploads are queued, before any of them completes.
     */
    public static boolean syncStepsData(final Context mContext, ArrayList<ActivityData2> activityData, final boolean showDone) {
        if (mContext == null) {
            syncInProgress = false;
            return false;
        }

        if (!hasFitPermissions(mContext)) {
            syncInProgress = false;
            // refreshStatus is posted to the main looper, so it runs on the main thread whatever
            // thread calls this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void JloLLIaPa() {

                }

                @Override
                public void run() {
                    GoogleFitSyncActivity.refreshStatus();
                }
            });

            return false;
        }

        aqs stepsRequest = new aqs.a()
                .a(mContext)
                .a(DataType.a_3)
                .b("MBM write steps")
                .a(0)
                .a();
        DataSet dataSetSteps = DataSet.a(stepsRequest);

        aqs caloriesRequest = new aqs.a()
                .a(mContext)
                .a(DataType.k)
                .b("MBM write calories")
                .a(0)
                .a();
        DataSet dataSetCalories = DataSet.a(caloriesRequest);

        aqs distanceRequest = new aqs.a()
                .a(mContext)
                .a(DataType.v)
                .b("MBM write distance")
                .a(0)
                .a();
        DataSet dataSetDistance = DataSet.a(distanceRequest);

        final aqo client = aqk.a(mContext, afe.a(mContext));

        duw<Void> task = null;
        int size = activityData.size();
        int count = 0;
        for (int i = 0; i < size; i++) {
            ActivityData2 item = activityData.get(i);

            // A minute with zero steps adds a point to none of the three sets, so the steps,
            // calories and distance sets always hold the same intervals. Each point spans
            // item.time to item.time + 60 seconds, for example 1000 to 1060.
            if (item.steps > 0) {
                // Each record covers one minute
                DataPoint dataPoint = dataSetSteps.a()
                        .a(item.time, item.time + 60, TimeUnit.SECONDS);
                dataPoint.a(aqu.d).a(item.steps);
                dataSetSteps.a(dataPoint);

                dataPoint = dataSetCalories.a()
                        .a(item.time, item.time + 60, TimeUnit.SECONDS);
                dataPoint.a(aqu.A).a((float) AppUtils
                        .stepsToCalories(item.steps, MainService.settings.weight,
                                MainService.settings.height));
                dataSetCalories.a(dataPoint);

                float distance = AppUtils.stepsToDistance(item.steps,
                        (float) MainService.settings.height);
                // When unitSystem is 1, the distance goes through kilometersToMiles before it is
                // uploaded.
                if (MainService.settings.unitSystem == 1) {
                    distance = AppUtils.kilometersToMiles(distance);
                }

                dataPoint = dataSetDistance.a()
                        .a(item.time, item.time + 60, TimeUnit.SECONDS);
                dataPoint.a(aqu.n).a(distance);
                dataSetDistance.a(dataPoint);

                count++;
            }

            // Upload in chunks of at most 500 points
            int finalI = size - 1;
            // count tracks added points, not list items, so a chunk closes after 500 non-zero
            // minutes no matter how many zero minutes lie between them. The last index always
            // closes a chunk.
            if (count >= 500 || i == finalI) {
                // A closing chunk with no points is not uploaded.
                if (count > 0) {
                    syncInProgress = true;

                    client
                            .a(dataSetCalories)
                            .a(new duv<Void>() {
                                @Override
                                public void a(duw<Void> task) {
                                    if (!task.a()) {
                                        Log.d("MBM", "GoogleFit.SyncStepsData !dataSetCalories " + task.b().getMessage());
                                    }
                                }

                                @Override
                                public void JloLLIaPa() {

                                }
                            });

                    client
                            .a(dataSetDistance)
                            .a(new duv<Void>() {
                                @Override
                                public void a(duw<Void> task) {
                                    if (!task.a()) {
                                        Log.d("MBM", "GoogleFit.SyncStepsData !dataSetDistance " + task.b().getMessage());
                                    }
                                }

                                @Override
                                public void JloLLIaPa() {

                                }
                            });

                    final int m_size = size;
                    final int m_count = count;
                    final int finalI1 = i;
                    // Only the steps task is kept. After the loop it holds the steps upload of the
                    // last chunk, and the completion listener is attached to that task alone. It
                    // is not attached to the calories or distance uploads, or to earlier chunks.
                    task = client
                            .a(dataSetSteps)
                            .a(new duv<Void>() {
                                @Override
                                public void a(duw<Void> task) {
                                    // The index is cast to float before dividing, because integer
                                    // division would give 0. For example, index 499 of 1000 gives
                                    // 49.
                                    int percent = (int) (((float) finalI1 / m_size) * 100f);
                                    if (task.a()) {
                                        // The size= value in this log is the chunk's point count,
                                        // not the length of the list.
                                        Log.d("MBM", "GoogleFit.SyncStepsData index=" + finalI1 + ", size=" + m_count + ", percent=" + percent);
                                        GoogleFitSyncActivity.showSyncPercent(percent);
                                    } else {
                                        Log.d("MBM", "GoogleFit.SyncStepsData !dataSetSteps " + task.b().getMessage());
                                    }
                                }

                                @Override
                                public void JloLLIaPa() {

                                }
                            });
                }

                // New sets are built rather than cleared, so a set already handed to the client is
                // never added to afterwards. After the last index nothing follows, so no reset is
                // needed.
                if (i < finalI) {
                    dataSetSteps = DataSet.a(stepsRequest);
                    dataSetDistance = DataSet.a(distanceRequest);
                    dataSetCalories = DataSet.a(caloriesRequest);
                    count = 0;
                }
            }
        }

        if (task != null) {
            task.a(new duv<Void>() {
                @Override
                public void a(duw<Void> o) {
                    if (showDone) {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showSyncPercent(0);
                    syncInProgress = false;
                }

                @Override
                public void JloLLIaPa() {

                }
            });
        }

        return true;
    }

    /**
     * Wraps a single record in a list. This method does not set syncInProgress itself.
     */
    public static boolean syncHeartrateRecord(Context mContext, HeartrateRecord record, boolean showDone) {
        ArrayList<HeartrateRecord> heartrateData = new ArrayList<>();
        heartrateData.add(record);

        return syncHeartrateData(mContext, heartrateData, showDone);
    }

    /**
     * The flag is set before the database read. On null or empty data it is cleared again and
     * false is returned.
     */
    public static boolean syncAllStepsData(Context mContext, final boolean showDoneLater) {
        syncInProgress = true;

        Calendar now = Calendar.getInstance();
        // The upper bound is the current time in seconds, for example 1,700,000,000,000 ms becomes
        // 1,700,000,000. The int cast holds only while that value stays below 2^31.
        ArrayList<ActivityData2> activityData = StepsDB.getData(0, (int) (now.getTimeInMillis() / 1000L));

        if (activityData == null || activityData.size() == 0) {
            AppUtils.log("GoogleFit.SyncAllStepsData activityData == null || activityData.size() == 0");
            syncInProgress = false;
            return false;
        }

        return syncStepsData(mContext, activityData, showDoneLater);
    }

    public static boolean syncHeartrateData(final Context mContext, ArrayList<HeartrateRecord> heartrateData, final boolean showDone) {
        if (mContext == null) {
            syncInProgress = false;
            return false;
        }

        if (!hasFitPermissions(mContext)) {
            syncInProgress = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void JloLLIaPa() {

                }

                @Override
                public void run() {
                    GoogleFitSyncActivity.refreshStatus();
                }
            });

            return false;
        }

        aqs request = new aqs.a()
                .a(mContext)
                .a(DataType.s)
                .b("MBM write heartrate")
                .a(0)
                .a();
        DataSet dataSetHeartrate = DataSet.a(request);

        final aqo client = aqk.a(mContext, afe.a(mContext));

        duw<Void> task = null;
        for (int i = 0; i < heartrateData.size(); i++) {
            HeartrateRecord item = heartrateData.get(i);

            // Records with time 0 or a heart rate of 20 or below are dropped. The index still
            // advances, so a dropped record can still close a chunk.
            if (item.time > 0 && item.heartrate > 20) {
                // Heart rate points mark a single instant at item.time rather than spanning an
                // interval.
                DataPoint dataPoint = dataSetHeartrate.a()
                        .a(item.time, TimeUnit.SECONDS);
                dataPoint.a(aqu.i).a((float) item.heartrate);
                dataSetHeartrate.a(dataPoint);
            }

            // Upload in chunks of at most 1000 points
            int count = dataSetHeartrate.c().size();
            // count, size and finalI are declared inside the loop body, so each one is effectively
            // final and the listener below can capture it.
            int size = heartrateData.size();
            int finalI = heartrateData.size() - 1;
            // Unlike syncStepsData, there is no count > 0 check here, so the last index always
            // sends the current set.
            if (count >= 1000 || i == finalI) {
                syncInProgress = true;

                final int finalI1 = i;
                task = client
                        .a(dataSetHeartrate)
                        .a(new duv<Void>() {
                            @Override
                            public void a(duw<Void> task) {
                                // For example, index 999 of 2000 gives 49.
                                int percent = (int) (((float) finalI1 / size) * 100f);
                                if (task.a()) {
                                    Log.d("MBM", "GoogleFit.SyncHeartrateData index=" + finalI1 + ", size=" + count + ", percent=" + percent);
                                    GoogleFitSyncActivity.showSyncPercent(percent);
                                } else {
                                    Log.d("MBM", "GoogleFit.SyncHeartrateData !dataSetHeartrate " + task.b().getMessage());
                                }
                            }

                            @Override
                            public void JloLLIaPa() {

                            }
                        });

                // A new set is created after every upload, including the last one.
                dataSetHeartrate = DataSet.a(request);
            }
        }

        if (task != null) {
            task.a(new duv<Void>() {
                @Override
                public void a(duw<Void> o) {
                    if (showDone) {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showSyncPercent(0);
                    syncInProgress = false;
                }

                @Override
                public void JloLLIaPa() {

                }
            });
        }

        return true;
    }

    public static boolean syncAllHeartrateData(Context mContext, final boolean showDoneLater) {
        syncInProgress = true;

        // The flag set above is cleared again if this read returns null or an empty list.
        ArrayList<HeartrateRecord> heartrateData = HeartrateDatabase.getData(0L);

        if (heartrateData == null || heartrateData.size() == 0) {
            AppUtils.log("GoogleFit.SyncAllHeartrateData heartrateData == null || heartrateData.size() == 0");
            syncInProgress = false;
            return false;
        }

        return syncHeartrateData(mContext, heartrateData, showDoneLater);
    }
}
