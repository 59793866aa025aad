/*
 * Gathers static helpers that other classes call with their own context. Every log call goes to
 * logcat, and when MainService.settings has logFile set to 1 it is also appended to a file. The
 * preference readers accept a value stored as a string, number or boolean, because different
 * preference widgets store different types. The byte helpers build and check band packets:
 * little-endian reads, CRC-8/16/32 and one-block AES.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static helpers shared by the whole app: logging, toasts, preference readers, formatting, unit
 * conversions, alarms, waits, byte and checksum helpers, contacts, app lists and system state.
 * It holds no state of its own and reaches no service class, so that callers pass the context.
 */
public class AppUtils {

    /**
     * Shared logcat tag, so that all of the app's lines can be filtered together.
     */
    static final String TAG = "MBM";

    /** Payload attached to a purchase request and checked on its result. */
    public static final String developerPayload = "pro-purchase";

    // ---------------------------------------------------------------- logging

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // Log.
        Log.d(TAG, String.valueOf(message));
        logToFile("D", message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
        logToFile("I", message);
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
        logToFile("E", message);
    }

    /** With the "log file" setting on, each log line is also appended to mibandmaster/log.txt on external storage. */
    static synchronized void logToFile(String level, String message) {
        SettingsInfo settings = evmero.mibandmaster.MainService.settings;
        if (settings == null || settings.logFile != 1) return;
        File file = new File(Environment.getExternalStorageDirectory(), MiBandDatabaseHelper.folderName + "/log.txt");
        try {
            FileWriter out = new FileWriter(file, true);
            try {
                out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + level + " " + message + "\n");
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // Uses Log.e directly; logError would call logToFile again and fail the same way.
            Log.e(TAG, "log file: " + e.getMessage());
        }
    }

    /** Logs each column of a row about to be written, under the caller's label. */
    public static void logContentValues(ContentValues values, String label) {
        StringBuilder sb = new StringBuilder(label);
        // Columns appear in the ContentValues iteration order, each as " key=value".
        for (Map.Entry<String, Object> e : values.valueSet()) sb.append(' ').append(e.getKey()).append('=').append(e.getValue());
        log(sb.toString());
    }

    // ---------------------------------------------------------------- toasts (main looper)

