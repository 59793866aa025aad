/*
 * Drives a wrist band over Android Bluetooth LE GATT, on top of a MiBandApi connection. init must
 * run first: it stores the api, starts a single-thread executor and caches the band's
 * characteristics, which later methods use directly. Most settings go through sendCommand, which
 * enables notifications on the control point, writes a command and then parses whatever
 * lastResponse holds after a bounded wait. The auth handshake and the activity sync follow the
 * same clear-write-wait-parse pattern with authData and activityData. The parse methods decode
 * flag-led, little-endian payloads into steps, battery and version objects, and read each optional
 * field only when its flag bit is set.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds per-connection state: the cached characteristics, the reply buffers and the executor;
 * among its methods only sendCommand synchronizes on this object.
 */
public class MiBand2Util {

    /**
     * Created in init by Executors.newSingleThreadExecutor, so auth, test-auth and activity-sync
     * tasks queued here run one at a time in submission order; the run methods only log while it
     * is null, that is before init.
     */
    ExecutorService executor; //Executor for background tasks
    /**
     * Set by init; methods that check it for null return false or null, the others assume init has
     * already run.
     */
    MiBandApi api;

    /**
     * True only while setLeParams is inside its write-and-wait, and cleared on both its success
     * and failure paths.
     */
    public boolean waitingForWrite;
    /**
     * Cleared to null before each auth write so that an older reply is not taken for the new one;
     * authKnock and writeAuthCommand parse it after their wait.
     */
    public byte[] authData; //Last response from Auth
    /**
     * Cleared by readDeviceTime and by both sync starters before their write; the sync starters
     * then need it to parse as a reply to command 2.
     */
    public byte[] activityData; //Last response from activity sync
    /**
     * sendCommand clears it before writing and, if it is still null once the write returns, waits
     * on the control point with a 5000 limit before parsing it.
     */
    public byte[] lastResponse; //Last response from control point

    public static byte simpleFlag = 1; //0b00000001
    public static byte extendedFlag = 2; //0b00000010
    public static byte reservedByte;

    //Characteristics
    public static UUID uuidServiceAuth = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    /**
     * init looks this and every other characteristic UUID down to uuidLeParams up in
     * BaseProfileUtil.deviceInfoService; only uuidAuth is looked up in the service
     * uuidServiceAuth.
     */
    public static UUID uuidControlPoint = UUID.fromString("00000003-0000-3512-2118-0009af100700");
    public static UUID uuidActivityData = UUID.fromString("00000004-0000-3512-2118-0009af100700");
    public static UUID uuidActivityData2 = UUID.fromString("00000005-0000-3512-2118-0009af100700");
    public static UUID uuidBattery = UUID.fromString("00000006-0000-3512-2118-0009af100700");
    public static UUID uuidRealtimeSteps = UUID.fromString("00000007-0000-3512-2118-0009af100700");
    public static UUID uuidUserInfo = UUID.fromString("00000008-0000-3512-2118-0009af100700");
    /**
     * Carries the handshake used here: auth command 1 carries the key, 2 asks for a 16-byte value
     * and 3 sends that value back encrypted.
     */
    public static UUID uuidAuth = UUID.fromString("00000009-0000-3512-2118-0009af100700");
    public static UUID uuidButton = UUID.fromString("00000010-0000-3512-2118-0009af100700");
    public static UUID uuidDateTime = UUID.fromString("00002a2b-0000-1000-8000-00805f9b34fb");
    public static UUID uuidLeParams = UUID.fromString("0000ff09-0000-1000-8000-00805f9b34fb");

    /**
     * Filled by init; each stays null until init finds it, and init stops at the first required
     * one that is missing, leaving those found before it set.
     */
    public BluetoothGattCharacteristic charControlPoint;
    public BluetoothGattCharacteristic charActivityData;
    public BluetoothGattCharacteristic charActivityData2;
    public BluetoothGattCharacteristic charBattery;
    public BluetoothGattCharacteristic charRealtimeSteps;
    public BluetoothGattCharacteristic charUserInfo;
    public BluetoothGattCharacteristic charAuth;
    /**
     * The only optional characteristic: init logs its absence but still succeeds, so it may be
     * null after a successful init.
     */
    public BluetoothGattCharacteristic charButton;
    public BluetoothGattCharacteristic charDateTime;
    public BluetoothGattCharacteristic charLeParams;


    //--- Temporary ---//
    public ArrayList<ActivityData> activityItems; //for sync task
    /**
     * Replaced by an empty list each time startSyncActivityHrData begins, as activityItems is at
     * the start of startSyncActivityData.
     */
    public ArrayList<HeartrateRecord> heartRateItems; //for sync task
    /**
     * Set to 0 by startSyncActivityData; startSyncActivityHrData leaves it as it is.
     */
    public int syncCounter;
    /**
     * Set to -1 by startSyncActivityData before its notifications start; startSyncActivityHrData
     * leaves it as it is.
     */
    public int lastPacketIndex;
    //--- Temporary ---//

    //--- Nested class ---//
    public enum FeatureType {
        /**
         * The ordinal is the type number sent to the band, DIAL 0 through NFC 7. setFeatureList
         * uses it both as a bit position in the enabled mask and as a slot in the position table,
         * so reordering or inserting constants changes the bytes the band receives.
         */
        DIAL,
        NOTIFICATION,
        WEATHER,
        SPORT,
        SETTING,
        STATUS,
        HR,
        NFC;

        public void JloLLIaPa() {}

        /**
         * Returns ordinal(): STATUS gives 5 and HR gives 6.
         */
        public int getValue() {
            return ordinal();
        }
    }

    /**
     * Each constant is the byte that leads a user-info write; the single bits 0x01 to 0x40 each
     * pick one field.
     */
    enum UserInfoFlag {
        BIRTH((byte) 0x01),
        GENDER((byte) 0x02),
        HEIGHT((byte) 0x04),
        WEIGHT((byte) 0x08),
        GOAL((byte) 0x10),
        LOCATION((byte) 0x20),
        UID((byte) 0x40),
        /**
         * 0x4F is BIRTH, GENDER, HEIGHT, WEIGHT and UID together (0x01+0x02+0x04+0x08+0x40);
         * sendWeatherData sends it as its first byte.
         */
        BASE((byte) 0x4F),
        /**
         * 0x7F sets every bit from BIRTH to UID.
         */
        ALL((byte) 0x7F),
        /**
         * READ sets the top bit, while WRITE is 0x00 and is the second byte of every user-info
         * write in this class.
         */
        READ((byte) 0x80),
        WRITE((byte) 0x00);

        private byte value;

        UserInfoFlag(byte v) {
            this.value = v;
        }

        public void JloLLIaPa() {}

        public byte getValue() {
            return value;
        }
    }
    //--- Nested class ---//


    public static String buildFeatureString(ArrayList<FeatureItem> arrayList) {
        // Maps each item to one letter, upper case when enabled, and returns all enabled letters
        // in list order followed by all disabled ones: [STATUS on, HR off, WEATHER on] gives
        // "SWh". A type with no letter, DIAL included, makes the whole call return null. An empty
        // list gives the empty string.
        String str = "";
        String str2 = "";
        for (int i = 0; i < arrayList.size(); i++) {
            FeatureItem featureItem = arrayList.get(i);
            int type = featureItem.getType();
            String str3;
            if (type == FeatureType.STATUS.getValue()) {
                str3 = "s";
            } else if (type == FeatureType.HR.getValue()) {
                str3 = "h";
            } else if (type == FeatureType.WEATHER.getValue()) {
                str3 = "w";
            } else if (type == FeatureType.SPORT.getValue()) {
                str3 = "a";
            } else if (type == FeatureType.NOTIFICATION.getValue()) {
                str3 = "n";
            } else if (type == FeatureType.SETTING.getValue()) {
                str3 = "m";
            } else if (type == FeatureType.NFC.getValue()) {
                str3 = "f";
            } else {
                // Returning from inside the loop drops the letters already collected.
                return null;
            }

            if (featureItem.isEnabled()) {
                str2 = str2 + str3.toUpperCase();
            } else {
                str = str + str3;
            }
        }
        return str2 + str;
    }

