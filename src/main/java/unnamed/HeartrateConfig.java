/*
 * Holds the two values read back from the heart-rate control point: whether sleep assist is on and
 * the interval byte.
 */
package unnamed;

import android.util.Log;

public class HeartrateConfig {
    int interval;
    boolean sleepAssist;

    HeartrateConfig(boolean isSleepAssist, int interval) {
        sleepAssist = isSleepAssist;
        this.interval = interval;
        Log.d("MBM", "HeartrateConfig(isSleepAssist=" + isSleepAssist + ", interval=" + interval + ")");
    }

    public boolean isSleepAssist() {
        return sleepAssist;
    }

    public int getInterval() {
        return interval;
    }
}
