/*
 * Describes a data type by index: field count, names, formats and set flags, plus its name and
 * which lookup strings it recognizes.
 */
package unnamed;

public interface FieldSpec<DT> {

    int getFieldCount(DT dt);

    int getFieldFormat(DT dt, int index);

    boolean hasField(String str);

    String getDataTypeName(DT dt);

    boolean isSet(DT dt, int index);

    String getFieldName(DT dt, int index);

    default void noOp() {

    }
}
