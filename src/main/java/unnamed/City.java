/*
 * Immutable: three final strings set once by a constructor that accepts any values, null included.
 */
package unnamed;

/**
 * A city found by a provider's search: its provider id, country code and name.
 */
public class City {
    public final String id;
    public final String country;
    public final String name;

    public City(String id, String country, String name) {
        this.id = id;
        this.country = country;
        this.name = name;
    }
}
