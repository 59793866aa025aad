/*
 * Checks the steps screens against stored minute records and the free-user limit on the week page.
 * The first test stores two blocks of steps and expects the day page, its 24-entry chart and the
 * hour page to show the totals. The second opens the week page's date picker as a free user and
 * expects the PRO offer activity instead of a dialog.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import evmero.mibandmaster2.R;

@RunWith(RobolectricTestRunner.class)
public class StepsFragmentTest {
    @Test public void dayAndHourPagesShowTheStoredSteps() {
        AppCompatActivity a = HealthTestHost.start();
        // Rounding down to a whole minute lines the records up with minute boundaries.
        int now = (int) (System.currentTimeMillis() / 1000) / 60 * 60;
        HealthTestHost.steps(now - 3 * 3600, 30, 50, 100, 1);   // 3000 steps three hours ago
        HealthTestHost.steps(now - 20 * 60, 10, 50, 12, 1);      // 120 steps in the last hour
        HealthTestHost.show(a, new StepsFragment());

        // 30 minutes at 100 steps give 3000 and 10 minutes at 12 give 120, so the day total is
        // 3120. Only the 120 fall within the last hour.
        assertEquals(AppUtils.formatNumber(3120), StepsPeriodFragment.stepsView.getText().toString());
        assertEquals(3120f, HealthTestHost.sum(StepsPeriodFragment.chart), 0f);
        // The day chart has one entry per hour.
        assertEquals(24, StepsPeriodFragment.chart.getData().getEntryCount());
        assertEquals(AppUtils.formatNumber(120), HourStepsFragment.stepsText.getText().toString());
        assertEquals(120f, HealthTestHost.sum(HourStepsFragment.hourChart), 0f);
    }

    @Test public void weekPickerStaysProOnlyForAFreeUser() {
        AppCompatActivity a = HealthTestHost.start();
        HealthTestHost.show(a, new StepsFragment());
        // Page 2 is the week page. Idling lets it be created before its button is clicked.
        StepsFragment.pager.setCurrentItem(2);
        HealthTestHost.idle();
        WeekStepsFragment.chooseDateButton.performClick();

        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("evmero.mibandmaster.BuyProPopup", offer.getComponent().getClassName());
        // The offer carries the message resource as an int extra, and the missing dialog shows
        // that no date picker opened.
        assertEquals(R.string.pro_week_limit, offer.getIntExtra("message", 0));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