    public static void showToast(final Context context, final String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final String text, final int duration) {
        // Posted to the main looper, so it can be called from any thread; Toast needs a looper
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() { Toast.makeText(context, text, duration).show(); }
        });
    }

    public static void showToast(final Context context, final int resId, final int duration) {
        showToast(context, context.getString(resId), duration);
    }

    // ---------------------------------------------------------------- preferences

    /** An int setting stored by a list, text or number preference (a String or a number). */
    public static int getIntPreference(SharedPreferences prefs, String key, int defaultValue) {
        // Reads the raw map value, because getInt would throw ClassCastException for a value a
        // list preference stored as a String. For example "7.9" gives 7, true gives 1, and "abc"
        // or a missing key gives defaultValue.
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof String) {
            // The cast truncates toward zero, so "-2.5" gives -2.
            try { return (int) Float.parseFloat(((String) value).trim()); }
            catch (NumberFormatException e) { return defaultValue; }
        }
        return defaultValue;
    }

    /** A checkbox setting as 1 (checked) or 0. */
    public static int getBooleanPreferenceAsInt(SharedPreferences prefs, String key, int defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        // Strings are checked for "true"/"false" first. Other numbers and numeric strings count as
        // 1 when non-zero: "2" gives 1 and "0" gives 0. An unreadable string takes defaultValue
        // and then maps it to 0 or 1.
        if ("true".equals(value) || "false".equals(value)) return "true".equals(value) ? 1 : 0;
        if (value instanceof Number || value instanceof String) return getIntPreference(prefs, key, defaultValue) != 0 ? 1 : 0;
        // A missing key returns defaultValue unchanged, so a default of 5 comes back as 5, not 1.
        return defaultValue;
    }

    public static float getFloatPref(SharedPreferences prefs, String key, float defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) return ((Number) value).floatValue();
        if (value instanceof String) {
            // A decimal comma is accepted: "1,5" gives 1.5f.
            try { return Float.parseFloat(((String) value).trim().replace(',', '.')); }
            catch (NumberFormatException e) { return defaultValue; }
        }
        return defaultValue;
    }

    public static long getLongPreference(SharedPreferences prefs, String key, long defaultValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            // Long.parseLong does not accept a fraction, so "3.0" gives defaultValue.
            try { return Long.parseLong(((String) value).trim()); }
            catch (NumberFormatException e) { return defaultValue; }
        }
        return defaultValue;
    }

    /** A server's base URL: the "Settings" preference key when set (tests point it at this machine), else defaultUrl. */
    public static String getBaseUrl(Context context, String key, String defaultUrl) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString(key, defaultUrl);
    }

    // ---------------------------------------------------------------- time and text formatting

    static String format(String pattern, long millis) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. It uses the
        // device's default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** "HH:mm" of a Unix time in seconds. */
    public static String formatTime(int unixSeconds) { return format("HH:mm", unixSeconds * 1000L); }

    /** "HH:mm" of an hour and minute. */
    public static String formatTime(int hour, int minute) {
        // Locale.US keeps the digits ASCII, whatever the device language.
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }

    public static String formatDate(int unixSeconds) { return format("dd.MM.yyyy", unixSeconds * 1000L); }

    public static String formatDateTime(int unixSeconds) { return format("dd.MM.yyyy HH:mm", unixSeconds * 1000L); }

    public static String formatDateRange(int startSeconds, int endSeconds) {
        return formatDate(startSeconds) + " - " + formatDate(endSeconds);
    }

    /** A duration of hours and minutes, e.g. "7h 05m". */
    public static String formatDuration(int hours, int minutes) {
        // For example (7, 5) gives "7h 05m"; hours are not padded.
        return String.format(Locale.US, "%dh %02dm", hours, minutes);
    }

    /** The time smartMinutes before hour:minute (the start of a smart alarm's window). */
    public static String formatTimeWithSmart(int hour, int minute, int smartMinutes) {
        // The double modulo keeps the result in 0..1439 even when it goes below midnight. For
        // example 0:10 with 30 gives -20, -20 % 1440 is -20, plus 1440 gives 1420, which is 23:40.
        int total = ((hour * 60 + minute - smartMinutes) % 1440 + 1440) % 1440;
        return formatTime(total / 60, total % 60);
    }

    /** Short weekday names of a mask whose bit 0 is Monday and bit 6 Sunday. */
    public static String formatDaysOfWeek(Context context, int mask) {
        // getShortWeekdays is indexed by the Calendar day constants (1 to 7, slot 0 empty), so
        // days[] maps bit i to its constant. For example mask 65 (bits 0 and 6) gives Monday and
        // Sunday, joined by ", ".
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int[] days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((mask & (1 << i)) != 0) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(names[days[i]]);
            }
        }
        return sb.toString();
    }

    public static String getMonthName(Context context, int month) {
        String[] names = new DateFormatSymbols(Locale.getDefault()).getMonths();
        // month is 0-based as in Calendar; a value outside 0..11 gives an empty string.
        return month >= 0 && month < 12 ? names[month] : "";
    }

    /** Hour of an "HH:mm" text; 0 when it cannot be read. */
    public static int parseHour(String time) {
        try {
            // "7:30" gives 7. Null, text without a number, or a non-number part falls into the
            // catch and gives 0.
            return Integer.parseInt(time.split(":")[0].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Minute of an "HH:mm" text; 0 when it cannot be read. */
    public static int parseMinute(String time) {
        try {
            // Text without a colon such as "7" has no second part; the index exception is caught
            // and gives 0.
            return Integer.parseInt(time.split(":")[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when hour:minute lies in [start, end). A range whose end is before its start runs
     * across midnight; equal ends mean the whole day.
     */
    /**
     * Moves c to the Monday of its Monday-to-Sunday week, whatever the locale's first day of the
     * week: setting DAY_OF_WEEK alone stays in the locale's week, so a Sunday steps back first.
     */
    public static void moveToMonday(Calendar c) {
        // For example Sunday the 10th steps back to Saturday the 9th, and setting MONDAY then
        // gives Monday the 4th. Without the step, a Sunday-first locale would give Monday the
        // 11th.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    }

    public static boolean isTimeInRange(int hour, int minute, int startHour, int startMinute, int endHour, int endMinute) {
        // All three times are counted in minutes since midnight; the end is exclusive.
        int t = hour * 60 + minute, s = startHour * 60 + startMinute, e = endHour * 60 + endMinute;
        if (s == e) return true;
        if (s < e) return t >= s && t < e;
        // For a range such as 22:00 to 06:00: 23:30 (1410) is at least 1320, so true; 12:00 (720)
        // is neither at least 1320 nor below 360, so false.
        return t >= s || t < e;
    }

    /** The band's time-zone byte (quarter hours from UTC) as a TimeZone. */
    public static TimeZone decodeTimeZone(byte quarterHours) {
        // The byte is signed, so west of UTC works: -14 gives -210 minutes and the id "GMT-03:30".
        int minutes = quarterHours * 15;
        String id = String.format(Locale.US, "GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
        return TimeZone.getTimeZone(id);
    }

    /** A raw offset in milliseconds as the band's quarter-hour count. */
    public static int encodeTimeZone(int rawOffsetMillis) { return rawOffsetMillis / (15 * 60 * 1000); }

    /**
     * Milliseconds are truncated, not rounded.
     */
    public static int toSeconds(Calendar calendar) { return (int) (calendar.getTimeInMillis() / 1000L); }

    /** An integer with the locale's grouping, e.g. 12,345. */
    public static String formatNumber(int value) { return NumberFormat.getIntegerInstance().format(value); }

    /** A weather condition for display: trimmed, first letter upper case. */
    public static String formatCondition(String condition) {
        String s = condition.trim();
        // A string that is empty after trimming is returned as is. Upper-casing uses the default
        // locale.
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    // ---------------------------------------------------------------- units and fitness

    /** Meters walked: the step length is 0.415 of the height. */
    public static int stepsToDistance(int steps, float heightCm) {
        // Float math truncated to whole meters: 1000 steps at 175 cm give 1000 × 175 × 0.415 / 100
        // = 726.25, so 726 m.
        return (int) (steps * heightCm * 0.415f / 100f);
    }

    public static float metersToMiles(float meters) { return meters / 1609.344f; }

    /** Kilocalories of walking: about 0.5 kcal per kg and km. */
    public static int stepsToCalories(int steps, float weightKg, int heightCm) {
        // Uses the truncated distance: 10,000 steps at 175 cm give 7262 m, so 7.262 km × 70 kg ×
        // 0.5 = 254.17, returned as 254.
        float km = stepsToDistance(steps, heightCm) / 1000f;
        return (int) (km * weightKg * 0.5f);
    }

    public static float kgToLbs(float kg) { return kg / 0.45359237f; }

    public static float lbsToKg(float lbs) { return lbs * 0.45359237f; }

    // ---------------------------------------------------------------- scheduling and waits

    static PendingIntent alarmIntent(Context context, Class<? extends BroadcastReceiver> receiver) {
        // Request code 0 and an intent naming only the receiver give one PendingIntent per
        // receiver class. Scheduling again replaces the earlier alarm, and cancelAlarm matches it.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Wakes the receiver at the given wall-clock time. */
    public static void scheduleAlarm(Context context, Class<? extends BroadcastReceiver> receiver, long atMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.set is inexact on current Android, so the system may deliver the wake-up
        // later than atMillis.
        am.set(AlarmManager.RTC_WAKEUP, atMillis, alarmIntent(context, receiver));
    }

    public static void cancelAlarm(Context context, Class<? extends BroadcastReceiver> receiver) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarmIntent(context, receiver));
    }

    /** Keeps the CPU awake for the given time. */
    public static void acquireWakeLock(Context context, long millis) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The lock releases itself after millis. No reference is kept, so it cannot be released
        // earlier.
        pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:wakelock").acquire(millis);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so callers can still see it; the sleep ends early in
            // that case.
            Thread.currentThread().interrupt();
        }
    }

    /** Waits on lock until notifyWaiters(lock) or the timeout. */
    public static void waitForResponse(Object lock, long timeoutMillis) {
        synchronized (lock) {
            try {
                // wait releases the monitor and returns on notify, on timeout, or spuriously, so
                // callers must check their own state afterwards. A notify sent before the wait
                // starts is not remembered, and a timeout of 0 waits with no limit.
                lock.wait(timeoutMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void notifyWaiters(Object lock) {
        // Wakes every thread waiting on this lock, not only one.
        synchronized (lock) { lock.notifyAll(); }
    }

    // ---------------------------------------------------------------- bytes, crypto, checksums

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        // & 0xFF stops negative bytes from sign-extending: (byte) -1 prints as "FF". The output
        // has no separators.
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** The 16 bytes of a key text, or null when it is not 16 bytes long. */
    public static byte[] toKeyBytes(String key) {
        // ISO-8859-1 turns each character up to U+00FF into one byte, so a 16-character key gives
        // 16 bytes. Characters above that range are encoded as '?'.
        byte[] bytes = key.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        return bytes.length == 16 ? bytes : null;
    }

    /** AES-128 of one block (ECB, no padding), or null on failure. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            // With no padding, data must be a multiple of 16 bytes. Other lengths, or a key that
            // is not 16, 24 or 32 bytes, throw; the error is logged and null returned. Several
            // blocks are each encrypted on their own.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            logError("AppUtils.encrypt " + e);
            return null;
        }
    }

    /** CRC32 of a file, or -1 when it cannot be read. */
    public static long calcCrc32(String path) {
        CRC32 crc = new CRC32();
        try {
            InputStream in = new FileInputStream(path);
            try {
                // Reads in 4 KB chunks until end of file, so large files never sit in memory
                // whole.
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) crc.update(buf, 0, n);
            } finally {
                in.close();
            }
            // A CRC32 value fits in 0..2^32-1 as a long, so -1 cannot be mistaken for a checksum.
            return crc.getValue();
        } catch (Exception e) {
            logError("AppUtils.calcCrc32 " + e);
            return -1;
        }
    }

    /** CRC-16/CCITT (polynomial 0x1021) continued over buffer[offset, offset+length); start with 0xFFFF. */
    public static int crc16(int crc, byte[] buffer, int offset, int length) {
        // The caller passes the previous result back in to continue over the next chunk. Data
        // split across calls gives the same CRC as one call. An offset plus length past the array
        // end throws.
        for (int i = offset; i < offset + length; i++) {
            crc ^= (buffer[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            // Masking after each byte keeps the running value to 16 bits, since the shifts move
            // bits above bit 15.
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** CRC-8 (Dallas/Maxim, reflected polynomial 0x8C) used by the first band's user-info packet. */
    public static int computeChecksum(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            // Reflected form: the low bit is tested and the value shifted right, starting from 0
            // with no final XOR. For example the single byte 0x01 gives 0x8C, 0x46, 0x23, 0x9D,
            // 0xC2, 0x61, 0xBC and finally 0x5E.
            for (int j = 0; j < 8; j++) crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8C : crc >> 1;
        }
        return crc & 0xFF;
    }

    public static boolean startsWith(byte[] data, byte[] prefix) { return matchesAt(data, prefix, 0); }

    /** True when data holds pattern at offset. */
    public static boolean matchesAt(byte[] data, byte[] pattern, int offset) {
        // A negative offset or a pattern running past the end returns false instead of throwing.
        // An empty pattern at a valid offset returns true.
        if (offset < 0 || data.length < offset + pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) if (data[offset + i] != pattern[i]) return false;
        return true;
    }

    /** Little-endian 32-bit int at offset. */
    public static int readInt(byte[] data, int offset) {
        // For example bytes 01 02 00 00 give 0x0201, which is 513. There must be 4 bytes from
        // offset on, or it throws.
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8) | ((data[offset + 2] & 0xFF) << 16) | ((data[offset + 3] & 0xFF) << 24);
    }

    /** "1.0.1.63" as one comparable int (one byte per part); 0 when it cannot be read. */
    public static int parseVersion(String version) {
        int result = 0;
        String[] parts = version.trim().split("\\.");
        for (int i = 0; i < 4; i++) {
            int part = 0;
            if (i < parts.length) {
                try {
                    part = Integer.parseInt(parts[i].replaceAll("[^0-9]", ""));
                } catch (NumberFormatException e) {
                    part = 0;
                }
            }
            result = (result << 8) | (part & 0xFF);
        }
        return result;
    }

    public static long fileLength(String path) {
        File file = new File(path);
        // -1 for a missing file keeps it apart from an existing empty file, which returns 0.
        return file.exists() ? file.length() : -1;
    }

    /** Downloads url into the firmware folder as fileName. */
    public static boolean downloadFile(String fileName, String url) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/mibandmaster/fw/");
        // The folder is created on first use; if that fails nothing is downloaded.
        if (!dir.exists() && !dir.mkdirs()) {
            logError("AppUtils.downloadFile mkdirs failed");
            return false;
        }
        File target = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Anything but 200 fails before the target file is opened, so no file is left behind.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                logError("AppUtils.downloadFile http " + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            // An existing file with the same name is overwritten.
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            logError("AppUtils.downloadFile " + e);
            // Removes a partly written file after any failure during the transfer.
            target.delete();
            return false;
        } finally {
            // The connection is released on every path, including the early returns.
            if (conn != null) conn.disconnect();
        }
    }

    // ---------------------------------------------------------------- text and filters

    static final String[] CYRILLIC = {"а","a","б","b","в","v","г","g","д","d","е","e","ё","e","ж","zh","з","z","и","i","й","y","к","k","л","l","м","m","н","n","о","o","п","p","р","r","с","s","т","t","у","u","ф","f","х","kh","ц","ts","ч","ch","ш","sh","щ","sch","ъ","","ы","y","ь","","э","e","ю","yu","я","ya","і","i","ї","yi","є","ye","ґ","g"};

    /** Cyrillic letters spelt in Latin ones, keeping the case of the first letter. */
    public static String transliterate(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char lower = Character.toLowerCase(c);
            String latin = null;
            for (int k = 0; k < CYRILLIC.length; k += 2) {
                // A linear scan compares only the first character; the first matching pair wins.
                if (CYRILLIC[k].charAt(0) == lower) {
                    latin = CYRILLIC[k + 1];
                    break;
                }
            }
            // Characters with no pair are copied unchanged. For an upper-case letter only the
            // first Latin letter is capitalised, so "Жук" gives "Zhuk". An upper-case letter with
            // an empty spelling appends nothing.
            if (latin == null) sb.append(c);
            else if (c != lower && !latin.isEmpty()) sb.append(Character.toUpperCase(latin.charAt(0))).append(latin.substring(1));
            else sb.append(latin);
        }
        return sb.toString();
    }

    /** Text for the band: tabs and carriage returns as spaces, trimmed. */
    public static String normalizeText(String text) {
        // Newlines are kept; "\r\n" becomes "\n".
        return text.replace('\t', ' ').replace("\r", "").trim();
    }

    /** Filter text as stored: words split at commas or lines, trimmed, lower case, joined by ",". */
    public static String normalizeFilter(String text) {
        StringBuilder sb = new StringBuilder();
        // Splits at commas and newlines. For example " Foo ,\nbar,, " gives "foo,bar"; empty words
        // are skipped.
        for (String word : text.split("[,\\n]")) {
            String w = word.trim().toLowerCase();
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(w);
        }
        return sb.toString();
    }

    /** True when text contains any word of a stored filter (case ignored). */
    public static boolean matchesFilter(String text, String filter) {
        String lower = text.toLowerCase();
        // The filter is normalised again, so raw user text works too. An empty filter yields only
        // empty words and returns false. Matching is by substring, so "cat" also matches
        // "category".
        for (String word : normalizeFilter(filter).split(",")) if (!word.isEmpty() && lower.contains(word)) return true;
        return false;
    }

    // ---------------------------------------------------------------- contacts and apps

    /** The display name of a contact id, or null. */
    public static String getContactName(Context context, String contactId) {
        // The id goes in as a ? argument rather than into the selection text. With no match the
        // result is null.
        return queryFirstString(context, ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null, "AppUtils.getContactName");
    }

    /** The contact id of a phone number, or null. */
    public static String getContactIdByNumber(Context context, String number) {
        // The number is URL-encoded into the lookup path, so no selection is needed.
        return queryFirstString(context, Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                ContactsContract.PhoneLookup._ID, null, null, null, "AppUtils.getContactIdByNumber");
    }

    /** The column of a query's first row; fallback when there is no row or the query fails (logged under label). */
    static String queryFirstString(Context context, Uri uri, String column, String selection, String[] args, String fallback, String label) {
        String value = fallback;
        try {
            // The projection holds only the one column, which is why getString reads index 0.
            Cursor c = context.getContentResolver().query(uri, new String[]{column}, selection, args, null);
            if (c != null) {
                if (c.moveToFirst()) value = c.getString(0);
                c.close();
            }
        } catch (Exception e) {
            logError(label + " " + e);
        }
        return value;
    }

    /** Every contact with a phone number, by name. */
    public static ArrayList<ContactItem> getContacts(Context context) {
        ArrayList<ContactItem> list = new ArrayList<>();
        try {
            // One entry per phone row, so a contact with two numbers appears twice. The provider
            // sorts the rows by name.
            Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            if (c != null) {
                while (c.moveToNext()) list.add(new ContactItem(c.getString(0), c.getString(1), c.getString(2)));
                c.close();
            }
        } catch (Exception e) {
            logError("AppUtils.getContacts " + e);
        }
        return list;
    }

    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // Falls back to the package name when the package is not installed.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) { return packageName; }
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        // Null when the package is not found; callers must check.
        try { return context.getPackageManager().getApplicationIcon(packageName); }
        catch (Exception e) { return null; }
    }

    /** Installed apps by name; system apps only when showSystem is true. */
    public static ArrayList<AppItem> getInstalledApps(Context context, boolean showSystem) {
        ArrayList<AppItem> apps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Only FLAG_SYSTEM is checked, so updated system apps count as system apps too.
            if (!showSystem && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) continue;
            apps.add(new AppItem(pm.getApplicationLabel(info).toString(), info.packageName));
        }
        // Sorted by label, ignoring case.
        Collections.sort(apps, new Comparator<AppItem>() {
            @Override
            public int compare(AppItem a, AppItem b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return apps;
    }

    // ---------------------------------------------------------------- system

    /** True when the user granted this app notification access. */
    public static boolean hasNotificationAccess(Context context) {
        // The setting lists enabled listener components. A substring check on the package name is
        // enough to find this app.
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return listeners != null && listeners.contains(context.getPackageName());
    }

    public static void enableSilentMode(Context context) { setRingerMode(context, AudioManager.RINGER_MODE_SILENT); }

    public static void disableSilentMode(Context context) { setRingerMode(context, AudioManager.RINGER_MODE_NORMAL); }

    static void setRingerMode(Context context, int mode) {
        // On Android versions that require Do Not Disturb access to change the ringer mode, the
        // SecurityException is logged and the mode stays as it was.
        try { ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode); }
        catch (SecurityException e) { logError("AppUtils.setRingerMode " + e); }
    }

    /** True when the phone's ringer is not in normal mode. */
    public static boolean getSilentModeOption(Context context) {
        // Vibrate mode counts as silent too, since only RINGER_MODE_NORMAL returns false.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static String getSystemLanguage() {
        Locale locale = Locale.getDefault();
        // For example "en_US"; a locale without a country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /** The status text's distance part: the steps as km or miles. */
    public static String getStatusExtraText(Context context, int steps, SettingsInfo settings) {
        // For example 10,000 steps at 175 cm give 7262 m: "7.26 km", or "4.51 mi" when
        // distanceUnit is 1.
        int meters = stepsToDistance(steps, settings.userInfoHeight);
        if (settings.distanceUnit == 1)
            return String.format(Locale.US, "%.2f %s", metersToMiles(meters), context.getString(evmero.mibandmaster2.R.string.unit_mi));
        return String.format(Locale.US, "%.2f %s", meters / 1000f, context.getString(evmero.mibandmaster2.R.string.unit_km));
    }

    /** A background sync follows each authenticated connection. */
    public static boolean isSyncOnConnectEnabled() { return true; }

    /** Names the bands advertise ("MI", "MI1A", "MI Band 2", "Mi Band 3", …), not a scale. */
    public static boolean isValidDeviceName(String name) {
        // Locale.US keeps upper-casing of the letter i stable in any locale. "Mi Band 3" passes,
        // while "MIBCS" starts with "MI" but is excluded as a scale.
        return name.trim().toUpperCase(Locale.US).startsWith("MI") && !isWeightScaleName(name);
    }

    /** Names the scales advertise ("MI_SCALE", "MI SCALE2", "MIBCS", "MIBFS"). */
    public static boolean isWeightScaleName(String name) {
        String n = name.trim().toUpperCase(Locale.US);
        // "SCALE" may appear anywhere, so "MI SCALE2" and "MI_SCALE" both match.
        return n.contains("SCALE") || n.equals("MIBCS") || n.equals("MIBFS");
    }

    /** A file path for a file: or content: Uri, or null. */
    public static String getPathFromUri(Context context, Uri uri) {
        // A content Uri is looked up through its DATA column. When there is no row or the query
        // fails, the Uri's own path is returned.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        return queryFirstString(context, uri, MediaStore.MediaColumns.DATA, null, null, uri.getPath(), "AppUtils.getPathFromUri");
    }

    /** A mail to the support address. */
    public static Intent getEmailIntent() {
        // ACTION_SENDTO with a mailto: Uri limits the choice to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@support.example"));
        return intent;
    }

    /** This device's id (Settings.Secure.ANDROID_ID). */
    public static String getDeviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes an empty string, so callers never get null.
        return id == null ? "" : id;
    }
}
