/*
 * Drives a sensor streaming session over two GATT characteristics: commands are written to the
 * first, and samples arrive as notifications on the second and are decoded into chart entries.
 * init must run first to bind the connection, start the watchdog thread and resolve both
 * characteristics. start then resets the sample buffers, sends the start command and arms a
 * 50-second watchdog that keeps resending a keep-alive write until stop clears the listening flag.
 * parseSensorData accumulates samples across packets, numbers them with one running counter, and
 * pushes the full lists to a chart after each packet.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.UUID;

public class SensorUtil {
    /**
     * Both characteristic UUIDs are looked up inside the service named by
     * BaseProfileUtil.deviceInfoService, not in a service of their own.
     */
    public static UUID sensorDataUuid = UUID.fromString("00000001-0000-3512-2118-0009af100700");
    public static UUID sensorData2Uuid = UUID.fromString("00000002-0000-3512-2118-0009af100700");
    MiBandApi gattConnection;
    BluetoothGattCharacteristic sensorDataCharacteristic;
    BluetoothGattCharacteristic sensorData2Characteristic;
    Handler watchDogHandler;
    /**
     * Set by start and cleared by stop; onWatchDog checks it, so the watchdog chain stops
     * rescheduling once streaming ends.
     */
    public boolean listening;
    /**
     * Accumulated chart points. start replaces them with fresh lists, so parseSensorData needs
     * start to have run first. Type 2 packets use only samplesX.
     */
    ArrayList<Entry> samplesX;
    ArrayList<Entry> samplesY;
    ArrayList<Entry> samplesZ;
    public byte modeSetup = 1;
    public byte modeStart = 2;
    /**
     * Running x coordinate shared by all three axes and by both packet types; start resets it to
     * 0.
     */
    int sampleCount = 0;
    private int lastStatus = -1;

    /**
     * Decodes one notification: byte 0 selects the packet type, byte 1 is a status byte, and the
     * rest is samples. Packets shorter than two bytes, and types other than 1 and 2, add no
     * samples.
     */
    public void parseSensorData(byte[] data) {
        if (data == null) {
            return;
        }
        int length = data.length;
        if (length < 2) {
            return;
        }
        byte type = data[0];
        byte status = data[1];
        if (type == 1) {
            // Type 1 carries three-axis samples of six bytes each. The test i + 5 < length keeps
            // only whole samples, so a 20-byte packet yields three samples from offsets 2, 8 and
            // 14, and a trailing partial sample is skipped.
            for (int i = 2; i + 5 < length; i += 6) {
                this.sampleCount++;
                // signed 16-bit little-endian values per axis
                int x = ((data[i] & 0xff) | ((data[i + 1] & 0xff) << 8)) << 16 >> 16;
                int y = ((data[i + 2] & 0xff) | ((data[i + 3] & 0xff) << 8)) << 16 >> 16;
                int z = ((data[i + 4] & 0xff) | ((data[i + 5] & 0xff) << 8)) << 16 >> 16;
                // All three axes get the same x value, so the three lists stay index-aligned.
                this.samplesX.add(new Entry(this.sampleCount, x));
                this.samplesY.add(new Entry(this.sampleCount, y));
                this.samplesZ.add(new Entry(this.sampleCount, z));
            }
            // The whole accumulated lists are handed over after every packet, not just the new
            // points.
            GSensorFragment.setChartData(this.samplesX, this.samplesY, this.samplesZ);
        } else if (type == 2) {
            // Type 2 carries unsigned 16-bit little-endian values, two bytes each: bytes 0x34,
            // 0x12 give 4660. An odd trailing byte is ignored.
            for (int i = 2; i + 1 < length; i += 2) {
                this.sampleCount++;
                int value = (data[i] & 0xff) | ((data[i + 1] & 0xff) << 8);
                this.samplesX.add(new Entry(this.sampleCount, value));
            }
            PpgFragment.setChartData(this.samplesX);
        }
        this.lastStatus = status;
    }

    /**
     * Subscribes to the second characteristic, where sample notifications arrive, and routes each
     * payload through a new SensorDataCallback to parseSensorData. Returns false when init has not
     * yet bound a connection.
     */
    public boolean enableNotifications() {
        if (this.gattConnection == null) {
            return false;
        }
        return this.gattConnection.enableNotification(this.sensorData2Characteristic, new SensorDataCallback(this));
    }

    /**
     * Unsubscribes the same characteristic; like enableNotifications, it returns false before
     * init.
     */
    public boolean disableNotifications() {
        if (this.gattConnection == null) {
            return false;
        }
        return this.gattConnection.disableNotification(this.sensorData2Characteristic);
    }

    /**
     * Writes the three-byte command {1, type, state} to the command characteristic. It succeeds
     * only when a reply arrives and matches command 1; a missing or mismatched reply is logged and
     * gives false.
     */
    public boolean setSensorState(byte type, byte state) {
        Log.d("", "MiBandApi.SensorUtil.SetSensorsListenerState type=" + type + ", state=" + state);
        HMNotifyResponse writeCommandWithResponse = this.gattConnection.writeWithNotifyDefault(this.sensorDataCharacteristic, new byte[]{1, type, state});
        if (writeCommandWithResponse != null && writeCommandWithResponse.matchesCommand((byte) 1)) {
            return true;
        }
        AppUtils.logError("MiBandApi.SensorUtil.SetSensorsListenerState hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 1)");
        return false;
    }

    /**
     * The buffers and the counter are reset before the start command {2} is written, so samples
     * from an earlier session never mix in. Only a successful write sets listening and arms the
     * watchdog. Removing any pending message 0 first keeps a restart from leaving two tick chains
     * running.
     */
    public boolean start() {
        Log.d("", "MiBandApi.SensorUtil.Start");
        this.lastStatus = -1;
        this.sampleCount = 0;
        this.samplesX = new ArrayList<>();
        this.samplesY = new ArrayList<>();
        this.samplesZ = new ArrayList<>();
        if (!this.gattConnection.writeCharacteristicSync(this.sensorDataCharacteristic, new byte[]{2})) {
            return false;
        }
        this.listening = true;
        this.watchDogHandler.removeMessages(0);
        this.watchDogHandler.sendEmptyMessageDelayed(0, 50000);
        return true;
    }

    /**
     * Clears listening before writing the stop command {3}, so the next watchdog tick does nothing
     * and the chain ends even if the write fails.
     */
    public boolean stop() {
        Log.d("", "MiBandApi.SensorUtil.Stop");
        this.listening = false;
        return this.gattConnection.writeCharacteristicSync(this.sensorDataCharacteristic, new byte[]{3});
    }

    /**
     * Writes the single-byte keep-alive {0} to the command characteristic.
     */
    public boolean watchDog() {
        Log.d("", "MiBandApi.SensorUtil.WatchDog");
        return this.gattConnection.writeCharacteristicSync(this.sensorDataCharacteristic, new byte[]{0});
    }

    /**
     * Runs on the watchdog thread for message 0. While listening, it sends the keep-alive and
     * schedules the next tick 50 seconds later, so ticks repeat until stop; once listening is
     * false, nothing is rescheduled.
     */
    public void onWatchDog() {
        if (!this.listening) {
            return;
        }
        Log.d("", "MiBandApi.SensorUtil._WatchDog");
        watchDog();
        Handler handler = this.watchDogHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(0, 50000);
        }
    }

    /**
     * Binds the connection and starts a new HandlerThread for the watchdog before any check, so
     * both exist even when the lookup fails. It then resolves the service and both
     * characteristics; any missing piece logs an error and returns false, leaving the later fields
     * null. Each call starts another thread.
     */
    public boolean init(MiBandApi miBandApi) {
        this.gattConnection = miBandApi;
        HandlerThread handlerThread = new HandlerThread("SensorDataHandlerThread");
        handlerThread.start();
        this.watchDogHandler = new WatchDogHandler(this, handlerThread.getLooper());
        if (this.gattConnection.gatt == null) {
            Log.e("", "MiBandApi.SensorUtil.Init mBluetoothGatt == null");
            return false;
        }
        BluetoothGattService service = this.gattConnection.gatt.getService(BaseProfileUtil.deviceInfoService);
        if (service == null) {
            AppUtils.logError("MiBandApi.SensorUtil.Init serviceMili == null");
            DebugPopupLauncher.log("[ERROR] Sensor util initializing failed! (serviceMili is null)");
            return false;
        }
        this.sensorDataCharacteristic = service.getCharacteristic(sensorDataUuid);
        if (this.sensorDataCharacteristic == null) {
            AppUtils.logError("MiBandApi.SensorUtil.Init mCharSensorData == null");
            DebugPopupLauncher.log("[ERROR] Sensor util initializing failed! (mCharSensorData is null)");
            return false;
        }
        this.sensorData2Characteristic = service.getCharacteristic(sensorData2Uuid);
        if (this.sensorData2Characteristic == null) {
            AppUtils.logError("MiBandApi.SensorUtil.Init mCharSensorData2 == null");
            DebugPopupLauncher.log("[ERROR] Sensor util initializing failed! (mCharSensorData2 is null)");
            return false;
        }
        DebugPopupLauncher.log("Sensor util initializing ok");
        return true;
    }

    public void onEmpty() {
    }
}
