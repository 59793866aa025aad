/*
 * Wraps one sleep period for the list; a null period marks the add row.
 */
package unnamed;

public class SleepDayItem {
	SleepPeriod period;

	SleepDayItem(SleepPeriod period) {
		this.period = period;
	}
}
