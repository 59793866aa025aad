/*
 * Plain holder for one stored sleep period. The constructor copies every column in order and
 * leaves both timeline mark flags false, so a chart sets them itself after loading.
 */
package unnamed;

/**
 * One row of the sleep table (SleepDatabase), fields in column order: start and end in Unix
 * seconds, awake/deep/light in minutes, stages the phase list, deleted 1 when the user removed it,
 * manually 1 when the user entered it.
 */
public class SleepPeriod {

    public int id;
    public int startTime;
    public int endTime;
    public int awake;
    public int deep;
    public int light;
    public String stages;
    /**
     * Kept as int 0 or 1 like the stored column, not as a boolean; the same holds for manually.
     */
    public int deleted;
    public int manually;
    /**
     * Whether the timeline view (SleepChart) draws a flag at the period's start / end.
     */
    public boolean hasStartMark, hasEndMark;

    public SleepPeriod(int id, int startTime, int endTime, int awake, int deep, int light, String stages, int deleted, int manually) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.awake = awake;
        this.deep = deep;
        this.light = light;
        this.stages = stages;
        this.deleted = deleted;
        this.manually = manually;
    }
}
