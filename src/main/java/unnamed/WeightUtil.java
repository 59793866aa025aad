/*
 * Talks to a scale's weight-history service through one history characteristic using a
 * request-reply protocol. Command 1 with a sync time asks for the record count, 2 starts the
 * record stream, 3 is sent after each exchange ends, and 4 stores a new sync time. Replies come
 * back as notifications on the same characteristic and are handed over through responseData or a
 * shared list, while the calling thread waits on that characteristic. init must run first to
 * create the single-thread executor and resolve the characteristics. The static parsers decode
 * 10-byte weight records or 13-byte body-fat records into WeightData.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class WeightUtil {
    /**
     * The history, date-time and measurement characteristics are looked up in this first service;
     * the custom characteristic lives in the second service.
     */
    public static UUID serviceMainUuid = UUID.fromString("0000181b-0000-1000-8000-00805f9b34fb");
    public static UUID historyCharUuid = UUID.fromString("00002a2f-0000-3512-2118-0009af100700");
    public static UUID measurementCharUuid = UUID.fromString("00002a9c-0000-1000-8000-00805f9b34fb");
    public static UUID customServiceUuid = UUID.fromString("00001530-0000-3512-2118-0009af100700");
    public static UUID customCharUuid = UUID.fromString("00001542-0000-3512-2118-0009af100700");

    WeightApi weightApi;
    ExecutorService executor;

    public BluetoothGattCharacteristic historyCharacteristic;
    public BluetoothGattCharacteristic dateTimeCharacteristic;
    public BluetoothGattCharacteristic measurementCharacteristic;
    public BluetoothGattCharacteristic customCharacteristic;

    /**
     * Last command reply, written by WeightCommandCallback on the notification thread and read by
     * sendCommand after it wakes.
     */
    public byte[] responseData;

    /**
     * Synchronized on this, so only one command exchange runs at a time. It subscribes a
     * WeightCommandCallback, writes the command, waits up to 5 seconds for the reply unless it has
     * already arrived, unsubscribes and parses the reply against commandId. Returns null when init
     * has not bound the characteristic or the API, or when the subscription or the write fails.
     */
    private HMNotifyResponse sendCommand(byte[] command, int commandId) {
        synchronized (this) {
            BluetoothGattCharacteristic bluetoothGattCharacteristic = this.historyCharacteristic;
            HMNotifyResponse response = null;
            if (bluetoothGattCharacteristic == null) {
                AppUtils.logError("WeightApi.WeightUtil.Command mCharHistory == null");
                return null;
            } else if (this.weightApi == null) {
                AppUtils.logError("WeightApi.WeightUtil.Command mWeightApi == null");
                return null;
            } else {
                if (this.weightApi.enableNotification(this.historyCharacteristic, new WeightCommandCallback(this))) {
                    // Cleared before the write, so a reply left over from an earlier command is
                    // never taken as this one's.
                    this.responseData = null;
                    if (this.weightApi.writeCharacteristicSync(this.historyCharacteristic, command)) {
                        // The reply can arrive during the synchronous write; skipping the wait in
                        // that case avoids waiting for a notification that was already delivered.
                        if (this.responseData == null) {
                            AppUtils.waitForResponse(this.historyCharacteristic, 5000);
                        }
                        this.weightApi.disableNotification(this.historyCharacteristic);
                        response = HMNotifyResponse.fromBytes(this.responseData, commandId);
                    }
                }
                return response;
            }
        }
    }

    public int getWeightDataSize(long lastSyncTime) {
        byte[] origin;
        Log.d("", "WeightApi.WeightUtil GetWeightDataSize lastSyncTime=" + lastSyncTime);
        // The time is sent little-endian after command byte 1: 0x01020304 goes out as 1, 4, 3, 2,
        // 1.
        HMNotifyResponse response = sendCommand(new byte[]{1, (byte) lastSyncTime, (byte) (lastSyncTime >> 8), (byte) (lastSyncTime >> 16), (byte) (lastSyncTime >> 24)}, 1);
        if (response != null) {
            origin = response.getOrigin();
        } else {
            origin = null;
        }
        // A usable reply starts with byte 1 and carries the record count little-endian in bytes 1
        // and 2; bytes 0x05, 0x00 give 5.
        if (origin != null && origin.length >= 3 && origin[0] == 1) {
            // the sync time is only present in 7-byte responses
            if (origin.length != 7 || ((origin[6] & 0xff) << 24 | (origin[5] & 0xff) << 16 | (origin[4] & 0xff) << 8 | origin[3] & 0xff) == lastSyncTime) {
                int count = ((origin[2] & 0xff) << 8) | (origin[1] & 0xff);
                // Nothing is new, so the exchange is closed with command 3 here, since the caller
                // will not fetch.
                if (count == 0) {
                    sendEmptyCommand();
                }
                return count;
            }
        }
        // Any failure also closes the exchange and reports -1.
        sendEmptyCommand();
        return -1;
    }

    /**
     * Subscribes a WeightHistoryCallback, writes command 2 and collects every record the scale
     * streams, then sends command 3 and unsubscribes. Returns null if the subscription or the
     * start write fails; otherwise it returns the list, which may hold fewer records than
     * expected.
     */
    public ArrayList<WeightData> fetchWeightData(int lastSyncTime, int weightDataSize) {
        ArrayList<WeightData> weights = new ArrayList<>();
        AtomicBoolean completed = new AtomicBoolean(false);
        if (!this.weightApi.enableNotification(this.historyCharacteristic, new WeightHistoryCallback(this, completed, weights))) {
            sendEmptyCommand();
            return null;
        } else if (!this.weightApi.writeCharacteristicSync(this.historyCharacteristic, new byte[]{2})) {
            sendEmptyCommand();
            this.weightApi.disableNotification(this.historyCharacteristic);
            return null;
        } else {
            // Each pass sets the flag and waits up to 10 seconds. A data notification clears the
            // flag, so the loop waits again after the current wait ends. A short end packet sets
            // the flag and wakes the wait, which ends the loop. Ten quiet seconds with no data
            // also end the loop, because the flag stays set.
            while (!completed.get()) {
                completed.set(true);
                AppUtils.waitForResponse(this.historyCharacteristic, 10000);
            }
            sendEmptyCommand();
            Log.d("", "WeightApi.WeightUtil GetWeightData count=" + weightDataSize);
            Log.d("", "WeightApi.WeightUtil GetWeightData weightData.size()=" + weights.size());
            // The stored sync time moves only when every counted record has arrived, so after a
            // partial transfer the next sync starts from the same point. The value written is the
            // time that was queried.
            if (weightDataSize == weights.size()) {
                setLastSyncTime(lastSyncTime);
            }
            this.weightApi.disableNotification(this.historyCharacteristic);
            return weights;
        }
    }

    /**
     * Splits a notification into fixed-size records, 13 bytes in body-fat mode and 10 otherwise,
     * and parses each one. A payload that is null or not an exact multiple returns an empty list,
     * so 26 bytes give two body-fat records and 25 give none. markFinished marks every parsed
     * record finished. Records that fail to parse are dropped.
     */
    public ArrayList<WeightData> parseWeightDataArray(byte[] data, boolean markFinished) {
        WeightData weightData;
        int chunkSize = this.weightApi.isBodyFatMode() ? 13 : 10;
        ArrayList<WeightData> weights = new ArrayList<>();
        if (data == null || data.length % chunkSize != 0) {
            Log.d("", "WeightApi.WeightUtil.ParseWeightDataArray bArr == null || bArr.length % chunkSize != 0");
            return weights;
        }
        // One buffer is reused for every record; the parsers read its bytes into new objects and
        // keep no reference to it.
        byte[] chunk = new byte[chunkSize];
        int count = data.length / chunkSize;
        for (int i = 0; i < count; i++) {
            System.arraycopy(data, i * chunkSize, chunk, 0, chunkSize);
            if (this.weightApi.isBodyFatMode()) {
                WeightData parseBodyFatData = parseBodyFatData(chunk);
                if (parseBodyFatData != null) {
                    if (markFinished) {
                        parseBodyFatData.finished = true;
                    }

                    int impedance = parseBodyFatData.getImpedance();
                    float valueKg = parseBodyFatData.getValueKg();
                    // An impedance of 65534 is treated as a measurement still in progress and
                    // 65533 as unusable; any other positive impedance counts as valid.
                    boolean measuring = impedance == 65534;
                    boolean impedanceOk = !measuring && impedance != 65533 && impedance > 0;
                    if (measuring) {
                        Log.d("", "Measuring impedance...");
                    }
                    if (impedanceOk) {
                        Log.d("", "Measuring impedance is ok = " + impedance);
                    }
                    // Body composition is computed only for a finished, stable record with a
                    // positive weight and a valid impedance.
                    if (parseBodyFatData.isFinished() && parseBodyFatData.isStable() && valueKg > 0.0f && impedanceOk) {
                        Calendar instance = Calendar.getInstance();
                        instance.clear();
                        // Builds the birth date from the settings at midnight; the stored month is
                        // 1-based, while Calendar months start at 0.
                        instance.set(5, MainService.settings.userInfoDay);
                        instance.set(2, MainService.settings.userInfoMonth - 1);
                        instance.set(1, MainService.settings.userInfoYear);
                        // The gender setting is passed as 1 minus its value, so 0 becomes 1 and 1
                        // becomes 0.
                        parseBodyFatData.bodyFatData = new BodyFatCalculator(valueKg, MainService.settings.userInfoHeight, AppUtils.toSeconds(instance), 1 - MainService.settings.userInfoGender, impedance);
                        parseBodyFatData.bodyFatData.calculate();
                    }
                }
                weightData = parseBodyFatData;
            } else {
                WeightData parseWeightData = parseWeightData(chunk);
                if (!(parseWeightData == null || !markFinished || parseWeightData == null)) {
                    parseWeightData.finished = true;
                }
                weightData = parseWeightData;
            }
            Log.d("", "WeightApi.WeightUtil.ParseWeightDataArray weightAdvData=" + weightData);
            if (weightData != null) {
                weights.add(weightData);
            }
        }
        return weights;
    }

    /**
     * Queues a SyncWeightDataRunnable on the single-thread executor, so overlapping requests run
     * one after another. Before init, the request is only logged and dropped.
     */
    public void runWeightDataSync(Runnable runnable) {
        Log.d("", "WeightApi.WeightUtil RunWeightDataSyncRunnable");
        if (this.executor == null) {
            AppUtils.logError("WeightApi.WeightUtil.RunWeightDataSyncRunnable mExecutorService == null");
        } else {
            this.executor.execute(new SyncWeightDataRunnable(this.weightApi, runnable));
        }
    }

    /**
     * Command 3, sent after each history exchange ends, whether it succeeded, failed or found
     * nothing.
     */
    public boolean sendEmptyCommand() {
        return this.weightApi.writeCharacteristicSync(this.historyCharacteristic, new byte[]{3});
    }

    /**
     * Writes command 4 with the time little-endian; only after that write succeeds does it update
     * the in-memory setting and persist it.
     */
    public boolean setLastSyncTime(int lastSyncTime) {
        Log.d("", "WeightApi.WeightUtil SetLastSyncTime lastSyncTime" + lastSyncTime);
        if (!this.weightApi.writeCharacteristicSync(this.historyCharacteristic, new byte[]{4, (byte) lastSyncTime, (byte) (lastSyncTime >> 8), (byte) (lastSyncTime >> 16), (byte) (lastSyncTime >> 24)})) {
            return false;
        }
        MainService.settings.weightLastSyncTime = lastSyncTime;
        SettingsDb.updateSettings();
        return true;
    }

    /**
     * The executor is created before any check, so it exists even when the lookup fails. The
     * history, date-time and measurement characteristics come from the main service and the custom
     * one from a second service. The first missing item logs an error and returns false, leaving
     * the later fields null.
     */
    public boolean init(WeightApi weightApi) {
        Log.d("", "WeightApi.WeightUtil.Init");
        this.weightApi = weightApi;

        this.executor = Executors.newSingleThreadExecutor();

        if (this.weightApi.gatt == null) {
            Log.e("", "WeightApi.WeightUtil.Init mBluetoothGatt == null");
            return false;
        }

        BluetoothGattService service = this.weightApi.gatt.getService(serviceMainUuid);
        if (service == null) {
            AppUtils.logError("WeightApi.WeightUtil.Init serviceMain == null");
            return false;
        }

        this.historyCharacteristic = service.getCharacteristic(historyCharUuid);
        if (this.historyCharacteristic == null) {
            AppUtils.logError("WeightApi.WeightUtil.Init mCharHistory == null");
            return false;
        }

        this.dateTimeCharacteristic = service.getCharacteristic(MiBand2Util.uuidDateTime);
        if (this.dateTimeCharacteristic == null) {
            AppUtils.logError("WeightApi.WeightUtil.Init mCharDateTime == null");
            return false;
        }

        this.measurementCharacteristic = service.getCharacteristic(measurementCharUuid);
        if (this.measurementCharacteristic == null) {
            AppUtils.logError("WeightApi.WeightUtil.Init mCharMeasurement == null");
            return false;
        }

        BluetoothGattService serviceCustom = this.weightApi.gatt.getService(customServiceUuid);
        if (serviceCustom == null) {
            AppUtils.logError("WeightApi.WeightUtil.Init serviceCustom == null");
            return false;
        }

        this.customCharacteristic = serviceCustom.getCharacteristic(customCharUuid);
        if (this.customCharacteristic != null) {
            return true;
        }

        AppUtils.logError("WeightApi.WeightUtil.Init mCharCustom == null");
        return false;
    }

    /**
     * Decodes a 10-byte record: byte 0 holds the flags and the unit, bytes 1 and 2 the weight, and
     * bytes 3 to 9 the date. Any other length, or a zero flag byte, is rejected with null.
     */
    public static WeightData parseWeightData(byte[] data) {
        if (data.length != 10 || (data[0] & 0xff) == 0) {
            Log.d("", "WeightApi.WeightUtil.ParseWeightData wrong weight data");
            return null;
        }

        int raw = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
        float weight = (float) raw;
        int type = 0;

        // Weight bytes 240 and 255 (0xFFF0) are special-cased: the weight becomes 0 and the type
        // stays 0.
        if ((data[2] & 0xff) == 255 && (data[1] & 0xff) == 240) {
            weight = 0;
        } else {
            // Unit 0 divides by 200 and the other units by 100, and the unit becomes the type that
            // WeightData converts. Header 0xA1 with raw 15000 gives unit 1 and 150.0, then 68.04
            // kg; unit 0 with raw 14000 gives 70.0 kg.
            int unit = data[0] & WeightData.unitMask;
            weight = unit == 0 ? weight / 200.0f : weight / 100.0f;
            type = unit;
        }

        Calendar instance = new GregorianCalendar();
        instance.clear();

        boolean isFinished = (data[0] & WeightData.finishedMask) != 0;
        boolean isStable = (data[0] & WeightData.stableMask) != 0;

        // The year is little-endian in bytes 3 and 4. The month arrives 1-based and is shifted for
        // Calendar. The time is interpreted in the default time zone.
        instance.set(1, ((data[4] & 0xff) << 8) | (data[3] & 0xff));
        instance.set(2, data[5] - 1);
        instance.set(5, (int) data[6]);
        instance.set(11, (int) data[7]);
        instance.set(12, (int) data[8]);
        instance.set(13, (int) data[9]);

        return new WeightData(type, weight, (int) (instance.getTimeInMillis() / 1000), isStable, isFinished);
    }

    /**
     * Decodes a 13-byte body-fat record; longer arrays are accepted and the extra bytes go unused.
     * Byte 0 holds the unit bit and an extra flag, byte 1 the finished, unit and stable bits,
     * bytes 2 to 8 the date, bytes 9 and 10 the impedance, and bytes 11 and 12 the weight. All
     * multi-byte fields are little-endian.
     */
    public static WeightData parseBodyFatData(byte[] data) {
        if (data == null || data.length < 13) {
            Log.d("", "WeightApi.WeightUtil.ParseWeightDataBodyFat wrong weight data");
            return null;
        }

        int type = 0;
        boolean finishedFlag = (data[1] & WeightData.finishedMask) != 0;
        float weight = (float) (((data[12] & 0xff) << 8) | (data[11] & 0xff));
        boolean stableFlag = (data[1] & WeightData.stableMask) != 0;
        boolean unknownFlag = (data[0] & WeightData.bodyFatMask) != 0;

        // A raw weight of 65520 clears the finished flag and skips unit scaling, so the record
        // keeps the raw number with type 0.
        boolean noValue = weight == 65520.0f;
        if (noValue) {
            finishedFlag = false;
        } else {
            // Byte 1 bit 6 takes precedence: it gives raw/100 and type 16, which WeightData halves
            // (raw 14000 gives 140, then 70 kg). Otherwise byte 0 bit 0 gives raw/100 and type 1,
            // which WeightData converts. Otherwise the result is type 0 and raw/200.
            int unitFlag = (data[1] & WeightData.unitFlagMask) >> 6;
            if (unitFlag == 1) {
                weight /= 100.0f;
                type = 16;
            } else if ((data[0] & 1) == 1) {
                weight /= 100.0f;
                type = 1;
            } else {
                type = unitFlag;
                weight /= 200.0f;
            }
        }

        Calendar instance = new GregorianCalendar();
        instance.clear();
        instance.set(1, ((data[3] & 0xff) << 8) | (data[2] & 0xff));
        instance.set(2, data[4] - 1);
        instance.set(5, (int) data[5]);
        instance.set(11, (int) data[6]);
        instance.set(12, (int) data[7]);
        instance.set(13, (int) data[8]);
        int impedance = ((data[10] & 0xff) << 8) | (data[9] & 0xff);
        int seconds = (int) (instance.getTimeInMillis() / 1000);
        WeightData weightData = new WeightData(type, weight, seconds, stableFlag, finishedFlag);
        weightData.setUnknown(unknownFlag);
        weightData.setImpedance(impedance);
        return weightData;
    }

    public void onEmpty() {
    }
}
