/*
 * Holds one activity sample: intensity, steps, category and a heart-rate value. heartRate stays
 * 254 unless the four-argument constructor sets it, and toString prints all four.
 */
package unnamed;

public class ActivityData
{
    public int intensity = 0;
    public int steps = 0;
    public int category = 0;
    public int heartRate = 254;

    public ActivityData(int intesity, int steps, int category)
    {
        intensity = intesity;
        this.steps = steps;
        this.category = category;
    }

    /**
     * Runs the three-argument constructor first, then overrides only heartRate.
     */
    public ActivityData(int intesity, int steps, int category, int heartrate_value)
    {
        this(intesity, steps, category);
        heartRate = heartrate_value;
    }

    public void doNothing()
    {
        return;
    }

    @Override
    public String toString()
    {
    return "ActivityData{mIntensity=" + intensity + ", mSteps=" + steps + ", mCategory=" + category + ", mHrValue=" + heartRate + "}";
    }
}
