/*
 * Holds one measurement's inputs as final fields and derives two values into mutable fields, which
 * stay 0 until calculate has run.
 */
package unnamed;

import java.util.Calendar;

/**
 * Body composition of one scale measurement, from the weight, the user's height, birth date and
 * sex, and the measured impedance. calculate() fills bmi and bodyFat (Deurenberg's estimate from
 * BMI, age and sex).
 */
public class BodyFatCalculator
{
    public final float weightKg;
    public final int heightCm;
    public final int birthSeconds;
    /** 1 male, 0 female. */
    public final int sex;
    public final int impedance;
    public float bmi;
    public float bodyFat;

    public BodyFatCalculator(float weightKg, int heightCm, int birthSeconds, int sex, int impedance)
    {
        this.weightKg = weightKg;
        this.heightCm = heightCm;
        this.birthSeconds = birthSeconds;
        this.sex = sex;
        this.impedance = impedance;
    }

    public void calculate()
    {
        // A zero or negative height would divide by zero, so calculate returns and leaves bmi and
        // bodyFat at 0.
        if (heightCm <= 0)
            return;
        float heightM = heightCm / 100.0f;
        // Example: 180 cm and 72 kg give 72 / 3.24 = 22.2.
        bmi = weightKg / (heightM * heightM);
        Calendar birth = Calendar.getInstance();
        // birthSeconds counts Unix seconds, and the long literal keeps the product from
        // overflowing int.
        birth.setTimeInMillis(birthSeconds * 1000L);
        // Only calendar years are subtracted, so a birthday still to come this year counts as
        // already passed.
        int age = Calendar.getInstance().get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Example: bmi 22.2, age 30 and a male user give 26.67 + 6.9 - 10.8 - 5.4 = 17.4.
        bodyFat = 1.2f * bmi + 0.23f * age - 10.8f * sex - 5.4f;
    }
}
