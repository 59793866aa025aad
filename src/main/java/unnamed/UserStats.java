/*
 * Mutable counters for the single stats row. The constructor copies the six counts in column
 * order, and nothing here increments or checks them.
 */
package unnamed;

/**
 * The single row of the stats table (StatsDatabase): how often each kind of notification, the
 * alarm, the band's key and a heart-rate measurement happened.
 */
public class UserStats {

    public int appNotificationCount;
    public int callNotificationCount;
    public int smsNotificationCount;
    public int alarmCount;
    public int keyCount;
    public int hrMeasureCount;

    /**
     * Argument order must match the field order. All six are int, so the compiler does not catch a
     * swap.
     */
    public UserStats(int appNotificationCount, int callNotificationCount, int smsNotificationCount, int alarmCount, int keyCount, int hrMeasureCount) {
        this.appNotificationCount = appNotificationCount;
        this.callNotificationCount = callNotificationCount;
        this.smsNotificationCount = smsNotificationCount;
        this.alarmCount = alarmCount;
        this.keyCount = keyCount;
        this.hrMeasureCount = hrMeasureCount;
    }
}
