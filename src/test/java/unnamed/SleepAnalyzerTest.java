package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class SleepAnalyzerTest {
    static final int T0 = 1_700_000_000 / 60 * 60;

    /** Adds minutes [from, to) after T0 with the given intensity and steps. */
    static void add(ArrayList<ActivityData2> l, int from, int to, int intensity, int steps) {
        for (int m = from; m < to; m++) l.add(new ActivityData2(T0 + m * 60, intensity, steps, 1));
    }

    static ArrayList<SleepPeriod> run(ArrayList<ActivityData2> l, boolean manual) {
        SleepAnalyzer a = new SleepAnalyzer(l, manual);
        a.prepareData();
        a.detectPeriods();
        a.filterPeriods();
        a.computeStages();
        return a.getSleepPeriods();
    }

    @Test public void madeUpNightGivesOnePeriodWithItsPhases() {
        ArrayList<ActivityData2> night = new ArrayList<>();
        add(night, 0, 30, 90, 40);      // walking before bed
        add(night, 30, 90, 30, 0);      // light
        add(night, 90, 180, 5, 0);      // deep
        add(night, 180, 185, 80, 0);    // short wake-up
        add(night, 185, 480, 30, 0);    // light
        add(night, 480, 540, 90, 30);   // up
        add(night, 600, 610, 5, 0);     // ten quiet minutes: too short for a sleep
        Collections.reverse(night);     // the steps table is read unordered

        ArrayList<SleepPeriod> p = run(night, false);
        assertEquals(1, p.size());
        SleepPeriod s = p.get(0);
        assertEquals(T0 + 30 * 60, s.startTime);
        assertEquals(T0 + 480 * 60, s.endTime);
        assertEquals(90, s.deep);
        assertEquals(355, s.light);
        assertEquals(5, s.awake);
        int sum = 0;
        for (SleepSegment seg : SleepAnalyzer.parseSegments(s.stages)) sum += seg.duration;
        assertEquals(450, sum);
        assertEquals(4, SleepAnalyzer.parseSegments(s.stages).size());
        assertEquals(SleepAnalyzer.PHASE_DEEP, SleepAnalyzer.parseSegments(s.stages).get(1).type);
    }

    @Test public void longGapSplitsAndManualModeKeepsTheWholeRange() {
        ArrayList<ActivityData2> l = new ArrayList<>();
        add(l, 0, 60, 5, 0);
        add(l, 60, 80, 90, 10);         // 20 awake minutes end the first sleep
        add(l, 80, 140, 30, 0);
        assertEquals(2, run(l, false).size());

        ArrayList<ActivityData2> edited = new ArrayList<>();
        add(edited, 0, 10, 90, 10);
        add(edited, 10, 40, 5, 0);
        ArrayList<SleepPeriod> p = run(edited, true);
        assertEquals(1, p.size());
        assertEquals(T0, p.get(0).startTime);
        assertEquals(T0 + 40 * 60, p.get(0).endTime);
        assertEquals(10, p.get(0).awake);
        assertEquals(30, p.get(0).deep);
    }
}
