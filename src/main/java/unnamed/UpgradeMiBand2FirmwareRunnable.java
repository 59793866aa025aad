/*
 * Uploads a firmware, font or resource file to the band through a dedicated GATT service with a
 * control and a data characteristic. run calls init to find both characteristics and to enable
 * control notifications, which feed replies into response through CptResponseCallback. sendFile
 * then announces the size and type, prepares the write, streams 20-byte packets on the data
 * characteristic with a write request every 2000 bytes, and sends a CRC-16 of the whole file.
 * Status and progress go to UpdateFwActivity, firmwareUpdateInProcess is cleared when run
 * finishes, and detectType classifies raw file bytes.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.settings.UpdateFwActivity;
import evmero.mibandmaster2.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class UpgradeMiBand2FirmwareRunnable implements Runnable {
    /**
     * Bytes expected at offset 336 of a firmware image; see detectType.
     */
    private static final byte[] firmwareMagic = new byte[] { (byte)-93, (byte)104, (byte)4, (byte)59, (byte)2, (byte)219, (byte)200, (byte)88, (byte)208, (byte)80, (byte)250, (byte)231, (byte)12, (byte)52, (byte)243, (byte)231 };

    /**
     * Header prefixes that detectType checks for resource files (this one) and font files (the
     * next).
     */
    protected final static byte[] fileHeaderMagic = new byte[]{72, 77, 82, 69, 83};
    protected final static byte[] fontHeaderMagic = new byte[]{72, 77, 90, 75};

    MiBandApi device;
    FirmwareInfo firmwareFile;

    /**
     * Running total of bytes written to the data characteristic; it is only ever increased.
     */
    int bytesSent = 0;
    /**
     * Service and characteristic UUIDs of the upload service, which init looks up on device.gatt.
     */
    final UUID serviceUuid = UUID.fromString("00001530-0000-3512-2118-0009af100700");
    final UUID controlCharUuid = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    final UUID dataCharUuid = UUID.fromString("00001532-0000-3512-2118-0009af100700");

    public BluetoothGattCharacteristic controlCharacteristic = null;
    BluetoothGattCharacteristic dataCharacteristic = null;
    /**
     * Last control-point reply. CptResponseCallback writes it, and writeCommand clears it before
     * and after each command.
     */
    public byte[] response = null;

    public UpgradeMiBand2FirmwareRunnable(MiBandApi device, FirmwareInfo firmwareFile) {
        this.device = device;

        this.firmwareFile = firmwareFile;
    }

    public void onIdle() {

    }

    /**
     * Returns true only after all packets and the checksum were written. A declined operateFile, a
     * failed prepareWrite, a failed checksum and any exception all disable control notifications
     * before returning false.
     */
    private boolean sendFile(String path, FirmwareType type) {
        boolean success = false;

        try {
            File file = new File(path);
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            // available() on a freshly opened file is taken as the file size; it is announced to
            // the band and is the denominator for progress.
            int available = fileInputStream.available();
            if (!this.operateFile(available, type)) {
                bufferedInputStream.close();
                this.disableNotification();
            } else {
                if (this.prepareWrite()) {
                    byte[] buffer = new byte[20];
                    Log.d("MBM", "Device firmware: " + path + ", " + available + " bytes");

                    int bytesRead = 0;
                    int bytesSinceRequest = 0;
                    int crc = 65535;
                    int totalBytes = 0;
                    int progress = 0;
                    // Each pass first adds the previous packet's length, so after 100 full packets
                    // (2000 bytes) a write request goes out before the 101st read.
                    while (true) {
                        // send a write request after each 2000 bytes
                        bytesSinceRequest += bytesRead;
                        if (1999 < bytesSinceRequest) {
                            if (!this.writeRequest()) {
                                Log.d("MBM", "!WriteRequest");
                                return false;
                            }
                            bytesSinceRequest = 0;
                        }
                        bytesRead = bufferedInputStream.read(buffer, 0, buffer.length);

                        // read returns -1 at end of file, which ends the stream.
                        if (bytesRead < 1) {
                            break;
                        }

                        // The CRC is accumulated over exactly the bytes sent, starting from 65535.
                        crc = AppUtils.crc16(crc, buffer, 0, bytesRead);
                        byte[] packet;
                        // A short final read is copied into an exact-size array, so no leftover
                        // bytes from the previous read are sent.
                        if (bytesRead < buffer.length) {
                            packet = new byte[bytesRead];
                            System.arraycopy(buffer, 0, packet, 0, bytesRead);
                        } else {
                            packet = buffer;
                        }

                        if (!this.writeDataPacket(packet)) {
                            Log.d("MBM", "!WriteDataPkt");
                            return false;
                        }
                        int newProgress;
                        Exception error;
                        try {
                            this.bytesSent += bytesRead;
                            int newTotal = totalBytes + bytesRead;
                            int scaledTotal = newTotal * 100;
                            // The percentage is newTotal * 100 / available with integer division;
                            // for example, 4000 of 10000 bytes gives 40. The display is skipped
                            // while that product does not exceed progress * available.
                            if (progress * available >= scaledTotal) {
                                buffer = packet;
                                totalBytes = newTotal;
                                continue;
                            }
                            newProgress = scaledTotal / available;
                            try {
                                UpdateFwActivity.showProgress(newProgress, String.format(MainService.context.getString(R.string.firmware_progress), newProgress, "%"));
                                buffer = packet;
                                totalBytes = newTotal;
                                progress = newProgress;
                                continue;
                            } catch (Exception e) {
                                error = e;
                            }
                        } catch (Exception e) {
                            error = e;
                            newProgress = totalBytes;
                        }
                        Log.e("MBM", error.getMessage());
                        bytesRead = bytesSinceRequest;
                        totalBytes = newProgress;
                    }
                    Log.d("MBM", "crc=" + crc);
                    // For firmware only, the checksum is followed by the finish command, a GATT
                    // refresh flag on the device and a 2-second pause. Fonts and resources stop
                    // after the checksum.
                    if (this.sendChecksum(crc)) {
                        if (type == FirmwareType.FIRMWARE) {
                            this.finishWrite();
                        }
                        if (type == FirmwareType.FIRMWARE) {
                            this.device.setRefreshGattSetting(true);
                            Thread.sleep(2000);
                        }
                        this.disableNotification();
                        success = true;
                    } else {
                        this.disableNotification();
                    }
                    return success;
                }
                this.disableNotification();
            }
        } catch (Exception e) {
            Log.e("MBM", "exception happend!!:" + e.getMessage());
            this.disableNotification();
        }

        return success;
    }

    /**
     * Notifications on the control characteristic are enabled before the data characteristic is
     * fetched, so replies to the first command reach CptResponseCallback.
     */
    public boolean init() {
        BluetoothGattService btGATTService = this.device.gatt.getService(this.serviceUuid);

        if (btGATTService == null) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init service == null");
            return false;
        }

        this.controlCharacteristic = btGATTService.getCharacteristic(this.controlCharUuid);
        if (this.controlCharacteristic == null) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init mCharCpt == null");

            return false;
        }

        if (!this.device.enableNotification(this.controlCharacteristic, new CptResponseCallback(this))) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init !EnableCharacteristicNotification");

            return false;
        }

        this.dataCharacteristic = btGATTService.getCharacteristic(this.dataCharUuid);

        if (this.dataCharacteristic == null) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.Init mCharPkt == null");
            return false;
        }

        return true;
    }

    @Override
    public void run() {
        // Without a band controller nothing is done, and firmwareUpdateInProcess is left as it is.
        if (MainService.bandController == null) {
            return;
        }

        if (!this.init()) {
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_update_error));
        } else if (AppUtils.fileLength(this.firmwareFile.getPath()) <= 0L) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable length <= 0");

            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_file_error));
        } else {
            // Status messages pass -1 where sendFile passes a percentage.
            UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.preparation));

            this.device.miBand2Util.setLatency(0x27);

            if (!this.sendFile(this.firmwareFile.getPath(), this.firmwareFile.getType())) {
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_update_error));
            } else {
                UpdateFwActivity.showProgress(-1, MainService.context.getString(R.string.firmware_update_ok));

                // refresh fw/res info
                FirmwareChecker.checkFirmwareVersionAsync();
                // After success the firmware version is re-checked, and the resource version is
                // re-checked too when isMiBand3 is true.
                if (MainService.bandController.isMiBand3()) {
                    FirmwareChecker.checkResVersionAsync();
                }
            }
        }

        MainService.bandController.firmwareUpdateInProcess = false;
    }

    /**
     * Little-endian: value 0xABCD is stored as 0xCD at offset and 0xAB at offset + 1.
     */
    public static void putShort(byte[] data, int offset, short value) {
        data[offset] = (byte) (value & 0xFF);
        data[(offset + 1)] = (byte) (0xFF & value >> 8);
    }

    /**
     * Clears response and writes the command. It waits up to 5000 ms on controlCharacteristic only
     * if the reply has not already arrived, then parses whatever is in response. It returns null
     * when the write itself fails.
     */
    private HMNotifyResponse writeCommand(byte[] command) {
        this.response = null;
        if (this.device.writeCharacteristicSync(this.controlCharacteristic, command)) {
            if (this.response == null) {
                AppUtils.waitForResponse(this.controlCharacteristic, 5000);
            }

            HMNotifyResponse hmNotifyResponse = HMNotifyResponse.fromBytes(this.response, 1);

            this.response = null;
            return hmNotifyResponse;
        }

        AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteCommand !WriteCharacteristic");
        return null;
    }

    /**
     * Command 4 is followed by the CRC low byte then high byte, so 0xABCD gives 04 CD AB. No reply
     * is awaited.
     */
    public boolean sendChecksum(int crc) {
        byte[] command = new byte[3];
        command[0] = (byte) 4;
        putShort(command, 1, (short) (crc & 0xFFFF));
        if (!this.device.writeCharacteristicSync(this.controlCharacteristic, command)) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteCommandCpt !WriteCharacteristic");

            return false;
        }
        return true;
    }

    /**
     * Font files need the font prefix and byte 9 equal to 3 or 4 when isMiBand3 is true, or 0 or
     * -1 otherwise. Resource files need isMiBand3, the resource prefix and at most 150000 bytes.
     * Firmware needs firmwareMagic at offset 336 and byte 381 equal to -7 when isMiBand3 is true,
     * or -8 otherwise. Anything else is INVALID.
     */
    public static FirmwareType detectType(byte[] data) {
        if (AppUtils.startsWith(data, fontHeaderMagic)) {
            if (MainService.bandController.isMiBand3()) {
                if ((data[9] == 3) || (data[9] == 4)) {
                    return FirmwareType.FONT;
                }
            } else {
                if ((data[9] == 0) || (data[9] == -1)) {
                    return FirmwareType.FONT;
                }
            }
            return FirmwareType.INVALID;
        }
        if ((MainService.bandController.isMiBand3()) && (AppUtils.startsWith(data, fileHeaderMagic))) {
            if (data.length > 150000) {
                return FirmwareType.INVALID;
            }
            return FirmwareType.RESOURCE;
        }

        int appType;
        if (MainService.bandController.isMiBand3()) {
            appType = -7;
        } else {
            appType = -8;
        }

         if ((AppUtils.matchesAt(data, firmwareMagic, 336)) && (data[381] == appType)) {
            return FirmwareType.FIRMWARE;
        }

        return FirmwareType.INVALID;
    }

    /**
     * Always returns false.
     */
    public boolean disableNotification() {
        if (this.controlCharacteristic != null) {
            this.device.disableNotification(this.controlCharacteristic);
        }

        return false;
    }

    public boolean writeDataPacket(byte[] packet) {
        if (!this.device.writeCharacteristicSync(this.dataCharacteristic, packet)) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteDataPkt !WriteCharacteristic");
            return false;
        }

        return true;
    }

    /**
     * Sends command 5 and waits for its reply, but the reply is not checked and true is always
     * returned.
     */
    public boolean finishWrite() {
        byte[] command = new byte[1];
        command[0] = 5;

        this.writeCommand(command);

        return true;
    }

    /**
     * The first byte is the flag 1, and bytes 1 to 3 hold the low 24 bits of size, little-endian;
     * 0x012345 gives 01 45 23 01. Non-firmware types add a fifth byte with the type value. The
     * call succeeds only if the reply matches command 1.
     */
    public boolean operateFile(int size, FirmwareType type) {
        int sizeAndFlag = 1 | size << 8;
        byte length = 4;
        if (type != FirmwareType.FIRMWARE) {
            length = 5;
        }
        byte[] command = new byte[length];
        command[0] = ((byte) (sizeAndFlag & 0xFF));
        command[1] = ((byte) (0xFF & sizeAndFlag >> 8));
        command[2] = ((byte) (0xFF & sizeAndFlag >> 16));
        command[3] = ((byte) (0xFF & sizeAndFlag >> 24));
        if (type != FirmwareType.FIRMWARE) {
            command[4] = type.getValue();
        }
        HMNotifyResponse hmNotifyResponse = this.writeCommand(command);
        if ((hmNotifyResponse != null) && (hmNotifyResponse.matchesCommand((byte) 1))) {
            return true;
        }

        AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.OperateFwFile !hMNotifyResponse");
        return false;
    }

    /**
     * Sends command 3 once before the first data packet; no reply is awaited.
     */
    public boolean prepareWrite() {
        if (!this.device.writeCharacteristicSync(this.controlCharacteristic, new byte[]{3})) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.PrepareWrite !WriteCharacteristic");
            return false;
        }

        return true;
    }

    /**
     * Command 0, written by sendFile after every 2000 data bytes; no reply is awaited.
     */
    public boolean writeRequest() {
        if (!this.device.writeCharacteristicSync(this.controlCharacteristic, new byte[]{0})) {
            AppUtils.logError("MiBandApi.UpgradeMiBand2FirmwareRunnable.WriteRequest !WriteCharacteristic");
            return false;
        }

        return true;
    }
}
