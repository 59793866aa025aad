// Stand-in for a Mi body-composition scale: device information (PnP product 6 or 25), the Body
// Composition service 181B with the vendor history characteristic, and the vendor 1530 service.
package fakeband;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FakeScale extends FakeGattPeer {
    public final BluetoothGattCharacteristic history, measurement;
    /** Stored measurements not yet synced: 13-byte frames. */
    public final List<byte[]> stored = new ArrayList<>();

    public FakeScale(String mac, int productId) {
        super(mac);
        BluetoothGattService info = service(uuid(SIG, "180a"));
        chr(info, uuid(SIG, "2a26"), READ, "1.0.2".getBytes());
        chr(info, uuid(SIG, "2a27"), READ, "0.2".getBytes());
        chr(info, uuid(SIG, "2a23"), READ, new byte[]{8, 7, 6, 5, 4, 3, 2, 1});
        chr(info, uuid(SIG, "2a25"), READ, "0000001".getBytes());
        chr(info, uuid(SIG, "2a50"), READ, new byte[]{1, 0x57, 0x01, (byte) productId, 0, 1, 0});
        BluetoothGattService body = service(uuid(SIG, "181b"));
        history = chr(body, uuid(MI, "2a2f"), WRITE | NOTIFY, null);
        measurement = chr(body, uuid(SIG, "2a9c"), NOTIFY, null);
        // This Current Time value only holds what the app writes and never advances as a real
        // clock would.
        chr(body, uuid(SIG, "2a2b"), READ | WRITE, new byte[10]);
        chr(service(uuid(MI, "1530")), uuid(MI, "1542"), WRITE, null);
    }

    /** A 13-byte body-composition frame: stable and finished, kg, with an impedance. */
    public static byte[] frame(float kg, int impedance, Calendar t) {
        int w = Math.round(kg * 200);
        int y = t.get(Calendar.YEAR);
        return new byte[]{2, (byte) (32 | 128), (byte) y, (byte) (y >> 8), (byte) (t.get(Calendar.MONTH) + 1),
                (byte) t.get(Calendar.DATE), (byte) t.get(Calendar.HOUR_OF_DAY), (byte) t.get(Calendar.MINUTE),
                (byte) t.get(Calendar.SECOND), (byte) impedance, (byte) (impedance >> 8), (byte) w, (byte) (w >> 8)};
    }

    /** The wearer steps on the scale. */
    public void pushWeight(float kg, int impedance) {
        notifyApp(measurement, frame(kg, impedance, Calendar.getInstance()));
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] d) {
        if (c != history || d.length == 0) return;
        if (d[0] == 1) {
            notifyApp(history, new byte[]{1, (byte) stored.size(), (byte) (stored.size() >> 8)});
        } else if (d[0] == 2) {
            long delay = 20;
            for (byte[] f : stored) notifyApp(history, f, delay++);
            notifyApp(history, new byte[]{3}, delay + 10);
        } else if (d[0] == 4) {
            stored.clear();
        }
    }
}
