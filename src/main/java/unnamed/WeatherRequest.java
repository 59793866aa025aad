/*
 * Immutable request. The city constructor sets both coordinates to 0, and the position constructor
 * sets both city fields to null, which lets providers tell the two kinds apart.
 */
package unnamed;

/**
 * What to fetch weather for: a city by provider id and name, or a position. The position
 * constructor takes the longitude first, as its callers pass it.
 */
public class WeatherRequest {
    private final String cityId;
    private final String cityName;
    private final double latitude;
    private final double longitude;

    public WeatherRequest(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.latitude = 0;
        this.longitude = 0;
    }

    /**
     * Mind the order: new WeatherRequest(30.3, 59.9) stores longitude 30.3 and latitude 59.9.
     */
    public WeatherRequest(double longitude, double latitude) {
        this.cityId = null;
        this.cityName = null;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
