/*
 * Plain mutable pair, one per row, filled by WeightDataStore.getWeights.
 */
package unnamed;

/**
 * One row of the weight table (WeightDataStore): a finished scale measurement.
 */
public class WeightRecord {

    public int timestamp; // Unix seconds
    public float weight;  // kg

    public WeightRecord(int timestamp, float weight) {
        this.timestamp = timestamp;
        this.weight = weight;
    }
}
