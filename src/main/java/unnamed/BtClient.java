/*
 * Turns an Android GATT connection into blocking calls. Each characteristic or descriptor read or
 * write posts a runnable to a dedicated handler thread, then waits on a lock condition until a
 * completion callback stores a status and clears pending, or a timeout passes. The four sync
 * methods are synchronized on this instance, so no two of them ever wait at once, and the shared
 * status field carries each result back. Notifications are switched by writing to each
 * characteristic's descriptorUuid descriptor, with one NotifyListener per characteristic that
 * onCharacteristicChanged feeds on a single callback thread. writeWithNotify builds a request and
 * reply exchange on top of these.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class BtClient extends BluetoothGattCallback
{
    public static UUID serviceUuid = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");

    /**
     * enableNotification and disableNotification fetch this descriptor from the characteristic and
     * write the enable, indication or disable value to it; a characteristic that lacks it makes
     * both of them fail.
     */
    public static UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * Compared with STATE_CONNECTED by isConnected. Characteristic reads and writes,
     * writeWithNotify and both notification methods refuse to run unless it equals 1.
     */
    public int connectionState = 0;

    public int STATE_DISCONNECTED = 0;

    public int STATE_CONNECTED = 1;

    public int STATE_CONNECTING = 2;

    public BluetoothDevice device;

    public int packetSize = 20;


    final Context context;

    public BluetoothManager bluetoothManager;

    public BluetoothAdapter bluetoothAdapter;

    /**
     * True from the moment a sync method posts its runnable until a completion callback clears it;
     * it is set and cleared only while lock is held.
     */
    public boolean pending;

    /**
     * Holds the result of the last GATT operation. It is reset to 65534 before each one and
     * overwritten by the callback, so after a timeout the caller sees that nonzero reset value and
     * treats it as failure.
     */
    public int status;

    public BluetoothGatt gatt;

    /**
     * Holds at most one listener per characteristic, looked up by onCharacteristicChanged. A
     * characteristic with no entry yields a NotifyTask with a null listener, which drops the data.
     */
    final Map<BluetoothGattCharacteristic, NotifyListener> notifyCharsMap;

    /**
     * This single thread runs every NotifyTask, so listeners are called one at a time, in the
     * order their notifications arrived.
     */
    public final ExecutorService callbackExecutor;

    public final ExecutorService workerExecutor;

    public final ExecutorService gattExecutor;

    HandlerThread handlerThread;

    Handler handler;

    /**
     * The waiter holds this lock while it sets pending and posts the runnable, and a callback must
     * take the same lock before it can clear pending and signal. Because of that, a fast callback
     * cannot signal before the waiter has entered await.
     */
    public final ReentrantLock lock;

    public final Condition condition;


    public BtClient(final Context context)
    {
        this.context = context;
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
        this.pending = false;
        this.status = 65534;
        this.gatt = null;
        this.notifyCharsMap = new HashMap<>();
        // Threads are named after the class. An exception that escapes a NotifyTask reaches this
        // handler, where it is printed and logged.
        this.callbackExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, BtClient.class.getSimpleName());
                t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        e.printStackTrace();
                        AppUtils.logError("BtClient mExecutorService uncaughtException: " + e.getMessage());
                    }
                });
                return t;
            }
        });
        this.workerExecutor = Executors.newFixedThreadPool(10);
        this.gattExecutor = Executors.newSingleThreadExecutor();
        // Every posted GATT runnable executes on this looper thread, one at a time in posting
        // order. It must be started before getLooper is called, because getLooper returns null for
        // a thread that has not been started.
        this.handlerThread = new HandlerThread("BtClientHandlerThread");
        this.handlerThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                e.printStackTrace();
                AppUtils.logError("BtClient mHandlerThread uncaughtException: " + e.getMessage());
            }
        });
        this.handlerThread.start();
        this.handler = new Handler(this.handlerThread.getLooper());
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
    }



    /**
     * Hands gatt, descriptor and value to a WriteDescriptorRunnable on the handler thread and
     * blocks until onDescriptorWrite reports or 15 seconds pass. It returns 1 without posting when
     * gatt or descriptor is null. Otherwise it returns the callback status, where 0 means success,
     * or 65534 if no callback arrived.
     */
    synchronized int writeDescriptorSync(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final byte[] value) {
        if (gatt == null || descriptor == null) {
            return 1;
        }
        final WriteDescriptorRunnable runnable = new WriteDescriptorRunnable(this, gatt, descriptor, value);
        this.lock.lock();
        try {
            // The reset happens before posting, so a quick callback's result cannot be overwritten
            // by it afterwards.
            this.pending = true;
            this.status = 65534;
            this.handler.post(runnable);
            // await returns on a signal or after 15 seconds. If pending is still true at that
            // point, the loop logs a timeout and stops, leaving status at its reset value.
            while (this.pending) {
                this.condition.await(15L, TimeUnit.SECONDS);
                if (this.pending) {
                    AppUtils.logError("BtClient.SynchronizedWriteDescriptor GATT OPERATION TIMEOUT");
                    DebugPopupLauncher.log("[ERROR] Write descriptor failed! (timeout)");
                    break;
                }
            }
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        catch (Throwable ex) {
            // any other failure is ignored; the last status is returned
        }
        finally {
            this.lock.unlock();
        }
        // The value is read after unlocking. After a timeout, or an interrupt that came before any
        // callback, it is still 65534.
        return this.status;
    }

    /**
     * Uses the same wait protocol as writeDescriptorSync, but for a read on the shared gatt with a
     * 30-second limit. The bytes read are fetched from the descriptor by readDescriptor; only the
     * status is returned here.
     */
    synchronized int readDescriptorSync(final BluetoothGattDescriptor descriptor) {
        if (this.gatt == null || descriptor == null) {
            return 1;
        }
        final ReadDescriptorRunnable runnable = new ReadDescriptorRunnable(this, descriptor);
        this.lock.lock();
        try {
            this.pending = true;
            this.status = 65534;
            this.handler.post(runnable);
            while (this.pending) {
                this.condition.await(30L, TimeUnit.SECONDS);
                if (this.pending) {
                    AppUtils.logError("BtClient.SynchronizedReadDescriptor GATT OPERATION TIMEOUT");
                    DebugPopupLauncher.log("[ERROR] Read descriptor failed! (timeout)");
                    break;
                }
            }
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        catch (Throwable ex) {
            // any other failure is ignored; the last status is returned
        }
        finally {
            this.lock.unlock();
        }
        return this.status;
    }

    /**
     * Writes array to characteristic and waits up to i milliseconds for the next notification on
     * it, parsing that notification into the returned response. It returns null when a
     * precondition fails or notifications cannot be enabled. On a timeout the response is still
     * returned with its defaults, so matchesCommand gives false. Example: a notification [10, 7,
     * 1] yields command 7 with code SUCCESS.
     */
    public HMNotifyResponse writeWithNotify(final BluetoothGattCharacteristic characteristic, final byte[] array, final int i) {
        String str;
        if (characteristic == null) {
            AppUtils.logError("BtClient.WriteWithNotify bluetoothGattCharacteristic == null");
            str = "[ERROR] Write with notify failed! (characteristic is null)";
        }
        else if (!this.bluetoothAdapter.isEnabled()) {
            AppUtils.logError("BtClient.WriteWithNotify !mBluetoothAdapter.isEnabled()");
            str = "[ERROR] Write with notify failed! (bluetooth is off)";
        }
        else {
            if (this.isConnected()) {
                final HMNotifyResponse hmNotifyResponse = new HMNotifyResponse();
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // The existing listener is taken out first because enableNotification keeps any
                // entry already present; without this step the LatchListener would never be
                // stored. The old listener is put back afterwards.
                final NotifyListener previous = this.notifyCharsMap.remove(characteristic);
                if (this.enableNotification(characteristic, new LatchListener(hmNotifyResponse, countDownLatch))) {
                    if (this.writeCharacteristicSync(characteristic, array)) {
                        try {
                            // The wait ends when the LatchListener counts down on the callback
                            // thread, or after i ms. An interrupt is only logged. In every case
                            // the response is returned below.
                            countDownLatch.await((long)i, TimeUnit.MILLISECONDS);
                        }
                        catch (Exception ex) {
                            AppUtils.logError("BtClient.WriteWithNotify await exception:" + ex.getMessage());
                        }
                    }
                    else {
                        DebugPopupLauncher.log("[ERROR] Write with notify failed! (write characteristic failed)");
                    }
                    // disableNotification removes the LatchListener and writes the disable value.
                    // A previous listener is then registered again, with notifications switched
                    // back on for it.
                    this.disableNotification(characteristic);
                    if (previous != null) {
                        this.enableNotification(characteristic, previous);
                    }
                    return hmNotifyResponse;
                }
                // Enabling failed, possibly after the LatchListener had already been stored, so
                // that entry is dropped and the previous one restored.
                this.notifyCharsMap.remove(characteristic);
                if (previous != null) {
                    this.notifyCharsMap.put(characteristic, previous);
                }
                AppUtils.logError("BtClient.WriteWithNotify !EnableCharacteristicNotification");
                str = "[ERROR] Write with notify failed! (enable notification failed)";
            }
            else {
                AppUtils.logError("BtClient.WriteWithNotify !IsConnected()");
                str = "[ERROR] Write with notify failed! (not connected)";
            }
        }
        DebugPopupLauncher.log(str);
        return null;
    }

    /**
     * Flips the adapter according to its current state. enable and disable only start the change,
     * which completes asynchronously.
     */
    public void toggleAdapter() {
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        } else {
            bluetoothAdapter.enable();
        }
    }

    /**
     * Any failure to find or invoke the method is logged under the tag MBM and swallowed, so the
     * caller gets no sign of it.
     */
    public void removeBond(BluetoothDevice bluetoothDevice) {
        try {
            // hidden API, reached through reflection
            Method m = bluetoothDevice.getClass()
                    .getMethod("removeBond", (Class[]) null);

            m.invoke(bluetoothDevice, (Object[]) null);
        } catch (Exception e) {
            Log.e("MBM", e.getMessage());
        }
    }

    /**
     * Stores the flag that isRefreshGattEnabled reads back from the private Settings preferences.
     * commit writes it synchronously before returning.
     */
    public void setRefreshGattSetting(boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Settings", 0).edit();
        editor.putBoolean("refresh_gatt", value);
        editor.commit();
    }

    /**
     * Removes the characteristic's listener, turns off local delivery and writes
     * DISABLE_NOTIFICATION_VALUE to its descriptor. It returns true only when that write reports
     * status 0. The checks run in order, and the first one that fails is logged and shown through
     * DebugPopupLauncher before false is returned.
     */
    public final boolean disableNotification(final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        String str;
        if (bluetoothGattCharacteristic == null) {
            AppUtils.logError("BtClient.DisableCharacteristicNotification bluetoothGattCharacteristic == null");
            str = "[ERROR] Disable characteristic notification failed! (characteristic is null)";
        }
        else if (this.bluetoothAdapter == null) {
            AppUtils.logError("BtClient.DisableCharacteristicNotification mBluetoothAdapter == null");
            str = "[ERROR] Disable characteristic notification failed! (mBluetoothAdapter is null)";
        }
        else if (!this.bluetoothAdapter.isEnabled()) {
            AppUtils.logError("BtClient.DisableCharacteristicNotification !mBluetoothAdapter.isEnabled()");
            str = "[ERROR] Disable characteristic notification failed! (bluetooth is off)";
        }
        else if (!this.isConnected()) {
            AppUtils.logError("BtClient.DisableCharacteristicNotification !IsConnected()");
            str = "[ERROR] Disable characteristic notification failed! (not connected)";
        }
        else if (this.notifyCharsMap == null) {
            AppUtils.logError("BtClient.DisableCharacteristicNotification mNotifyCharsMap == null");
            str = "[ERROR] Disable characteristic notification failed! (mNotifyCharsMap is null)";
        }
        else {
            // The listener is removed first, so notifications that still arrive during the
            // descriptor write reach a null listener and are dropped.
            this.notifyCharsMap.remove(bluetoothGattCharacteristic);
            if (!this.isConnected()) {
                AppUtils.logError("BtClient.DisableCharacteristicNotification !IsConnected");
                if (this.gatt == null) {
                    return true;
                }
                if (this.gatt.setCharacteristicNotification(bluetoothGattCharacteristic, false)) {
                    return true;
                }
                AppUtils.logError("BtClient.DisableCharacteristicNotification !setCharacteristicNotification");
                str = "[ERROR] Disable characteristic notification failed! (set characteristic notification failed)";
            }
            else {
                if (this.gatt.setCharacteristicNotification(bluetoothGattCharacteristic, false)) {
                    if (BtClient.descriptorUuid == null) {
                        AppUtils.logError("BtClient.DisableCharacteristicNotification mDescriptorUUID == null");
                        str = "[ERROR] Disable characteristic notification failed! (mDescriptorUUID is null)";
                    }
                    else {
                        final BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(BtClient.descriptorUuid);
                        if (descriptor == null) {
                            AppUtils.logError("BtClient.DisableCharacteristicNotification descriptor == null");
                            str = "[ERROR] Disable characteristic notification failed! (descriptor is null)";
                        }
                        else {
                            // writeDescriptorSync returns 0 only when onDescriptorWrite delivered
                            // status 0. Both a timeout (65534) and a null gatt (1) fail here.
                            if (this.writeDescriptorSync(this.gatt, descriptor, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == 0) {
                                return true;
                            }
                            AppUtils.logError("BtClient.DisableCharacteristicNotification !SynchronizedWriteDescriptor DISABLE_NOTIFICATION_VALUE");
                            str = "[ERROR] Disable characteristic notification failed! (write descriptor DISABLE_NOTIFICATION_VALUE failed)";
                        }
                    }
                }
                else {
                    AppUtils.logError("BtClient.DisableCharacteristicNotification !setCharacteristicNotification");
                    str = "[ERROR] Disable characteristic notification failed! (set characteristic notification failed)";
                }
            }
        }
        DebugPopupLauncher.log(str);
        return false;
    }

    /**
     * Registers notifyListener, turns on local delivery and writes the matching enable value to
     * the descriptor, returning true only when that write reports status 0. If an entry already
     * exists it is kept and the new listener is ignored. The entry also stays in the map when a
     * later step fails.
     */
    public final boolean enableNotification(final BluetoothGattCharacteristic characteristic, final NotifyListener notifyListener) {
        String str;
        if (characteristic == null) {
            AppUtils.logError("BtClient.EnableCharacteristicNotification bluetoothGattCharacteristic == null");
            str = "[ERROR] Enable characteristic notification failed! (characteristic is null)";
        }
        else if (this.bluetoothAdapter == null) {
            AppUtils.logError("BtClient.EnableCharacteristicNotification mBluetoothAdapter == null");
            str = "[ERROR] Enable characteristic notification failed! (mBluetoothAdapter is null)";
        }
        else if (!this.bluetoothAdapter.isEnabled()) {
            AppUtils.logError("BtClient.EnableCharacteristicNotification !mBluetoothAdapter.isEnabled()");
            str = "[ERROR] Enable characteristic notification failed! (bluetooth is off)";
        }
        else if (!this.isConnected()) {
            AppUtils.logError("BtClient.EnableCharacteristicNotification !IsConnected()");
            str = "[ERROR] Enable characteristic notification failed! (not connected)";
        }
        else if (this.gatt == null) {
            AppUtils.logError("BtClient.EnableCharacteristicNotification mBluetoothGatt == null");
            str = "[ERROR] Enable characteristic notification failed! (gatt is null)";
        }
        else if (this.notifyCharsMap == null) {
            AppUtils.logError("BtClient.EnableCharacteristicNotification mNotifyCharsMap == null");
            str = "[ERROR] Enable characteristic notification failed! (mNotifyCharsMap is null)";
        }
        else {
            if (!this.notifyCharsMap.containsKey(characteristic)) {
                this.notifyCharsMap.put(characteristic, notifyListener);
            }
            if (!this.gatt.setCharacteristicNotification(characteristic, true)) {
                AppUtils.logError("BtClient.EnableCharacteristicNotification !setCharacteristicNotification");
                str = "[ERROR] Enable characteristic notification failed! (set characteristic notification failed)";
            } else if (BtClient.descriptorUuid == null) {
                AppUtils.logError("BtClient.EnableCharacteristicNotification mDescriptorUUID == null");
                str = "[ERROR] Enable characteristic notification failed! (mDescriptorUUID is null)";
            } else {
                final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BtClient.descriptorUuid);
                if (descriptor != null) {
                    // Bit 0x10 of the properties selects ENABLE_NOTIFICATION_VALUE. Bit 0x20 is
                    // checked only when 0x10 is clear, and selects ENABLE_INDICATION_VALUE.
                    // Example: properties 0x30 take the notification branch, 0x20 takes the
                    // indication branch, and 0x08 fails.
                    if ((characteristic.getProperties() & 0x10) > 0) {
                        if (this.writeDescriptorSync(this.gatt, descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == 0) {
                            return true;
                        }
                        AppUtils.logError("BtClient.EnableCharacteristicNotification !SynchronizedWriteDescriptor ENABLE_NOTIFICATION_VALUE");
                        str = "[ERROR] Enable characteristic notification failed! (write descriptor ENABLE_NOTIFICATION_VALUE failed)";
                    } else if ((characteristic.getProperties() & 0x20) <= 0) {
                        AppUtils.logError("BtClient.EnableCharacteristicNotification (bluetoothGattCharacteristic.getProperties() & 32) <= 0");
                        str = "[ERROR] Enable characteristic notification failed! ((properties & 32) <= 0)";
                    } else if (this.writeDescriptorSync(this.gatt, descriptor, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE) == 0) {
                        return true;
                    } else {
                        AppUtils.logError("BtClient.EnableCharacteristicNotification !SynchronizedWriteDescriptor ENABLE_INDICATION_VALUE");
                        str = "[ERROR] Enable characteristic notification failed! (write descriptor ENABLE_INDICATION_VALUE failed)";
                    }
                } else {
                    AppUtils.logError("BtClient.EnableCharacteristicNotification descriptor == null");
                    str = "[ERROR] Enable characteristic notification failed! (descriptor is null)";
                }
            }
        }
        DebugPopupLauncher.log(str);
        return false;
    }

    /**
     * Posts a WriteCharacteristicRunnable carrying array to the handler thread and blocks until
     * onCharacteristicWrite reports or 15 seconds pass. It returns true only for status 0. A null
     * input, a disabled adapter or a missing connection returns false at once, without posting.
     */
    public synchronized boolean writeCharacteristicSync(final BluetoothGattCharacteristic characteristic, final byte[] array) {
        if (characteristic == null) {
            AppUtils.logError("BtClient.WriteCharacteristic bluetoothGattCharacteristic == null");
            DebugPopupLauncher.log("[ERROR] Write characteristic failed! (characteristic is null)");
            return false;
        }
        if (array == null) {
            AppUtils.logError("BtClient.WriteCharacteristic bArr == null");
            DebugPopupLauncher.log("[ERROR] Write characteristic failed! (data is null)");
            return false;
        }
        if (!this.bluetoothAdapter.isEnabled()) {
            AppUtils.logError("BtClient.WriteCharacteristic !mBluetoothAdapter.isEnabled()");
            DebugPopupLauncher.log("[ERROR] Write characteristic failed! (bluetooth if off)");
            return false;
        }
        if (!this.isConnected()) {
            AppUtils.logError("BtClient.WriteCharacteristic !IsConnected()");
            DebugPopupLauncher.log("[ERROR] Write characteristic failed! (not connected)");
            return false;
        }
        String str;
        Log.d("MBM", "WRITE [" + characteristic.getUuid() + "] " + AppUtils.bytesToHex(array));
        final WriteCharacteristicRunnable runnable = new WriteCharacteristicRunnable(this, this.gatt, characteristic, array);
        this.lock.lock();
        try {
            this.pending = true;
            this.status = 65534;
            this.handler.post(runnable);
            while (this.pending) {
                // gatt is checked again on each pass. When it is null the loop gives up at once
                // instead of waiting, leaving status at its reset value, so false is returned.
                if (this.gatt != null) {
                    this.condition.await(15L, TimeUnit.SECONDS);
                    if (!this.pending) {
                        continue;
                    }
                    AppUtils.logError("BtClient.WriteCharacteristic GATT OPERATION TIMEOUT");
                    str = "[ERROR] Write characteristic failed! (timeout)";
                }
                else {
                    AppUtils.logError("BtClient.WriteCharacteristic mBluetoothGatt == null");
                    str = "[ERROR] Write characteristic failed! (gatt is null)";
                }
                DebugPopupLauncher.log(str);
                break;
            }
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        catch (Throwable ex) {
            // any other failure is ignored; the last status decides the result
        }
        finally {
            this.lock.unlock();
        }
        // This check runs outside the lock. A callback status of 0 means success; the 65534 left
        // by a timeout, or any other code, means failure.
        if (this.status != 0) {
            AppUtils.log("BtClient.WriteCharacteristic mStatus=" + this.status);
            DebugPopupLauncher.log("[ERROR] Write characteristic failed! (status=" + this.status + ")");
            return false;
        }
        return true;
    }

    /**
     * Uses a fixed 5000 ms wait for the reply notification.
     */
    public HMNotifyResponse writeWithNotifyDefault(final BluetoothGattCharacteristic bluetoothGattCharacteristic, final byte[] array) {
        return this.writeWithNotify(bluetoothGattCharacteristic, array, 5000);
    }

    public boolean isAdapterEnabled() {
        return this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();
    }

    /**
     * Uses the same wait protocol as writeCharacteristicSync but posts a
     * ReadCharacteristicRunnable. On status 0 the bytes come from the characteristic's getValue,
     * and every failure returns null.
     */
    public synchronized byte[] readCharacteristicSync(final BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (bluetoothGattCharacteristic == null) {
            AppUtils.logError("BtClient.ReadCharacteristic bluetoothGattCharacteristic == null");
            DebugPopupLauncher.log("[ERROR] Read characteristic failed! (characteristic is null)");
            return null;
        }
        if (!this.bluetoothAdapter.isEnabled()) {
            AppUtils.logError("BtClient.ReadCharacteristic !mBluetoothAdapter.isEnabled()");
            DebugPopupLauncher.log("[ERROR] Read characteristic failed! (bluetooth if off)");
            return null;
        }
        if (!this.isConnected()) {
            AppUtils.logError("BtClient.ReadCharacteristic !IsConnected()");
            DebugPopupLauncher.log("[ERROR] Read characteristic failed! (not connected)");
            return null;
        }
        String str;
        final ReadCharacteristicRunnable runnable = new ReadCharacteristicRunnable(this, this.gatt, bluetoothGattCharacteristic);
        this.lock.lock();
        try {
            this.pending = true;
            this.status = 65534;
            this.handler.post(runnable);
            while (this.pending) {
                if (this.gatt != null) {
                    this.condition.await(15L, TimeUnit.SECONDS);
                    if (!this.pending) {
                        continue;
                    }
                    AppUtils.logError("BtClient.ReadCharacteristic GATT OPERATION TIMEOUT");
                    str = "[ERROR] Read characteristic failed! (timeout)";
                }
                else {
                    AppUtils.logError("BtClient.ReadCharacteristic mBluetoothGatt == null");
                    str = "[ERROR] Read characteristic failed! (gatt is null)";
                }
                DebugPopupLauncher.log(str);
                break;
            }
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        catch (Throwable ex) {
            // any other failure is ignored; the last status decides the result
        }
        finally {
            this.lock.unlock();
        }
        if (this.status != 0) {
            AppUtils.log("BtClient.ReadCharacteristic mStatus=" + this.status);
            DebugPopupLauncher.log("[ERROR] Read characteristic failed! (status=" + this.status + ")");
            return null;
        }
        return bluetoothGattCharacteristic.getValue();
    }

    /**
     * Returns the descriptor's value after a read with status 0. It returns null for a null
     * descriptor, for a null gatt (status 1), after a timeout, or for any nonzero status.
     */
    public byte[] readDescriptor(BluetoothGattDescriptor bluetoothGattDescriptor) {
        if (bluetoothGattDescriptor == null) {
            AppUtils.logError("BtClient.ReadDescriptor bluetoothGattDescriptor == null");
            DebugPopupLauncher.log("[ERROR] Read descriptor failed! (descriptor is null)");
            return null;
        } else {
            return readDescriptorSync(bluetoothGattDescriptor) == 0 ? bluetoothGattDescriptor.getValue() : null;
        }
    }

    /**
     * Calls refresh on the current gatt. Any failure is logged under MBM and swallowed, including
     * a NullPointerException when gatt is null.
     */
    public void refreshGatt() {
        AppUtils.log("RefreshGatt");
        try {
            // hidden API, reached through reflection
            Method m = BluetoothGatt.class
                    .getDeclaredMethod("refresh", (Class[]) null);

            m.invoke(this.gatt, (Object[]) null);
        } catch (Throwable e) {
            Log.e("MBM", e.getMessage());
        }
    }

    /**
     * Returns false when context is null or the flag was never stored.
     */
    public boolean isRefreshGattEnabled() {
        return context != null && context
                .getSharedPreferences("Settings", 0)
                .getBoolean("refresh_gatt", false);
    }

    public boolean isConnected() {
        return this.connectionState == this.STATE_CONNECTED;
    }

    public void noOp() {}


    /**
     * Captures the value here and passes it, with the listener registered at this moment, to
     * callbackExecutor, so listener code runs only on that thread. A listener removed after this
     * lookup still receives this value.
     */
    @Override
    public final void onCharacteristicChanged(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic)
    {
        final byte[] value = bluetoothGattCharacteristic.getValue();
        callbackExecutor.execute(new NotifyTask(this.notifyCharsMap.get(bluetoothGattCharacteristic), value));
    }

    /**
     * All four completion callbacks do the same thing: under lock they store status, clear pending
     * and wake the waiting sync method. They do not check which operation finished, so any
     * callback that arrives ends the current wait.
     */
    @Override
    public final void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
        lock.lock();
        try {
            this.status = status;
            pending = false;
            condition.signal();
        }
        finally {
            lock.unlock();
        }
    }


    /**
     * Completes the wait in writeCharacteristicSync.
     */
    @Override
    public final void onCharacteristicWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int status) {
        lock.lock();
        try {
            this.status = status;
            pending = false;
            condition.signal();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Completes the wait in readDescriptorSync.
     */
    @Override
    public final void onDescriptorRead(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, final int status) {
        lock.lock();
        try {
            this.status = status;
            pending = false;
            condition.signal();
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Completes the wait in writeDescriptorSync, and so also in enableNotification and
     * disableNotification.
     */
    @Override
    public final void onDescriptorWrite(final BluetoothGatt bluetoothGatt, final BluetoothGattDescriptor bluetoothGattDescriptor, final int status) {
        lock.lock();
        try {
            this.status = status;
            pending = false;
            condition.signal();
        }
        finally {
            lock.unlock();
        }
    }
}
