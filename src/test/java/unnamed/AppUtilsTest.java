/*
 * Checks AppUtils' pure conversions. Steps become metres and kilocalories from height and weight,
 * and metres become miles. A clock time is tested against a range that may wrap past midnight.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void stepsGiveDistanceAndCaloriesFromHeightAndWeight() {
        // 10000 steps of 0.415 * 176 cm = 7304 m; 7.304 km * 70 kg * 0.5 = 255 kcal.
        assertEquals(7304, AppUtils.stepsToDistance(10000, 176f));
        assertEquals(255, AppUtils.stepsToCalories(10000, 70f, 176));
        assertEquals(1.0f, AppUtils.metersToMiles(1609.344f), 1e-4f);
        // Zero steps give zero kilometres and so zero kilocalories.
        assertEquals(0, AppUtils.stepsToCalories(0, 70f, 176));
    }

    @Test
    public void timeRangeMayCrossMidnight() {
        // Arguments are the hour and minute checked, then the start and the end. With 23:00 to
        // 7:00 the start is inside and the end is not, so 1:30 and 23:00 pass while 7:00 fails.
        assertTrue(AppUtils.isTimeInRange(1, 30, 23, 0, 7, 0));
        assertTrue(AppUtils.isTimeInRange(23, 0, 23, 0, 7, 0));
        assertFalse(AppUtils.isTimeInRange(7, 0, 23, 0, 7, 0));
        assertFalse(AppUtils.isTimeInRange(12, 0, 23, 0, 7, 0));
        // A range that does not wrap: 8:00 to 21:00 holds noon but not 22:00.
        assertTrue(AppUtils.isTimeInRange(12, 0, 8, 0, 21, 0));
        assertFalse(AppUtils.isTimeInRange(22, 0, 8, 0, 21, 0));
        assertTrue("equal ends: the whole day", AppUtils.isTimeInRange(5, 0, 0, 0, 0, 0));
    }

}
