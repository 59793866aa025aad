/*
 * Returns null when a data point passes and an error message when it fails, so callers test for
 * null. It walks each field index of the point's values against the spec and FitnessRangeRegistry,
 * and stops at the first failure.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class DataPointValidator {

    public static <DP, DT> String validateDataPoint(DP dataPoint, DataPointSource<DP, DT> dataPointSource) {
        FieldSpec<DT> dataTypeSpec = dataPointSource.getDataTypeSpec();
        // A point whose string the spec does not recognize returns null, and none of its fields
        // are checked.
        if (!dataTypeSpec.hasField(dataPointSource.getStringValue(dataPoint))) {
            return null;
        }
        DT values = dataPointSource.getValues(dataPoint);
        ValueRange range;
        for (int i = 0; i < dataTypeSpec.getFieldCount(values); i++) {
            String fieldName = dataTypeSpec.getFieldName(values, i);
            if (!dataPointSource.hasValue(dataPoint, i)) {
                // A missing value passes only if the spec marks that field set or the registry
                // lists its name as optional.
                if (!dataTypeSpec.isSet(values, i) && !FitnessRangeRegistry.optionalFields.contains(fieldName)) {
                    return String.valueOf(fieldName).concat(" not set");
                }
            } else {
                double doubleValue;
                // format 1 holds an integer value, format 2 a floating-point value
                int fieldFormat = dataTypeSpec.getFieldFormat(values, i);
                if (fieldFormat == 1) {
                    doubleValue = dataPointSource.getIntValue(dataPoint, i);
                } else if (fieldFormat != 2) {
                    // Fields of any other format get no range checks.
                    continue;
                } else {
                    doubleValue = dataPointSource.getDoubleValue(dataPoint, i);
                }
                range = FitnessRangeRegistry.getInstance().getRange(fieldName);
                if (range != null && !range.contains(doubleValue)) {
                    return "Field out of range";
                }
                // A rate range is looked up by data type name and field name together, unlike the
                // plain range above, which uses the field name alone.
                range = FitnessRangeRegistry.getInstance().getRateRange(dataTypeSpec.getDataTypeName(values), fieldName);
                if (range != null) {
                    // the value per nanosecond of the data point's timestamp is checked against the range
                    double nanoseconds = dataPointSource.getTimestamp(dataPoint, TimeUnit.NANOSECONDS);
                    // A zero timestamp would make the division meaningless: a zero value passes
                    // and ends validation at once, skipping any later fields, while any other
                    // value fails.
                    if (nanoseconds == 0.0d) {
                        if (doubleValue != 0.0d) {
                            return "DataPoint out of range";
                        }
                        return null;
                    } else if (!range.contains(doubleValue / nanoseconds)) {
                        return "DataPoint out of range";
                    }
                }
            }
        }
        return null;
    }

}
