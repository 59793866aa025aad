/*
 * Holds sleep periods with a start time, total minute count and index.
 */
package unnamed;

import java.util.ArrayList;

public class SleepGroup {
	ArrayList<SleepPeriod> periods;
	int totalMinutes;
	int startTime;
	int index;

	public SleepGroup(int startTime, ArrayList<SleepPeriod> periods) {
		this.startTime = startTime;
		this.periods = periods;
	}
}
