/*
 * A closed numeric interval whose bounds are fixed at construction.
 */
package unnamed;

public final class ValueRange {
    private final double min;
    private final double max;

    ValueRange(double minimum, double maximum) {
        this.min = minimum;
        this.max = maximum;
    }

    public void noOp() {

    }

    public final boolean contains(double value) {
        // Both bounds count as inside, so 5 lies in [5, 10]. NaN fails both comparisons and is
        // never inside.
        return value >= this.min && value <= this.max;
    }
}
