/*
 * Holds the band's battery state: level, charge status, a separate DC status, the last charge
 * times and the charge count. It is filled through setters or the four-value constructor.
 */
package unnamed;

import java.util.Calendar;

public final class BatteryInfo
{
    private int level = 0;
    private int lastChargeLevel = 0;
    /**
     * Both charge times default to the moment the object is created, so toString always has a time
     * to print.
     */
    private Calendar lastCharge = Calendar.getInstance();
    private Calendar lastChargeFull = Calendar.getInstance();
    private int charges = 0;
    private int status = 0;
    private int dcStatus = -1;

    public BatteryInfo(){}

    /**
     * lastChargeFull and lastChargeLevel keep their defaults here.
     */
    public BatteryInfo(int lvl, Calendar last_charge_date, int num_charges, int state)
    {
        level = lvl;
        lastCharge = last_charge_date;
        charges = num_charges;
        status = state;
    }

    public void doNothing()
    {
        return;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setLastCharge(Calendar last_charge)
    {
        lastCharge = last_charge;
    }

    /**
     * dcStatus starts at -1, so until setDcStatus is called only status 2 marks the battery as
     * charging.
     */
    public boolean isCharging()
    {
        return status == 2 || dcStatus == 1;
    }

    public void setStatus(int state)
    {
        status = state;
    }

    public void setLastChargeFull(Calendar last_charge_date)
    {
        lastChargeFull = last_charge_date;
    }

    /**
     * Full when status is 3 or when the level reads 100, whatever status says.
     */
    public boolean isFull()
    {
        return status == 3 || level == 100;
    }

    public int getLevel()
    {
        return level;
    }

    public void setDcStatus(int dcstatus)
    {
        dcStatus = dcstatus;
    }

    public Calendar getLastCharge()
    {
        return lastCharge;
    }

    public void setLastChargeLevel(int level)
    {
        lastChargeLevel = level;
    }

    /**
     * Times are printed from epoch seconds cast to int.
     */
    @Override
    public String toString() {
        return "BatteryInfo{" +
                "mLevel=" + level +
                ", mLastChargeLevel=" + lastChargeLevel +
                ", mLastCharge=" + AppUtils.formatTime((int) (lastCharge.getTimeInMillis() / 1000)) +
                ", mLastChargeFull=" + AppUtils.formatTime((int) (lastChargeFull.getTimeInMillis() / 1000)) +
                ", mCharges=" + charges +
                ", mStatus=" + status +
                ", mDcStatus=" + dcStatus +
                '}';
    }
}
