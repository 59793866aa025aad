/*
 * Robolectric tests for uploads to Google Fit: step minutes from the steps table and heart-rate
 * readings. setUp points the settings, steps and heart-rate stores at one in-memory database and
 * turns Fit sync on. Access is granted either through the sign-in screen the activity starts, or
 * directly with grantFitAccess. Each test notes how many sets HistoryClient has recorded as
 * inserted, triggers a sync, and uses uploadedSince to poll the main looper until the sync
 * finishes. Only the sets inserted after that count are checked.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;
import unnamed.ActivityData;
import unnamed.AppUtils;
import unnamed.DataSync;
import unnamed.HeartrateDatabase;
import unnamed.MiBandApi;
import unnamed.SettingsDb;
import unnamed.StepsDB;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitSyncActivityTest {
    /**
     * One in-memory database, shared by the settings table, StepsDB and HeartrateDatabase, so rows
     * inserted with execSQL are what the sync reads.
     */
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        MainService.context = RuntimeEnvironment.getApplication();
        db = SQLiteDatabase.create(null);
        SettingsDb.createTable(db);
        SettingsDb.insertDefaultRow();
        MainService.settings = SettingsDb.getSettings();
        StepsDB.initialize(db);
        HeartrateDatabase.setDatabase(db);
        MainService.bandController = new MiBandApi(MainService.context);
        // With gfSync on, opening the activity without access asks for access at once.
        MainService.settings.gfSync = 1;
    }

    /** What the stand-in sign-in screen stores when the user allows access. */
    private static void grantFitAccess() {
        // Each scope implied by the Fit options is stored as its URI string, together with the
        // local account.
        Set<String> scopes = new HashSet<>();
        for (Scope scope : DataSync.buildFitOptions().getImpliedScopes()) scopes.add(scope.getScopeUri());
        MainService.context.getSharedPreferences("gms_standin", 0).edit()
                .putString("account", SignInHubActivity.LOCAL_ACCOUNT).putStringSet("scopes", scopes).commit();
    }

    /**
     * Polls up to 2000 times, sleeping 10 ms and idling the main looper on each pass, so it waits
     * about 20 seconds at most. It idles once more at the end. With a condition that is already
     * true, only that final idle runs.
     */
    private static List<DataSet> uploadedSince(int before, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The result covers only the sets inserted after index before, so uploads from earlier in
        // the same test are counted but not rechecked.
        return HistoryClient.inserted().subList(before, HistoryClient.inserted().size());
    }

    /** Each of the steps, calories and distance sets holds one point per minute with steps. */
    private static void assertStepSets(List<DataSet> sets, int... timeAndSteps) {
        assertEquals(3, sets.size());
        for (DataSet set : sets) {
            assertEquals(timeAndSteps.length / 2, set.getDataPoints().size());
            for (int i = 0; i < timeAndSteps.length; i += 2) {
                DataPoint p = set.getDataPoints().get(i / 2);
                int steps = timeAndSteps[i + 1];
                assertEquals(timeAndSteps[i], p.getStartTime(TimeUnit.SECONDS));
                assertEquals(timeAndSteps[i] + 60, p.getEndTime(TimeUnit.SECONDS));
                String stream = set.getDataSource().getStreamName();
                // The stream name decides which field is checked. Calories and distance are
                // compared with AppUtils' conversions from the current weight and height. Any
                // stream not named for steps or calories is treated as distance.
                if (stream.equals("MBM write steps")) assertEquals(steps, p.getValue(Field.FIELD_STEPS).asInt());
                else if (stream.equals("MBM write calories")) assertEquals(AppUtils.stepsToCalories(steps,
                        MainService.settings.userInfoWeight, MainService.settings.userInfoHeight), p.getValue(Field.FIELD_CALORIES).asFloat(), 0);
                else assertEquals(AppUtils.stepsToDistance(steps, MainService.settings.userInfoHeight), p.getValue(Field.FIELD_DISTANCE).asFloat(), 0);
            }
        }
    }

    @Test
    public void connectThenSyncStepsUploadsStepsCaloriesAndDistance() throws Exception {
        // Three minutes with 30, 0 and 100 steps. The expected points are only at 1000 and 1120,
        // so the zero-step minute at 1060 is not uploaded.
        for (int[] row : new int[][]{{1000, 30}, {1060, 0}, {1120, 100}}) {
            db.execSQL("INSERT INTO steps (time, intensity, steps, category) VALUES (?, 10, ?, 1)", new Object[]{row[0], row[1]});
        }
        GoogleFitSyncActivity activity = Robolectric.buildActivity(GoogleFitSyncActivity.class).setup().get();
        // No access: the connect button shows and, with Fit sync on, access is asked at once.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_gf).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sync_steps).getVisibility());
        assertEquals(activity.getString(R.string.no), ((TextView) activity.findViewById(R.id.access_gf_status)).getText().toString());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in request is started for a result with request code 5000.
        assertEquals(5000, request.requestCode);

        // The sign-in screen is built from the requested intent, its button1 accepts, and its
        // result code is handed back to the Fit activity as the result.
        SignInHubActivity signIn = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        signIn.findViewById(android.R.id.button1).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(), null);
        assertEquals(activity.getString(R.string.yes), ((TextView) activity.findViewById(R.id.access_gf_status)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.connect_gf).getVisibility());

        int before = HistoryClient.inserted().size();
        activity.findViewById(R.id.sync_steps).performClick();
        // The wait ends once three new sets exist and syncInProgress is cleared, so the flag check
        // below is not racing the sync.
        assertStepSets(uploadedSince(before, () -> HistoryClient.inserted().size() >= before + 3 && !DataSync.syncInProgress),
                1000, 30, 1120, 100);
        assertFalse(DataSync.syncInProgress);
    }

    @Test
    public void heartRateSyncUploadsReadingsButNoEmptySet() throws Exception {
        grantFitAccess();
        // Of the readings 72 and 15, only 72 is uploaded: one set with one point at 2000.
        db.execSQL("INSERT INTO heartrate (time, hr) VALUES (2000, 72), (2060, 15)");
        int before = HistoryClient.inserted().size();
        DataSync.syncAllHeartrateData(MainService.context, false);
        List<DataSet> sets = uploadedSince(before, () -> !DataSync.syncInProgress);
        assertEquals(1, sets.size());
        assertEquals(1, sets.get(0).getDataPoints().size());
        assertEquals(2000, sets.get(0).getDataPoints().get(0).getTimestamp(TimeUnit.SECONDS));
        assertEquals(72f, sets.get(0).getDataPoints().get(0).getValue(Field.FIELD_BPM).asFloat(), 0);
        // A live reading of 20 or less is stored but leaves nothing to upload: no empty set is sent.
        HeartrateDatabase.insertHeartrateRow(2120, 10);
        // Counting again from the same index, there is still one set, so the reading of 10 added
        // no set.
        assertEquals(1, uploadedSince(before, () -> true).size());
        assertFalse(DataSync.syncInProgress);
    }

    @Test
    public void bandSyncUploadsTheNewMinutesOnlyWithAccess() throws Exception {
        // Two minutes: one with steps, and one all zero that gives no point.
        ArrayList<ActivityData> minutes = new ArrayList<>(Arrays.asList(new ActivityData(10, 40, 1), new ActivityData(0, 0, 1)));
        int before = HistoryClient.inserted().size();
        StepsDB.insertData(minutes, 3000);
        // Without Fit access, inserting band data uploads nothing.
        assertEquals(0, uploadedSince(before, () -> true).size());

        grantFitAccess();
        // After access is granted, the next insert uploads three sets holding only the one minute
        // with steps, at 4060 with 40 steps. The minutes inserted at 3000 are not sent.
        StepsDB.insertData(minutes, 4000);
        assertStepSets(uploadedSince(before, () -> HistoryClient.inserted().size() >= before + 3), 4060, 40);
    }
}
