/*
 * Three public static integers that any class may read or overwrite.
 */
package unnamed;

/**
 * Terms of the temperature offset added to forecast days: base - shift + delta - 46 = 0.
 */
public class Offsets {
    public static int base = 46;
    public static int shift = 0;
    public static int delta = 0;
}
