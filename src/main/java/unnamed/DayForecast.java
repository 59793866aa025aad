/*
 * An immutable value of five fields set once by the constructor. Its argument order puts the
 * minimum before the maximum, which is the reverse of CurrentWeather's, so callers passing both
 * must not swap them.
 */
package unnamed;

/**
 * One forecast day as sent to the band: temperatures, the provider's condition (code and name, which
 * pick the band icon) and the text shown for the day.
 */
public class DayForecast {
    public final int minTemperature;
    public final int maxTemperature;
    public final String weatherCode;
    public final String text;
    public final int weatherType;

    public DayForecast(int minTemperature, int maxTemperature, String weatherCode, String text, int weatherType) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
        this.weatherCode = weatherCode;
        this.text = text;
        this.weatherType = weatherType;
    }
}
