/*
 * Builds one night of minute records ending at 05:30 today, runs SleepDatabase's detection over
 * the synced range, and checks the stored period and the sleep screen's list row. The records go
 * in through HealthTestHost.steps with a start time, a minute count, an intensity and steps per
 * minute. lastSyncTime marks how far the data goes, then updateSleepData detects and stores the
 * night, getLastSleep reads it back, and showing the screen shows that same row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SleepDatabaseTest {
    @Test public void syncedNightIsDetectedStoredAndShownOnTheSleepScreen() {
        AppCompatActivity a = HealthTestHost.start();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Midnight today minus two hours gives 22:00 yesterday, so the night crosses the day
        // boundary.
        int t = (int) (c.getTimeInMillis() / 1000) - 2 * 3600;   // 22:00 yesterday
        HealthTestHost.steps(t, 30, 90, 40, 1);                    // awake, walking
        HealthTestHost.steps(t + 30 * 60, 60, 30, 0, 1);          // light
        HealthTestHost.steps(t + 90 * 60, 90, 5, 0, 10);          // deep
        HealthTestHost.steps(t + 180 * 60, 300, 30, 0, 1);        // light until 05:00
        HealthTestHost.steps(t + 480 * 60, 30, 90, 30, 1);        // up
        // The blocks add up to 30 + 60 + 90 + 300 + 30 = 510 minutes, so this marks the end of the
        // last block as synced.
        MainService.settings.lastSyncTime = t + 510 * 60;

        SleepDatabase.updateSleepData(false);
        SleepPeriod p = SleepDatabase.getLastSleep(true);
        // Sleep starts when the first 30 awake minutes end. The 60 + 300 light minutes give 360,
        // and the deep block gives 90.
        assertEquals(t + 30 * 60, p.startTime);
        assertEquals(90, p.deep);
        assertEquals(360, p.light);

        HealthTestHost.show(a, new ProgressNotifier());
        assertEquals(2, SleepDayFragment.listView.getAdapter().getCount());   // the sleep and "add sleep"
        TextView total = (TextView) SleepDayFragment.listView.getAdapter().getView(0, null, SleepDayFragment.listView).findViewById(R.id.total_sleep_time);
        // 90 deep plus 360 light minutes give 450 minutes, which is 7 h 30.
        assertEquals(AppUtils.formatDuration(7, 30), total.getText().toString());
    }
}
