/*
 * Lets validation read any data point form: its field spec, timestamp, lookup string, and the
 * presence, int or double value at each field index.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public interface DataPointSource<DP, DT> {

    double getDoubleValue(DP dataPoint, int index);

    long getTimestamp(DP dataPoint, TimeUnit timeUnit);

    FieldSpec<DT> getDataTypeSpec();

    DT getValues(DP dataPoint);

    int getIntValue(DP dataPoint, int index);

    String getStringValue(DP dataPoint);

    boolean hasValue(DP dataPoint, int index);

    default void noOp() {

    }
}
