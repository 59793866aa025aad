/*
 * Decodes heart-rate history notifications into HeartrateRecord entries that are appended to
 * api.heartRateItems, then clears the shared busy flag. A packet is one leading byte followed by
 * 6-byte records.
 */
package unnamed;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityHrDataCallback implements NotifyListener {
    final MiBand2Util api;

    final AtomicBoolean busy;

    public ActivityHrDataCallback(MiBand2Util api, AtomicBoolean busy) {
        this.api = api;
        this.busy = busy;
    }

    @Override
    public void noOp() {

    }

    @Override
    public void onNotify(byte[] value) {
        int size = value.length;
        // Only packets of 1 + 6n bytes are decoded; for example, 13 bytes gives records at offsets
        // 1 and 7. Any other length adds nothing but still clears busy.
        if ((size - 1) % 6 == 0) {
            for (int i = 1; i < size; i = i + 6) {
                // The first four bytes of each record form a little-endian seconds value.
                int time = ((value[i] & 0xFF) | ((value[i + 1] & 0xFF) << 8) | ((value[i + 2] & 0xFF) << 16) | ((value[i + 3] & 0xFF) << 24));
                byte timeZone = value[i + 4];
                int heartrate = value[i + 5];

                heartrate = heartrate & 0xFF;

                // The calendar is set to time * 1000 and read back, so the stored value equals the
                // decoded seconds; the time-zone byte only selects the calendar's zone.
                Calendar cal = Calendar.getInstance(AppUtils.decodeTimeZone(timeZone));
                cal.setTimeInMillis(time * 1000L);

                api.heartRateItems.add(new HeartrateRecord((int)(cal.getTimeInMillis() / 1000), heartrate));
            }
        }

        busy.set(false);
    }
}
