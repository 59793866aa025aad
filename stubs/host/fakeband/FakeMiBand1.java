// Stand-in for a Mi Band 1 (1/1A/1S): the FEE0 service with its FF01-FF0F characteristics and the
// immediate-alert service and the status replies on FF03, as the band's public protocol describes.
package fakeband;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

public class FakeMiBand1 extends FakeGattPeer {
    public final BluetoothGattCharacteristic info, notification, userInfo, control, steps, activity, firmwareData,
            leParams, dateTime, battery;
    public volatile boolean lastChunkShort;
    /** Firmware bytes received on FF08. */
    public final java.io.ByteArrayOutputStream firmware = new java.io.ByteArrayOutputStream();
    /** Steps of the minute records the band holds, from one hour ago. */
    public final java.util.List<Integer> minuteSteps = new java.util.ArrayList<>();

    /** Dallas/Maxim CRC-8, the band's checksum. */
    public static int crc8(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            int b = data[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                int mix = (crc ^ b) & 1;
                crc >>= 1;
                if (mix != 0) crc ^= 0x8c;
                b >>= 1;
            }
        }
        return crc & 0xff;
    }

    public FakeMiBand1(String mac, int hardwareVersion, int firmwareVersion) {
        super(mac);
        byte[] id = new byte[16];
        id[0] = 0x11;
        id[1] = 0x22;
        id[2] = 0x33;
        id[3] = 0x44;
        id[6] = (byte) hardwareVersion;
        id[7] = (byte) (id[3] ^ crc8(id, 7));
        id[8] = 1;
        for (int i = 0; i < 4; i++) id[12 + i] = (byte) (firmwareVersion >> (8 * i));
        BluetoothGattService mi = service(uuid(SIG, "fee0"));
        info = chr(mi, uuid(SIG, "ff01"), READ, id);
        chr(mi, uuid(SIG, "ff02"), READ | WRITE, "MI".getBytes());
        notification = chr(mi, uuid(SIG, "ff03"), NOTIFY, null);
        userInfo = chr(mi, uuid(SIG, "ff04"), READ | WRITE, new byte[20]);
        control = chr(mi, uuid(SIG, "ff05"), WRITE, null);
        steps = chr(mi, uuid(SIG, "ff06"), READ | NOTIFY, new byte[]{(byte) 0xd2, 4, 0, 0});
        activity = chr(mi, uuid(SIG, "ff07"), NOTIFY, null);
        firmwareData = chr(mi, uuid(SIG, "ff08"), WRITE_NR, null);
        leParams = chr(mi, uuid(SIG, "ff09"), READ | WRITE, new byte[12]);
        // The date and time kept here change only when the app writes them and do not advance as a
        // real device clock would.
        dateTime = chr(mi, uuid(SIG, "ff0a"), READ | WRITE, new byte[12]);
        battery = chr(mi, uuid(SIG, "ff0c"), READ | NOTIFY, new byte[]{70, 16, 0, 1, 10, 0, 0, 5, 0, 2});
        chr(mi, uuid(SIG, "ff0d"), READ | WRITE, null);
        chr(mi, uuid(SIG, "ff0f"), READ | WRITE, null);
        // Writes to this immediate-alert level reach onWrite but match none of its branches, so
        // nothing is recorded or answered, whereas a real device alerts the wearer on such a
        // write.
        chr(service(uuid(SIG, "1802")), uuid(SIG, "2a06"), WRITE_NR, null);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] d) {
        if (c == userInfo && d.length == 20) {
            int lastOctet = Integer.parseInt(mac.substring(mac.length() - 2), 16);
            if (((crc8(d, 19) ^ lastOctet) & 0xff) == (d[19] & 0xff)) notifyApp(notification, new byte[]{5});
        } else if (c == leParams) {
            notifyApp(notification, new byte[]{8});
        } else if (c == firmwareData) {
            firmware.write(d, 0, d.length);
            lastChunkShort = d.length < 20;
        } else if (c == control && d.length > 0 && d[0] == 11 && lastChunkShort) {
            notifyApp(notification, new byte[]{2});
        } else if (c == control && d.length > 0 && d[0] == 17) {
            // activity transfer: a header (category 1, start time, record counts), records of
            // (category, intensity, steps) after a leading byte, then a header with no records
            java.util.Calendar t = java.util.Calendar.getInstance();
            t.add(java.util.Calendar.HOUR_OF_DAY, -1);
            int n = minuteSteps.size();
            byte[] head = {1, (byte) (t.get(java.util.Calendar.YEAR) - 2000), (byte) t.get(java.util.Calendar.MONTH),
                    (byte) t.get(java.util.Calendar.DATE), (byte) t.get(java.util.Calendar.HOUR_OF_DAY),
                    (byte) t.get(java.util.Calendar.MINUTE), 0, (byte) n, (byte) (n >> 8), (byte) n, (byte) (n >> 8)};
            long delay = 20;
            notifyApp(activity, head, delay++);
            for (int i = 0; i < n; i += 6) {
                java.io.ByteArrayOutputStream p = new java.io.ByteArrayOutputStream();
                p.write(0);
                for (int j = i; j < Math.min(i + 6, n); j++) {
                    p.write(1);
                    p.write(20);
                    p.write(minuteSteps.get(j));
                }
                notifyApp(activity, p.toByteArray(), delay++);
            }
            byte[] end = head.clone();
            end[7] = end[8] = end[9] = end[10] = 0;
            notifyApp(activity, end, delay);
        }
    }
}
