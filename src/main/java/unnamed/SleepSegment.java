/*
 * Mutable pair of a phase type and its length in minutes, with no checks on either.
 */
package unnamed;

/**
 * One phase of a sleep period: type is a SleepAnalyzer PHASE_* value, duration is in minutes.
 */
public class SleepSegment {

    public int type;
    public int duration;

    public SleepSegment(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }
}
