/*
 * Checks that the sleep editor stores an edited period only when the new times fall inside
 * recorded step data. A helper opens SleepEditor for one sleep id, types new start and end times
 * and saves. The test seeds step data and one two-hour sleep, then makes one refused edit and one
 * accepted edit.
 */
package evmero.mibandmaster.sleep;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.HealthTestHost;
import unnamed.SleepDatabase;
import unnamed.SleepPeriod;

@RunWith(RobolectricTestRunner.class)
public class SleepEditorTest {
    /**
     * 1_700_000_000 is rounded down to a whole hour by integer division: 472222 × 3600 =
     * 1_699_999_200. Every offset used is then a whole minute and survives the minute-resolution
     * text format.
     */
    static final int T = 1_700_000_000 / 3600 * 3600;

    static void edit(int id, int start, int end) {
        // The editor reads its times back from this text, so seconds are lost; start and end must
        // sit on whole minutes.
        SimpleDateFormat f = new SimpleDateFormat("dd.MM.yy HH:mm");
        SleepEditor e = Robolectric.buildActivity(SleepEditor.class, new Intent().putExtra("sleep_id", id)).setup().get();
        ((EditText) e.findViewById(R.id.start_sleep_time)).setText(f.format(new Date(start * 1000L)));
        ((EditText) e.findViewById(R.id.end_sleep_time)).setText(f.format(new Date(end * 1000L)));
        e.findViewById(R.id.save_sleep).performClick();
        // Saving continues after the click, so the host is idled before the caller reads the
        // database.
        HealthTestHost.idle();
    }

    @Test public void editedSleepIsStoredAndAFailedEditKeepsTheOriginal() {
        HealthTestHost.start();
        HealthTestHost.steps(T, 120, 5, 0, 10);
        MainService.settings.lastSyncTime = T + 10 * 3600;
        SleepDatabase.addSleep(new SleepPeriod(0, T, T + 7200, 0, 120, 0, "2:120", 0, 0));
        int id = SleepDatabase.getLastSleep(true).id;

        edit(id, T + 3 * 3600, T + 4 * 3600);       // no step data there: refused
        assertEquals(id, SleepDatabase.getLastSleep(true).id);
        assertEquals(T, SleepDatabase.getLastSleep(true).startTime);

        edit(id, T + 1800, T + 5400);               // inside the data: re-analysed and stored
        SleepPeriod p = SleepDatabase.getLastSleep(true);
        assertEquals(T + 1800, p.startTime);
        // An accepted edit replaces the original rather than adding a second period: the range
        // query still finds one, and manually is 1.
        assertEquals(1, p.manually);
        assertEquals(1, SleepDatabase.getSleepPeriods(T - 3600, T + 5 * 3600).size());
    }
}
