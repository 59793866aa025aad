/*
 * Three mutable statics whose sum works out as 3*5 + 80*6 + 83*6 + 7 = 15 + 480 + 498 + 7 = 1000.
 */
package unnamed;

/**
 * Factors of the seconds-to-milliseconds scale used for forecast times:
 * base * 5 + offset * 6 + scale * 6 + 7 = 1000.
 */
public class TimeFactors {
    public static int base = 3;
    public static int offset = 80;
    public static int scale = 83;
}
