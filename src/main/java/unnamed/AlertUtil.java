/*
 * Sends alerts to a connected band over Bluetooth GATT: single immediate-alert bytes, text and
 * icon frames on the New Alert characteristic, and custom vibration or heart-rate frames. init
 * must run first. It binds a MiBandApi connection, looks up the characteristics, loads the pause
 * between text chunks from a file, and reads a descriptor that decides whether titles carry a
 * message. Senders return false while no connection is bound, and the Band 2/3-only senders return
 * true without writing on other bands. Text goes through PieceProfile, which splits payloads into
 * packets; sendAlertText and sendAlertTextPieces use it only when supportsPieces allows it, and
 * otherwise write frames of at most 20 bytes directly. The first byte of most frames is shifted by
 * the static sum typeOffsetD + typeOffsetE.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.Charset;
import java.util.UUID;

public class AlertUtil
{
    public static byte typeNormal = 1;
    public static byte typeCall = 3;
    public static byte typeAlarm = 4;
    public static byte typeMail = 5;
    /**
     * Standard Bluetooth GATT IDs: the Immediate Alert service and its Alert Level characteristic
     * (alertLevelChar). The single-byte, custom vibration, heart-rate, love-icon and stop alerts
     * write there.
     */
    public static UUID uuidServiceAlert = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    public static UUID uuidCharAlertLevel = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");
    /**
     * The Alert Notification service with its New Alert (alertLevelChar2) and Alert Notification
     * Control Point (alertLevelChar3) characteristics. init looks them up only on Band 2/3.
     */
    public static UUID uuidServiceAlert2 = UUID.fromString("00001811-0000-1000-8000-00805f9b34fb");
    public static UUID uuidCharAlertLevel2 = UUID.fromString("00002a46-0000-1000-8000-00805f9b34fb");
    public static UUID uuidCharAlertLevel3 = UUID.fromString("00002a44-0000-1000-8000-00805f9b34fb");
    /**
     * Set by init from the New Alert descriptor text. Because it is static, all instances share
     * it, and it keeps its last value when the descriptor cannot be read.
     */
    public static boolean useLongValue;
    /**
     * Running counters whose low byte becomes the first byte of their frame. Each send adds
     * typeOffsetD + typeOffsetE before writing, and the counter changes even if the write then
     * fails.
     */
    public static int smsCounter;
    public static int callCounter;
    public static int mailCounter;
    public static int customAlertCounter;
    public static int loveIconCounter;
    public static int heartrateCounter;
    /**
     * Second byte of the heart-rate frame; it starts at 0.
     */
    public static int heartrateType;
    // New Alert (2a46) frames are category, number of new alerts, text. The Mi Band 2/3 custom
    // category 0xFA (kept as a signed byte, see sendAlertTitleMessage) carries an icon byte first.
    public static int textAlertType = (byte) 0xFA;
    public static int alertFlagB;
    public static int iconParam = 1;
    // Icons 100 and 101: the band's icons after 0..34 (weather, heart-rate warning).
    public static int notifyDelayA = 35;
    public static int notifyDelayB = 36;
    // Icons 200..202: the band's own incoming-call, missed-call and SMS alerts (Alert Notification
    // categories 3, 4 and 5), without text.
    public static int alertTime1 = 3;
    public static int alertTime2 = 4;
    public static int alertTime3 = 5;
    public static int typeOffsetD;
    public static int typeOffsetE;
    /**
     * Fills the count byte after the category in the text frames built by sendAlertText,
     * sendAlertTextPieces and sendAlertTitleMessage.
     */
    public static int alertSequence = 1;
    BluetoothGattCharacteristic alertLevelChar2;
    BluetoothGattCharacteristic alertLevelChar3;
    BluetoothGattCharacteristic alertLevelChar;
    MiBandApi deviceConnection;
    /**
     * Fallback for delayMs when the delay file is missing, empty or unreadable. delayMs + 500 is
     * the pause between text chunks in sendAlertTextPieces.
     */
    int defaultDelay = 7000;
    public int delayMs = defaultDelay;

    /**
     * Rewrites supplementary characters (surrogate pairs) whose code point falls in a range
     * derived from ProBilling's code values, following MainService.settings.emoticons. With
     * emoticons 0, or a code point outside the range, the pair is copied unchanged. All other
     * chars pass through as they are.
     */
    public static String filterSurrogates(String s) {

        int limit = ProBilling.codeLimit;
        int base = ProBilling.codeBase;
        int step = ProBilling.codeStep;
        int max = ProBilling.codeMax;
        int offset = ProBilling.codeOffset;

        // start, end and delta all derive from these ProBilling values, so changing any of them
        // moves both the filtered range and the replacement chars.
        int factor = limit * 10 + 550;
        int stepPart = ((step + offset) - (limit - 1)) * factor;
        int limitPart = ((limit - base) + (max - 53)) * factor;
        // Code point range handled by the filter and the shift used for the replacement char
        int start = max * 100 + 344 + (stepPart + limitPart);
        int end = stepPart + limitPart + 9510;
        // Subtracted from the code point in mode 1; the cast to char keeps only the low 16 bits of
        // the difference.
        int delta = stepPart - limitPart + 3712;

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            // Only a high surrogate opens a pair; low surrogates on their own and BMP chars fall
            // through to the plain append.
            if (Character.isHighSurrogate(c))
            {
                int codePoint = Character.toCodePoint(c, s.charAt(i + 1));
                if (codePoint >= start && codePoint <= end && MainService.settings.emoticons != 0)
                {
                    // Mode 1 replaces the surrogate pair with a single char, mode 2 drops the pair,
                    // any other mode drops only the high surrogate
                    if (MainService.settings.emoticons == 1)
                        sb.append(Character.toString((char) (codePoint - delta)));
                    else if (MainService.settings.emoticons != 2)
                        continue;
                    i++;
                    continue;
                }
            }

            sb.append(c);
        }
        s = sb.toString();
        return s;
    }

    /**
     * Returns the longest char prefix of text whose encoding in the platform default charset fits
     * in bytes. It returns null when text is null or empty or bytes is not positive, and returns
     * text itself when all of it fits. Prefixes grow one char at a time, and the first one past
     * the limit is replaced by the one before it. Example: "aé" with limit 2 is 3 bytes in UTF-8;
     * "a" fits with 1 and "aé" exceeds, so "a" is returned.
     */
    static String truncateToBytes(String text, int bytes)
    {
        String truncated = null;

        if (!TextUtils.isEmpty(text) && bytes > 0)
        {
            byte[] bs = text.getBytes();
            if (bs.length <= bytes)
            {
                truncated = text;
            }
            else
            {
                int i;
                int n;
                // The loop always ends at a break: the whole text is known to exceed the limit, so
                // some prefix must pass it.
                for (i = 0, n = text.length(); i <= n; ++i)
                {
                    String sub = text.substring(0, i);
                    bs = sub.getBytes();
                    if (bs.length > bytes)
                    {
                        truncated = i != 0 ? text.substring(0, i - 1)
                                : text.substring(0, i);
                        break;
                    }
                    if (bs.length == bytes)
                    {
                        truncated = sub;
                        break;
                    }
                }
            }
        }
        return truncated;
    }

    /**
     * Builds the long-value text body: title bytes, a 0 separator, message bytes, then two 0
     * bytes. The title gets up to 240 bytes and the message only what remains of the same 240.
     * Example: a 10-byte title and a 300-byte message give limits 10 and 230. A title of 240 bytes
     * or more leaves a message limit of 0; truncateToBytes then returns null, so the message is
     * left out.
     */
    private static byte[] buildTitleMessage(String title, String message)
    {
        int title_limit = 120 * 2;
        int message_limit;

        if (!TextUtils.isEmpty(title))
        {
            byte[] bytes = title.getBytes();
            title_limit = bytes.length > title_limit ? title_limit : bytes.length;
        }
        else
            title_limit = 0;

        message_limit = 240 - title_limit > 0 ? 240 - title_limit : 0;
        if (!TextUtils.isEmpty(message))
        {
            byte[] bytes = message.getBytes();
            message_limit = bytes.length > message_limit ? message_limit : bytes.length;
        }
        else
            message_limit = 0;

        String t1;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (!TextUtils.isEmpty(title))
        {
            t1 = truncateToBytes(title, title_limit);
            if (!TextUtils.isEmpty(t1))
                byteArrayOutputStream.write(t1.getBytes(), 0, t1.getBytes().length);
        }
        // The separator and the two trailing zeros are written even when title or message is
        // empty, so the body is at least three bytes.
        byteArrayOutputStream.write(0);
        if (!TextUtils.isEmpty(message))
        {
            t1 = truncateToBytes(message, message_limit);
            if (!TextUtils.isEmpty(t1))
                byteArrayOutputStream.write(t1.getBytes(), 0, t1.getBytes().length);
        }
        byteArrayOutputStream.write(0);
        byteArrayOutputStream.write(0);
        return byteArrayOutputStream.toByteArray();
    }

    public void doNothing()
    {
        return;
    }

    int getBaseLevel()
    {
        return 100;
    }

    /**
     * Writes one byte, the shifted type, to the Alert Level characteristic. Returns false if no
     * connection is bound, otherwise the write result.
     */
    public boolean sendAlert(byte paramByte)
    {
        if (deviceConnection == null)
            return false;
        AppUtils.log("MiBandApi.AlertUtil.AlertDefault type=" + paramByte);
        return deviceConnection.writeCharacteristicSync(this.alertLevelChar, new byte[]{
                (byte) (paramByte + (typeOffsetD + typeOffsetE))});
    }

    /**
     * Sends one New Alert text frame: shifted type, alertSequence, then UTF-8 text. Bands other
     * than 2/3 get no write and true. With pieces the text may take 38 bytes and the frame goes
     * through PieceProfile. Without pieces the text is cut to 18 bytes, so the frame fits one
     * 20-byte write.
     */
    public boolean sendAlertText(byte paramByte, String message, int text_translit)
    {
        if (deviceConnection == null)
            return false;
        if (message == null)
            message = "";
        AppUtils.log("MiBandApi.AlertUtil.AlertText str=" + message + ",text_translit=" + text_translit);
        if (!deviceConnection.isMiBand2Or3())
            return true;
        message = AppUtils.normalizeText(message);
        if (text_translit == 1)
            message = AppUtils.transliterate(message);
        PieceProfile piece_profile = new PieceProfile(deviceConnection, (byte) 0);
        boolean use_pieces = supportsPieces(piece_profile);
        int byte_limit = use_pieces ? 20 * 2 : 20;
        byte[] bs = null;
        int length = 0;
        if (!TextUtils.isEmpty(message))
        {
            // Two bytes of the limit are kept for the type and sequence header.
            message = truncateToBytes(message, byte_limit - 2);
            if (!TextUtils.isEmpty(message))
                bs = message.getBytes(Charset.forName("UTF-8"));
        }
        if (bs != null)
            length = bs.length;
        // Only the direct write needs the hard 18-byte cap, because PieceProfile splits longer
        // frames itself.
        length = use_pieces ? length : (length > 18 ? 18 : length);
        byte[] value = new byte[length + 2];
        value[0] = (byte) (paramByte + (typeOffsetD + typeOffsetE));
        value[1] = (byte) alertSequence;
        if (length > 0)
            System.arraycopy(bs, 0, value, 2, length);
        if (use_pieces)
            return piece_profile.writePieces(value);
        return deviceConnection.writeCharacteristicSync(alertLevelChar2, value);
    }

    /**
     * Sends long text as several frames, at most pieces of them, with a pause of delayMs + 500
     * between frames. Text beyond the last allowed frame is dropped. Returns true without writing
     * on bands other than 2/3, and false on the first failed write.
     */
    public boolean sendAlertTextPieces(byte paramByte, String message, int pieces, int text_translit)
    {
        if (deviceConnection == null)
            return false;
        if (message == null)
            message = "";
        AppUtils.log("MiBandApi.AlertUtil.AlertTextPieces str=" + message + ", str length=" + message.length() + ", pieces=" + pieces + ", text_translit=" + text_translit);
        if (!deviceConnection.isMiBand2Or3())
            return true;
        message = AppUtils.normalizeText(message);
        if (text_translit == 1)
            message = AppUtils.transliterate(message);
        PieceProfile piece_profile = new PieceProfile(deviceConnection, (byte) 0);
        if (supportsPieces(piece_profile))
        {
            AppUtils.log("MiBandApi.AlertUtil.AlertText use pieceProfile");
            int str_pending_length = 0;
            int piece_count = 0;
            String s = "";
            // Piece path: chunks of 18 chars, not bytes, each sent as its own frame through
            // PieceProfile. Example: 40 chars with pieces 2 sends chars 0–17 and 18–35; the third
            // chunk makes piece_count 3, which returns true and drops the last 4 chars.
            for (int n = 0; n < message.length(); n++)
            {
                s = s + message.substring(n, n + 1);
                ++str_pending_length;
                if (str_pending_length >= 18 || n == message.length() - 1)
                {
                    if (++piece_count > pieces)
                        return true;
                    byte[] bs = s.getBytes(Charset.forName("UTF-8"));
                    byte[] value = new byte[bs.length + 2];
                    value[0] = paramByte;
                    value[1] = (byte) alertSequence;
                    System.arraycopy(bs, 0, value, 2, bs.length);
                    if (!piece_profile.writePieces(value))
                        return false;
                    // No pause follows the last chunk.
                    if (n < message.length() - 1)
                        AppUtils.sleep(delayMs + 500);
                    s = "";
                    str_pending_length = 0;
                }
            }
        }
        else
        {
            byte[] paramArray = message.getBytes(Charset.forName("UTF-8"));
            // Direct path works on 18-byte UTF-8 blocks, and round(len / 18 + 0.5) counts them.
            // Example: 40 bytes gives round(2.72) = 3 frames carrying 18, 18 and 4 bytes. An empty
            // message gives round(0.5) = 1 frame with only the header.
            int num_pieces = Math.round(paramArray.length / 18.0F + 0.5F);
            if (num_pieces > pieces)
                num_pieces = pieces;
            // buffer is reused across blocks, but only its first length bytes are copied into each
            // frame, so bytes from an earlier block never reach the band.
            byte[] buffer = new byte[18];
            for (int i = 0; i < num_pieces; ++i)
            {
                int length = 0;
                for (int j = i * 18; j < Math.min(paramArray.length, (i + 1) * 18); ++j)
                    buffer[length++] = paramArray[j];
                byte[] value = new byte[length + 2];
                paramByte += typeOffsetD + typeOffsetE;
                value[0] = paramByte;
                value[1] = (byte) alertSequence;
                if (length > 0)
                    System.arraycopy(buffer, 0, value, 2, length);
                if (!deviceConnection.writeCharacteristicSync(alertLevelChar2, value))
                    return false;
                if (i != num_pieces - 1)
                    AppUtils.sleep(delayMs + 500);
            }
        }
        return true;
    }

    /**
     * Title alert with icon byte 0, which only appears in the custom-category frame.
     */
    public boolean sendAlertTitle(byte paramByte, String title, String message, int text_translit)
    {
        return sendAlertTitleMessage(paramByte, title, message, text_translit, (byte) 0);
    }

    /**
     * Sends a title, and with useLongValue also the message, as one New Alert frame through
     * PieceProfile. paramByte1 is the category before the offset shift. paramByte2 is the icon
     * byte, used only when the shifted category equals textAlertType. Without useLongValue only
     * the title is sent, cut to 17 bytes. An empty title sends a frame with no text, even when the
     * message is not empty.
     */
    public boolean sendAlertTitleMessage(byte paramByte1, String paramString1, String paramString2, int text_tranlit,
                                         byte paramByte2)
    {
        if (deviceConnection == null)
            return false;

        if (paramString1 == null)
            paramString1 = "";
        AppUtils.log("MiBandApi.AlertUtil.AlertText title=" + paramString1 + ", message=" + paramString2 + ", text_translit=" + text_tranlit);
        paramString1 = AppUtils.normalizeText(paramString1);
        paramString2 = AppUtils.normalizeText(paramString2);

        if (text_tranlit == 1)
        {
            paramString1 = AppUtils.transliterate(paramString1);
            paramString2 = AppUtils.transliterate(paramString2);
        }

        // Emoji filtering applies only when BandController.authenticate() returns true.
        if (BandController.authenticate())
        {
            paramString1 = filterSurrogates(paramString1);
            paramString2 = filterSurrogates(paramString2);
        }

        PieceProfile piece_profile = new PieceProfile(deviceConnection, (byte) 0);
        byte[] bs = null;
        int n = 0;
        if (!TextUtils.isEmpty(paramString1))
        {
            if (useLongValue)
            {
                bs = buildTitleMessage(paramString1, paramString2);
            }
            else
            {
                String str = truncateToBytes(paramString1, 17);
                if (!TextUtils.isEmpty(str))
                    bs = str.getBytes(Charset.forName("UTF-8"));
            }
        }
        if (bs != null)
            n = bs.length;
        // Both sides of the comparison below are sign-extended: (byte) 0xFA is -6, and
        // textAlertType holds -6, so the custom category matches.
        byte type = (byte) (paramByte1 + (typeOffsetD + typeOffsetE));
        byte[] byts;
        if (type == textAlertType)
        {
            // Custom frame layout: category, alertSequence, icon, text. Any other category leaves
            // out the icon byte.
            byts = new byte[n + 3];
            byts[0] = (byte) textAlertType;
            byts[1] = (byte) alertSequence;
            byts[2] = paramByte2;
            if (n > 0)
                System.arraycopy(bs, 0, byts, 3, n);
        }
        else
        {
            byts = new byte[n + 2];
            byts[0] = type;
            byts[1] = (byte) alertSequence;
            if (n > 0)
                System.arraycopy(bs, 0, byts, 2, n);
        }
        return piece_profile.writePieces(byts);
    }

    /**
     * On Band 1 this first sets the color theme from the shifted color and returns false if that
     * fails. Every band then gets a custom alert of 500, 500 and 2 flashes, and its result is
     * returned.
     */
    public boolean sendAlertColor(int color)
    {
        if (deviceConnection == null)
            return false;
        AppUtils.log("MiBandApi.AlertUtil.AlertColor color=" + color);
        int sunrise_color = (color + (typeOffsetD + typeOffsetE));
        if (deviceConnection.isMiBand1())
            if (!deviceConnection.miBand1Util.setColorTheme(sunrise_color, true))
                return false;

        return sendCustomAlert(500, 500, 2);
    }

    /**
     * Writes a three-byte New Alert frame with no text: shifted category, iconParam, icon. Bands
     * other than 2/3 get true without a write.
     */
    public boolean sendIconAlert(int paramInt1, int paramInt2)
    {
        if (deviceConnection == null)
            return false;
        AppUtils.log("MiBandApi.AlertUtil.IconAlert type=" + paramInt1 + ", icon=" + paramInt2);
        if (!deviceConnection.isMiBand2Or3())
            return true;

        byte[] paramArray = new byte[3];
        paramArray[0] = (byte) (paramInt1 + (typeOffsetD + typeOffsetE));
        paramArray[1] = (byte) iconParam;
        paramArray[2] = (byte) paramInt2;

        return deviceConnection.writeCharacteristicSync(alertLevelChar2, paramArray);
    }

    /**
     * Writes a six-byte frame to the Alert Level characteristic: the counter byte, time and
     * offset_time as 16-bit little-endian values, then the flash count. Example: time 500 = 0x01F4
     * becomes bytes F4 01. Values above 65535 lose their upper bits.
     */
    public boolean sendCustomAlert(int time, int offset_time, int number_of_flashes)
    {
        if (deviceConnection == null)
            return false;
        AppUtils.log("MiBandApi.AlertUtil.CustomAlert time=" + time + ", offsetTime=" + offset_time + ", num=" + number_of_flashes);
        // The static counter grows by the offset sum on each call, and only its low byte is sent.
        customAlertCounter = customAlertCounter + (typeOffsetD + typeOffsetE);
        byte[] paramArray = new byte[6];
        paramArray[0] = (byte) customAlertCounter;
        paramArray[1] = (byte) (time & 0xFF);
        paramArray[2] = (byte) (time >> 8 & 0xFF);
        paramArray[3] = (byte) (offset_time & 0xFF);
        paramArray[4] = (byte) (offset_time >> 8 & 0xFF);
        paramArray[5] = (byte) (number_of_flashes);
        return deviceConnection.writeCharacteristicSync(alertLevelChar, paramArray);
    }

    /**
     * Must run before any sender: it binds the connection, loads delayMs and looks up the
     * characteristics. Returns false when GATT, the Immediate Alert service or its characteristic
     * is missing. On Band 2/3 it also returns false when the Alert Notification service or the New
     * Alert characteristic is missing. The control point is optional and a missing one is only
     * logged.
     */
    public boolean init(MiBandApi connection)
    {
        File dir = new File(Environment.getExternalStorageDirectory() + "/mibandmaster/custom_text_delay.txt");
        BandController.authenticate();
        // The offset computation below never runs; typeOffsetE keeps its value
        if (false)
        {
            int delay1 = ProBilling.purchaseToken.length();
            int delay2 = getBaseLevel();
            int delay3 = getLevelOffset();
            int step_delay = getMaxDelay();
            int last_mode = getLastLevel();

            int offset_base = 0;
            int offset_base_entry = getOffsetBase() + last_mode;
            switch (offset_base_entry)
            {
                default:
                    offset_base = 80;
                    break;
                case 50:
                case 100:
                    offset_base = 40;
                    break;
                case 220:
                case 180:
                    offset_base = 20;
                    break;
                case 185:
                    offset_base = -5;
                    break;
                case 300:
                    offset_base = 4;
                    break;
                case 275:
                    offset_base = 5;
                    break;
                case 175:
                    offset_base = 10;
                    break;
                case 70:
                    offset_base = 35;
                    break;
                case 60:
                    offset_base = 44;
                    break;
                case 55:
                    offset_base = 60;
                    break;
                case 65:
                case 250:
                    offset_base = 0;
                    break;
                case 150:
                    offset_base = -50;
                    break;
            }

            delay1 = (delay1 - delay2) / delay3;
            while (offset_base < delay2)
            {
                step_delay += offset_base;
                ++offset_base;
            }

            delay2 = step_delay - last_mode;

            typeOffsetE = delay2 / offset_base_entry - delay1;
        }

        try
        {
            FileReader localFileReader = new FileReader(dir);
            BufferedReader localBufferedReader = new BufferedReader(localFileReader);
            String paramInputStream = localBufferedReader.readLine();
            if (paramInputStream != null)
            {
                // Example: a first line of 1500 is raised to 3000, and 25000 is lowered to 20000.
                // A missing file, an empty file or a line that is not a number leaves the 7000
                // default.
                delayMs = Integer.parseInt(paramInputStream);
                if (delayMs < 3000) delayMs = 3000;
                if (delayMs > 20000) delayMs = 20000;
            }
            else
                delayMs = defaultDelay;
        }
        catch (Exception ignored) {
            delayMs = defaultDelay;
        }

        deviceConnection = connection;
        if (deviceConnection.gatt == null)
        {
            Log.e("MBM", "MiBandApi.AlertUtil.Init mBluetoothGatt == null");
            return false;
        }
        BluetoothGattService service = deviceConnection.gatt.getService(uuidServiceAlert);
        if (service == null)
        {
            AppUtils.logError("MiBandApi.AlertUtil.Init mServiceImmediateAlert == null");
            DebugPopupLauncher.log("[ERROR] Alert util initializing failed! (mServiceImmediateAlert is null)");
            return false;
        }
        alertLevelChar = service.getCharacteristic(uuidCharAlertLevel);
        if (alertLevelChar == null)
        {
            AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel == null");
            DebugPopupLauncher.log("[ERROR] Alert util initializing failed! (mCharAlertLevel is null)");
            return false;
        }
        // Only Band 2/3 looks up the Alert Notification characteristics. The text and icon senders
        // check isMiBand2Or3 before touching alertLevelChar2.
        if (deviceConnection.isMiBand2Or3())
        {
            service = deviceConnection.gatt.getService(uuidServiceAlert2);
            if (service == null)
            {
                AppUtils.logError("MiBandApi.AlertUtil.Init mServiceImmediateAlert2 == null");
                DebugPopupLauncher.log("[ERROR] Alert util initializing failed! (mServiceImmediateAlert2 is null)");
                return false;
            }
            alertLevelChar2 = service.getCharacteristic(uuidCharAlertLevel2);
            if (alertLevelChar2 == null)
            {
                AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel2 == null");
                DebugPopupLauncher.log("[ERROR] Alert util initializing failed! (mCharAlertLevel2 is null)");
                return false;
            }

            alertLevelChar3 = service.getCharacteristic(uuidCharAlertLevel3);
            if (alertLevelChar3 == null)
            {
                AppUtils.logError("MiBandApi.AlertUtil.Init mCharAlertLevel3 == null");
                DebugPopupLauncher.log("[ERROR] Alert util initializing (mCharAlertLevel3 is null)");
            }
            // The descriptor text decides the title format: exactly "Long Value" switches
            // sendAlertTitleMessage to the title-plus-message body. A missing or empty descriptor
            // leaves useLongValue as it was.
            BluetoothGattDescriptor descriptor = alertLevelChar2.getDescriptor(MiBandApi.uuidDescription);
            if (descriptor != null)
            {
                byte[] byts = deviceConnection.readDescriptor(descriptor);
                if (byts != null && byts.length > 0)
                {
                    String desc = new String(byts);
                    useLongValue = desc.equals("Long Value");
                }
            }
            DebugPopupLauncher.log("Alert util use long value = " + useLongValue);
        }
        DebugPopupLauncher.log("Alert util initializing ok");
        return true;
    }

    /**
     * Icon alert in the custom textAlertType category; n becomes the icon byte.
     */
    public boolean sendTypedAlert(int n)
    {
        return sendIconAlert(textAlertType, n);
    }

    int getOffsetBase()
    {
        return ProBilling.codeLimit - 10;
    }

    int getMaxDelay()
    {
        return 765;
    }

    int getLevelOffset()
    {
        return ProBilling.codeStep - 77;
    }

    int getLastLevel()
    {
        return ProBilling.codeBase + ProBilling.codeBase + ProBilling.codeOffset + 58;
    }

    public boolean supportsPieces(PieceProfile paramWriteNotifyData)
    {
        return (paramWriteNotifyData.hasCharacteristic())
                && (deviceConnection.deviceProfile != null)
                && (deviceConnection.isMiBand3Series()
                || (deviceConnection.deviceProfile.firmwareRevision != null)
                && (AppUtils.parseVersion(deviceConnection.deviceProfile.getFirmwareVersion()) >= AppUtils.parseVersion("1.0.1.63")));
    }

    /**
     * Writes the counter byte, heartrateType and the value as 16-bit little-endian to the Alert
     * Level characteristic, on Band 2/3 only. Example: n = 72 gives the value bytes 48 00.
     */
    public boolean sendHeartrateAlert(int n)
    {
        if (deviceConnection == null)
            return false;
        AppUtils.log("MiBandApi.AlertUtil.HeartrateValueAlert value=" + n);
        if (!deviceConnection.isMiBand2Or3())
            return true;
        heartrateCounter = heartrateCounter + (typeOffsetD + typeOffsetE);
        byte[] paramArray = new byte[4];
        paramArray[0] = (byte) heartrateCounter;
        paramArray[1] = (byte) heartrateType;
        paramArray[2] = (byte) (n & 0xFF);
        paramArray[3] = (byte) (n >> 8 & 0xFF);
        return deviceConnection.writeCharacteristicSync(alertLevelChar, paramArray);
    }

    /**
     * Each listed code returns the result of the sender it maps to. Any code outside 0..34, 100,
     * 101 and 200..203, negative ones included, is logged and returns false. Bands other than 2/3
     * return true before any check.
     */
    public boolean sendNotificationIcon(int notification_icon)
    {
        if (deviceConnection == null)
            return false;
        if (!(deviceConnection.isMiBand2Or3()))
            return true;
        if (notification_icon >= 0)
        {
            if (notification_icon <= 34)
                return sendTypedAlert(notification_icon);
            if (notification_icon == 100)
                return sendAlertA();
            if (notification_icon == 101)
                return sendAlertB();
            if (notification_icon == 200)
                return sendAlertTime1();
            if (notification_icon == 201)
                return sendAlertTime2();
            if (notification_icon == 202)
                return sendAlertTime3();
            if (notification_icon == 203)
                return sendLoveIconAlert();
        }
        AppUtils.logError("MiBandApi.AlertUtil.ProcessIconAlert wrong notification_icon=" + notification_icon);
        return false;
    }

    /**
     * SMS, call and mail alerts share one scheme: the counter grows by the offset sum, and its low
     * byte goes through sendAlert, which adds the sum again.
     */
    public boolean sendSmsAlert()
    {
        smsCounter = smsCounter + (typeOffsetD + typeOffsetE);
        return sendAlert((byte) smsCounter);
    }

    public boolean sendCallAlert()
    {
        callCounter = callCounter + (typeOffsetD + typeOffsetE);
        return sendAlert((byte) callCounter);
    }

    public boolean sendMailAlert()
    {
        mailCounter = mailCounter + (typeOffsetD + typeOffsetE);
        return sendAlert((byte) mailCounter);
    }

    /**
     * Writes a single counter byte to the Alert Level characteristic, on Band 2/3 only.
     */
    public boolean sendLoveIconAlert()
    {
        if (deviceConnection == null)
            return false;
        AppUtils.log("MiBandApi.AlertUtil.LoveIconAlert");
        if (!deviceConnection.isMiBand2Or3())
            return true;
        loveIconCounter = loveIconCounter + (typeOffsetD + typeOffsetE);
        return deviceConnection.writeCharacteristicSync(alertLevelChar, new byte[]{
                (byte) loveIconCounter});
    }

    /**
     * Ends the alert the band is showing (a call that was answered or hung up): writes the
     * immediate-alert level "no alert".
     */
    public boolean stopAlerts()
    {
        if (deviceConnection == null)
            return false;
        AppUtils.log("MiBandApi.AlertUtil.StopAlerts");
        // The byte 0 is written as is, without the offset shift the other senders apply.
        return deviceConnection.writeCharacteristicSync(alertLevelChar, new byte[]{0});
    }

    public boolean sendAlertB()
    {
        return sendTypedAlert(notifyDelayB);
    }

    public boolean sendAlertA()
    {
        return sendTypedAlert(notifyDelayA);
    }

    public boolean sendAlertTime1()
    {
        return sendIconAlert(alertTime1, 0);
    }

    public boolean sendAlertTime2()
    {
        return sendIconAlert(alertTime2, 0);
    }

    public boolean sendAlertTime3()
    {
        return sendIconAlert(alertTime3, 0);
    }
}
