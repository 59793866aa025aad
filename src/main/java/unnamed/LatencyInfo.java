/*
 * Plain holder for the six connection parameter values, all public and mutable, filled once
 * through the constructor.
 */
package unnamed;

/**
 * Connection parameters read from the band's LE params characteristic.
 */
public class LatencyInfo
{
    public int minInterval;
    public int maxInterval;
    public int latency;
    public int timeout;
    public int connInterval;
    public int advInterval;

    public LatencyInfo(int minInterval, int maxInterval, int latency, int timeout, int connInterval, int advInterval)
    {
        this.minInterval = minInterval;
        this.maxInterval = maxInterval;
        this.latency = latency;
        this.timeout = timeout;
        this.connInterval = connInterval;
        this.advInterval = advInterval;
    }

    @Override
    public String toString()
    {
        // connInterval and advInterval are left out of the text form, which shows only the first
        // four values.
        return "LatencyInfo{min=" + minInterval + ", max=" + maxInterval + ", latency=" + latency + ", timeout=" + timeout + "}";
    }
}