    /**
     * Inverse of buildFeatureString: appends one FeatureItem per character to the given list,
     * passing the 1-based character index and whether the letter is upper case. "SWh" adds STATUS
     * at 1 on, WEATHER at 2 on and HR at 3 off. An unknown character returns false but leaves the
     * items from earlier characters in the list. An empty string adds nothing and returns true.
     */
    public static boolean parseFeatureString(ArrayList<FeatureItem> arrayList, String str) {
        int type;
        int i = 0;
        while (true) {
            int length = str.length();
            boolean z = true;
            if (i >= length) {
                return true;
            }
            // i2 is both the index of the next character and the 1-based position stored in the
            // item.
            int i2 = i + 1;
            String substring = str.substring(i, i2);
            if (substring.equals("S")) {
                type = FeatureType.STATUS.getValue();
            } else if (substring.equals("s")) {
                type = FeatureType.STATUS.getValue();
                z = false;
            } else if (substring.equals("H")) {
                type = FeatureType.HR.getValue();
            } else if (substring.equals("h")) {
                type = FeatureType.HR.getValue();
                z = false;
            } else if (substring.equals("W")) {
                type = FeatureType.WEATHER.getValue();
            } else if (substring.equals("w")) {
                type = FeatureType.WEATHER.getValue();
                z = false;
            } else if (substring.equals("A")) {
                type = FeatureType.SPORT.getValue();
            } else if (substring.equals("a")) {
                type = FeatureType.SPORT.getValue();
                z = false;
            } else if (substring.equals("N")) {
                type = FeatureType.NOTIFICATION.getValue();
            } else if (substring.equals("n")) {
                type = FeatureType.NOTIFICATION.getValue();
                z = false;
            } else if (substring.equals("M")) {
                type = FeatureType.SETTING.getValue();
            } else if (substring.equals("m")) {
                type = FeatureType.SETTING.getValue();
                z = false;
            } else if (substring.equals("F")) {
                type = FeatureType.NFC.getValue();
            } else if (substring.equals("f")) {
                type = FeatureType.NFC.getValue();
                z = false;
            } else {
                return false;
            }
            arrayList.add(new FeatureItem(type, i2, z));
            i = i2;
        }
    }

    /**
     * Runs one control-point round trip while holding this object's monitor, so two commands
     * cannot interleave and overwrite each other's lastResponse. Returns null when init has not
     * set the characteristic or api, when enabling the notification fails or when the write fails.
     * Otherwise it parses lastResponse with the given second argument; callers pass 3 for command
     * 6 and 1 for all other commands.
     */
    private HMNotifyResponse sendCommand(byte[] bArr, int i) {
        synchronized (this) {
            if (charControlPoint == null) {
                AppUtils.logError("MiBand2Util.ControlPointCommand mCharControlPoint == null");
                return null;
            } else if (api == null) {
                AppUtils.logError("MiBand2Util.ControlPointCommand mMiBandApi == null");
                return null;
            } else {
                HMNotifyResponse fromBytes = null;
                // Re-enters the monitor already held above, so it adds no further locking.
                synchronized (this) {
                    if (api.enableNotification(charControlPoint, new DeviceInfoCallback(this))) {
                        // Cleared before the write so that a reply to an earlier command cannot be
                        // parsed as this one's.
                        lastResponse = null;
                        if (api.writeCharacteristicSync(charControlPoint, bArr)) {
                            // The reply may already have arrived while writeCharacteristicSync was
                            // blocking; the wait happens only when it has not.
                            if (lastResponse == null) {
                                AppUtils.waitForResponse(charControlPoint, 5000);
                            }
                            // Notification is turned off before parsing whether or not a reply
                            // came, and fromBytes gets lastResponse even if it is still null after
                            // the wait.
                            this.api.disableNotification(this.charControlPoint);
                            fromBytes = HMNotifyResponse.fromBytes(lastResponse, i);
                        }
                    }
                }
                return fromBytes;
            }
        }
    }

    /**
     * Last handshake step: sends [3, 0, the 16 bytes from authWithKey], 18 bytes in all, and
     * succeeds only when the reply matches command 3. The input must hold at least 16 bytes or
     * arraycopy throws.
     */
    private boolean doAuth(byte[] bArr) {
        byte[] bArr2 = new byte[18];
        bArr2[0] = 3;
        bArr2[1] = 0;
        System.arraycopy(bArr, 0, bArr2, 2, 16);
        HMNotifyResponse writeAuthCommand = writeAuthCommand(bArr2);
        if (writeAuthCommand != null && writeAuthCommand.matchesCommand((byte) 3)) {
            DebugPopupLauncher.log("Do auth ok");
            return true;
        }
        AppUtils.logError("MiBandApi.MiBand2Util.DoAuth hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 3)");
        DebugPopupLauncher.log("[ERROR] Do auth failed! (notify response failed)");
        return false;
    }

    /**
     * Writes a raw auth command and waits for its reply in authData. authData is cleared first so
     * that only a reply arriving after this write counts; if that reply is already there when
     * writeCharacteristicSync returns, the 15000 wait is skipped. A failed write returns null
     * without waiting.
     */
    private HMNotifyResponse writeAuthCommand(byte[] bArr) {
        this.authData = null;
        if (!this.api.writeCharacteristicSync(this.charAuth, bArr)) {
            AppUtils.logError("MiBandApi.MiBand2Util.WriteAuthCommand !WriteCharacteristic");
            DebugPopupLauncher.log("[ERROR] Write auth command failed! (write failed)");
            return null;
        }
        if (authData == null) {
            AppUtils.waitForResponse(charAuth, 15000);
        }

        return HMNotifyResponse.fromBytes(authData, 1);
    }

    /**
     * Decodes the reply to command 17. Byte 0 is the version, byte 1 a flag byte and byte 2 the
     * language, and each set flag bit adds a block after them, so every read offset depends on
     * which bits are on. With flags 0x01 the resource version is bytes 3 to 6 and the type byte 7;
     * with flags 0x03 a 32-bit font flag follows at 8 to 11. Only the emoji read checks the
     * length; getResInfo catches what a short array throws.
     */
    private OtherVersion parseResInfo(byte[] bArr) {
        OtherVersion otherVersion = new OtherVersion();
        otherVersion.setVersion(bArr[0] & 255);
        byte b = bArr[1];
        otherVersion.setLanguage(new Language(bArr[2] & 255));
        int i2;
        if (((b >> 0) & 1) == 1) {
            // Little-endian despite the order of the OR terms: byte 3 is the lowest byte and byte
            // 6 the highest.
            otherVersion.setResourceVersion((bArr[3] & 255) | ((bArr[5] & 255) << 16) | ((bArr[4] & 255) << 8) | ((bArr[6] & 255) << 24));
            otherVersion.setResourceType(bArr[7] & 255);
            // The next field starts at 8 when the 5-byte resource block is present, else at 3.
            i2 = 8;
        } else {
            i2 = 3;
        }
        if (((b >> 1) & 1) == 1) {
            int i3 = i2 + 1;
            int i4 = i3 + 1;
            int i5 = (bArr[i2] & 255) | ((bArr[i3] & 255) << 8);
            int i6 = i4 + 1;
            int i7 = i5 | ((bArr[i4] & 255) << 16);
            int i8 = i6 + 1;
            // Four bytes assembled low byte first, so 0x03, 0, 0, 0 gives flags 3 and both
            // optional font bytes follow.
            int flags = i7 | ((bArr[i6] & 255) << 24);
            i2 = i8;
            otherVersion.setFontFlag(flags);
            // Each of the two low font-flag bits announces one more byte, stored under key 215 for
            // bit 0 and then key 3 for bit 1.
            if ((flags & 1) != 0) {
                int i9 = i2 + 1;
                otherVersion.putFont(215, bArr[i2] & 255);
                i2 = i9;
            }
            if ((flags & 2) != 0) {
                otherVersion.putFont(3, bArr[i2] & 255);
                i2++;
            }
        }
        // The emoji version is read only when a byte remains at the current offset, so a short
        // tail leaves it unset instead of throwing.
        if (((b >> 2) & 1) == 1 && i2 + 1 <= bArr.length) {
            otherVersion.setEmojiVersion(bArr[i2]);
        }
        Log.d("", "getResInfo:" + otherVersion);
        return otherVersion;
    }


    public void JloLLIaPa() {}

