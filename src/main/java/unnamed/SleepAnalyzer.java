/*
 * Turns a list of per-minute samples into SleepPeriod records in four steps that share this
 * object's state: the sorted copy of the minutes, the list of [start, end) ranges and the list of
 * periods. Each step works on what the one before it left. Skipping prepareData breaks the
 * forward-only scans in detectPeriods and computeStages, and getSleepPeriods stays empty until
 * computeStages has run. Each period carries its awake, deep and light totals and a run-length
 * text of its phases, which parseSegments reads back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sleep detection over the band's step minutes (one ActivityData2 per minute). Call sequence:
 * prepareData, detectPeriods, filterPeriods, computeStages, then getSleepPeriods.
 * A minute is awake when it has steps or strong movement, deep when the band marks it as deep
 * sleep (category 10) or it barely moves, light otherwise (the smart alarm's rule, RemindReceiver).
 * A period is a run of sleeping minutes; awake gaps up to MAX_AWAKE_GAP minutes stay inside it.
 * In manual mode (SleepEditor) the whole given range is one period.
 */
public class SleepAnalyzer {
    /**
     * Phase codes written into the stages text; parseSegments hands them back as the first number
     * of each segment.
     */
    public static int PHASE_AWAKE = 0;
    public static int PHASE_LIGHT = 1;
    public static int PHASE_DEEP = 2;

    /** The band's activity kind for deep sleep. */
    static final int CATEGORY_DEEP_SLEEP = 10;
    /** At most this intensity counts as deep sleep, above it as light sleep or awake. */
    static final int DEEP_MAX_INTENSITY = 10;
    /** Above this intensity a minute counts as awake. */
    static final int LIGHT_MAX_INTENSITY = 60;
    /** Awake (or missing) minutes up to this many inside a period do not end it. */
    static final int MAX_AWAKE_GAP = 15;
    /** Periods are kept from 20 minutes to 16 hours, the limits SleepEditor accepts. */
    static final int MIN_LENGTH = 20 * 60;
    static final int MAX_LENGTH = 16 * 60 * 60;

    /**
     * A shallow copy of the caller's list, so sorting leaves the caller's order alone; the
     * ActivityData2 objects themselves are shared.
     */
    private final ArrayList<ActivityData2> minutes;
    private final boolean manual;
    /**
     * Each entry is {start, end} in seconds, with end exclusive. detectPeriods fills the list and
     * filterPeriods trims it.
     */
    private final ArrayList<int[]> ranges = new ArrayList<>();
    private final ArrayList<SleepPeriod> periods = new ArrayList<>();

    public SleepAnalyzer(ArrayList<ActivityData2> minutes, boolean manual) {
        // A null list acts like an empty one, and every step then yields no periods.
        this.minutes = minutes == null ? new ArrayList<ActivityData2>() : new ArrayList<>(minutes);
        this.manual = manual;
    }

    /** Sorts the minutes by time (the steps table is read without ORDER BY). */
    public void prepareData() {
        Collections.sort(minutes, new Comparator<ActivityData2>() {
            @Override public int compare(ActivityData2 a, ActivityData2 b) {
                return Integer.compare(a.time, b.time);
            }
        });
    }

    /**
     * Awake is tested first, so steps or high intensity win over the deep-sleep category. With no
     * steps, intensity 5 is deep, 30 is light unless the category is deep, and 70 is awake.
     */
    static int phaseOf(ActivityData2 m) {
        if (m.steps > 0 || m.intensity > LIGHT_MAX_INTENSITY)
            return PHASE_AWAKE;
        if (m.category == CATEGORY_DEEP_SLEEP || m.intensity <= DEEP_MAX_INTENSITY)
            return PHASE_DEEP;
        return PHASE_LIGHT;
    }

