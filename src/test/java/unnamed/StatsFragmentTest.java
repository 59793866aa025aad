/*
 * Checks the counters on the stats screen's info page. The test sets two profile counters directly
 * and inserts two heart-rate rows, and expects the counters to show those numbers. With no band
 * that has sensors, the pager holds only the info page.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import evmero.mibandmaster.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatsFragmentTest {
    @Test public void infoTabShowsTheCounters() {
        AppCompatActivity a = HealthTestHost.start();
        MainService.userProfile.appNotificationCount = 5;
        MainService.userProfile.alarmCount = 2;
        // Two rows are inserted, which the ninth counter is expected to show as "2".
        HeartrateDatabase.insertData(new ArrayList<>(Arrays.asList(new HeartrateRecord(1_700_000_000, 70), new HeartrateRecord(1_700_000_060, 75))));
        HealthTestHost.show(a, new StatsFragment());

        assertEquals(1, StatsFragment.viewPager.getAdapter().getCount());   // no band with sensors: info only
        assertEquals("5", StatsInfoFragment.fourthCounter.getText().toString());
        assertEquals("2", StatsInfoFragment.seventhCounter.getText().toString());
        assertEquals("2", StatsInfoFragment.ninthCounter.getText().toString());
    }
}
