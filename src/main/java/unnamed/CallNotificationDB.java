/*
 * Stores call notification settings in one SQLite table through static methods that share a single
 * database handle, set by createTable. Rows are read by parseRow, which maps each column to a
 * CallNotification field, and written through toContentValues. The column names in createTable,
 * parseRow and toContentValues must therefore stay in step. Inserts, updates and removals mark the
 * cached list dirty; getList refreshes the cache and clears the flag.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class CallNotificationDB {

    /**
     * Set only by createTable; the query and write methods log an error and return null, -1 or
     * nothing while it is null.
     */
    static SQLiteDatabase db;
    public static String tableName = "call_notification";
    /**
     * The last list returned by getList. dirty is true at start and after any write, and becomes
     * false only when a getList completes.
     */
    static ArrayList<CallNotification> cache;
    static boolean dirty = true;

    /**
     * Returns true when the table did not exist before the call. The probing query throws for a
     * missing table, and CREATE TABLE IF NOT EXISTS leaves an existing table untouched.
     */
    static public boolean createTable(SQLiteDatabase db)
    {
        CallNotificationDB.db = db;
        boolean isNewTable;
        try
        {
            CallNotificationDB.db.query(tableName, null, null, null, null, null, null).close();
            isNewTable = false;
        }
        catch(Exception e)
        {
            isNewTable = true;
        }
        CallNotificationDB.db.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key autoincrement,`contact_id` text,`notification_icon` integer,`notification_icon2` integer,`notification_icon_swap_delay` integer,`vibration_time` integer,`vibration_delay` integer,`vibration_count` integer,`color` integer,`user_text` text,`text_type` integer,`notification_template` text,`notification_type` integer,`notification_delay` integer,`notification_repeat_count` integer,`notification_repeat_delay` integer,`miband_version` integer,`notification_screen_on` integer,`notification_silent_mode` integer,`notification_vibrate_mode` integer,`notification_normal_mode` integer,`text_translit` integer,`enabled` integer);");

        return isNewTable;
    }

    /**
     * Uses the handle passed in rather than the stored one, and changes neither dirty nor the
     * cache.
     */
    static public void dropTable(SQLiteDatabase db)
    {
        Log.d("MBM", "CallNotificationDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    /**
     * Reads every row in the table's natural order, and an empty table gives an empty list. If any
     * row fails to parse, the whole result is null and the cache and dirty flag stay as they were.
     */
    static ArrayList<CallNotification> getList() {
        if(db == null)
        {
            AppUtils.logError("CallNotificationDB.GetList mDB == null");
            return null;
        }

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        ArrayList<CallNotification> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                CallNotification rowInfo = parseRow(cursor);

                if(rowInfo == null)
                {
                    AppUtils.logError("CallNotificationDB.GetList rowInfo == null");
                    return null;
                }

                list.add(rowInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();

        cache = list;
        dirty = false;
        return list;
    }

    /**
     * Returns the single row whose id matches. It returns null when no row matches, the row fails
     * to parse, or there is no database.
     */
    static public CallNotification getRow(int id) {
        if(db == null)
        {
            AppUtils.logError("CallNotificationDB.GetRow mDB == null");
            return null;
        }

        CallNotification notificationDBInfo = null;

        Cursor cursor = db.query(tableName, null, "id=" + id, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                notificationDBInfo = parseRow(cursor);
            cursor.close();
        }

        if(notificationDBInfo == null)
        {
            AppUtils.logError("CallNotificationDB.GetRow notificationDBInfo == null");
            return null;
        }

        return notificationDBInfo;
    }

    /**
     * Runs a full-table query, moves to the last row and closes the cursor; nothing is read or
     * kept.
     */
    static void refreshList() {
        if(db == null)
        {
            AppUtils.logError("CallNotificationDB.FixList mDB == null");
            return;
        }

        Cursor cursor = db.query(tableName, null, null, null, null, null, null);
        cursor.moveToLast();
        cursor.close();
    }

    static CallNotification parseRow(Cursor cursor) {
        // The helper's error flag is reset first because each parse call may set it and it is
        // checked only once, after all columns are read. A failure in any single column makes the
        // whole row null.
        MiBandDatabaseHelper.resetErrorFlag();
        int id = MiBandDatabaseHelper.parseInt(cursor, "id");
        String contactId = MiBandDatabaseHelper.parseString(cursor, "contact_id");
        int notificationIcon = MiBandDatabaseHelper.parseInt(cursor, "notification_icon");
        int notificationIcon2 = MiBandDatabaseHelper.parseInt(cursor, "notification_icon2");
        int notificationIconSwapDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_icon_swap_delay");
        int vibrationTime = MiBandDatabaseHelper.parseInt(cursor, "vibration_time");
        int vibrationDelay = MiBandDatabaseHelper.parseInt(cursor, "vibration_delay");
        int vibrationCount = MiBandDatabaseHelper.parseInt(cursor, "vibration_count");
        int color = MiBandDatabaseHelper.parseInt(cursor, "color");
        String userText = MiBandDatabaseHelper.parseString(cursor, "user_text");
        int textType = MiBandDatabaseHelper.parseInt(cursor, "text_type");
        String notificationTemplate = MiBandDatabaseHelper.parseString(cursor, "notification_template");
        int notificationType = MiBandDatabaseHelper.parseInt(cursor, "notification_type");
        int notificationDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_delay");
        int notificationRepeatCount = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_count");
        int notificationRepeatDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_delay");
        int mibandVersion = MiBandDatabaseHelper.parseInt(cursor, "miband_version");
        int notificationScreenOn = MiBandDatabaseHelper.parseInt(cursor, "notification_screen_on");
        int notificationSilentMode = MiBandDatabaseHelper.parseInt(cursor, "notification_silent_mode");
        int notificationVibrateMode = MiBandDatabaseHelper.parseInt(cursor, "notification_vibrate_mode");
        int notificationNormalMode = MiBandDatabaseHelper.parseInt(cursor, "notification_normal_mode");
        int textTranslit = MiBandDatabaseHelper.parseInt(cursor, "text_translit");
        int enabled = MiBandDatabaseHelper.parseInt(cursor, "enabled");

        if(MiBandDatabaseHelper.hasError())
        {
            AppUtils.logError("CallNotificationDB.ParseRow error");
            return null;
        }

        return new CallNotification(id, contactId, notificationIcon, notificationIcon2, notificationIconSwapDelay,
                                    vibrationTime, vibrationDelay, vibrationCount, color, userText, textType, notificationTemplate,
                                    notificationType, notificationDelay, notificationRepeatCount, notificationRepeatDelay,
                                    mibandVersion, notificationScreenOn, notificationSilentMode, notificationVibrateMode, notificationNormalMode,
                                    textTranslit, enabled);
    }

    /**
     * The id column is not among the values, so the table assigns a fresh id.
     * SQLiteDatabase.insert returns -1 on failure, the same value returned when there is no
     * database.
     */
    static public int insertRow(CallNotification info)
    {
        if(db == null)
        {
            AppUtils.logError("CallNotificationDB.InsertRow mDB == null");
            return -1;
        }

        ContentValues cv = toContentValues(info);

        Log.d("MBM", "CallNotificationDB.InsertRow mDB.insert");
        int id = (int)db.insert(tableName, null, cv);
        Log.d("MBM", "CallNotificationDB.InsertRow row inserted, ID = " + id);
        dirty = true;
        return id;
    }

    /**
     * Matches on info.id through a bound argument. Anything other than exactly one changed row is
     * logged as an error, but the list is marked dirty either way.
     */
    static public void updateRow(CallNotification info) {
        ContentValues cv = toContentValues(info);

        if(db == null)
        {
            AppUtils.logError("CallNotificationDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "CallNotificationDB.UpdateRow mDB.update");
        AppUtils.logContentValues(cv, "CallNotificationDB.UpdateRow");
        int rows = db.update(tableName, cv, "id = ?", new String[] { String.valueOf(info.id) });
        if(rows == 1)
            Log.d("MBM", "CallNotificationDB.UpdateRow updated");
        else
            AppUtils.logError("CallNotificationDB.UpdateRow error rows=" + rows);
        dirty = true;
    }

    static public void removeRow(int id) {
        if(db == null)
        {
            AppUtils.logError("CallNotificationDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM", "CallNotificationDB.RemoveRow mDB.delete");
        // The id is concatenated into the where clause; when no row matches, nothing is deleted.
        db.delete(tableName, "id = " + id, null);
        Log.d("MBM", "CallNotificationDB.RemoveRow row deleted, ID = " + id);
        dirty = true;
    }

    /**
     * Maps every column except id, so rows re-inserted from these values, as after a reorder,
     * receive new ids.
     */
    static ContentValues toContentValues(CallNotification info)
    {
        ContentValues cv = new ContentValues();
        cv.put("contact_id", info.contactId);
        cv.put("notification_icon", info.notificationIcon);
        cv.put("notification_icon2", info.notificationIcon2);
        cv.put("notification_icon_swap_delay", info.notificationIconSwapDelay);
        cv.put("vibration_time", info.vibrationTime);
        cv.put("vibration_delay", info.vibrationDelay);
        cv.put("vibration_count", info.vibrationCount);
        cv.put("color", info.color);
        cv.put("user_text", info.userText);
        cv.put("text_type", info.textType);
        cv.put("notification_template", info.notificationTemplate);
        cv.put("notification_type", info.notificationType);
        cv.put("notification_delay", info.notificationDelay);
        cv.put("notification_repeat_count", info.notificationRepeatCount);
        cv.put("notification_repeat_delay", info.notificationRepeatDelay);
        cv.put("miband_version", info.mibandVersion);
        cv.put("notification_screen_on", info.notificationScreenOn);
        cv.put("notification_silent_mode", info.notificationSilentMode);
        cv.put("notification_vibrate_mode", info.notificationVibrateMode);
        cv.put("notification_normal_mode", info.notificationNormalMode);
        cv.put("text_translit", info.textTranslit);
        cv.put("enabled", info.enabled);

        return cv;
    }


}
