// Stand-in for a Mi Band 2 / Mi Band 3 (/3 NFC): the GATT services and replies of the band's public
// protocol (device information, FEE0/FEE1 Mi services, heart rate, alerts, firmware service).
package fakeband;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FakeMiBand2 extends FakeGattPeer {
    public static final int MI_BAND_2 = 4, MI_BAND_3 = 19, MI_BAND_3_NFC = 21;

    /** Key the band holds (set by the app's pairing write, or preset as "paired before"). */
    public volatile byte[] key;
    public volatile int battery = 80, steps = 1234, heartRate = 72;
    /** Minute records (category, intensity, steps, heart rate) and heart-rate samples (seconds, bpm). */
    public final List<int[]> activity = new ArrayList<>();
    public final List<int[]> hrSamples = new ArrayList<>();
    /** Bytes received by the firmware service and whether the final CRC16 matched them. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public volatile Boolean firmwareCrcOk;
    /** The alarm slots as the app last wrote them (command 2: 02, slot | 0x80 on | 0x40 smart, hour, minute, days). */
    public final byte[][] alarms = new byte[10][];
    /** The alerts the band showed, in order: the category's name (or "icon n") and the text. */
    public final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    /** The Alert Notification categories 0..9 this band knows, besides the custom 0xFA (icon, text). */
    static final String[] CATEGORIES = {"simple", "email", "news", "call", "missed call", "sms", "voice mail", "schedule",
            "high priority", "instant message"};
    /** The alert frame the piece frames on 0020 have brought so far. */
    private final ByteArrayOutputStream pieces = new ByteArrayOutputStream();

    private byte[] challenge;
    private int fetchType, sensorType;
    /** How many records of each list earlier fetches have delivered (the band sends only newer ones). */
    private int activitySent, hrSent;

    public final BluetoothGattCharacteristic auth, control, fetch, fetchData, batteryChar, stepsChar, userInfo,
            button, sensorControl, sensorData, leParams, hrMeasure, hrControl, alert, newAlert, piece, dfuControl, dfuData, time;

    public FakeMiBand2(String mac, int productId) {
        super(mac);
        BluetoothGattService info = service(uuid(SIG, "180a"));
        chr(info, uuid(SIG, "2a26"), READ, "V1.0.1.81".getBytes());
        chr(info, uuid(SIG, "2a27"), READ, "V0.1.3".getBytes());
        chr(info, uuid(SIG, "2a23"), READ, new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
        chr(info, uuid(SIG, "2a25"), READ, "1234567890".getBytes());
        chr(info, uuid(SIG, "2a50"), READ, new byte[]{1, 0x57, 0x01, (byte) productId, 0, 1, 1});
        BluetoothGattService mi = service(uuid(SIG, "fee0"));
        sensorControl = chr(mi, uuid(MI, "0001"), WRITE | NOTIFY, null);
        sensorData = chr(mi, uuid(MI, "0002"), NOTIFY, null);
        control = chr(mi, uuid(MI, "0003"), WRITE | NOTIFY, null);
        fetch = chr(mi, uuid(MI, "0004"), WRITE | NOTIFY, null);
        fetchData = chr(mi, uuid(MI, "0005"), NOTIFY, null);
        batteryChar = chr(mi, uuid(MI, "0006"), READ | NOTIFY, null);
        stepsChar = chr(mi, uuid(MI, "0007"), READ | NOTIFY, null);
        userInfo = chr(mi, uuid(MI, "0008"), WRITE, null);
        button = chr(mi, uuid(MI, "0010"), NOTIFY, null);
        piece = chr(mi, uuid(MI, "0020"), WRITE | NOTIFY, null);
        // This Current Time value changes only when the app writes it and never advances by itself
        // as a real clock does.
        time = chr(mi, uuid(SIG, "2a2b"), READ | WRITE, new byte[11]);
        leParams = chr(mi, uuid(SIG, "ff09"), READ | WRITE | NOTIFY, new byte[]{(byte) 200, 0, (byte) 200, 0, 0, 0, (byte) 0xf4, 1});
        BluetoothGattService authService = service(uuid(SIG, "fee1"));
        auth = chr(authService, uuid(MI, "0009"), WRITE | NOTIFY, null);
        BluetoothGattService hr = service(uuid(SIG, "180d"));
        hrMeasure = chr(hr, uuid(SIG, "2a37"), NOTIFY, null);
        hrControl = chr(hr, uuid(SIG, "2a39"), READ | WRITE, new byte[]{0, 0});
        // Immediate-alert writes match no branch in onWrite, so the stub ignores them, whereas a
        // real device alerts the wearer.
        alert = chr(service(uuid(SIG, "1802")), uuid(SIG, "2a06"), WRITE_NR, null);
        BluetoothGattService alert2 = service(uuid(SIG, "1811"));
        newAlert = chr(alert2, uuid(SIG, "2a46"), WRITE, null);
        if (productId != MI_BAND_2) { // the Mi Band 3 takes long texts: its New Alert has this user description
            BluetoothGattDescriptor longValue = new BluetoothGattDescriptor(uuid(SIG, "2901"), BluetoothGattDescriptor.PERMISSION_READ);
            longValue.setValue("Long Value".getBytes());
            newAlert.addDescriptor(longValue);
        }
        // Writes to this Alert Notification Control Point are ignored, so enabling or disabling
        // categories has no effect and showAlert takes every known category. In the standard
        // service, this control point turns category notifications on and off.
        chr(alert2, uuid(SIG, "2a44"), WRITE, null);
        BluetoothGattService dfu = service(uuid(MI, "1530"));
        dfuControl = chr(dfu, uuid(MI, "1531"), WRITE | NOTIFY, null);
        dfuData = chr(dfu, uuid(MI, "1532"), WRITE_NR, null);
        refreshValues();
    }

    void refreshValues() {
        batteryChar.setValue(new byte[]{0, (byte) battery});
        stepsChar.setValue(new byte[]{0, (byte) steps, (byte) (steps >> 8), (byte) (steps >> 16), (byte) (steps >> 24)});
    }

    // ---- what the wearer or the world does
    public void pressButton(int code) { notifyApp(button, new byte[]{(byte) code}); }
    public void pushSteps(int n) {
        steps = n;
        refreshValues();
        notifyApp(stepsChar, stepsChar.getValue().clone());
    }

    public void pushBattery(int level) {
        battery = level;
        refreshValues();
        notifyApp(batteryChar, batteryChar.getValue().clone());
    }

    static byte[] reply(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return r;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static byte[] aes(byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic c, byte[] d) {
        if (d.length == 0) return;
        if (c == auth) onAuth(d);
        else if (c == control) onControl(d);
        else if (c == fetch) onFetch(d);
        else if (c == sensorControl) {
            if (d[0] == 1 && d.length > 1) {
                sensorType = d[1];
                notifyApp(sensorControl, reply(0x10, 1, 1));
            } else if (d[0] == 2 && sensorType == 2) notifyApp(sensorData, reply(2, 0, 100, 0, 110, 0, 120, 0), 40);
            else if (d[0] == 2) notifyApp(sensorData, reply(1, 0, 10, 0, 20, 0, 30, 0), 40);
        } else if (c == leParams) {
            notifyApp(leParams, d);
        } else if (c == hrControl) {
            // 15 <mode> 01 starts a measurement: the band answers with a reading.
            if ((d[0] & 0xff) == 0x15 && d.length == 3 && d[2] == 1) notifyApp(hrMeasure, reply(0, heartRate), 100);
        } else if (c == newAlert) {
            showAlert(d);
        } else if (c == piece) {
            // flags: 0x00 first, 0x40 middle, 0x80 last of several, 0xC0 the only frame; type bits 0 an alert
            if ((d[1] & 0x3f) == 0) {
                if ((d[1] & 0xc0) == 0 || (d[1] & 0xc0) == 0xc0) pieces.reset();
                pieces.write(d, 3, d.length - 3);
                if ((d[1] & 0x80) != 0) showAlert(pieces.toByteArray());
            }
            if ((d[1] & 0x80) != 0) notifyApp(piece, reply(0x10, d[0], 1));
        } else if (c == dfuControl) onDfu(d);
        else if (c == dfuData) firmware.write(d, 0, d.length);
    }

    /** A New Alert frame: category, number of new alerts, (0xFA: icon,) text. Unknown categories and no new alert show nothing. */
    void showAlert(byte[] d) {
        int category = d[0] & 0xff;
        int text = category == 0xfa ? 3 : 2;
        if (d.length < text || d[1] == 0 || category >= CATEGORIES.length && category != 0xfa) return;
        String what = category == 0xfa ? "icon " + (d[2] & 0xff) : CATEGORIES[category];
        String s = new String(d, text, d.length - text, StandardCharsets.UTF_8).replace('\0', ' ').trim();
        shown.add(s.isEmpty() ? what : what + " " + s);
    }

    void onAuth(byte[] d) {
        if (d[0] == 1 && d.length == 18) {
            key = Arrays.copyOfRange(d, 2, 18);
            notifyApp(auth, reply(0x10, 1, 1), 60);
        } else if (d[0] == 2) {
            challenge = new byte[16];
            new SecureRandom().nextBytes(challenge);
            notifyApp(auth, concat(reply(0x10, 2, 1), challenge));
        } else if (d[0] == 3 && d.length == 18) {
            boolean ok = key != null && challenge != null && Arrays.equals(aes(key, challenge), Arrays.copyOfRange(d, 2, 18));
            notifyApp(auth, reply(0x10, 3, ok ? 1 : 4));
        }
    }

    void onControl(byte[] d) {
        int cmd = d[0] & 0xff;
        if (cmd == 2 && d.length == 5) alarms[d[1] & 0x0f] = d;
        if (cmd == 6) notifyApp(control, reply(0x10, 6, d.length > 1 ? d[1] : 0, 0, 1));
        else if (cmd == 3) notifyApp(control, reply(0x10, 3, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        else if (cmd == 12) notifyApp(control, reply(0x10, 12, 1, 3, 2, 54, 1));
        else if (cmd == 17) notifyApp(control, reply(0x10, 17, 1, 54, 0, 2));
        else notifyApp(control, reply(0x10, cmd, 1));
    }

    void onFetch(byte[] d) {
        // The start time in bytes 2 to 9 is only echoed back in the reply. The stub picks records
        // by the activitySent and hrSent counters instead of by that time, while a real band sends
        // the records from the requested time.
        if (d[0] == 1 && d.length >= 10) {
            fetchType = d[1];
            int n = fetchType == 2 ? hrSamples.size() - hrSent : activity.size() - activitySent;
            byte[] h = reply(0x10, 1, 1, n, n >> 8, n >> 16, n >> 24);
            notifyApp(fetch, concat(h, Arrays.copyOfRange(d, 2, 10)));
        } else if (d[0] == 2) {
            int seq = 0;
            long delay = 30;
            if (fetchType == 2) {
                for (int[] s : hrSamples.subList(hrSent, hrSamples.size())) {
                    notifyApp(fetchData, reply(seq++ & 0xff, s[0], s[0] >> 8, s[0] >> 16, s[0] >> 24, 0, s[1]), delay++);
                }
                hrSent = hrSamples.size();
            } else {
                for (int i = activitySent; i < activity.size(); i += 4) {
                    ByteArrayOutputStream p = new ByteArrayOutputStream();
                    p.write(seq++ & 0xff);
                    for (int j = i; j < Math.min(i + 4, activity.size()); j++)
                        for (int v : activity.get(j)) p.write(v);
                    notifyApp(fetchData, p.toByteArray(), delay++);
                }
                activitySent = activity.size();
            }
            notifyApp(fetch, reply(0x10, 2, 1), delay + 20);
        }
    }

    void onDfu(byte[] d) {
        if (d[0] == 1) {
            firmware.reset();
            firmwareCrcOk = null;
            notifyApp(dfuControl, reply(0x10, 1, 1));
        } else if (d[0] == 4 && d.length == 3) {
            int crc = 0xffff;
            for (byte b : firmware.toByteArray()) {
                crc = ((crc >>> 8) | (crc << 8)) & 0xffff;
                crc ^= (b & 0xff);
                crc ^= ((crc & 0xff) >> 4);
                crc ^= (crc << 12) & 0xffff;
                crc ^= ((crc & 0xff) << 5) & 0xffff;
            }
            firmwareCrcOk = crc == ((d[1] & 0xff) | ((d[2] & 0xff) << 8));
        } else if (d[0] == 5) {
            notifyApp(dfuControl, reply(0x10, 5, 1));
        }
    }
}