    /**
     * Sends command 1 on the activity data characteristic with a start time and returns the band's
     * header reply via writeWithNotifyDefault. The request is [1, type, year low, year high, month
     * 1-12, day, hour, minute, second, zone]; Calendar months are 0-based, hence +1 here and -1
     * when decoding. Returns null unless the reply matches command 1 and carries exactly 12 data
     * bytes.
     */
    public ActivityDataHeader readDeviceTime(Calendar calendar, byte type) {
        short year = (short) calendar.get(Calendar.YEAR);
        byte[] bArr = new byte[]{1, type, (byte) (year & 255), (byte) ((year >> 8) & 255), (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DATE), (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE), (byte) calendar.get(Calendar.SECOND), (byte) AppUtils.encodeTimeZone(calendar.getTimeZone().getRawOffset())};

        // Clears the sync reply buffer before this command, as the sync starters do before theirs.
        this.activityData = null;
        HMNotifyResponse b = this.api.writeWithNotifyDefault(charActivityData, bArr);
        if (b != null && b.matchesCommand((byte) 1)) {
            byte[] data = b.getData();
            if (data == null || data.length != 12) {
                AppUtils.logError("data == null || data.length != 12");
                return null;
            } else {
                ActivityDataHeader activityDataHeader = new ActivityDataHeader();
                // Bytes 0 to 3 form a little-endian index: 0x10, 0x00, 0x00, 0x00 gives 16.
                activityDataHeader.setIndex(((data[3] & 255) << 24) | (data[0] & 255) | ((data[1] & 255) << 8) | ((data[2] & 255) << 16));

                GregorianCalendar c = new GregorianCalendar();
                // Year is little-endian in bytes 4 and 5, followed by month, day, hour, minute,
                // second and zone in 6 to 11, the request's time layout without its first two
                // bytes.
                int i4 = (data[4] & 255) | ((data[5] & 255) << 8);

                int i5 = data[6] & 255;
                int i6 = data[7] & 255;
                int i7 = data[8] & 255;
                int i8 = data[9] & 255;
                int i9 = data[10] & 255;
                byte b2 = data[11];
                c.set(Calendar.YEAR, i4);
                c.set(Calendar.MONTH, i5 - 1);
                c.set(Calendar.DATE, i6);
                c.set(Calendar.HOUR_OF_DAY, i7);
                c.set(Calendar.MINUTE, i8);
                c.set(Calendar.SECOND, i9);
                c.setTimeZone(AppUtils.decodeTimeZone(b2));

                activityDataHeader.setTime(c);
                return activityDataHeader;
            }
        } else {
            AppUtils.logError("hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 1)");
            return null;
        }
    }

    /**
     * Decodes a realtime-steps payload: byte 0 is a flag byte and bytes 1 to 4 a little-endian
     * step count, then optional 4-byte little-endian fields in fixed order. Bit 0 adds distance at
     * 5 to 8, bit 1 a timestamp, and bits 2 and 3 together add calories and heart rate and mark
     * the data active; with flags 0x0F the last field ends at byte 20, 21 bytes in all. Only the
     * 5-byte minimum is checked, so the array must hold every field its flags announce.
     */
    public StepData parseRealtimeSteps(byte[] bArr) {
        if (bArr == null || bArr.length < 5) {
            AppUtils.logError("MiBandApi.MiBand2Util.ParseRealtimeSteps bArr == null || bArr.length < 5");
            return null;
        }
        int i = bArr[0] & 255;
        StepData stepData = new StepData(((bArr[4] & 255) << 24) | ((bArr[2] & 255) << 8) | (bArr[1] & 255) | ((bArr[3] & 255) << 16));
        int i3 = 5;
        if (((i >> 0) & 1) == 1) {
            stepData.setDistance((bArr[5] & 255) | ((bArr[8] & 255) << 24) | ((bArr[7] & 255) << 16) | ((bArr[6] & 255) << 8));
            i3 = 9;
        }
        // i3 is 5 or 9 here depending on bit 0, so the timestamp moves with the distance field.
        if (((i >> 1) & 1) == 1) {
            stepData.setTimestamp(((bArr[i3 + 2] & 255) << 16) | (bArr[i3 + 0] & 255) | ((bArr[i3 + 1] & 255) << 8) | ((bArr[i3 + 3] & 255) << 24));
            i3 = i3 + 4;
        }
        // Both bits 2 and 3 must be set; either one alone reads nothing and setActive is not
        // called.
        if (((i >> 2) & 1) == 1 && ((i >> 3) & 1) == 1) {
            stepData.setActive(true);
            int i5 = i3 + 4;
            int i6 = (bArr[i3 + 0] & 255) | ((bArr[i3 + 3] & 255) << 24) | ((bArr[i3 + 2] & 255) << 16) | ((bArr[i3 + 1] & 255) << 8);
            stepData.setCalories(i6);
            stepData.setHeartRate((bArr[i5 + 0] & 255) | ((bArr[i5 + 3] & 255) << 24) | ((bArr[i5 + 2] & 255) << 16) | ((bArr[i5 + 1] & 255) << 8));
        }
        return stepData;
    }

    /**
     * Queues a SyncActivityDataRunnable built from api and the given runnable on the single-thread
     * executor, so it starts only after any auth or test-auth task already queued; before init it
     * only logs.
     */
    public void runActivityDataSync(Runnable runnable) {
        Log.d("", "MiBandApi.MiBand2Util RunActivityDataSyncRunnable");
        if (this.executor != null) {
            this.executor.execute(new SyncActivityDataRunnable(api, runnable));
            return;
        }
        AppUtils.logError("MiBandApi.MiBand2Util.RunActivityDataSyncRunnable mExecutorService == null");
    }

    /**
     * Sends the one-byte command 3 on the control point and treats the band as authenticated only
     * if the reply matches command 3 and its data is exactly 13 bytes starting with 1. Any other
     * outcome, a missing reply included, is logged and returns false; runTestAuth turns the result
     * into api callbacks.
     */
    public boolean testAuth() {
        HMNotifyResponse sendCommand = sendCommand(new byte[]{3}, 1);
        String str;
        if (sendCommand == null || !sendCommand.matchesCommand((byte) 3)) {
            str = "MiBandApi.MiBand2Util.TestAuth hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 3)";
        } else {
            byte[] data = sendCommand.getData();
            if (data == null || data.length != 13 || data[0] != (byte) 1) {
                str = "MiBandApi.MiBand2Util.TestAuth data == null || data.length != 13 || data[0] != (byte) 1";
            } else {
                return true;
            }
        }
        AppUtils.logError(str);
        return false;
    }


    /**
     * Writes the 4-byte user-info record [LOCATION, WRITE, 0, value]. Only the low bit of b
     * survives the shift and mask: b = 1 gives 0x82, b = 0 gives 0x02, and b = 2 gives (0x100 | 2)
     * & 255 = 0x02 as well. Nothing waits for a reply, so true only means the write went through.
     */
    public boolean setLocation(byte b) {
        byte[] bArr = new byte[4];
        bArr[0] = UserInfoFlag.LOCATION.getValue();
        bArr[1] = UserInfoFlag.WRITE.getValue();
        bArr[2] = (byte) 0;
        bArr[3] = (byte) (((b << 7) | 2) & 255);
        return api.writeCharacteristicSync(charUserInfo, bArr);
    }

    /**
     * Command 6 with sub-id 0x10: [6, 0x10, 0, b, b2]; the reply is only checked for matching
     * command 6.
     */
    public boolean setDisplayFlags(byte b, byte b2) {
        HMNotifyResponse sendCommand = sendCommand(new byte[]{(byte) 6, (byte) 0x10, (byte) 0, b, b2}, 3);
        return sendCommand != null && sendCommand.matchesCommand((byte) 6);
    }

    /**
     * Command 26. When b is 0x01 the four extra bytes are appended, giving 6 bytes; for any other
     * mode they are dropped and only [26, b] is sent.
     */
    public boolean setHeartRateMode(byte b, byte b2, byte b3, byte b4, byte b5) {
        byte[] bArr;
        if (b == 0x01) {
            bArr = new byte[]{(byte) 26, b, b2, b3, b4, b5};
        } else {
            bArr = new byte[]{(byte) 26, b};
        }

        HMNotifyResponse sendCommand = sendCommand(bArr, 1);
        return sendCommand != null && sendCommand.matchesCommand((byte) 26);
    }

    /**
     * Generic command-6 switch [6, id, 0, 1 or 0]; every setOptionN below is a fixed-id wrapper,
     * so setOption12(true) sends [6, 12, 0, 1]. Other command-6 writers here use ids 4, 10, 0x10,
     * 22 and 23 with their own payloads.
     */
    public boolean setFeatureFlag(byte b, boolean z) {
        HMNotifyResponse sendCommand = sendCommand(new byte[]{6, b, 0, (byte) (z ? 1 : 0)}, 3);
        return sendCommand != null && sendCommand.matchesCommand((byte) 6);
    }

    /**
     * Command 2 on the control point: [2, flags, b3, b4, b6]. flags is b with 0x80 added for z and
     * 0x40 for z2, so b = 3 with only z gives 0x83. A b2 of 0 is sent as 0x80 (-128); any other
     * value is sent as it is.
     */
    public boolean setWearMode(byte b, boolean z, boolean z2, byte b2, byte b3, byte b4) {
        byte b5;
        if (z) {
            b |= 128;
        }
        if (z2) {
            b5 = (byte) (b | 64);
        } else {
            b5 = b;
        }

        byte b6 = b2;
        if (b6 == 0) {
            b6 = -128;
        }

        HMNotifyResponse sendCommand = sendCommand(new byte[]{2, (byte) (b5 & 255), b3, b4, b6}, 1);
        return sendCommand != null && sendCommand.matchesCommand((byte) 2);
    }

