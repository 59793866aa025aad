/*
 * Plain holder with public, mutable int fields. The constructor takes them in the order time,
 * intensity, steps, category and stores them without checking.
 */
package unnamed;

/**
 * One row of the steps table (StepsDB): one minute of activity at time (Unix seconds).
 */
public class ActivityData2 {

    public int time;
    public int intensity;
    public int steps;
    public int category;

    public ActivityData2(int time, int intensity, int steps, int category) {
        this.time = time;
        this.intensity = intensity;
        this.steps = steps;
        this.category = category;
    }
}
