/*
 * Holds one decoded scale record: its time in epoch seconds, its flags, its impedance, optional
 * body-fat results and the weight normalized to kilograms. The constructor derives valueKg from
 * the raw value according to the unit type and sets the type's maximum, so both are fixed at
 * construction. The static masks are the flag bits that the WeightUtil parsers test in a record's
 * header bytes.
 */
package unnamed;

import java.math.BigDecimal;

public class WeightData {
    public int date;
    public BodyFatCalculator bodyFatData;
    /**
     * Stays -1 unless a parser sets it; only body-fat records get an impedance.
     */
    public int impedance = -1;
    public boolean unknownFlag = false;
    public boolean stable;
    public boolean finished;

    public float valueKg;
    public float rawValue;
    public int type;
    public float maxValue;

    public WeightData(int type, float rawValue, int date, boolean stable, boolean finished) {
        this.type = type;
        this.rawValue = rawValue;
        this.date = date;
        this.stable = stable;
        this.finished = finished;

        valueKg = convertUnit(this.rawValue, this.type, 0);
        this.maxValue = getMaxValue(this.type);
    }

    /**
     * Type 16 halves the value (100.0 gives 50.0). Type 1 multiplies by 0.45359 and rounds half-up
     * to two decimals (150.0 gives 68.04). Type 0 and any other type keep the value. The third
     * parameter is not read.
     */
    private static float convertUnit(float value, int type, int reserved) {
        return (type == 16) ? value / 2.0f :
                (type != 0) ?
                        (type != 1) ? value :
                                new BigDecimal(((double) value) * 0.45359000563621521d).setScale(2, 4).floatValue() :
                        value;
    }

    /**
     * Per-type ceiling: 150 for type 0 and for unknown types, 300 for type 16, and 331.1 for type
     * 1.
     */
    public static float getMaxValue(int type) {
        return type == 0 ? 150.0f : (type == 16) ? 300.0f : (type == 1) ? 331.1f : 150.0f;
    }

    public void onEmpty() {
    }

    public int getImpedance() {
        return impedance;
    }

    public void setImpedance(int impedance) {
        this.impedance = impedance;
    }

    public void setUnknown(boolean unknown) {
        this.unknownFlag = unknown;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStable() {
        return stable;
    }

    public float getValueKg() {
        return valueKg;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("<type:");
        sb.append(this.type);
        sb.append(", date:");
        sb.append(AppUtils.formatDate(this.date));
        sb.append(", valueKg:");
        sb.append(this.valueKg);
        sb.append(", impedance:");
        sb.append(this.impedance);
        sb.append(", isUNKNOWN:");
        sb.append(this.unknownFlag);
        sb.append(", isFinish:");
        sb.append(this.finished);
        sb.append(", isStable:");
        sb.append(this.stable);
        sb.append(">");
        return sb.toString();
    }

    /**
     * 17 covers bits 0 and 4, so a masked header byte gives unit 0, 1, 16 or 17. The other masks
     * are single bits: 32 is bit 5, 64 is bit 6, 128 is bit 7 and 4 is bit 2.
     */
    public static int unitMask = 17;
    public static int finishedMask = 32;
    public static int unitFlagMask = 64;
    public static int stableMask = 128;
    public static int bodyFatMask = 4;
}
