/*
 * A mutable bag that a weather parser fills through setters and readers query through getters. The
 * text fields start empty and the temperatures start at NaN, so a reader can tell an unset
 * temperature from a reading of 0. Latitude, longitude and country have setters only.
 */
package unnamed;

/**
 * One weather condition as a provider reports it: place, condition code and texts, temperatures
 * (NaN until set).
 */
public class CurrentCondition {
    /**
     * Latitude and longitude default to 0 until they are set, and 0 is also a valid coordinate.
     */
    private float latitude;
    private float longitude;
    private String country;
    private String city;
    private int weatherId;
    private String description = "";
    private String condition = "";
    /**
     * NaN is unequal to everything, itself included, so a check for "not set" must use
     * Float.isNaN, not ==.
     */
    private float temperature = Float.NaN;
    private float tempMin = Float.NaN;
    private float tempMax = Float.NaN;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    /** The provider's condition code. */
    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }

    public int getWeatherId() {
        return weatherId;
    }

    /** The condition in words, e.g. "broken clouds". */
    public void setDescription(String description) {
        this.description = description;
    }

    /** The condition group, e.g. "Clouds". */
    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getCondition() {
        return condition;
    }

    /** The words shown for the condition: the description, or the group when there is none. */
    public String getConditionName() {
        // A null or empty description falls back to the group. For example, description "" and
        // condition "Clouds" give "Clouds". A null passed to setDescription is handled the same
        // way.
        return description != null && !description.isEmpty() ? description : condition;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTempMin(float tempMin) {
        this.tempMin = tempMin;
    }

    public float getTempMin() {
        return tempMin;
    }

    public void setTempMax(float tempMax) {
        this.tempMax = tempMax;
    }

    public float getTempMax() {
        return tempMax;
    }
}