    /**
     * Writes user-info [GOAL, WRITE, 0] followed by i as 4 little-endian bytes: 8000 (0x1F40)
     * becomes 0x40, 0x1F, 0x00, 0x00. No reply is awaited.
     */
    public boolean setGoal(int i) {
        byte[] bArr = new byte[7];
        bArr[0] = UserInfoFlag.GOAL.getValue();
        bArr[1] = UserInfoFlag.WRITE.getValue();
        bArr[2] = (byte) 0;
        bArr[3] = (byte) (i & 255);
        bArr[4] = (byte) ((i >> 8) & 255);
        bArr[5] = (byte) ((i >> 16) & 255);
        bArr[6] = (byte) ((i >> 24) & 255);
        return api.writeCharacteristicSync(charUserInfo, bArr);
    }

    /**
     * Writes 12 bytes to the LE params characteristic: i, i2, i3 and i4 as 16-bit little-endian
     * values, two zero bytes, then i5, each int cut to its low 16 bits. After a successful write
     * it blocks on charLeParams until another thread notifies that object or 8000 ms pass, and
     * returns true either way, swallowing interruption. setLatency(100) sends 64 00 64 00 00 00 F4
     * 01 00 00 00 00.
     */
    public boolean setLeParams(int i, int i2, int i3, int i4, int i5) {
        // Set before the write, so it is already true while writeCharacteristicSync runs.
        this.waitingForWrite = true;
        if (this.api.writeCharacteristicSync(this.charLeParams, new byte[]{(byte) i, (byte) (i >> 8), (byte) i2, (byte) (i2 >> 8), (byte) i3, (byte) (i3 >> 8), (byte) i4, (byte) (i4 >> 8), 0, 0, (byte) i5, (byte) (i5 >> 8)})) {
            // Object.wait needs the monitor of charLeParams, so whatever ends this wait early must
            // call notify on that same object.
            synchronized (this.charLeParams) {
                try {
                    this.charLeParams.wait(8000);
                } catch (Exception unused) {
                }
            }
            this.waitingForWrite = false;
            return true;
        }
        this.waitingForWrite = false;
        return false;
    }

    /**
     * Command 6 with sub-id 23 followed by the language string's bytes: "en_US" gives a 5-byte
     * string and an 8-byte command. Null, empty or "system" is first replaced by
     * AppUtils.getSystemLanguage(). getBytes uses the platform default charset, so the length
     * counts encoded bytes, not characters.
     */
    public boolean setLanguage(String str) {
        if (TextUtils.isEmpty(str) || str.equals("system")) {
            str = AppUtils.getSystemLanguage();
        }
        int length = str.getBytes().length;
        byte[] bArr = new byte[length + 3];
        bArr[0] = 6;
        bArr[1] = 23;
        bArr[2] = 0;
        System.arraycopy(str.getBytes(), 0, bArr, 3, length);
        HMNotifyResponse sendCommand = sendCommand(bArr, 3);
        return sendCommand != null && sendCommand.matchesCommand((byte) 6);
    }

