/*
 * Carries a fetch's record count and start time from where the answer is parsed to where it is
 * read. setIndex stores the count that getSize returns. Until set, the count is 0 and the time is
 * null.
 */
package unnamed;

import java.util.Calendar;

/**
 * The band's answer to an activity fetch request: how many records follow and from when.
 */
public class ActivityDataHeader
{
    /**
     * Written by setIndex despite its name, and read back through getSize.
     */
    private int size;
    private Calendar dateTime;

    public void setIndex(int size)
    {
        this.size = size;
    }

    public int getSize()
    {
        return size;
    }

    public void setTime(Calendar dateTime)
    {
        this.dateTime = dateTime;
    }

    public Calendar getDateTime()
    {
        return dateTime;
    }
}
