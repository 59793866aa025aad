/*
 * Runs SleepAnalyzer on minute-by-minute activity built in memory, with no Android runtime. Each
 * run calls the analysis steps in a fixed order, preparing, detecting, filtering and computing
 * stages, before the periods are read. The tests check that a long awake stretch splits detection
 * into two periods, and that manual mode keeps the whole edited range as one period with its awake
 * and deep minutes counted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class SleepAnalyzerTest {
    /**
     * Rounds the base time down to a whole minute, so every record lands on a minute boundary.
     */
    static final int T0 = 1_700_000_000 / 60 * 60;

    /** Adds minutes [from, to) after T0 with the given intensity and steps. */
    static void add(ArrayList<ActivityData2> l, int from, int to, int intensity, int steps) {
        for (int m = from; m < to; m++) l.add(new ActivityData2(T0 + m * 60, intensity, steps, 1));
    }

    /**
     * The analysis steps run in this order, each working on what the one before left in the
     * analyzer.
     */
    static ArrayList<SleepPeriod> run(ArrayList<ActivityData2> l, boolean manual) {
        SleepAnalyzer a = new SleepAnalyzer(l, manual);
        a.prepareData();
        a.detectPeriods();
        a.filterPeriods();
        a.computeStages();
        return a.getSleepPeriods();
    }

    @Test public void longGapSplitsAndManualModeKeepsTheWholeRange() {
        ArrayList<ActivityData2> l = new ArrayList<>();
        add(l, 0, 60, 5, 0);
        add(l, 60, 80, 90, 10);         // 20 awake minutes end the first sleep
        add(l, 80, 140, 30, 0);
        // 60 quiet minutes, 20 active minutes and 60 quiet minutes are expected to give two
        // periods.
        assertEquals(2, run(l, false).size());

        ArrayList<ActivityData2> edited = new ArrayList<>();
        add(edited, 0, 10, 90, 10);
        add(edited, 10, 40, 5, 0);
        // In manual mode the active first 10 minutes stay inside the period, so it runs from T0 to
        // T0 + 40 minutes with 10 awake and 30 deep minutes.
        ArrayList<SleepPeriod> p = run(edited, true);
        assertEquals(1, p.size());
        assertEquals(T0, p.get(0).startTime);
        assertEquals(T0 + 40 * 60, p.get(0).endTime);
        assertEquals(10, p.get(0).awake);
        assertEquals(30, p.get(0).deep);
    }
}