    /**
     * Writes 11 bytes to the date-time characteristic: year little-endian, month 1-12, day, hour,
     * minute, second, day of week, two zero bytes and the encoded zone. Day of week is Calendar's
     * 1-7 minus one, so Sunday is 0 and Saturday 6. The zone comes from getRawOffset, which leaves
     * out daylight saving; the DST amount is only logged. No reply is awaited.
     */
    public boolean setDateTime(Calendar calendar) {
        short year = (short) calendar.get(Calendar.YEAR);
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) calendar.get(Calendar.DATE);
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        byte second = (byte) calendar.get(Calendar.SECOND);
        byte timeZone = (byte) AppUtils.encodeTimeZone(calendar.getTimeZone().getRawOffset());
        byte dayOfWeek = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        Log.d("", "MiBandApi.MiBand2Util.SetDateTime year:" + (int) year + ",month:" + (int) month + ",day:" + (int) day
                + ",hour:" + (int) hour + ",min:" + (int) minute + ",sec:" + (int) second + "" + (int) timeZone + ", raw:"
                + calendar.getTimeZone().getRawOffset() + ", dst:" + calendar.getTimeZone().getDSTSavings());
        byte[] bArr = {(byte) (year & 255), (byte) ((year >> 8) & 255), month, day, hour, minute, second, dayOfWeek, 0, 0, timeZone};
        return api.writeCharacteristicSync(charDateTime, bArr);
    }

    /**
     * Must run before the other methods: it stores the api and creates a new executor even if it
     * then returns false. All characteristics but charAuth come from
     * BaseProfileUtil.deviceInfoService, and charAuth from the service uuidServiceAuth. The first
     * missing required one makes it return false; a missing charButton is only logged.
     */
    public boolean init(MiBandApi miBandApi) {
        this.api = miBandApi;
        this.executor = Executors.newSingleThreadExecutor();
        if (this.api.gatt == null) {
            Log.e("", "MiBandApi.MiBand2Util.Init mBluetoothGatt == null");
            return false;
        }

        BluetoothGattService service = this.api.gatt.getService(BaseProfileUtil.deviceInfoService);
        if (service == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init serviceMili == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (serviceMili is null)");
            return false;
        }
        this.charControlPoint = service.getCharacteristic(uuidControlPoint);
        if (this.charControlPoint == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharControlPoint == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharControlPoint is null)");
            return false;
        }
        this.charActivityData = service.getCharacteristic(uuidActivityData);
        if (this.charActivityData == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharActivityData == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharActivityData is null)");
            return false;
        }
        this.charActivityData2 = service.getCharacteristic(uuidActivityData2);
        if (this.charActivityData2 == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharActivityData2 == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharActivityData2 is null)");
            return false;
        }
        this.charBattery = service.getCharacteristic(uuidBattery);
        if (this.charBattery == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharBattery == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharBattery is null)");
            return false;
        }
        this.charRealtimeSteps = service.getCharacteristic(uuidRealtimeSteps);
        if (this.charRealtimeSteps == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharRealtimeSteps == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharRealtimeSteps is null)");
            return false;
        }
        this.charUserInfo = service.getCharacteristic(uuidUserInfo);
        if (this.charUserInfo == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharUserInfo == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharUserInfo is null)");
            return false;
        }
        this.charDateTime = service.getCharacteristic(uuidDateTime);
        if (this.charDateTime == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharDateTime == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharDateTime is null)");
            return false;
        }
        this.charLeParams = service.getCharacteristic(uuidLeParams);
        if (this.charLeParams == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharLeParams == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharLeParams is null)");
            return false;
        }
        this.charButton = service.getCharacteristic(uuidButton);
        if (this.charButton == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharButton == null");
            DebugPopupLauncher.log("Mi Band 2 util initializing (mCharButton is null, old firmware)");
        }
        BluetoothGattService service2 = this.api.gatt.getService(uuidServiceAuth);
        if (service2 == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init serviceAuth == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (serviceAuth is null)");
            return false;
        }
        this.charAuth = service2.getCharacteristic(uuidAuth);
        if (this.charAuth == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.Init mCharAuth == null");
            DebugPopupLauncher.log("[ERROR] Mi Band 2 util initializing failed! (mCharAuth is null)");
            return false;
        }
        DebugPopupLauncher.log("Mi Band 2 util initializing ok");
        return true;
    }

    /**
     * Sends weather as two PieceProfile transfers, both through one PieceProfile built on api with
     * argument 1. The first is [2, time as 4 little-endian bytes, zone, condition, temperature,
     * location bytes, 0]. The second repeats time and zone, then a day count, a block for today
     * and one per forecast. A failed first transfer returns false before the second is built.
     */
    public boolean writeWeather(CurrentWeather currentWeather) {
        AppUtils.logInfo("MiBandApi.MiBand2Util.WriteWeather size=" + currentWeather.forecasts.size());
        PieceProfile pieceProfile = new PieceProfile(this.api, (byte) 1);
        // Zone offset at the weather's time in whole hours (time is in seconds, getOffset takes
        // milliseconds), later sent as quarter hours: UTC+3 gives 12. Integer division drops part
        // hours, so +5:30 is sent as 20.
        int offset = SimpleTimeZone.getDefault().getOffset(((long) currentWeather.time) * 1000) / 3600000;
        byte convertToHmWeatherCode = WeatherUtil.convertToHmWeatherCode(currentWeather.weatherType, currentWeather.weatherCode);
        byte[] bytes = currentWeather.location.getBytes();
        // Location bytes, one zero terminator and 8 header bytes.
        byte[] bArr = new byte[(bytes.length + 1 + 8)];
        bArr[0] = 2;
        int i = currentWeather.time;
        bArr[1] = (byte) (i & 255);
        bArr[2] = (byte) ((i >> 8) & 255);
        bArr[3] = (byte) ((i >> 16) & 255);
        bArr[4] = (byte) ((i >> 24) & 255);
        bArr[5] = (byte) (offset * 4);
        bArr[6] = convertToHmWeatherCode;
        bArr[7] = (byte) currentWeather.temperature;
        int length = bytes.length;
        System.arraycopy(bytes, 0, bArr, 8, length);
        bArr[length + 8] = 0;
        if (!pieceProfile.writePieces(bArr)) {
            return false;
        }
        // The day count includes today, so two forecasts give 3.
        byte size = (byte) (currentWeather.forecasts.size() + 1);
        int length2 = bytes.length;
        for (DayForecast forecast : currentWeather.forecasts) {
            length2 += forecast.text.getBytes().length;
        }
        // 7 header bytes, 5 fixed bytes per day (code twice, max, min, terminator) and all text
        // bytes, the location counting as today's text. With location "Oslo" (4 bytes) and one
        // forecast "Sun" (3 bytes) this gives 7 + 2*5 + 7 = 24, the last terminator landing at
        // index 23.
        byte[] bArr2 = new byte[(7 + (size * 5) + length2)];
        bArr2[0] = 1;
        int i2 = currentWeather.time;
        bArr2[1] = (byte) (i2 & 255);
        bArr2[2] = (byte) ((i2 >> 8) & 255);
        bArr2[3] = (byte) ((i2 >> 16) & 255);
        bArr2[4] = (byte) ((i2 >> 24) & 255);
        bArr2[5] = (byte) (offset * 4);
        bArr2[6] = size;
        bArr2[7] = WeatherUtil.convertToHmWeatherCode(currentWeather.weatherType, currentWeather.weatherCode);
        // The condition code is written twice for every day, here for today and below for each
        // forecast.
        bArr2[8] = bArr2[7];
        bArr2[9] = (byte) currentWeather.maxTemperature;
        bArr2[10] = (byte) currentWeather.minTemperature;
        int length3 = bytes.length;
        System.arraycopy(bytes, 0, bArr2, 11, length3);
        int i3 = 11 + length3;
        bArr2[i3] = 0;
        for (DayForecast next : currentWeather.forecasts) {
            // i3 points at the previous zero terminator, so each forecast block starts one byte
            // after it.
            int i4 = i3 + 1;
            bArr2[i4] = WeatherUtil.convertToHmWeatherCode(next.weatherType, next.weatherCode);
            int i5 = i4 + 1;
            bArr2[i5] = bArr2[i4];
            int i6 = i5 + 1;
            bArr2[i6] = (byte) next.maxTemperature;
            int i7 = i6 + 1;
            bArr2[i7] = (byte) next.minTemperature;
            int i8 = i7 + 1;
            byte[] bytes2 = next.text.getBytes();
            int length4 = bytes2.length;
            System.arraycopy(bytes2, 0, bArr2, i8, length4);
            i3 = i8 + length4;
            bArr2[i3] = 0;
        }
        return pieceProfile.writePieces(bArr2);
    }

    /**
     * Writes a 16-byte user-info record led by BASE and WRITE: weathercode and pm25 as 16-bit
     * little-endian, uv, waring and aqi as single bytes, temperature as the 16-bit value tempc *
     * 200, and location as 32-bit little-endian. 21.5 gives 4300 (0x10CC), sent as CC 10. The
     * short holds tempc only within about plus or minus 163; beyond that the value wraps.
     */
    public boolean sendWeatherData(short weathercode, float tempc, byte aqi, short pm25, byte uv, byte waring, int location) {
        short s2 = (short) ((int) (tempc * 200.0f));
        byte[] bArr = {UserInfoFlag.BASE.getValue(), UserInfoFlag.WRITE.getValue(), 0, (byte) weathercode, (byte) (weathercode >> 8), uv, waring, aqi, (byte) pm25, (byte) (pm25 >> 8), (byte) s2, (byte) (s2 >> 8), (byte) location, (byte) (location >> 8), (byte) (location >> 16), (byte) (location >> 24)};
        return api.writeCharacteristicSync(charUserInfo, bArr);
    }

    public boolean setOption1(boolean z) {
        return setFeatureFlag((byte) 1, z);
    }

    /**
     * Command 8: [8, 1 or 0, i as 16-bit little-endian, then b through b8 unchanged], 12 bytes in
     * all; i above 65535 loses its high bits. A missing or non-matching reply is logged and
     * returns false.
     */
    public boolean setSedentaryConfig(boolean z, int i, byte b, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8) {
        byte b9;
        if (z) {
            b9 = 1;
        } else {
            b9 = 0;
        }
        HMNotifyResponse sendCommand = sendCommand(new byte[]{8, b9, (byte) (i & 255), (byte) ((i >> 8) & 255), b, b2, b3, b4, b5, b6, b7, b8}, 1);
        if (sendCommand != null && sendCommand.matchesCommand((byte) 8)) {
            return true;
        }
        AppUtils.logError("MiBandApi.MiBand2Util.SetSedentaryConfig hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 8)");
        return false;
    }

    /**
     * Runs the auth handshake over charAuth with an AuthCallback attached. When z is false,
     * pairWithNoResponse writes the key, api.onKnock is called and authKnock waits for the reply
     * to command 1; a failed knock calls api.onPairFailed. authWithKey then does the challenge
     * exchange. z2 only suppresses the toast and error log on a key failure, which checkOldPair
     * relies on.
     */
    public boolean auth(boolean z, boolean z2) {
        Log.d("", "MiBandApi.MiBand2Util Auth isPaired=" + z + ", isTest=" + z2);
        DebugPopupLauncher.log("Auth... (isPaired=" + z + ", isTest=" + z2 + ")");
        if (!this.api.enableNotification(this.charAuth, new AuthCallback(this))) {
            AppUtils.logError("MiBandApi.MiBand2Util.Auth !EnableCharacteristicNotification mCharAuth");
            DebugPopupLauncher.log("[ERROR] Auth failed! (auth notify failed)");
            return false;
        }
        DebugPopupLauncher.log("Enable auth notify ok");
        if (!z) {
            if (!pairWithNoResponse()) {
                AppUtils.logError("MiBandApi.MiBand2Util.Auth !PairWithNoResponse");
                return false;
            }
            this.api.onKnock();
            // authKnock reads authData, which pairWithNoResponse cleared just before its write.
            if (!authKnock()) {
                AppUtils.logError("MiBandApi.MiBand2Util.Auth !AuthKnock");
                api.onPairFailed();
                return false;
            }
            AppUtils.logInfo("MiBandApi.MiBand2Util.Auth knock success");
        }
        if (!authWithKey()) {
            if (!z2) {
                AppUtils.showToast(MainService.context, MainService.context.getString(R.string.auth_error), Toast.LENGTH_SHORT);
                AppUtils.logError("MiBandApi.MiBand2Util.Auth !AuthWithKey");
            }
            return false;
        }
        Log.d("", "MiBandApi.MiBand2Util.Auth AuthWithKey success");
        this.api.onTestAuthOk();
        // Reached only on success, after api.onTestAuthOk; the result of turning the auth
        // notification off is only logged.
        DebugPopupLauncher.log(disableAuthNotify() ? "Disable auth notify ok" : "[ERROR] Disable auth notify failed!");
        return true;
    }

    /**
     * Command 9. The second byte carries 0x80 unless b3, combined with a mode: 2 when b is false,
     * 3 when b and b2, otherwise 1 followed by the four time bytes. b true, b2 false, b3 false
     * gives [9, 0x81, b4, b5, b6, startMinutes]; b false with b3 true gives [9, 0x02].
     */
    public boolean setSilentConfig(boolean b, boolean b2, boolean b3, byte b4, byte b5, byte b6, byte startMinutes) {
        int i = b3 ? 0 : 128;

        byte[] bArr = !b ? new byte[]{(byte) 9, (byte) (i | 2)} : b2 ? new byte[]{(byte) 9, (byte) (i | 3)} : new byte[]{(byte) 9, (byte) (i | 1), b4, b5, b6, startMinutes};

        HMNotifyResponse sendCommand = sendCommand(bArr, 1);
        if (sendCommand != null && sendCommand.matchesCommand((byte) 9)) {
            return true;
        }
        AppUtils.logError("MiBandApi.MiBand2Util.SetSilentConfig hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 9)");
        return false;
    }

    /**
     * Decodes a battery payload: byte 0 holds flags, byte 1 the level, then optional blocks in
     * fixed order. Bit 0 adds a status byte, bit 1 an 8-byte last-charge time, bit 2 an 8-byte
     * last-full-charge time and bit 3 a final level byte; with flags 0x0F they sit at 2, 3-10,
     * 11-18 and 19, 20 bytes in all. Only the 2-byte minimum is checked, so the array must hold
     * every block its flags announce.
     */
    public BatteryInfo parseBatteryInfo(byte[] bArr) {
        byte i;

        if (bArr == null || bArr.length < 2) {
            AppUtils.logError("MiBandApi.MiBand2Util.ParseBatteryInfo bArr == null || bArr.length < 2");
            return null;
        }

        BatteryInfo batteryInfo = new BatteryInfo();

        byte b = bArr[0];
        batteryInfo.setLevel(bArr[1]);
        boolean z = ((b >> 0) & 1) == 1;
        boolean z2 = ((b >> 1) & 1) == 1;
        boolean z3 = ((b >> 2) & 1) == 1;
        boolean z4 = ((b >> 3) & 1) == 1;
        byte i2 = 3;
        if (z) {
            batteryInfo.setStatus(bArr[2]);
        } else {
            // Without a status byte the next block starts at 2 instead of 3.
            i2 = 2;
        }
        if (z2) {
            // Each time block is year little-endian, month 1-12, day, hour, minute, second and a
            // zone byte; the offsets are bytes, which is enough since no offset here exceeds 19.
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            byte i3 = (byte) (i2 + 1);
            byte i4 = (byte) (i3 + 1);
            gregorianCalendar.set(Calendar.YEAR, (bArr[i2] & 255) | ((bArr[i3] & 255) << 8));
            byte i6 = (byte) (i4 + 1);
            gregorianCalendar.set(Calendar.MONTH, bArr[i4] - 1);
            byte i7 = (byte) (i6 + 1);
            gregorianCalendar.set(Calendar.DATE, bArr[i6]);
            byte i8 = (byte) (i7 + 1);
            gregorianCalendar.set(Calendar.HOUR_OF_DAY, bArr[i7]);
            byte i9 = (byte) (i8 + 1);
            gregorianCalendar.set(Calendar.MINUTE, bArr[i8]);
            byte i10 = (byte) (i9 + 1);
            gregorianCalendar.set(Calendar.SECOND, bArr[i9]);
            gregorianCalendar.setTimeZone(AppUtils.decodeTimeZone(bArr[i10]));

            batteryInfo.setLastCharge(gregorianCalendar);
            i2 = (byte) (i10 + 1);
        }
        if (z3) {
            GregorianCalendar gregorianCalendar2 = new GregorianCalendar();
            byte i11 = (byte) (i2 + 1);
            byte i12 = (byte) (i11 + 1);
            gregorianCalendar2.set(Calendar.YEAR, (bArr[i2] & 255) | ((bArr[i11] & 255) << 8));
            byte i13 = (byte) (i12 + 1);
            gregorianCalendar2.set(Calendar.MONTH, bArr[i12] - 1);
            byte i14 = (byte) (i13 + 1);
            gregorianCalendar2.set(Calendar.DATE, bArr[i13]);
            byte i15 = (byte) (i14 + 1);
            gregorianCalendar2.set(Calendar.HOUR_OF_DAY, bArr[i14]);
            byte i16 = (byte) (i15 + 1);
            gregorianCalendar2.set(Calendar.MINUTE, bArr[i15]);
            byte i17 = (byte) (i16 + 1);
            gregorianCalendar2.set(Calendar.SECOND, bArr[i16]);
            i = (byte) (i17 + 1);
            gregorianCalendar2.setTimeZone(AppUtils.decodeTimeZone(bArr[i17]));

            batteryInfo.setLastChargeFull(gregorianCalendar2);
        } else {
            i = i2;
        }
        if (z4) {
            batteryInfo.setLastChargeLevel(bArr[i] & 255);
        }
        return batteryInfo;
    }

    /**
     * Checks api, adapter, connection and executor in that order, logging the first that fails and
     * queueing nothing. Otherwise it queues testAuth on the executor and reports through
     * api.onTestAuthOk or api.onTestAuthFailed from that thread.
     */
    public void runTestAuth() {
        Log.d("", "MiBandApi.MiBand2Util.RunTestAuthRunnable");
        if (this.api == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.RunTestAuthRunnable mMiBandApi == null");
        } else if (!this.api.isAdapterEnabled()) {
            AppUtils.logError("MiBandApi.MiBand2Util.RunTestAuthRunnable !mMiBandApi.IsBluetoothEnabled()");
        } else if (!this.api.isConnected()) {
            AppUtils.logError("MiBandApi.MiBand2Util.RunTestAuthRunnable !mMiBandApi.IsConnected()");
        } else if (this.executor == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.RunTestAuthRunnable mExecutorService == null");
        } else {
            this.executor.execute(new Runnable() {
                public void JloLLIaPa() {}

                @Override
                public void run() {
                    if (!testAuth()) {
                        api.onTestAuthFailed();
                    } else {
                        AppUtils.logInfo("MiBandApi.MiBand2Util.RunTestAuthRunnable call OnTestAuthOk");
                        api.onTestAuthOk();
                    }
                }
            });
        }
    }

    /**
     * Queues setLatency on api.workerExecutor rather than this class's executor, so it does not
     * wait behind auth or sync tasks, and the caller gets no result. api must already be set by
     * init.
     */
    public void runSetLatency(final int latency) {
        this.api.workerExecutor.execute(new Runnable() {
            public void JloLLIaPa() {}

            @Override
            public void run() {
                setLatency(latency);
            }
        });
    }

    /**
     * Command 6 with sub-id 4: [6, 4, 0, b]; the reply is only checked for matching command 6.
     */
    public boolean setScreenMode(byte b) {
        HMNotifyResponse sendCommand = sendCommand(new byte[]{6, 4, 0, b}, 3);
        return sendCommand != null && sendCommand.matchesCommand((byte) 6);
    }

    /**
     * Seeds DIAL at position 0 as enabled, parses str with parseFeatureString, then sends command
     * 10 with a 16-bit enabled mask and one position byte per FeatureType. For "SWh" the mask has
     * bits 0, 5 and 2, giving 0x25; positions 2, 1 and 3 land in slots 4, 7 and 8, and the command
     * is 11 bytes. Types missing from str keep position 0 and stay off; a repeated letter
     * overwrites the position but keeps any enabled bit.
     */
    public boolean setFeatureList(String str) {
        int i = 0;

        ArrayList<FeatureItem> arrayList = new ArrayList<>();
        arrayList.add(new FeatureItem(FeatureType.DIAL.getValue(), 0, true));
        if (!parseFeatureString(arrayList, str)) {
            return false;
        }
        // values().length is 8, so 2 mask bytes plus 8 position slots.
        byte[] bArr = new byte[(FeatureType.values().length + 2)];
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            FeatureItem featureItem = arrayList.get(i2);
            int type = featureItem.getType();
            if (featureItem.isEnabled()) {
                i |= 1 << type;
            }
            bArr[type + 2] = (byte) featureItem.getPosition();
        }
        bArr[0] = (byte) (i & 255);
        // 48 is always ORed into the high mask byte; with only 8 types the mask's high byte is 0,
        // so this byte is 0x30.
        bArr[1] = (byte) (48 | ((i >> 8) & 255));
        byte[] bArr2 = new byte[(bArr.length + 1)];
        bArr2[0] = 10;
        System.arraycopy(bArr, 0, bArr2, 1, bArr.length);
        HMNotifyResponse sendCommand = sendCommand(bArr2, 1);
        return sendCommand != null && sendCommand.matchesCommand((byte) 10);
    }

    public boolean setOption2(boolean z) {
        return setFeatureFlag((byte) 2, z);
    }

    /**
     * Called at the end of a successful auth; returns api's result unchanged.
     */
    public boolean disableAuthNotify() {
        return this.api.disableNotification(this.charAuth);
    }

    /**
     * Command 6 with sub-id 10: [6, 10, 0, b].
     */
    public boolean setBandFlag(byte b) {
        HMNotifyResponse sendCommand = sendCommand(new byte[]{6, 10, 0, b}, 3);
        return sendCommand != null && sendCommand.matchesCommand((byte) 6);
    }

    /**
     * Writes connection parameters only when readLatency shows they differ, and returns true
     * without writing when they already match. 39 counts as matching when the current minInterval
     * is 60 or less, 480 when it lies in 460-500, any other value only on equality; an unreadable
     * current value always leads to a write. 480 with a current 470 is skipped, while 100 with a
     * current 39 writes (100, 100, 0, 500, 0).
     */
    public boolean setLatency(int latency) {
        boolean res;

        LatencyInfo info = readLatency();
        Log.d("", "MiBandApi.SetLatencyValue:" + latency + " current latency: " + info);
        if (info == null || (latency == 39 ? !(info.minInterval <= 60) : latency == 480 ? (info.minInterval < 460) || (info.minInterval > 500) : info.minInterval != latency)) {
            Log.d("", "MiBandApi.SetLatencyValue in");
            if (latency == 39) {
                // 39 and 480 are sent as ranges, 39-49 and 460-500; a zero or negative request
                // that is not already matched returns false without writing.
                res = setLeParams(39, 49, 0, 500, 0);
            } else {
                if (latency == 480) {
                    res = setLeParams(460, 500, 0, 500, 0);
                } else if (latency <= 0) {
                    res = false;
                } else {
                    res = setLeParams(latency, latency, 0, 500, 0);
                }
            }
            if (res) {
                DebugPopupLauncher.log("Set latency ok");
            } else {
                DebugPopupLauncher.log("[ERROR] Set latency failed!");
            }

            Log.d("", "MiBandApi.SetLatencyValue out");
            return res;
        }
        Log.d("", "MiBandApi.SetLatencyValue same latency");
        DebugPopupLauncher.log("Set latency ignored (same latency)");
        return true;
    }

    public boolean setOption3(boolean z) {
        return setFeatureFlag((byte) 3, z);
    }

    /**
     * Sends the stored key as auth command 1: [1, 0, 16 key bytes]. The key comes from
     * AppUtils.toKeyBytes(MiBandApi.tagPrefix) and must be exactly 16 bytes, or nothing is
     * written. It does not wait; authData is cleared before the write so that authKnock, which
     * auth calls next, sees only the answer to this command.
     */
    public boolean pairWithNoResponse() {
        AppUtils.logInfo("MiBandApi.MiBand2Util.PairWithNoResponse");
        DebugPopupLauncher.log("Pair with no response...");
        //Get key (tag)
        byte[] key = AppUtils.toKeyBytes(MiBandApi.tagPrefix);
        if (key == null || key.length != 16) {
            AppUtils.logError("MiBandApi.MiBand2Util.PairWithNoResponse wrong key");
            DebugPopupLauncher.log("[ERROR] Pair with no response failed! (wrong key)");
            return false;
        }

        this.authData = null;
        byte[] bytes = new byte[18];
        bytes[0] = 1;
        bytes[1] = 0;
        System.arraycopy(key, 0, bytes, 2, 16);

        this.authData = null;
        boolean z = this.api.writeCharacteristicSync(this.charAuth, bytes);
        DebugPopupLauncher.log(z ? "Pair with no response ok" : "[ERROR] Pair with no response failed!");
        return z;
    }

    public boolean setOption5(boolean z) {
        return setFeatureFlag((byte) 5, z);
    }

    /**
     * Second half of pairing: waits with the 15000 limit unless a reply is already in authData,
     * then succeeds only if it matches command 1. It depends on pairWithNoResponse having cleared
     * authData, or an older reply could be accepted.
     */
    public boolean authKnock() {
        DebugPopupLauncher.log("Auth knock...");

        if (authData == null) {
            AppUtils.waitForResponse(charAuth, 15000);
        }

        HMNotifyResponse fromBytes = HMNotifyResponse.fromBytes(this.authData, 1);
        if (fromBytes != null && fromBytes.matchesCommand((byte) 1)) {
            DebugPopupLauncher.log("Auth knock ok");
            return true;
        }
        DebugPopupLauncher.log("[ERROR] Auth knock failed!");
        return false;
    }

    public boolean setOption6(boolean z) {
        return setFeatureFlag((byte) 6, z);
    }

    /**
     * Challenge step: writes [2, 0], expects a reply matching command 2 with exactly 16 data
     * bytes, encrypts them with the 16-byte key through AppUtils.encrypt and hands the 16-byte
     * result to doAuth, whose result it returns. Each failed check only picks its log and popup
     * text, which are reported once at the end.
     */
    public boolean authWithKey() {
        String str;
        String message;
        Log.d("", "MiBandApi.MiBand2Util.AuthWithKey");
        HMNotifyResponse writeAuthCommand = writeAuthCommand(new byte[]{2, 0});
        if (writeAuthCommand == null || !writeAuthCommand.matchesCommand((byte) 2)) {
            str = "MiBandApi.MiBand2Util.AuthWithKey hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 2)";
            message = "[ERROR] Auth with key failed (notify response failed)";
        } else {
            byte[] data = writeAuthCommand.getData();
            if (data == null || data.length != 16) {
                str = "MiBandApi.MiBand2Util.AuthWithKey wrong data from device";
                message = "[ERROR] Auth with key failed (wrong data from device)";
            } else {
                //Get key (tag)
                byte[] key = AppUtils.toKeyBytes(MiBandApi.tagPrefix);
                if (key == null || key.length != 16) {
                    str = "MiBandApi.MiBand2Util.AuthWithKey wrong key";
                    message = "[ERROR] Auth with key failed (wrong key)";
                } else {
                    //Encrypt data from device with key
                    byte[] encrypted = AppUtils.encrypt(data, key);
                    if (encrypted != null && encrypted.length == 16) {
                        DebugPopupLauncher.log("Auth with key ok");
                        return doAuth(encrypted);
                    }
                    str = "MiBandApi.MiBand2Util.AuthWithKey wrong chip from local encrypt";
                    message = "[ERROR] Auth with key failed (wrong chip from local encrypt)";
                }
            }
        }
        AppUtils.logError(str);
        DebugPopupLauncher.log(message);
        return false;
    }

    public boolean setOption12(boolean z) {
        return setFeatureFlag((byte) 12, z);
    }

    /**
     * Queues the auth decision on the executor. When settings.isPaired is 0 it first tries
     * checkOldPair, a key-only auth without toasts, and runs full pairing with auth(false, false)
     * only if that fails; any other value goes straight to auth(true, false). isPaired is read
     * again inside the task, so a change after queueing still counts.
     */
    public void runAuth() {
        Log.d("", "MiBandApi.MiBand2Util RunAuthRunnable is_paired=" + MainService.settings.isPaired);

        if (executor == null) {
            AppUtils.logError("MiBandApi.MiBand2Util.RunAuthRunnable mExecutorService == null");
        } else {
            executor.execute(new Runnable() {
                public void JloLLIaPa() {}

                @Override
                public void run() {
                    if (MainService.settings.isPaired == 0) {
                        if (!checkOldPair()) {
                            AppUtils.logInfo("MiBandApi.MiBand2Util RunAuthRunnable CheckOldPair == false call Auth");
                            auth(false, false);
                        }
                    } else {
                        Log.d("", "MiBandApi.MiBand2Util RunAuthRunnable is_paired call Auth");
                        auth(true, false);
                    }
                }
            });
        }
    }

    public boolean setOption13(boolean z) {
        return setFeatureFlag((byte) 13, z);
    }

    /**
     * auth(true, true): the key exchange alone, with no key write and no toast on failure.
     */
    public boolean checkOldPair() {
        AppUtils.logInfo("MiBandApi.MiBand2Util CheckOldPair");
        boolean z = auth(true, true);
        AppUtils.logInfo("MiBandApi.MiBand2Util CheckOldPair status=" + z);
        return z;
    }

    public boolean setOption20(boolean z) {
        return setFeatureFlag((byte) 20, z);
    }

    /**
     * Starts an activity fetch: resets the sync state, attaches ActivityHeaderCallback to the
     * activity data characteristic and FetchActivityDataCallback to the second one, both sharing
     * one AtomicBoolean, then writes command 2. If the second notification cannot be enabled, the
     * first is disabled again. After the wait both notifications are turned off, and the call
     * succeeds only when activityData parses as a reply to command 2.
     */
    public boolean startSyncActivityData() {
        String str;
        this.lastPacketIndex = -1;
        this.syncCounter = 0;

        this.activityItems = new ArrayList<>();
        AtomicBoolean z = new AtomicBoolean(false);
        if (!this.api.enableNotification(this.charActivityData, new ActivityHeaderCallback(this, z))) {
            str = "MiBandApi.MiBand2Util.StartSyncActivityData !EnableCharacteristicNotification mCharActivityData";
        } else if (!this.api.enableNotification(this.charActivityData2, new FetchActivityDataCallback(this, z))) {
            this.api.disableNotification(this.charActivityData);
            str = "MiBandApi.MiBand2Util.StartSyncActivityData !EnableCharacteristicNotification mCharActivityData2";
        } else {
            byte[] bArr = {2};
            this.activityData = null;

            if (!this.api.writeCharacteristicSync(this.charActivityData, bArr)) {
                str = "MiBandApi.MiBand2Util.StartSyncActivityData !WriteCharacteristic";
            } else {
                if (this.activityData == null) {
                    // The flag starts false and is set true before each 20000 wait, so the loop
                    // ends after the first wait that finishes with it still true; both callbacks
                    // hold this flag, so a callback setting it false buys another round. The loop
                    // is skipped when activityData is already filled.
                    while (!z.get()) {
                        z.set(true);
                        AppUtils.waitForResponse(this.charActivityData, 20000);
                    }
                }
                // Disabled in reverse order of enabling, before the reply is parsed.
                this.api.disableNotification(this.charActivityData2);
                this.api.disableNotification(this.charActivityData);
                HMNotifyResponse fromBytes = HMNotifyResponse.fromBytes(this.activityData, 1);
                if (fromBytes == null || !fromBytes.matchesCommand((byte) 2)) {
                    str = "MiBandApi.MiBand2Util.StartSyncActivityData hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 2)";
                } else {
                    return true;
                }
            }
        }
        AppUtils.logError(str);
        return false;

    }//startSyncActivityData


    /**
     * Command 6 with sub-id 22: [6, 22, 0, 1 or 0], written without enabling notifications or
     * waiting, so true only reports the write.
     */
    public boolean resetControlPoint(boolean paramBoolean)
    {
        return this.api.writeCharacteristicSync(this.charControlPoint, new byte[] {6, 22, 0, (byte) (paramBoolean ? 1 : 0)});
    }

    //--- Activity Data Sync Tasks ---//
        public boolean startSyncActivityHrData() {

            // Same sequence as startSyncActivityData, with the same command 2, wait loop and reply
            // check, but with ActivityHrDataCallback on the second characteristic and a new
            // heartRateItems list; syncCounter and lastPacketIndex are left as they are.
            String str;
            AtomicBoolean z = new AtomicBoolean(false);
            this.heartRateItems = new ArrayList<>();

            if (!this.api.enableNotification(this.charActivityData, new ActivityHeaderCallback(this, z))) {
                str = "MiBandApi.MiBand2Util.StartSyncActivityHrData !EnableCharacteristicNotification mCharActivityData";
            } else if (!this.api.enableNotification(this.charActivityData2, new ActivityHrDataCallback(this, z))) {
                this.api.disableNotification(this.charActivityData);
                str = "MiBandApi.MiBand2Util.StartSyncActivityHrData !EnableCharacteristicNotification mCharActivityData2";
            } else {
                byte[] bArr = {2};
                this.activityData = null;

                if (!this.api.writeCharacteristicSync(this.charActivityData, bArr)) {
                    str = "MiBandApi.MiBand2Util.StartSyncActivityHrData !WriteCharacteristic";
                } else {
                    if (this.activityData == null) {
                        while (!z.get()) {
                            z.set(true);
                            AppUtils.waitForResponse(this.charActivityData, 20000);
                        }
                    }
                    this.api.disableNotification(this.charActivityData2);
                    this.api.disableNotification(this.charActivityData);
                    HMNotifyResponse fromBytes = HMNotifyResponse.fromBytes(this.activityData, 1);
                    if (fromBytes == null || !fromBytes.matchesCommand((byte) 2)) {
                        str = "MiBandApi.MiBand2Util.StartSyncActivityHrData hmNotifyResponse == null || !hmNotifyResponse.isSuccess((byte) 2)";
                    } else {
                        return true;
                    }
                }
            }
            AppUtils.logError(str);
            return false;
        }
    //--- Activity Data Sync Tasks ---//



    public boolean setOption25(boolean z) {
        return setFeatureFlag((byte) 25, z);
    }

    /**
     * Tries command 17 first and uses command 12 only when getResInfo returns null, so one call
     * can cost two control-point round trips.
     */
    public OtherVersion getVersion() {
        OtherVersion resInfo = getResInfo();
        if (resInfo != null) {
            return resInfo;
        }
        return getOtherVersion();
    }

    /**
     * Decodes the command 12 reply. Byte 0 is a flag byte: bit 0 means the next byte is the
     * resource type, bit 1 that a version byte follows, then a font flag byte if one remains, else
     * -1. Data [0x02, 5] sets version 5 and font flag -1. Empty data returns null; the resource
     * type and version bytes, when flagged, must be present.
     */
    public OtherVersion getOtherVersion() {
        HMNotifyResponse sendCommand = sendCommand(new byte[]{12}, 1);
        if (sendCommand != null && sendCommand.matchesCommand((byte) 12)) {
            byte[] data = sendCommand.getData();
            Log.d("", "MiBandApi.MiBand2Util.GetOtherVersion data=" + AppUtils.bytesToHex(data));
            if (data != null && data.length >= 1) {
                OtherVersion otherVersion = new OtherVersion();
                byte b = data[0];
                int i = 1;
                if (((b >> 0) & 1) == 1) {
                    otherVersion.setResourceType(data[1] & 255);
                    i = 1 + 1;
                }
                if (((b >> 1) & 1) == 1) {
                    int i2 = i + 1;
                    int i3 = data[i] & 255;
                    int i4 = data.length > i2 ? data[i2] & 255 : -1;
                    otherVersion.setVersion(i3);
                    otherVersion.setFontFlag(i4);
                }
                return otherVersion;
            }
            return null;
        }
        AppUtils.logInfo("MiBandApi.MiBand2Util.GetOtherVersion failed!");
        return null;
    }

    /**
     * Command 17; any exception from parseResInfo, such as one from a short array, becomes null,
     * which lets getVersion fall back to command 12.
     */
    public OtherVersion getResInfo() {
        HMNotifyResponse sendCommand = sendCommand(new byte[]{17}, 1);
        if (sendCommand != null && sendCommand.matchesCommand((byte) 17)) {
            byte[] data = sendCommand.getData();
            if (data != null && data.length >= 1) {
                Log.d("", "MiBandApi.MiBand2Util.GetResInfo data=" + AppUtils.bytesToHex(data));
                try {
                    return parseResInfo(data);
                } catch (Exception unused) {
                }
            }
            return null;
        }
        AppUtils.logInfo("MiBandApi.MiBand2Util.GetResInfo failed!");
        return null;
    }

    /**
     * Reads the LE params characteristic and needs exactly 8 bytes; anything else, a failed read
     * included, gives null. The four 16-bit little-endian values go to LatencyInfo followed by -1
     * and -1, so leading bytes 27 00 give 39; setLatency compares the result's minInterval with
     * the requested value.
     */
    public LatencyInfo readLatency() {
        byte[] b = api.readCharacteristicSync(charLeParams);
        if (b == null || b.length == 0 || b.length != 8) {
            return null;
        }

        return new LatencyInfo(
                (65535 & ((b[0] & 255) | ((b[1] & 255) << 8))),
                (65535 & ((b[2] & 255) | ((b[3] & 255) << 8))),
                (65535 & ((b[4] & 255) | ((b[5] & 255) << 8))),
                (65535 & ((b[6] & 255) | ((b[7] & 255) << 8))),
                -1,
                -1);
    }

    /**
     * The enable and disable methods below return false while api is null and otherwise pass api's
     * result through; each enable builds a new callback holding this object.
     */
    public boolean enableRealtimeSteps() {
        if (this.api == null) {
            return false;
        }
        return this.api.enableNotification(this.charRealtimeSteps, new RealtimeStepsCallback(this));
    }

    public boolean disableRealtimeSteps() {
        if (this.api == null) {
            return false;
        }
        return this.api.disableNotification(this.charRealtimeSteps);
    }

    /**
     * charButton can still be null after a successful init, and it is passed to api as it is.
     */
    public boolean enableButtonNotify() {
        if (this.api == null) {
            return false;
        }
        return this.api.enableNotification(this.charButton, new ButtonCallback(this));
    }

    public boolean disableButtonNotify() {
        if (this.api == null) {
            return false;
        }
        return this.api.disableNotification(this.charButton);
    }

    public boolean enableLeParamsNotify() {
        if (this.api == null) {
            return false;
        }
        return this.api.enableNotification(this.charLeParams, new LeParamsCallback(this));
    }

    public boolean enableBatteryNotify() {
        if (this.api == null) {
            return false;
        }
        return this.api.enableNotification(this.charBattery, new BatteryCallback2(this));
    }

    /** Writes one of the band's alarm slots: command 2 on the configuration characteristic. */
    public boolean setAlarmSettings(byte alarmId, boolean enabled, boolean smart, byte repeatMask, byte hour, byte minute) {
        // flags packs the slot number with 0x80 when enabled and 0x40 when smart: slot 2 enabled
        // and not smart gives 0x82, so alarmId must stay below 0x40 to keep clear of those bits.
        // It is written directly without a notification or wait, so true only reports the write.
        byte flags = (byte) (alarmId | (enabled ? 0x80 : 0) | (smart ? 0x40 : 0));
        return api.writeCharacteristicSync(charControlPoint, new byte[]{2, flags, hour, minute, repeatMask});
    }
}
