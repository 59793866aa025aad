/*
 * Runs once per notification. It shares the headers list and the idle flag with the runnable, and
 * the list itself is the monitor that both sides lock on.
 */
package unnamed;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects a Mi Band 1 activity transfer for SyncActivityRunnable: an 11-byte packet is a header,
 * any other packet holds records for the last header. Each packet clears the idle flag and wakes
 * the waiting thread, which stops once the band has been silent for a whole wait.
 */
public class DataFetchCallback implements NotifyListener
{
    final SyncActivityRunnable runnable;
    final AtomicBoolean idle;
    final ArrayList<TimestampedData> headers;

    public DataFetchCallback(SyncActivityRunnable runnable, AtomicBoolean idle, ArrayList<TimestampedData> headers)
    {
        this.runnable = runnable;
        this.idle = idle;
        this.headers = headers;
    }

    @Override
    public void onNotify(byte[] value)
    {
        // Null or empty packets neither add data nor reset idle, so they cannot keep the wait
        // going.
        if (value == null || value.length == 0)
            return;

        synchronized (headers)
        {
            // Example: an 11-byte packet starts a new header. Data that arrives before any header
            // is dropped, because there is nothing to attach it to.
            if (value.length == 11)
                headers.add(runnable.parseActivityHeader(value));
            else if (!headers.isEmpty())
                headers.get(headers.size() - 1).addItems(runnable.parseActivityData(value));

            // The flag is set inside the lock before the wake-up, so the woken waiter always sees
            // idle as false.
            idle.set(false);
            headers.notifyAll();
        }
    }
}
