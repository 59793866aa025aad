/*
 * A mutable timestamp plus a condition object created eagerly, so weather is never null.
 */
package unnamed;

/**
 * One forecast entry (a day, or a 3-hour slot for OpenWeatherMap): its time in seconds and the
 * condition.
 */
public class ForecastDay {
    public long timestamp;
    public final CurrentCondition weather = new CurrentCondition();
}
