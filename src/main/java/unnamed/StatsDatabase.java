/*
 * Keeps one row of lifetime usage counters in the SQLite table "stats". openDatabase must be
 * called first: it stores the handle every other method uses and creates the table if missing.
 * insertDefaultRow adds a row of zeros, loadStats reads the first row into UserStats, and
 * updateSettings writes the counters from MainService.userProfile back into the row whose id is 1.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.mibandmaster.MainService;

public class StatsDatabase {

    /**
     * Null until openDatabase runs; each method that queries checks it and logs instead when it is
     * null.
     */
    static SQLiteDatabase database;
    public static String tableName = "stats";

    public StatsDatabase() {}

    /**
     * Returns the first row found, or null when the database is unset, the table is empty or a
     * column fails to parse; further rows are ignored.
     */
    public static UserStats loadStats() {
        if (database == null) {
            AppUtils.logError("StatsDB.GetData mDB == null");
        } else {
            UserStats info = null;

            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    info = StatsDatabase.parseRow(cursor);
                }
                cursor.close();
            }
            if (info != null) {
                return info;
            }
            AppUtils.logError("StatsDB.GetData settingsInfo == null");
        }
        return null;
    }

    /**
     * The helper's shared error flag is cleared first, so a failure from an earlier parse cannot
     * reject this row; any of the six reads failing makes this return null.
     */
    static UserStats parseRow(Cursor cursor) {
        MiBandDatabaseHelper.resetErrorFlag();
        int appCount = MiBandDatabaseHelper.parseInt(cursor, "notification_app_count");
        int callCount = MiBandDatabaseHelper.parseInt(cursor, "notification_call_count");
        int smsCount = MiBandDatabaseHelper.parseInt(cursor, "notification_sms_count");
        int alarmCount = MiBandDatabaseHelper.parseInt(cursor, "notification_alarm_count");
        int keyCount = MiBandDatabaseHelper.parseInt(cursor, "key_count");
        int hrMeasureCount = MiBandDatabaseHelper.parseInt(cursor, "hr_measure_count");


        if (!MiBandDatabaseHelper.hasError()) {
            return new UserStats(appCount, callCount, smsCount, alarmCount, keyCount, hrMeasureCount);
        } else {
            AppUtils.logError("StatsDB.ParseRow error");
            return null;
        }
    }

    /**
     * Returns true when the probe query threw, as it does when the table is missing; the caller
     * can use that to insert the default row. The CREATE TABLE IF NOT EXISTS runs either way and
     * leaves an existing table untouched.
     */
    public static boolean openDatabase(SQLiteDatabase db) {
        database = db; // Сохраняем базу для дальнейших запросов
        boolean needCreate = false;

        try {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            cursor.close();
        } catch (Exception exc) {
            needCreate = true;
        }

        try {
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                    "`id` integer primary key," + // Object ID
                    "`notification_app_count` integer," + // Общее количество нотификаций от приложений
                    "`notification_call_count` integer," + // Общее количество нотификаций о звонках
                    "`notification_sms_count` integer," + // Общее количество нотификаций о сообщениях
                    "`notification_alarm_count` integer," + // Сколько раз срабатывал будильник
                    "`key_count` integer," + // Сколько раз нажималась клавиша
                    "`hr_measure_count` integer" + // Сколько раз проводился замер сердцебиения
                    ");");
        } catch (SQLException exc) {
            AppUtils.logError("StatsDB.CreateTable exception:" + exc.toString());
        }
        return needCreate;
    }

    /**
     * The id column is left out, so SQLite assigns it; in an empty table the first row gets id 1,
     * the id updateSettings targets.
     */
    public static void insertDefaultRow() {
        Log.d("MBM", "StatsDB.CreateDefaultRow");

        ContentValues values = new ContentValues();
        values.put("notification_app_count", 0);
        values.put("notification_call_count", 0);
        values.put("notification_sms_count", 0);
        values.put("notification_alarm_count", 0);
        values.put("key_count", 0);
        values.put("hr_measure_count", 0);

        if (database == null) {
            AppUtils.logError("StatsDB.CreateDefaultRow mDB == null");
        } else {
            Log.d("MBM", "StatsDB.CreateDefaultRow mDB.insert");
            long rowId = database.insert(tableName, null, values);

            Log.d("MBM", "StatsDB.CreateDefaultRow row inserted, ID = " + rowId);
        }
    }

    public static void updateSettings() {
        ContentValues cv = buildContentValues();

        if (database == null) {
            AppUtils.logError("StatsDB.UpdateSettings mDB == null");
        } else {
            AppUtils.logContentValues(cv, "StatsDB.UpdateSettings");

            // Exactly one row is expected; 0 means no row with id 1 exists, and any count other
            // than 1 is logged as an error.
            int updCount = database.update(tableName, cv, "id = ?", new String[]{"1"});
            if (updCount == 1) {
                Log.d("MBM", "StatsDB.UpdateSettings updated");
            } else {
                AppUtils.logError("StatsDB.UpdateSettings error rows=" + updCount);
            }
        }
    }

    /**
     * Copies the six profile counters into the matching table columns.
     */
    static ContentValues buildContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("notification_app_count", MainService.userProfile.appNotificationCount);
        cv.put("notification_call_count", MainService.userProfile.callNotificationCount);
        cv.put("notification_sms_count", MainService.userProfile.smsNotificationCount);
        cv.put("notification_alarm_count", MainService.userProfile.alarmCount);
        cv.put("key_count", MainService.userProfile.keyCount);
        cv.put("hr_measure_count", MainService.userProfile.hrMeasureCount);

        return cv;
    }
}
