/*
 * Integer division drops fractions. For example, 3725500 ms gives 3725 s, printed as 1:02:05.
 */
package unnamed;

/**
 * Formats a duration in milliseconds as hours, minutes and seconds, "h:mm:ss".
 */
public class DurationFormatter {
    public static String format(long millis) {
        long s = millis / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
