// Stand-in for a Bluetooth LE peripheral (the band or the scale): serves GATT services to the app
// through Robolectric's Bluetooth shadows and answers the app's writes with notifications.
package fakeband;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public abstract class FakeGattPeer {
    public static final String SIG = "0000%s-0000-1000-8000-00805f9b34fb";
    public static final String MI = "0000%s-0000-3512-2118-0009af100700";
    public static final UUID CCCD = uuid(SIG, "2902");
    public static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    public static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    public static final int WRITE_NR = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    public static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    public final String mac;
    public final List<BluetoothGattService> services = new ArrayList<>();
    /** Every write the app made, in order: uuid (short form) and bytes. */
    public final List<String> writes = Collections.synchronizedList(new ArrayList<>());
    /** False: the peer never answers a connection attempt but drops it (status 133). */
    public volatile boolean reachable = true;

    protected final ScheduledExecutorService peer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "simulated-peer");
            t.setDaemon(true);
            return t;
        }
    });
    protected BluetoothGatt gatt;
    protected BluetoothGattCallback app;

    /** Peers installed and app callbacks they served since the last closeAll; a retired callback is never answered. */
    static final List<FakeGattPeer> installed = new ArrayList<>();
    static final Set<BluetoothGattCallback> served = new HashSet<>(), retired = new HashSet<>();

    protected FakeGattPeer(String mac) {
        this.mac = mac;
    }

    public static UUID uuid(String base, String shortId) {
        return UUID.fromString(String.format(base, shortId));
    }

    protected BluetoothGattService service(UUID id) {
        BluetoothGattService s = new BluetoothGattService(id, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    protected BluetoothGattCharacteristic chr(BluetoothGattService s, UUID id, int props, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((props & NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (value != null) c.setValue(value);
        s.addCharacteristic(c);
        return c;
    }

    public BluetoothGattCharacteristic find(UUID id) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(id);
            if (c != null) return c;
        }
        return null;
    }

    /** Makes the device with this address (and this name) answer connectGatt. */
    public void install(BluetoothAdapter adapter, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt g) {
                attach(g);
            }
        });
        synchronized (installed) { installed.add(this); }
    }

    /**
     * Ends the simulated links of a test: each app callback served so far is handed to stop and
     * never answered again (its reconnects stay unanswered, as out of range), then the peers stop.
     */
    public static void closeAll(Consumer<BluetoothGattCallback> stop) {
        List<BluetoothGattCallback> apps;
        synchronized (installed) {
            retired.addAll(served);
            apps = new ArrayList<>(served);
            served.clear();
        }
        apps.forEach(stop);
        synchronized (installed) {
            for (FakeGattPeer p : installed) p.peer.shutdownNow();
            installed.clear();
        }
    }

    void attach(final BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        synchronized (installed) {
            if (peer.isShutdown() || retired.contains(shadow.getGattCallback())) return;
            served.add(shadow.getGattCallback());
        }
        gatt = g;
        app = shadow.getGattCallback();
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics())
                if ((c.getProperties() & NOTIFY) != 0) shadow.allowCharacteristicNotification(c);
        }
        shadow.setGattCallback(new Relay());
        final BluetoothGattCallback callback = app;
        peer.schedule(new Runnable() {
            @Override
            public void run() {
                if (reachable) callback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                else callback.onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, 50, TimeUnit.MILLISECONDS);
    }

    /** Sends a notification on c shortly after now if the app has subscribed to it (CCCD written). */
    public void notifyApp(BluetoothGattCharacteristic c, byte[] value) {
        notifyApp(c, value, 20);
    }

    public void notifyApp(final BluetoothGattCharacteristic c, final byte[] value, long delayMs) {
        // A notification the app has not subscribed to when it is sent is lost, as on the air.
        if (!subscribed(c)) return;
        peer.schedule(new Runnable() {
            @Override
            public void run() {
                if (gatt == null || !subscribed(c)) return;
                synchronized (c) {
                    c.setValue(value);
                    app.onCharacteristicChanged(gatt, c);
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    public static boolean subscribed(BluetoothGattCharacteristic c) {
        BluetoothGattDescriptor d = c.getDescriptor(CCCD);
        byte[] cccd = d == null ? null : d.getValue();
        // Any non-zero first byte counts, so an indication-only value (0x02) also gets
        // notifications here, where a peripheral following the CCCD rules sends notifications only
        // when bit 0 is set.
        return cccd != null && cccd.length > 0 && cccd[0] != 0;
    }

    /** Called on the peer's side for every characteristic the app writes. */
    protected abstract void onWrite(BluetoothGattCharacteristic c, byte[] data);

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public List<String> writesTo(UUID id) {
        String key = id.toString().substring(4, 8) + ":";
        List<String> out = new ArrayList<>();
        synchronized (writes) {
            for (String w : writes) if (w.startsWith(key)) out.add(w.substring(5));
        }
        return out;
    }

    /** Forwards every callback to the app; a completed write is also handed to the peer. */
    class Relay extends BluetoothGattCallback {
        /**
         * Only these callbacks and onCharacteristicWrite are forwarded; others such as
         * onMtuChanged, onReadRemoteRssi or onReliableWriteCompleted fall to the empty base
         * methods and never reach the app, unlike Android, which delivers them to the app's
         * callback.
         */
        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorRead(g, d, status); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { app.onCharacteristicChanged(g, c); }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] data = c.getValue() == null ? new byte[0] : c.getValue().clone();
            writes.add(c.getUuid().toString().substring(4, 8) + ":" + hex(data));
            app.onCharacteristicWrite(g, c, status);
            onWrite(c, data);
        }
    }
}
