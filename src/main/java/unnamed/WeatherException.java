/*
 * Checked exception whose message is the cause's message, or null when there is no cause.
 */
package unnamed;

/**
 * A weather answer that could not be read (bad or unexpected JSON), wrapping its cause.
 */
public class WeatherException extends Exception {
    public WeatherException(Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
    }
}