    /** Finds runs of sleeping minutes as [start, end) in seconds. */
    public void detectPeriods() {
        ranges.clear();
        if (minutes.isEmpty())
            return;
        if (manual) {
            // The end is the last minute's time plus 60, so the last minute counts. Nothing in
            // this range is filtered later.
            ranges.add(new int[]{minutes.get(0).time, minutes.get(minutes.size() - 1).time + 60});
            return;
        }
        // -1 marks that no run is open, which assumes minute times are never negative.
        int start = -1, lastSleep = -1;
        for (ActivityData2 m : minutes) {
            if (phaseOf(m) == PHASE_AWAKE)
                continue;
            // Awake minutes never move lastSleep, so the gap spans them. With lastSleep 1000, a
            // sleeping minute at 1960 gives 1960 - 1060 = 900, which is not above 900, so the
            // period continues. One at 2020 gives 960, which is, so a new period starts.
            if (start >= 0 && m.time - (lastSleep + 60) > MAX_AWAKE_GAP * 60) {
                ranges.add(new int[]{start, lastSleep + 60});
                start = -1;
            }
            if (start < 0)
                start = m.time;
            lastSleep = m.time;
        }
        // Closes the run still open when the list ends.
        if (start >= 0)
            ranges.add(new int[]{start, lastSleep + 60});
    }

    /** Drops periods shorter than 20 minutes or longer than 16 hours (manual mode keeps its one). */
    public void filterPeriods() {
        if (manual)
            return;
        // Removing from the back keeps the indices of the entries not yet checked valid.
        for (int i = ranges.size() - 1; i >= 0; i--) {
            // Lengths are in seconds: a run from 0 to 1200 is exactly MIN_LENGTH and is kept, and
            // a run from 0 to 1140 is dropped.
            int length = ranges.get(i)[1] - ranges.get(i)[0];
            if (length < MIN_LENGTH || length > MAX_LENGTH)
                ranges.remove(i);
        }
    }

    /**
     * Builds each period's phases, minute by minute (a missing minute keeps the phase before it),
     * and its awake, light and deep minutes; the stages add up to the period's length.
     */
    public void computeStages() {
        periods.clear();
        int index = 0;
        for (int[] range : ranges) {
            int count = (range[1] - range[0]) / 60;
            int[] phase = new int[count];
            // range[0] is always the time of a minute in the list, so this AWAKE is replaced at k
            // = 0.
            int last = PHASE_AWAKE;
            // index only moves forward and carries over from one range to the next. This relies on
            // the sorted minutes and on ranges in time order, as detectPeriods leaves them.
            while (index < minutes.size() && minutes.get(index).time < range[0])
                index++;
            for (int k = 0; k < count; k++) {
                int t = range[0] + k * 60;
                while (index < minutes.size() && minutes.get(index).time < t)
                    index++;
                // A time with no minute in the list, or a minute off this 60-second grid, keeps
                // the phase before it. Awake minutes in the list are matched and count as awake.
                if (index < minutes.size() && minutes.get(index).time == t)
                    last = phaseOf(minutes.get(index));
                phase[k] = last;
            }
            int awake = 0, light = 0, deep = 0;
            StringBuilder stages = new StringBuilder();
            // Run-length pass: phases 1,1,2,0 give 1:2,2:1,0:1, with light 2, deep 1 and awake 1,
            // so the three totals always add up to count.
            for (int k = 0; k < count; ) {
                int j = k;
                while (j < count && phase[j] == phase[k])
                    j++;
                if (phase[k] == PHASE_AWAKE) awake += j - k;
                else if (phase[k] == PHASE_DEEP) deep += j - k;
                else light += j - k;
                if (stages.length() > 0)
                    stages.append(',');
                stages.append(phase[k]).append(':').append(j - k);
                k = j;
            }
            periods.add(new SleepPeriod(0, range[0], range[1], awake, deep, light, stages.toString(), 0, 0));
        }
    }

    /** The periods found, earliest first; empty when none. */
    public ArrayList<SleepPeriod> getSleepPeriods() {
        // Returns the list itself, not a copy; computeStages clears and refills it.
        return periods;
    }

    /** Reads a stages text as computeStages writes it ("type:minutes,..."). */
    public static ArrayList<SleepSegment> parseSegments(String stages) {
        ArrayList<SleepSegment> segments = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (stages == null || stages.isEmpty())
            return segments;
        for (String part : stages.split(",")) {
            // A part without a colon leaves f[1] missing, and a non-number makes parseInt fail;
            // both throw RuntimeExceptions, so 1:30,x,2:15 yields two segments. Text after a
            // second colon is ignored, so 1:30:5 reads as 1 and 30.
            String[] f = part.split(":");
            try {
                segments.add(new SleepSegment(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim())));
            } catch (RuntimeException e) {
                // A malformed part is skipped.
            }
        }
        return segments;
    }
}
