/*
 * Holds a batch of ActivityData items tied to a start time, together with a completeness flag and
 * two length counters. Every constructor sets totalLen to -1. dataLen becomes the expected item
 * count or the supplied list's size, and stays -1 in the completeness-only form.
 */
package unnamed;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public final class TimestampedData<T> {
    public final Calendar timestamp;
    public final ArrayList<ActivityData> items;
    public boolean complete;
    public int totalLen;
    public int dataLen;

    public TimestampedData(Calendar calendar, int newLen) {
        complete = false;
        totalLen = -1;
        dataLen = -1;
        timestamp = calendar;
        dataLen = newLen;
        // The capacity only reserves space, so items starts empty while dataLen already holds
        // newLen.
        items = new ArrayList<ActivityData>(newLen);
    }

    public TimestampedData(Calendar calendar, ArrayList<ActivityData> data) {
        complete = false;
        totalLen = -1;
        dataLen = -1;
        timestamp = calendar;
        dataLen = data.size();
        // Keeps the caller's list itself, so later changes on either side are shared.
        items = data;
    }

    public TimestampedData(Calendar calendar, boolean isComplete) {
        totalLen = -1;
        dataLen = -1;
        timestamp = calendar;
        items = new ArrayList<ActivityData>();
        complete = isComplete;
    }

    public void setTotalLen(int len) {
        totalLen = len;
    }

    /**
     * Appends to items without changing dataLen or totalLen.
     */
    public void addItems(ArrayList<ActivityData> data) {
        items.addAll(data);
    }

    public boolean isComplete() {
        return complete;
    }

    public String toString() {
        return "timestamp: " + DateFormat.getDateTimeInstance().format(timestamp.getTime()) + ", mDataLen: "
                + dataLen + ", mTotalLen: " + totalLen;
    }
}
