/*
 * Uploads step, calorie, distance and heart-rate records to the Google Fit history of the last
 * signed-in Google account. syncAllStepsData and syncAllHeartrateData read every stored record and
 * hand the list to syncStepsData or syncHeartrateData. Those methods check Fit permissions, pack
 * records into data sets, submit each full chunk without waiting for the previous one and report
 * progress to GoogleFitSyncActivity. The static syncInProgress flag is raised by the syncAll
 * methods and on each submitted chunk. It is lowered on every early return, or when the last
 * chunk's tracked insert completes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;
import evmero.mibandmaster2.R;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DataSync {
    /**
     * Shared by the steps and heart-rate paths, so either one finishing clears it even while the
     * other still runs. It is written by callers and by Task completion callbacks, which the Tasks
     * API runs on the main thread.
     */
    public static boolean syncInProgress;

    /**
     * requestFitPermissions and hasFitPermissions both build this same list, so the check covers
     * exactly what was requested. Each type is added twice, once with 0 and once with 1. Every
     * DataType used by a sync request below (steps, calories, distance, heart rate) appears here.
     */
    public static FitnessOptions buildFitOptions() {
        // 0 and 1 are FitnessOptions' read and write access levels. Weight and height are
        // requested too, although no method here writes them.
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, 1)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 0)
                .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, 1)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, 0)
                .addDataType(DataType.TYPE_HEART_RATE_BPM, 1)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, 0)
                .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, 1)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, 0)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, 1)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, 0)
                .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, 1)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, 0)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, 1)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, 0)
                .addDataType(DataType.AGGREGATE_DISTANCE_DELTA, 1)
                .addDataType(DataType.TYPE_WEIGHT, 0)
                .addDataType(DataType.TYPE_WEIGHT, 1)
                .addDataType(DataType.TYPE_HEIGHT, 0)
                .addDataType(DataType.TYPE_HEIGHT, 1)
                .build();
    }

    public static void requestFitPermissions(Activity activity, Context mContext) {
        // 5000 is the request code under which the grant result returns to the activity's
        // onActivityResult.
        GoogleSignIn.requestPermissions(activity, 5000, GoogleSignIn.getLastSignedInAccount(mContext), buildFitOptions());
    }

    public static boolean hasFitPermissions(Context mContext) {
        // True only if the last signed-in account holds every scope in buildFitOptions, so a
        // missing weight or height grant also stops both syncs.
        return GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(mContext), buildFitOptions());
    }

    /**
     * Returns false only when the upload cannot start, for a null context or missing permission.
     * Otherwise it returns true once uploads are submitted, before any of them finishes, and also
     * when no record had steps and nothing was sent.
     */
    public static boolean syncStepsData(final Context mContext, ArrayList<ActivityData2> activityData, final boolean showDone) {
        if (mContext == null) {
            syncInProgress = false;
            return false;
        }

        if (!hasFitPermissions(mContext)) {
            syncInProgress = false;
            // Posted to the main looper so refreshStatus runs on the UI thread whichever thread
            // called this method.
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

        // setType(0) is DataSource.TYPE_RAW; each chunk's three data sets are created from these
        // sources.
        DataSource stepsRequest = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setStreamName("MBM write steps")
                .setType(0)
                .build();
        DataSet dataSetSteps = DataSet.create(stepsRequest);

        DataSource caloriesRequest = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_CALORIES_EXPENDED)
                .setStreamName("MBM write calories")
                .setType(0)
                .build();
        DataSet dataSetCalories = DataSet.create(caloriesRequest);

        DataSource distanceRequest = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_DISTANCE_DELTA)
                .setStreamName("MBM write distance")
                .setType(0)
                .build();
        DataSet dataSetDistance = DataSet.create(distanceRequest);

        // The history client is bound to the same last signed-in account that the permission check
        // used.
        final HistoryClient client = Fitness.getHistoryClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext));

        Task<Void> task = null;
        int size = activityData.size();
        // Points in the current chunk; records without steps add none, so a chunk can span more
        // than 500 records.
        int count = 0;
        for (int i = 0; i < size; i++) {
            ActivityData2 item = activityData.get(i);

            // A minute with no steps gets no point in any of the three sets, so calories and
            // distance are written only beside steps.
            if (item.steps > 0) {
                // Each record covers one minute
                DataPoint dataPoint = dataSetSteps.createDataPoint()
                        .setTimeInterval(item.time, item.time + 60, TimeUnit.SECONDS);
                dataPoint.getValue(Field.FIELD_STEPS).setInt(item.steps);
                dataSetSteps.add(dataPoint);

                dataPoint = dataSetCalories.createDataPoint()
                        .setTimeInterval(item.time, item.time + 60, TimeUnit.SECONDS);
                // Calories are derived from the step count and the user's weight and height in
                // MainService.settings.
                dataPoint.getValue(Field.FIELD_CALORIES).setFloat((float) AppUtils
                        .stepsToCalories(item.steps, MainService.settings.userInfoWeight,
                                MainService.settings.userInfoHeight));
                dataSetCalories.add(dataPoint);

                // Fit takes the distance in metres, whatever unit the app shows.
                float distance = AppUtils.stepsToDistance(item.steps,
                        (float) MainService.settings.userInfoHeight);

                dataPoint = dataSetDistance.createDataPoint()
                        .setTimeInterval(item.time, item.time + 60, TimeUnit.SECONDS);
                dataPoint.getValue(Field.FIELD_DISTANCE).setFloat(distance);
                dataSetDistance.add(dataPoint);

                count++;
            }

            // Upload in chunks of at most 500 points
            int finalI = size - 1;
            // With 1200 records that all have steps, chunks go out at i = 499, 999 and 1199,
            // holding 500, 500 and 200 points.
            if (count >= 500 || i == finalI) {
                if (count > 0) {
                    syncInProgress = true;

                    // The calorie and distance inserts are not tracked: a failure is only logged,
                    // and the closing listener waits on neither.
                    client
                            .insertData(dataSetCalories)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        Log.d("MBM", "GoogleFit.SyncStepsData !dataSetCalories " + task.getException().getMessage());
                                    }
                                }

                                public void JloLLIaPa() {

                                }
                            });

                    client
                            .insertData(dataSetDistance)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (!task.isSuccessful()) {
                                        Log.d("MBM", "GoogleFit.SyncStepsData !dataSetDistance " + task.getException().getMessage());
                                    }
                                }

                                public void JloLLIaPa() {

                                }
                            });

                    // Anonymous listeners capture only effectively final locals, and count and i
                    // change on later iterations, so their values at submission are copied.
                    final int m_size = size;
                    final int m_count = count;
                    final int finalI1 = i;
                    // task is replaced for each chunk, so after the loop it holds only the last
                    // chunk's steps insert. Earlier chunks, submitted without waiting, are not
                    // awaited.
                    task = client
                            .insertData(dataSetSteps)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    // Record index over record count, truncated: the 1200-record
                                    // example reports 41, 83 and 99. It never reaches 100, because
                                    // the last index is size - 1.
                                    int percent = (int) (((float) finalI1 / m_size) * 100f);
                                    if (task.isSuccessful()) {
                                        Log.d("MBM", "GoogleFit.SyncStepsData index=" + finalI1 + ", size=" + m_count + ", percent=" + percent);
                                        GoogleFitSyncActivity.showSyncPercent(percent);
                                    } else {
                                        Log.d("MBM", "GoogleFit.SyncStepsData !dataSetSteps " + task.getException().getMessage());
                                    }
                                }

                                public void JloLLIaPa() {

                                }
                            });
                }

                // The next chunk starts from new, empty sets and a zero count; after the last
                // record none is needed.
                if (i < finalI) {
                    dataSetSteps = DataSet.create(stepsRequest);
                    dataSetDistance = DataSet.create(distanceRequest);
                    dataSetCalories = DataSet.create(caloriesRequest);
                    count = 0;
                }
            }
        }

        // onComplete fires on failure as well as success. The done toast (shown through
        // MainService.context, not mContext), the progress reset and the cleared flag therefore
        // follow the last insert whatever its outcome.
        if (task != null) {
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> o) {
                    if (showDone) {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showSyncPercent(0);
                    syncInProgress = false;
                }

                public void JloLLIaPa() {

                }
            });
        } else {
            // Nothing was submitted, because the list was empty or no record had steps, so the
            // flag drops at once while the method still returns true.
            syncInProgress = false;
        }

        return true;
    }

    public static boolean syncHeartrateRecord(Context mContext, HeartrateRecord record, boolean showDone) {
        // With one record, the single chunk, if the record is valid, reports 0 / 1, that is 0
        // percent.
        ArrayList<HeartrateRecord> heartrateData = new ArrayList<>();
        heartrateData.add(record);

        return syncHeartrateData(mContext, heartrateData, showDone);
    }

    public static boolean syncAllStepsData(Context mContext, final boolean showDoneLater) {
        // Raised before the database read, so the sync counts as running while records load; each
        // exit here or in syncStepsData lowers it again.
        syncInProgress = true;

        Calendar now = Calendar.getInstance();
        ArrayList<ActivityData2> activityData = StepsDB.getData(0, (int) (now.getTimeInMillis() / 1000L));

        if (activityData == null || activityData.size() == 0) {
            AppUtils.log("GoogleFit.SyncAllStepsData activityData == null || activityData.size() == 0");
            syncInProgress = false;
            return false;
        }

        return syncStepsData(mContext, activityData, showDoneLater);
    }

    /**
     * Follows syncStepsData, with one data set and chunks of 1000; here the chunk size is read
     * from the data set itself.
     */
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

        DataSource request = new DataSource.Builder()
                .setAppPackageName(mContext)
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setStreamName("MBM write heartrate")
                .setType(0)
                .build();
        DataSet dataSetHeartrate = DataSet.create(request);

        final HistoryClient client = Fitness.getHistoryClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext));

        Task<Void> task = null;
        for (int i = 0; i < heartrateData.size(); i++) {
            HeartrateRecord item = heartrateData.get(i);

            // A point needs a positive time and a rate above 20; skipped records still advance the
            // progress index. Each point is an instant, unlike the one-minute step intervals.
            if (item.time > 0 && item.heartrate > 20) {
                DataPoint dataPoint = dataSetHeartrate.createDataPoint()
                        .setTimestamp(item.time, TimeUnit.SECONDS);
                dataPoint.getValue(Field.FIELD_BPM).setFloat((float) item.heartrate);
                dataSetHeartrate.add(dataPoint);
            }

            // Upload in chunks of at most 1000 points
            int count = dataSetHeartrate.getDataPoints().size();
            int size = heartrateData.size();
            int finalI = heartrateData.size() - 1;
            // As in syncStepsData, a closing chunk with no points is not uploaded (Fit refuses an
            // empty data set).
            if ((count >= 1000 || i == finalI) && count > 0) {
                syncInProgress = true;

                // count and size are declared inside the loop body, so the listener captures them
                // directly; only i needs a copy.
                final int finalI1 = i;
                task = client
                        .insertData(dataSetHeartrate)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                int percent = (int) (((float) finalI1 / size) * 100f);
                                if (task.isSuccessful()) {
                                    Log.d("MBM", "GoogleFit.SyncHeartrateData index=" + finalI1 + ", size=" + count + ", percent=" + percent);
                                    GoogleFitSyncActivity.showSyncPercent(percent);
                                } else {
                                    Log.d("MBM", "GoogleFit.SyncHeartrateData !dataSetHeartrate " + task.getException().getMessage());
                                }
                            }

                            public void JloLLIaPa() {

                            }
                        });

                // Recreated after every flush, the last included, whereas syncStepsData skips that
                // after the final record.
                dataSetHeartrate = DataSet.create(request);
            }
        }

        if (task != null) {
            task.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> o) {
                    if (showDone) {
                        AppUtils.showToast(MainService.context, MainService.context.getString(R.string.done));
                    }
                    GoogleFitSyncActivity.showSyncPercent(0);
                    syncInProgress = false;
                }

                public void JloLLIaPa() {

                }
            });
        } else {
            // No record passed the filter, or the list was empty, so nothing was sent.
            syncInProgress = false;
        }

        return true;
    }

    public static boolean syncAllHeartrateData(Context mContext, final boolean showDoneLater) {
        syncInProgress = true;

        ArrayList<HeartrateRecord> heartrateData = HeartrateDatabase.getData(0L);

        if (heartrateData == null || heartrateData.size() == 0) {
            AppUtils.log("GoogleFit.SyncAllHeartrateData heartrateData == null || heartrateData.size() == 0");
            syncInProgress = false;
            return false;
        }

        return syncHeartrateData(mContext, heartrateData, showDoneLater);
    }
}
