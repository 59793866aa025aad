/*
 * Drives a Mi Band 1 over Bluetooth GATT. init looks up twelve characteristics in one service and
 * stores them, and each later method builds a small byte command and sends it through MiBandApi's
 * synchronous read and write calls. Methods that need the band's reply (authenticate,
 * transferFirmware, setScanParams, setScanParamsExt, setLeParams) first set a shared status field
 * to -1, then write, then wait through AppUtils.waitForResponse, then compare the field with an
 * expected code. runAuthenticate, runTestAuth, runLeParams and syncActivityData queue work on the
 * single-thread executor made in init, so those tasks run one at a time in the order they were
 * submitted.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.UpdateFwActivity;
import evmero.mibandmaster2.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MiBand1Util
{
    /**
     * Characteristic UUIDs that init resolves inside the BaseProfileUtil.deviceInfoService
     * service. Each one fills the char field of the same suffix below.
     */
    public static UUID uuidNotification = UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb");
    public static UUID uuidControlPoint = UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb");
    public static UUID uuidActivityData = UUID.fromString("0000ff07-0000-1000-8000-00805f9b34fb");
    public static UUID uuidDeviceName = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static UUID uuidFirmwareData = UUID.fromString("0000ff08-0000-1000-8000-00805f9b34fb");
    public static UUID uuidBattery = UUID.fromString("0000ff0c-0000-1000-8000-00805f9b34fb");
    public static UUID uuidRealtimeSteps = UUID.fromString("0000ff06-0000-1000-8000-00805f9b34fb");
    public static UUID uuidUserInfo = UUID.fromString("0000ff04-0000-1000-8000-00805f9b34fb");
    public static UUID uuidDateTime = UUID.fromString("0000ff0a-0000-1000-8000-00805f9b34fb");
    public static UUID uuidLeParams = UUID.fromString("0000ff09-0000-1000-8000-00805f9b34fb");
    public static UUID uuidTest = UUID.fromString("0000ff0d-0000-1000-8000-00805f9b34fb");
    public static UUID uuidPair = UUID.fromString("0000ff0f-0000-1000-8000-00805f9b34fb");

    /**
     * Set by init. It supplies the GATT handle, the synchronous read, write and notification
     * calls, the device address and the device profile that the command builders read.
     */
    MiBandApi miBandApi;
    /**
     * Created in init with a single worker thread, so queued auth, sync and LE-parameter tasks
     * never overlap. A long wait in one task, such as up to 10000 plus 30000 in authenticate,
     * delays every task queued behind it.
     */
    ExecutorService executorService;

    /**
     * Filled only by init. Until init reaches a given lookup, that field keeps its previous value,
     * which is null on a first call.
     */
    public BluetoothGattCharacteristic charNotification;
    public BluetoothGattCharacteristic charControlPoint;
    public BluetoothGattCharacteristic charActivityData;
    public BluetoothGattCharacteristic charDeviceName;
    public BluetoothGattCharacteristic charFirmwareData;
    public BluetoothGattCharacteristic charBattery;
    public BluetoothGattCharacteristic charRealtimeSteps;
    public BluetoothGattCharacteristic charUserInfo;
    public BluetoothGattCharacteristic charDateTime;
    public BluetoothGattCharacteristic charLeParams;
    public BluetoothGattCharacteristic charTest;
    public BluetoothGattCharacteristic charPair;

    /**
     * Reply status holders, boxed as Integer and compared against int literals. Each waiting
     * method sets its field to -1 before any comparison, because a field still null would throw
     * when unboxed. None of them is assigned a reply in this class, so the checks after a wait
     * rely on other code storing the band's status here.
     */
    public Integer authStatus;
    public Integer controlStatus;
    public Integer leParamsStatus;

    /**
     * Returns true only when the GATT connection, the service and all twelve characteristics
     * exist. It checks them in a fixed order and stops at the first one missing. The executor is
     * created before the GATT check, so it exists even when init returns false.
     */
    public boolean init(MiBandApi miBandApi)
    {
        this.miBandApi = miBandApi;
        executorService = Executors.newSingleThreadExecutor();

        if (this.miBandApi.gatt == null)
        {
            Log.e("MBM", "MiBandApi.MiBand1Util.Init mBluetoothGatt == null");
            return false;
        }

        // Every characteristic lookup below goes through this one service. If it is absent, no
        // char field is touched.
        BluetoothGattService serviceMili = this.miBandApi.gatt.getService(BaseProfileUtil.deviceInfoService);
        if (serviceMili == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init serviceMili == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (serviceMili is null)");
            return false;
        }

        charNotification = serviceMili.getCharacteristic(uuidNotification);
        if (charNotification == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharNotification == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharNotification is null)");
            return false;
        }

        charControlPoint = serviceMili.getCharacteristic(uuidControlPoint);
        if (charControlPoint == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharControlPoint == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharControlPoint is null)");
            return false;
        }

        charActivityData = serviceMili.getCharacteristic(uuidActivityData);
        if (charActivityData == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharActivityData == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharActivityData is null)");
            return false;
        }

        charDeviceName = serviceMili.getCharacteristic(uuidDeviceName);
        if (charDeviceName == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharDeviceName == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharDeviceName is null)");
            return false;
        }

        charFirmwareData = serviceMili.getCharacteristic(uuidFirmwareData);
        if (charFirmwareData == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharFirmwareData == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharFirmwareData is null)");
            return false;
        }

        charBattery = serviceMili.getCharacteristic(uuidBattery);
        if (charBattery == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharBattery == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharBattery is null)");
            return false;
        }

        charRealtimeSteps = serviceMili.getCharacteristic(uuidRealtimeSteps);
        if (charRealtimeSteps == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharRealtimeSteps == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharRealtimeSteps is null)");
            return false;
        }

        charUserInfo = serviceMili.getCharacteristic(uuidUserInfo);
        if (charUserInfo == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharUserInfo == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharUserInfo is null)");
            return false;
        }

        charDateTime = serviceMili.getCharacteristic(uuidDateTime);
        if (charDateTime == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharDateTime == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharDateTime is null)");
            return false;
        }

        charLeParams = serviceMili.getCharacteristic(uuidLeParams);
        if (charLeParams == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharLeParams == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharLeParams is null)");
            return false;
        }

        charTest = serviceMili.getCharacteristic(uuidTest);
        if (charTest == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharTest == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharTest is null)");
            return false;
        }

        charPair = serviceMili.getCharacteristic(uuidPair);
        if (charPair == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.Init mCharPair == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 1 util initializing failed! (mCharPair is null)");
            return false;
        }

        DebugPopupLauncher.log("Mi Band 1 util initializing ok");
        return true;
    }

    /**
     * Returns null when the read fails or comes back empty. Otherwise it expects at least ten
     * bytes: byte 0 is passed as the first BatteryInfo argument, bytes 1-6 form a timestamp, bytes
     * 7-8 are a count and byte 9 is the last argument.
     */
    public BatteryInfo readBatteryInfo()
    {
        byte[] info = miBandApi.readCharacteristicSync(charBattery);
        if (info == null || info.length == 0)
            return null;

        // The calendar starts at the current time and only the six fields below are overwritten.
        // Milliseconds keep whatever value the clock had.
        Calendar c = new GregorianCalendar();
        // The year byte is an offset from 2000. The month byte goes straight into Calendar.MONTH,
        // which is zero-based, matching how setDateTime writes it.
        c.set(Calendar.YEAR, 2000 + info[1]);
        c.set(Calendar.MONTH, info[2]);
        c.set(Calendar.DATE, info[3]);
        c.set(Calendar.HOUR_OF_DAY, info[4]);
        c.set(Calendar.MINUTE, info[5]);
        c.set(Calendar.SECOND, info[6]);

        int a1 = info[7] & 0xFF;
        int a2 = info[8] & 0xFF;
        // Little-endian 16-bit value. For example, bytes 0x2C and 0x01 give 0x012C, which is 300.
        int cycleCount = (a1 | (a2 << 8)) & 0xFFFF;

        return new BatteryInfo(info[0], c, cycleCount, info[9]);
    }

    /**
     * Writes the one-byte command 17 to the control point and returns only whether that write
     * succeeded. No reply is awaited.
     */
    public boolean requestActivityData()
    {
        byte[] pairIndicator = new byte[]{17};
        return miBandApi.writeCharacteristicSync(charControlPoint, pairIndicator);
    }

    /**
     * Sends the image in 20-byte writes, then sends one shorter write for any leftover bytes. An
     * ack command is sent after every 1000 bytes and once more at the end. Returns false as soon
     * as any write fails.
     */
    public boolean transferFirmware(byte[] fwData)
    {
        int dataLen = fwData.length;
        // Example: 2050 bytes give 102 full chunks (2040 bytes) and a 10-byte remainder. Data
        // shorter than 20 bytes gives 0 chunks, so the loop and the progress updates are skipped.
        int chunksCnt = dataLen / 20;

        Log.d("MBM", "totalPackets = " + chunksCnt);

        int transferedChunksSinceLastAck = 0;

        int chunkIndex = 0;
        // Reset here so that, after the final write, any value other than -1 must have been stored
        // while the transfer was running.
        controlStatus = -1;

        byte[] chunk;

        while (chunkIndex < chunksCnt)
        {
            chunk = new byte[20];
            System.arraycopy(fwData, 20 * chunkIndex, chunk, 0, 20);

            if (!miBandApi.writeCharacteristicSync(charFirmwareData, chunk))
            {
                return false;
            }

            // The counter grows by 20 per chunk, so it reaches 1000 on every 50th chunk and is
            // then cleared. With 102 chunks, acks go out after chunks 50 and 100.
            transferedChunksSinceLastAck += 20;

            if (transferedChunksSinceLastAck >= 1000)
            {
                sendFirmwareChunkAck();
                transferedChunksSinceLastAck = 0;
            }

            chunkIndex++;

            // Float division keeps the fraction before scaling. For example, chunk 51 of 102 gives
            // 50.
            int percentage = (int)(((float) chunkIndex / (float) chunksCnt) * 100.0f);
            UpdateFwActivity.showProgress(percentage, String.format(MainService.context.getString(R.string.firmware_progress), percentage, "%"));
        }

        int remLength = dataLen % 20;

        // When the length is an exact multiple of 20, the method acks and returns true at once,
        // without waiting for or checking controlStatus.
        if (remLength == 0)
        {
            sendFirmwareChunkAck();
            Log.d("MBM", "transferFirmwareData: complete");
            return true;
        }

        chunk = new byte[remLength];
        System.arraycopy(fwData, chunkIndex * 20, chunk, 0, remLength);

        if (!miBandApi.writeCharacteristicSync(charFirmwareData, chunk))
        {
            return false;
        }

        int transfered = transferedChunksSinceLastAck + remLength;
        Log.d("MBM", "transferedPackets = " + transfered);

        sendFirmwareChunkAck();

        Log.d("MBM", "transferFirmwareData: complete");

        // The wait is skipped if a status already arrived during the writes. Success means the
        // field ends up as 2.
        if (controlStatus == -1)
            AppUtils.waitForResponse(charFirmwareData, 20000);

        return controlStatus == 2;
    }

    /**
     * Only the low 16 bits of the goal are sent, low byte first. For example, 8000 (0x1F40)
     * becomes 0x40, 0x1F.
     */
    public boolean setStepGoal(int goal)
    {
        byte[] cmd = new byte[4];

        cmd[0] = 5;
        cmd[1] = 0;
        cmd[2] = (byte) (goal & 0xFF);
        cmd[3] = (byte) ((goal >> 8) & 0xFF);

        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    /**
     * Command 7. The first two values are sent as four bytes each and the last two as two bytes
     * each, all low byte first, giving 13 bytes. Returns true only if the stored reply is 12 after
     * the wait.
     */
    public boolean setScanParams(int scanInterval1, int scanWindow1, int scanInterval2, int scanWindow2)
    {
        byte[] cmd = new byte[13];

        controlStatus = -1;

        cmd[0] = 7;
        cmd[1] = (byte) scanInterval1;
        cmd[2] = (byte) (scanInterval1 >> 8);
        cmd[3] = (byte) (scanInterval1 >> 16);
        cmd[4] = (byte) (scanInterval1 >> 24);
        cmd[5] = (byte) scanWindow1;
        cmd[6] = (byte) (scanWindow1 >> 8);
        cmd[7] = (byte) (scanWindow1 >> 16);
        cmd[8] = (byte) (scanWindow1 >> 24);
        cmd[9] = (byte) scanInterval2;
        cmd[10] = (byte) (scanInterval2 >> 8);
        cmd[11] = (byte) scanWindow2;
        cmd[12] = (byte) (scanWindow2 >> 8);

        if (!miBandApi.writeCharacteristicSync(charControlPoint, cmd))
            return false;

        // The wait is skipped when a reply was already stored during the write.
        if (controlStatus == -1)
            AppUtils.waitForResponse(charFirmwareData, 5000);

        return controlStatus == 12;
    }

    /**
     * Same layout as setScanParams, plus the low byte of timeout at index 13. The reply is awaited
     * on the control point and must be 12.
     */
    public boolean setScanParamsExt(int scanInterval1, int scanWindow1, int scanInterval2, int scanWindow2, int timeout)
    {
        byte[] cmd = new byte[14];

        controlStatus = -1;

        cmd[0] = 7;
        cmd[1] = (byte) scanInterval1;
        cmd[2] = (byte) (scanInterval1 >> 8);
        cmd[3] = (byte) (scanInterval1 >> 16);
        cmd[4] = (byte) (scanInterval1 >> 24);
        cmd[5] = (byte) scanWindow1;
        cmd[6] = (byte) (scanWindow1 >> 8);
        cmd[7] = (byte) (scanWindow1 >> 16);
        cmd[8] = (byte) (scanWindow1 >> 24);
        cmd[9] = (byte) scanInterval2;
        cmd[10] = (byte) (scanInterval2 >> 8);
        cmd[11] = (byte) scanWindow2;
        cmd[12] = (byte) (scanWindow2 >> 8);
        cmd[13] = (byte) timeout;

        if (!miBandApi.writeCharacteristicSync(charControlPoint, cmd))
            return false;

        if (controlStatus == -1)
            AppUtils.waitForResponse(charControlPoint, 5000);

        return controlStatus == 12;
    }

    /**
     * Writes the single-byte command 6 and reports only whether the write succeeded.
     */
    public boolean sendSixCommand()
    {
        byte[] cmd = new byte[]{6};
        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    /**
     * Two-byte command: 15 followed by the caller's mode byte, sent unchanged.
     */
    public boolean setMode(byte mode)
    {
        byte[] cmd = new byte[2];

        cmd[0] = 15;
        cmd[1] = mode;

        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    /**
     * Splits a packed 0xRRGGBB int. For example, 0xFF8000 gives r=0xFF, g=0x80, b=0x00. Any bits
     * above 24 are ignored.
     */
    public boolean setColorTheme(int color, boolean homeThemeActive)
    {
        Log.d("MBM", "SetColorTheme");

        byte r = (byte) ((color >> 16) & 0xFF);
        byte g = (byte) ((color >> 8) & 0xFF);
        byte b = (byte) (color & 0xFF);

        return setColorThemeRgb(r, g, b, homeThemeActive);
    }

    /**
     * Five bytes: command 14, the three colour bytes, then 1 or 0 for homeThemeActive.
     */
    public boolean setColorThemeRgb(byte r, byte g, byte b, boolean homeThemeActive)
    {
        byte[] cmd = new byte[5];

        cmd[0] = 14;
        cmd[1] = r;
        cmd[2] = g;
        cmd[3] = b;
        cmd[4] = (byte) (homeThemeActive ? 1 : 0);

        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    /**
     * Builds a 20-byte block. Bytes 0-3 hold the session id low byte first, bytes 4-7 the four
     * params, byte 8 the flags, bytes 9-10 profile values, bytes 11 onward the payload, and byte
     * 19 a checksum.
     */
    public boolean setUserInfo(CommandPacket packet)
    {
        byte[] cmd = new byte[20];

        cmd[0] = (byte) (packet.sessionId & 0xFF);
        cmd[1] = (byte) ((packet.sessionId >> 8) & 0xFF);
        cmd[2] = (byte) ((packet.sessionId >> 16) & 0xFF);
        cmd[3] = (byte) ((packet.sessionId >> 24) & 0xFF);

        cmd[4] = packet.param1;
        cmd[5] = packet.param2;
        cmd[6] = packet.param3;
        cmd[7] = packet.param4;

        // Flags are sent for 1A or 1S models, or when the hardware version is at least 16779599.
        // Every other band gets 0 in this byte.
        if (miBandApi.isMiBand1A() || miBandApi.isMiBand1S() || miBandApi.deviceProfile.hardwareVersion >= 16779599)
            cmd[8] = packet.flags;
        else
            cmd[8] = 0;

        cmd[9] = (byte) (miBandApi.deviceProfile.feature & 0xFF);
        cmd[10] = (byte) (miBandApi.deviceProfile.appearance & 0xFF);

        // At most nine payload bytes are copied, filling indices 11-19. A ninth byte at index 19
        // is left out of the checksum input and is then replaced by the checksum.
        int len = packet.payload.length <= 9 ? packet.payload.length : 9;
        System.arraycopy(packet.payload, 0, cmd, 11, len);

        byte[] data = new byte[19];
        System.arraycopy(cmd, 0, data, 0, 19);

        // The checksum covers only bytes 0-18.
        int checksum = AppUtils.computeChecksum(data);

        // The last byte is the checksum mixed with the last byte of the band's MAC address
        String mac = miBandApi.device.getAddress();
        // Example: an address ending in "A7" decodes to 167, which is XORed into the checksum. The
        // low 8 bits of the result then go into byte 19.
        checksum ^= Integer.decode("0x" + mac.substring(mac.length() - 2));

        cmd[19] = (byte) checksum;

        return miBandApi.writeCharacteristicSync(charUserInfo, cmd);
    }

    /**
     * Returns false without a bound API. Otherwise it returns the result of disabling
     * notifications on the activity-data characteristic.
     */
    public boolean fetchActivityData()
    {
        if (miBandApi == null)
            return false;

        return miBandApi.disableNotification(charActivityData);
    }

    /**
     * Does nothing except log when init has never run. The task is chosen from the firmware
     * version code in MainService.bandController's profile, not from miBandApi's: codes above
     * 33555968 get SyncActivityRunnable, all others get ActivityDataSyncTask.
     */
    public void syncActivityData(Runnable callback)
    {
        Log.d("MBM", "MiBandApi.MiBand1Util RunActivityDataSyncRunnable");

        if (executorService == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.RunActivityDataSyncRunnable mExecutorService == null");
            return;
        }

        if (MainService.bandController.deviceProfile.firmwareVersionCode > 33555968)
            executorService.execute(new SyncActivityRunnable(this.miBandApi, callback));
        else
            executorService.execute(new ActivityDataSyncTask(this.miBandApi, callback));
    }

    /**
     * Registers the caller's listener on the activity-data characteristic. Returns false when no
     * API is bound.
     */
    public boolean enableActivityNotifications(NotifyListener listener)
    {
        if (miBandApi == null)
            return false;

        return miBandApi.enableNotification(charActivityData, listener);
    }

    /**
     * Blocking handshake, run from the executor by runAuthenticate. It writes the user info, then
     * acts on authStatus: 5 succeeds, 6 starts a second wait, -1 after the first wait is a
     * timeout, and any other code fails. Returns true only on 5, or on 6 followed by 10.
     */
    public boolean authenticate(final CommandPacket command)
    {
        // Cleared before the write, so a status that arrives during the write is kept and the
        // first wait is skipped.
        authStatus = -1;

        if (setUserInfo(command))
        {
            DebugPopupLauncher.log("Set user info ok");

            if (authStatus == -1)
                AppUtils.waitForResponse(charUserInfo, 10000);

            if (authStatus == -1)
            {
                AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed TIMEOUT");
                DebugPopupLauncher.log("[ERROR] Auth failed! (timeout)");

                MainService.bandController.onTestAuthFailed();
                return false;
            }
            else if (authStatus == 6)
            {
                miBandApi.onKnock();
                AppUtils.logInfo("MiBandApi.AuthenticationCallback onAuthenticationKnock");
                authStatus = -1;

                AppUtils.waitForResponse(charUserInfo, 30000);

                if (authStatus == -1)
                {
                    AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed TIMEOUT");
                    DebugPopupLauncher.log("[ERROR] Auth failed! (timeout 2)");
                    miBandApi.onPairFailed();
                }
                else if (authStatus == 9)
                {
                    AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed NO_KNOCK");
                    DebugPopupLauncher.log("[ERROR] Auth failed! (no knock)");
                    miBandApi.onPairFailed();
                }
                else if (authStatus == 10)
                {
                    AppUtils.logInfo("MiBandApi.AuthenticationCallback onAuthenticationKnockSuccess");
                    MainService.bandController.onTestAuthOk();
                    return true;
                }
                else
                {
                    AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed CANCEL");
                    DebugPopupLauncher.log("[ERROR] Auth failed! (cancel)");
                    miBandApi.onPairFailed();
                }

                return false;
            }
            else if (authStatus == 5)
            {
                AppUtils.logInfo("MiBandApi.AuthenticationCallback onAuthenticationSuccess");
                MainService.bandController.onTestAuthOk();
                return true;
            }
            else
            {
                AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed CANCEL");
                MainService.bandController.onTestAuthFailed();
                return false;
            }
        }
        else
        {
            DebugPopupLauncher.log("[ERROR] Set user info failed!");
            AppUtils.logError("MiBandApi.AuthenticationCallback onAuthenticationFailed CMD_FAILED");

            MainService.bandController.onTestAuthFailed();
            return false;
        }
    }

    /**
     * Twelve bytes: year minus 2000, zero-based month, day, hour, minute and second, one byte
     * each, followed by six 0xFF bytes.
     */
    public boolean setDateTime(Calendar c)
    {
        byte[] dateTimeBytes = new byte[12];

        dateTimeBytes[0] = (byte) (c.get(Calendar.YEAR) - 2000);
        dateTimeBytes[1] = (byte) c.get(Calendar.MONTH);
        dateTimeBytes[2] = (byte) c.get(Calendar.DATE);

        dateTimeBytes[3] = (byte) c.get(Calendar.HOUR_OF_DAY);
        dateTimeBytes[4] = (byte) c.get(Calendar.MINUTE);
        dateTimeBytes[5] = (byte) c.get(Calendar.SECOND);

        dateTimeBytes[6] = -1;
        dateTimeBytes[7] = -1;
        dateTimeBytes[8] = -1;
        dateTimeBytes[9] = -1;
        dateTimeBytes[10] = -1;
        dateTimeBytes[11] = -1;

        return miBandApi.writeCharacteristicSync(charDateTime, dateTimeBytes);
    }

    /**
     * Writes one byte to the device-name characteristic: 1 when show is true, otherwise 0.
     */
    public boolean setDeviceNameFlag(boolean show)
    {
        byte[] cmd = new byte[]{show ? (byte)1:(byte)0};
        return miBandApi.writeCharacteristicSync(charDeviceName, cmd);
    }

    /**
     * Returns at once. The authenticate call and its waits run on the executor, and the boolean
     * result is discarded.
     */
    public void runAuthenticate(final CommandPacket command)
    {
        AppUtils.logInfo("MiBandApi.MiBand1Util RunAuthRunnable");
        DebugPopupLauncher.log("Auth...");

        if (executorService == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.RunAuthRunnable mExecutorService == null");
            DebugPopupLauncher.log("[ERROR] Auth failed! (executor service is null)");
            return;
        }

        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                authenticate(command);
            }
        });
    }

    /**
     * Eleven bytes with command 4. Byte 9 is 30 for a smart alarm and 0 otherwise. Bytes 3-5 and 8
     * are always 0.
     */
    public boolean setAlarmSettings(byte alarmId, boolean enabled, boolean smart, byte repeatMask, byte hour, byte minute)
    {
        byte[] cmd = new byte[11];

        cmd[0] = 4;
        cmd[1] = alarmId;
        cmd[2] = (byte) (enabled ? 1 : 0);
        cmd[3] = 0;
        cmd[4] = 0;
        cmd[5] = 0;
        cmd[6] = hour;
        cmd[7] = minute;
        cmd[8] = 0;
        cmd[9] = (byte) (smart ? 30 : 0);
        cmd[10] = repeatMask;

        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    /**
     * Command 10, followed by the same six date and time bytes as setDateTime, then the low 16
     * bits of alarmId, low byte first.
     */
    public boolean setAlarmClock(Calendar c, int alarmId)
    {
        byte[] cmd = new byte[9];

        cmd[0] = 10;
        cmd[1] = (byte) (c.get(Calendar.YEAR) - 2000);
        cmd[2] = (byte) c.get(Calendar.MONTH);
        cmd[3] = (byte) c.get(Calendar.DATE);
        cmd[4] = (byte) c.get(Calendar.HOUR_OF_DAY);
        cmd[5] = (byte) c.get(Calendar.MINUTE);
        cmd[6] = (byte) c.get(Calendar.SECOND);
        cmd[7] = (byte)(alarmId & 0xFF);
        cmd[8] = (byte) ((alarmId >> 8) & 0xFF);

        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    /**
     * Each value is sent as two bytes, low byte first, with bytes 8-9 always zero. Returns true
     * only when leParamsStatus becomes 8 after a wait of up to 8000.
     */
    public boolean setLeParams(int minConnInterval, int maxConnInterval, int latency, int timeout, int advertisementInterval)
    {
        leParamsStatus = -1;
        byte[] cmd = new byte[12];

        cmd[0] = (byte)(minConnInterval & 0xFF);
        cmd[1] = (byte)((minConnInterval >> 8) & 0xFF);
        cmd[2] = (byte)(maxConnInterval & 0xFF);
        cmd[3] = (byte)((maxConnInterval >> 8) & 0xFF);
        cmd[4] = (byte)(latency & 0xFF);
        cmd[5] = (byte)((latency >> 8) & 0xFF);
        cmd[6] = (byte)(timeout & 0xFF);
        cmd[7] = (byte)((timeout >> 8) & 0xFF);
        cmd[8] = (byte)0;
        cmd[9] = (byte)0;
        cmd[10] = (byte)(advertisementInterval & 0xFF);
        cmd[11] = (byte)((advertisementInterval >> 8) & 0xFF);

        if (!miBandApi.writeCharacteristicSync(charLeParams, cmd))
            return false;

        if (leParamsStatus == -1)
            AppUtils.waitForResponse(charLeParams, 8000);

        return leParamsStatus == 8;
    }

    /**
     * Registers a new DBandStepsSync, built with this instance, as the listener on the
     * realtime-steps characteristic.
     */
    public boolean enableRealtimeSteps()
    {
        if (miBandApi == null)
            return false;

        return miBandApi.enableNotification(charRealtimeSteps, new DBandStepsSync(this));
    }

    public boolean disableRealtimeSteps()
    {
        if (miBandApi == null)
            return false;

        return miBandApi.disableNotification(charRealtimeSteps);
    }

    /**
     * Registers a NotificationCallback built with this instance on the notification
     * characteristic. Returns false when no API is bound.
     */
    public boolean enableNotifications()
    {
        if (miBandApi == null)
            return false;

        BluetoothGattCharacteristic characteristic = charNotification;
        return miBandApi.enableNotification(characteristic, new NotificationCallback(this));
    }

    /**
     * Registers a BatteryCallback built with this instance on the battery characteristic.
     */
    public boolean enableBatteryNotifications()
    {
        if (miBandApi == null)
            return false;

        BluetoothGattCharacteristic characteristic = charBattery;
        return miBandApi.enableNotification(characteristic, new BatteryCallback(this));
    }

    /**
     * The adapter, connection and executor checks run on the caller's thread, and each failure
     * only logs and returns. The read itself runs on the executor and reports its result through
     * miBandApi.onTestAuthOk or miBandApi.onTestAuthFailed.
     */
    public void runTestAuth()
    {
        DebugPopupLauncher.log("Test auth...");
        Log.d("MBM", "MiBandApi.MiBand1Util.RunTestAuthRunnable");

        if (miBandApi == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable mMiBandApi == null");
            DebugPopupLauncher.log("[ERROR] Test auth failed! (mMiBandApi is null)");
            return;
        }

        if (!miBandApi.isAdapterEnabled())
        {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable !mMiBandApi.IsBluetoothEnabled()");
            DebugPopupLauncher.log("[ERROR] Test auth failed! (bluetooth is off)");
            return;
        }

        if (!miBandApi.isConnected())
        {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable !mMiBandApi.IsConnected()");
            DebugPopupLauncher.log("[ERROR] Test auth failed! (no connection)");
            return;
        }

        if (executorService == null)
        {
            AppUtils.logError("MiBandApi.MiBand1Util.RunTestAuthRunnable mExecutorService == null");
            DebugPopupLauncher.log("[ERROR] Test auth failed! (executor service is null)");
            return;
        }

        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                byte[] userInfo = miBandApi.readCharacteristicSync(charUserInfo);

                // A null reply or one whose length is not 20 counts as failure.
                if (userInfo == null || userInfo.length != 20)
                    miBandApi.onTestAuthFailed();
                else
                    miBandApi.onTestAuthOk();
            }
        });
    }

    /**
     * Combines bytes low byte first. For example, {0x10, 0x27} gives 10000. For a 3-byte array
     * only the first two bytes are used. Four bytes with the top bit set give a negative int. Null
     * and any other length give -1.
     */
    public int parseLittleEndianInt(byte[] data)
    {
        if (data == null)
            return -1;

        switch (data.length)
        {
            case 2:
                return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
            case 3:
                return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
            case 4:
                return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 24);
        }

        return -1;
    }

    /**
     * One-byte command 11, sent by transferFirmware after every 1000 bytes and once more at the
     * end.
     */
    public boolean sendFirmwareChunkAck()
    {
        byte[] cmd = new byte[]{11};
        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    public boolean sendFirmwareFinish()
    {
        byte[] cmd = new byte[]{12};
        return miBandApi.writeCharacteristicSync(charControlPoint, cmd);
    }

    /**
     * Reads byte 9 as the status and byte 0, unsigned, as the level. The array must hold at least
     * ten bytes, or indexing throws ArrayIndexOutOfBoundsException.
     */
    public BatteryInfo parseActivity(byte[] data)
    {
        if (data == null)
            return null;

        byte status = data[9];
        int level = data[0] & 0xFF;

        BatteryInfo info = new BatteryInfo();
        info.setStatus(status);
        info.setLevel(level);

        return info;
    }

    /**
     * Queues setLeParams on the executor, which must already exist from init. The boolean result
     * of the band's reply check is discarded.
     */
    public void runLeParams(final int minConnInterval, final int maxConnInterval, final int latency, final int timeout, final int advertisementInterval)
    {
        executorService.execute(new Runnable()
        {
            @Override
            public void run()
            {
                setLeParams(minConnInterval, maxConnInterval, latency, timeout, advertisementInterval);
            }
        });
    }

    /**
     * Queues the fixed values 39, 49, 0, 500 and 0 through runLeParams, so it returns before the
     * band answers.
     */
    public void applyDefaultLeParams()
    {
        runLeParams(39, 49, 0, 500, 0);
    }
}
