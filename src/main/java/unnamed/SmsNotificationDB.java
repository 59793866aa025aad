/*
 * Keeps SMS notification settings in an SQLite table named by tableName, with static methods to
 * create, drop, read, insert, update and delete rows. createTable stores the database handle that
 * the row methods use; until it runs, they log an error and return -1, null or nothing.
 * toContentValues turns a row into ContentValues for writes, and parseRow turns a cursor row back
 * into an SmsNotification for reads. Insert, update and remove set needsReload, and getList clears
 * it and caches what it read in notifications, so callers can tell when the cache is stale.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class SmsNotificationDB
{
    public static String tableName = "sms_notification";
    /**
     * Holds the last list read by getList. The write methods do not touch it; they only set
     * needsReload.
     */
    public static ArrayList<SmsNotification> notifications;
    /**
     * Starts true, so nothing counts as loaded before the first getList.
     */
    public static boolean needsReload = true;

    /**
     * Set only by createTable. All row methods except dropTable use this handle.
     */
    static SQLiteDatabase database;

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure, and also returns
     * -1 when no database is set. Autoincrement assigns the id because toContentValues writes
     * none.
     */
    public static int insertRow(SmsNotification rowInfo)
    {
        ContentValues contentValues;

        contentValues = toContentValues(rowInfo);

        if (database == null)
        {
            AppUtils.logError("SmsNotificationDB.InsertRow mDB == null");
            return -1;
        }

        Log.d("MBM", "SmsNotificationDB.InsertRow mDB.insert");
        // insert returns a long row id, which is narrowed to int here.
        int pos = (int)database.insert(tableName, null, contentValues);
        Log.d("MBM", "SmsNotificationDB.InsertRow row inserted, ID = " + pos);
        needsReload = true;
        return pos;
    }

    /**
     * Returns null both when no row has the id and when the row fails to parse.
     */
    public static SmsNotification getRow(int id)
    {
        if (database == null)
        {
            AppUtils.logError("SmsNotificationDB.GetRow mDB == null");
            return null;
        }

        SmsNotification notificationDBInfo = null;
        // The selection is built from an int, so only digits and a sign reach the SQL text.
        Cursor cursor = database.query(tableName, null, "id=" + id, null, null, null, null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                notificationDBInfo = parseRow(cursor);
            }

            cursor.close();
        }

        if (notificationDBInfo == null)
        {
            AppUtils.logError("SmsNotificationDB.GetRow notificationDBInfo == null");
            return null;
        }

        return notificationDBInfo;
    }

    /**
     * Reads every column by name through MiBandDatabaseHelper. resetErrorFlag clears the helper's
     * error flag first, and hasError checks it after all reads, so one failed column makes the
     * whole row null.
     */
    static SmsNotification parseRow(Cursor cursor)
    {
        MiBandDatabaseHelper.resetErrorFlag();
        int id = MiBandDatabaseHelper.parseInt(cursor, "id");
        String contactId = MiBandDatabaseHelper.parseString(cursor, "contact_id");
        int notifIcon = MiBandDatabaseHelper.parseInt(cursor, "notification_icon");
        int notifIcon2 = MiBandDatabaseHelper.parseInt(cursor, "notification_icon2");
        int notifIconSwapDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_icon_swap_delay");
        int vibrationTime = MiBandDatabaseHelper.parseInt(cursor, "vibration_time");
        int vibrationDelay = MiBandDatabaseHelper.parseInt(cursor, "vibration_delay");
        int vibrationCount = MiBandDatabaseHelper.parseInt(cursor, "vibration_count");
        int color = MiBandDatabaseHelper.parseInt(cursor, "color");
        String userText = MiBandDatabaseHelper.parseString(cursor, "user_text");
        int textType = MiBandDatabaseHelper.parseInt(cursor, "text_type");
        int textPieces = MiBandDatabaseHelper.parseInt(cursor, "text_pieces");
        String notificationTemplate = MiBandDatabaseHelper.parseString(cursor, "notification_template");
        int notificationType = MiBandDatabaseHelper.parseInt(cursor, "notification_type");
        int notificationDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_delay");
        int notificationRepeatCount = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_count");
        int notificationRepeatDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_delay");
        String filterContentInclude = MiBandDatabaseHelper.parseString(cursor, "filter_content_include");
        String filterContentExclude = MiBandDatabaseHelper.parseString(cursor, "filter_content_exclude");
        int bandVersion = MiBandDatabaseHelper.parseInt(cursor, "miband_version");
        int notificationScreenOn = MiBandDatabaseHelper.parseInt(cursor, "notification_screen_on");
        int notificationSilentMode = MiBandDatabaseHelper.parseInt(cursor, "notification_silent_mode");
        int notificationVibrateMode = MiBandDatabaseHelper.parseInt(cursor, "notification_vibrate_mode");
        int notificationNormalMode = MiBandDatabaseHelper.parseInt(cursor, "notification_normal_mode");
        int textTranslit = MiBandDatabaseHelper.parseInt(cursor, "text_translit");
        int enabled = MiBandDatabaseHelper.parseInt(cursor, "enabled");
        if (MiBandDatabaseHelper.hasError())
        {
            AppUtils.logError("SmsNotificationDB.ParseRow error");
            return null;
        }

        // The argument order must match the SmsNotification constructor. This column list,
        // toContentValues and createTable must be kept in step when a column is added.
        SmsNotification rowInfo = new SmsNotification(id, contactId, notifIcon, notifIcon2, notifIconSwapDelay,
                vibrationTime, vibrationDelay, vibrationCount, color, userText, textType, textPieces, notificationTemplate,
                notificationType, notificationDelay, notificationRepeatCount, notificationRepeatDelay, filterContentInclude,
                filterContentExclude, bandVersion, notificationScreenOn, notificationSilentMode, notificationVibrateMode,
                notificationNormalMode, textTranslit, enabled);

        return rowInfo;
    }

    /**
     * Opens a cursor over the whole table, moves to its last row and closes it. Nothing is read or
     * returned.
     */
    static void fixList()
    {
        if (database == null)
        {
            AppUtils.logError("SmsNotificationDB.FixList mDB == null");
            return;
        }

        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        cursor.moveToLast();
        cursor.close();
    }

    /**
     * Stores db as the handle for the other methods, then creates the table if it is absent.
     * Returns true when a probe query on the table threw, as happens when the table did not exist
     * yet, and false otherwise.
     */
    public static boolean createTable(SQLiteDatabase db)
    {
        boolean currentlyChecking = false;
        database = db;
        try
        {
            // Querying a missing table throws, so the catch below records that case before the
            // CREATE runs.
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            cursor.close();
        }
        catch (Exception ex)
        {
            currentlyChecking = true;
        }
        // id is an autoincrement primary key. Every other column matches a key written by
        // toContentValues and read by parseRow.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`contact_id` text," +
                "`notification_icon` integer," +
                "`notification_icon2` integer," +
                "`notification_icon_swap_delay` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer," +
                "`color` integer," +
                "`user_text` text," +
                "`text_type` integer," +
                "`text_pieces` integer," +
                "`notification_template` text," +
                "`notification_type` integer," +
                "`notification_delay` integer," +
                "`notification_repeat_count` integer," +
                "`notification_repeat_delay` integer," +
                "`filter_content_include` text," +
                "`filter_content_exclude` text," +
                "`miband_version` integer," +
                "`notification_screen_on` integer," +
                "`notification_silent_mode` integer," +
                "`notification_vibrate_mode` integer," +
                "`notification_normal_mode` integer," +
                "`text_translit` integer," +
                "`enabled` integer);");
        return currentlyChecking;
    }

    /**
     * Reads all rows in the order the query returns them, caches the result and clears
     * needsReload. Returns null without caching if no database is set or any row fails to parse.
     * An empty table gives an empty list.
     */
    public static ArrayList<SmsNotification> getList()
    {
        SmsNotification rowInfo;
        Cursor cursor;
        if (database == null) {
            AppUtils.logError("SmsNotificationDB.GetList mDB == null");
            return null;
        }
        cursor = database.query(tableName, null, null, null, null, null, null);
        ArrayList<SmsNotification> list = new ArrayList<>();
        // moveToFirst is false on an empty table, so the loop body never runs.
        if (cursor.moveToFirst())
            do {
                rowInfo = parseRow(cursor);
                if (rowInfo != null) {
                    list.add(rowInfo);
                } else {
                    AppUtils.logError("SmsNotificationDB.GetList rowInfo == null");
                    return null;
                }
            } while (cursor.moveToNext());
        cursor.close();
        notifications = list;
        needsReload = false;
        return list;
    }

    /**
     * Deletes the row with the given id and marks the cache stale. An id that matches no row
     * deletes nothing.
     */
    public static void removeRow(int id)
    {
        // delete row
        if (database == null)
        {
            AppUtils.logError("SmsNotificationDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM", "SmsNotificationDB.RemoveRow mDB.delete");
        database.delete(tableName, "id = " + id, null);
        Log.d("MBM", "SmsNotificationDB.RemoveRow row deleted, ID = " + id);
        needsReload = true;
    }

    /**
     * Uses the db argument, not the stored handle, and leaves the stored handle as it was.
     */
    public static void dropTable(SQLiteDatabase db)
    {
        Log.d("MBM", "SmsNotificationDB.DropTable");
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    /**
     * Matches the row by rowInfo.id. Because id is the primary key, one changed row is expected;
     * any other count is logged as an error. needsReload is set either way.
     */
    public static void updateRow(SmsNotification rowInfo)
    {
        ContentValues contentValues;

        contentValues = toContentValues(rowInfo);

        if (database == null)
        {
            AppUtils.logError("SmsNotificationDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "SmsNotificationDB.UpdateRow mDB.update");

        AppUtils.logContentValues(contentValues, "SmsNotificationDB.UpdateRow");
        int rows = database.update(tableName, contentValues, "id = ?", new String[] { String.valueOf(rowInfo.id) });
        if (rows == 1)
            Log.d("MBM", "SmsNotificationDB.UpdateRow updated");
        else
        {
            AppUtils.logError("SmsNotificationDB.UpdateRow error rows=" + rows);
        }
        needsReload = true;
    }

    /**
     * Maps every field except id to its column, so the same values serve both insert and update.
     */
    static ContentValues toContentValues(SmsNotification rowInfo)
    {
        ContentValues contentValues;
        contentValues = new ContentValues();
        contentValues.put("contact_id", rowInfo.contactId);
        contentValues.put("notification_icon", rowInfo.notificationIcon);
        contentValues.put("notification_icon2", rowInfo.notificationIcon2);
        contentValues.put("notification_icon_swap_delay", rowInfo.notificationIconSwapDelay);
        contentValues.put("vibration_time", rowInfo.vibrationTime);
        contentValues.put("vibration_delay", rowInfo.vibrationDelay);
        contentValues.put("vibration_count", rowInfo.vibrationCount);
        contentValues.put("color", rowInfo.color);
        contentValues.put("user_text", rowInfo.userText);
        contentValues.put("text_type", rowInfo.textType);
        contentValues.put("text_pieces", rowInfo.textPieces);
        contentValues.put("notification_template", rowInfo.notificationTemplate);
        contentValues.put("notification_type", rowInfo.notificationType);
        contentValues.put("notification_delay", rowInfo.notificationDelay);
        contentValues.put("notification_repeat_count", rowInfo.notificationRepeatCount);
        contentValues.put("notification_repeat_delay", rowInfo.notificationRepeatDelay);
        contentValues.put("filter_content_include", rowInfo.filterContentInclude);
        contentValues.put("filter_content_exclude", rowInfo.filterContentExclude);
        contentValues.put("miband_version", rowInfo.mibandVersion);
        contentValues.put("notification_screen_on", rowInfo.notificationScreenOn);
        contentValues.put("notification_silent_mode", rowInfo.notificationSilentMode);
        contentValues.put("notification_vibrate_mode", rowInfo.notificationVibrateMode);
        contentValues.put("notification_normal_mode", rowInfo.notificationNormalMode);
        contentValues.put("text_translit", rowInfo.textTranslit);
        contentValues.put("enabled", rowInfo.enabled);
        return contentValues;
    }
}
