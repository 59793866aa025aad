/*
 * An immutable snapshot of the present conditions plus a mutable list of the following days. The
 * constructor fixes every scalar, while forecasts starts empty and is filled after construction.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The weather sent to the band: time (seconds), place, current and today's temperatures, the
 * provider's condition (code and name, which pick the band icon), its text, and the following days.
 */
public class CurrentWeather {
    public final int time;
    public final String location;
    public final int temperature;
    public final String weatherCode;
    public final String condition;
    public final int weatherType;
    public final int maxTemperature;
    public final int minTemperature;
    /**
     * The field is public and non-final, so a caller may replace the whole list as well as add to
     * it. A reference read earlier can therefore go stale.
     */
    public ArrayList<DayForecast> forecasts = new ArrayList<>();

    public CurrentWeather(int time, String location, int temperature, String weatherCode, String condition,
                          int weatherType, int maxTemperature, int minTemperature) {
        this.time = time;
        this.location = location;
        this.temperature = temperature;
        this.weatherCode = weatherCode;
        this.condition = condition;
        this.weatherType = weatherType;
        this.maxTemperature = maxTemperature;
        this.minTemperature = minTemperature;
    }
}
