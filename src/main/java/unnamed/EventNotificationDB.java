/*
 * Stores event notification rules in one SQLite table through static methods that share a single
 * database handle. ensureTable must run first, because it stores that handle and creates the
 * table. Methods that use the stored handle log an error and return null, -1 or nothing while it
 * is null. Writes set listStale, and getList reads all rows through parseRow, refreshes cachedList
 * and clears the flag. toContentValues and parseRow map the same columns, except that id is left
 * to the table's autoincrement.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class EventNotificationDB {
    /**
     * Set only by ensureTable and shared by every query and write here.
     */
    static SQLiteDatabase database;
    public static String tableName = "event_notification";
    /**
     * True after any insert, update or delete until getList re-reads the table; it starts true
     * because nothing has been read yet.
     */
    static boolean listStale = true;
    /**
     * The last list returned by getList, which is an empty list when the table was empty.
     */
    static ArrayList<EventItem> cachedList;

    public static int insertRow(EventItem info) {
        if (database == null) {
            AppUtils.logError("EventNotificationDB.InsertRow mDB == null");
            return -1;
        }

        Log.d("MBM", "EventNotificationDB.InsertRow mDB.insert");
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, and it is cast to int
        // here.
        int rowID = (int) database.insert(tableName, null, toContentValues(info));
        Log.d("MBM", "EventNotificationDB.InsertRow row inserted, ID = " + rowID);

        listStale = true;
        return rowID;
    }

    public static EventItem getRow(int id) {
        if (database == null) {
            AppUtils.logError("EventNotificationDB.GetRow mDB == null");
            return null;
        }

        // Only the first matching row is parsed; a missing row and a parse failure both give null.
        Cursor cursor = database.query(tableName, null, "id=" + id, null, null, null, null);
        EventItem row = null;
        if (cursor != null) {
            if (cursor.moveToFirst())
                row = parseRow(cursor);
            cursor.close();
        }

        if (row == null) {
            AppUtils.logError("EventNotificationDB.GetRow notificationDBInfo == null");
            return null;
        }
        return row;
    }


    static EventItem parseRow(Cursor cursor) {
        // Clears the helper's shared error flag so that hasError below reports only failures from
        // this row.
        MiBandDatabaseHelper.resetErrorFlag();

        int id = MiBandDatabaseHelper.parseInt(cursor, "id");
        int event_id = MiBandDatabaseHelper.parseInt(cursor, "event_id");
        int param_n = MiBandDatabaseHelper.parseInt(cursor, "param_n");
        int notification_icon = MiBandDatabaseHelper.parseInt(cursor, "notification_icon");
        int notification_icon2 = MiBandDatabaseHelper.parseInt(cursor, "notification_icon2");
        int notification_icon_swap_delay = MiBandDatabaseHelper.parseInt(cursor, "notification_icon_swap_delay");
        int vibration_time = MiBandDatabaseHelper.parseInt(cursor, "vibration_time");
        int vibration_delay = MiBandDatabaseHelper.parseInt(cursor, "vibration_delay");
        int vibration_count = MiBandDatabaseHelper.parseInt(cursor, "vibration_count");
        int color = MiBandDatabaseHelper.parseInt(cursor, "color");
        String user_text = MiBandDatabaseHelper.parseString(cursor, "user_text");
        int text_type = MiBandDatabaseHelper.parseInt(cursor, "text_type");
        String notification_template = MiBandDatabaseHelper.parseString(cursor, "notification_template");
        int notification_type = MiBandDatabaseHelper.parseInt(cursor, "notification_type");
        int notification_delay = MiBandDatabaseHelper.parseInt(cursor, "notification_delay");
        int notification_repeat_count = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_count");
        int notification_repeat_delay = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_delay");
        int miband_version = MiBandDatabaseHelper.parseInt(cursor, "miband_version");
        int notification_screen_on = MiBandDatabaseHelper.parseInt(cursor, "notification_screen_on");
        int notification_silent_mode = MiBandDatabaseHelper.parseInt(cursor, "notification_silent_mode");
        int notification_vibrate_mode = MiBandDatabaseHelper.parseInt(cursor, "notification_vibrate_mode");
        int notification_normal_mode = MiBandDatabaseHelper.parseInt(cursor, "notification_normal_mode");
        int text_translit = MiBandDatabaseHelper.parseInt(cursor, "text_translit");
        int enabled = MiBandDatabaseHelper.parseInt(cursor, "enabled");
        int triggered = MiBandDatabaseHelper.parseInt(cursor, "triggered");

        // A single column that failed to parse voids the whole row.
        if (MiBandDatabaseHelper.hasError()) {
            AppUtils.logError("EventNotificationDB.ParseRow error");
            return null;
        }

        // The arguments follow the table's column order, from id through triggered.
        EventItem item = new EventItem(
                id,
                event_id,
                param_n,
                notification_icon,
                notification_icon2,
                notification_icon_swap_delay,
                vibration_time,
                vibration_delay,
                vibration_count,
                color,
                user_text,
                text_type,
                notification_template,
                notification_type,
                notification_delay,
                notification_repeat_count,
                notification_repeat_delay,
                miband_version,
                notification_screen_on,
                notification_silent_mode,
                notification_vibrate_mode,
                notification_normal_mode,
                text_translit,
                enabled,
                triggered
        );
        return item;
    }

    static void fixList() {
        if (database == null) {
            AppUtils.logError("EventNotificationDB.FixList mDB == null");
            return;
        }

        // Opens a cursor over the whole table, moves it to the last row and closes it without
        // reading any value.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        cursor.moveToLast();
        cursor.close();
    }

    // Returns true if the table did not exist before this call
    public static boolean ensureTable(SQLiteDatabase db) {
        database = db;
        boolean created = false;

        // The probe query throws when the table is missing, and that exception marks the table as
        // newly created.
        try {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            cursor.close();
            created = false;
        } catch (Exception e) {
            created = true;
        }

        // IF NOT EXISTS makes this a no-op for an existing table, so repeated calls keep the data.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` integer primary key autoincrement,`event_id` integer,`param_n` integer,`notification_icon` integer,`notification_icon2` integer,`notification_icon_swap_delay` integer,`vibration_time` integer,`vibration_delay` integer,`vibration_count` integer,`color` integer,`user_text` text,`text_type` integer,`notification_template` text,`notification_type` integer,`notification_delay` integer,`notification_repeat_count` integer,`notification_repeat_delay` integer,`miband_version` integer,`notification_screen_on` integer,`notification_silent_mode` integer,`notification_vibrate_mode` integer,`notification_normal_mode` integer,`text_translit` integer,`enabled` integer,`triggered` integer);");

        return created;
    }

    static ArrayList<EventItem> getList() {
        if (database == null) {
            AppUtils.logError("EventNotificationDB.GetList mDB == null");
            return null;
        }

        // Reads every row in the order the query returns them.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        EventItem rowInfo = null;
        if (cursor.moveToFirst()) {
            ArrayList<EventItem> list = new ArrayList<>();
            do {
                rowInfo = parseRow(cursor);
                // One unparseable row makes the whole read return null, and cachedList and
                // listStale are left unchanged.
                if (rowInfo == null) {
                    AppUtils.logError("EventNotificationDB.GetList rowInfo == null");
                    return null;
                }
                list.add(rowInfo);
            } while (cursor.moveToNext());
            cursor.close();
            cachedList = list;
            listStale = false;
            return list;
        } else {
            cursor.close();
            cachedList = new ArrayList<>();
            listStale = false;
            return cachedList;
        }
    }

    public static void removeRow(int id) {
        if (database == null) {
            AppUtils.logError("EventNotificationDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM", "EventNotificationDB.RemoveRow mDB.delete");
        // Deleting an id that does not exist changes nothing but still marks the list stale.
        database.delete(tableName, "id = " + id, null);
        Log.d("MBM", "EventNotificationDB.RemoveRow row deleted, ID = " + id);

        listStale = true;
    }

    /**
     * Uses the handle passed in rather than the stored one, and the table stays absent until
     * ensureTable runs again.
     */
    public static void dropTable(SQLiteDatabase database) {
        Log.d("MBM", "EventNotificationDB.DropTable");
        database.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    public static void updateRow(EventItem row) {
        ContentValues cv = toContentValues(row);

        if (database == null) {
            AppUtils.logError("EventNotificationDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "EventNotificationDB.UpdateRow mDB.update");
        AppUtils.logContentValues(cv, "EventNotificationDB.UpdateRow");
        // Matches on id through a bound argument. Exactly one changed row counts as success, any
        // other count is logged, and the list is marked stale either way.
        int updCount = database.update(tableName, cv, "id = ?", new String[] { String.valueOf(row.id) });
        if (updCount == 1)
            Log.d("MBM", "EventNotificationDB.UpdateRow updated");
        else
            AppUtils.logError("EventNotificationDB.UpdateRow error rows=" + updCount);
        listStale = true;
    }

    static ContentValues toContentValues(EventItem info) {
        // id is left out, so insertRow gets a fresh autoincrement id and updateRow keeps the row's
        // id through its where clause.
        ContentValues cv = new ContentValues();

        cv.put("event_id", info.eventId);
        cv.put("param_n", info.paramN);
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
        cv.put("triggered", info.triggered);

        return cv;
    }
}
