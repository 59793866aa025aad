/*
 * Stores function-button actions in an SQLite table and maps rows to FuncButtonAction objects.
 * createTable must run first, because it saves the database handle in the static field the other
 * methods use. Each of those methods checks the handle and, while it is null, logs an error and
 * returns -1, null, false or nothing. Writes go through toContentValues and mark cachedRows stale,
 * while getListByProfile reads one profile's rows, parses each with parseRow and stores that list
 * as the current cache.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

// Database rows
public class FuncButtonActionDb {

    // Table name
    public static String tableName = "func_button_action";

    // Link to database
    static SQLiteDatabase database;

    // Cached result
    static ArrayList<FuncButtonAction> cachedRows;
    static boolean cacheStale = true;

    // Create table, returns true if it did not exist before
    public static boolean createTable(SQLiteDatabase sqLiteDatabase) {
        // The handle is kept even when the probe below fails, so later calls work once the table
        // exists.
        database = sqLiteDatabase;

        // Check if the table already exists
        boolean needToCreate = false;
        try {
            // Querying the table is the existence probe: an exception or a null cursor is taken to
            // mean the table is missing.
            Cursor sensorDetectCursor = database.query(tableName, null, null,
                    null, null, null, null);
            if (sensorDetectCursor != null)
                sensorDetectCursor.close();
            else
                needToCreate = true;
        } catch (Exception x) {
            needToCreate = true;
        }

        // Creating table
        FuncButtonActionDb.database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` " +
                "integer primary key autoincrement,`profile_id` " +
                "integer,`tap_count` " +
                "integer,`action` " +
                "integer,`action_on_call` " +
                "integer,`timer_id` " +
                "integer,`timer_state_on_screen` " +
                "integer," +
                "`vibration_time` " + "integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer);");

        // True tells the caller the table was missing before this call.
        return needToCreate;
    }

    // Drop table
    public static void dropTable(SQLiteDatabase sqLiteDatabase) {
        Log.d("MBM", "FuncButtonActionDB.DropTable");
        // IF EXISTS keeps the drop from failing when the table is absent; it works on the passed
        // database, not the stored handle.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }

    // Insert row
    public static int insertRow(FuncButtonAction rowInfo) {
        if(database == null) {
            AppUtils.logError("FuncButtonActionDB.InsertRow mDB == null");
            return -1;
        }

        Log.d("MBM", "FuncButtonActionDB.InsertRow mDB.insert");
        // insert returns -1 when SQLite rejects the row, so -1 means failure whether the handle
        // was null or the insert failed.
        long newRowId = database.insert(tableName, null, FuncButtonActionDb.toContentValues(rowInfo));

        Log.d("MBM", "FuncButtonActionDB.InsertRow row inserted, ID = " + newRowId);

        cacheStale = true;
        // The long row id is narrowed to int; an id above Integer.MAX_VALUE would wrap.
        return (int)newRowId;
    }

    // Build values for insert and update
    static ContentValues toContentValues(FuncButtonAction rowInfo) {
        // id is left out, so insert lets autoincrement assign it and update never rewrites it.
        ContentValues cv = new ContentValues();
        cv.put("profile_id", rowInfo.profileId);
        cv.put("tap_count", rowInfo.tapCount);
        cv.put("action", rowInfo.action);
        cv.put("action_on_call", rowInfo.actionOnCall);
        cv.put("timer_id", rowInfo.timerId);
        cv.put("timer_state_on_screen", rowInfo.timerStateOnScreen);
        cv.put("vibration_time", rowInfo.vibrationTime);
        cv.put("vibration_delay", rowInfo.vibrationDelay);
        cv.put("vibration_count", rowInfo.vibrationCount);

        return cv;
    }

    // Get row
    public static FuncButtonAction getRow(int rowId) {
        if(database == null) {
            AppUtils.logError("FuncButtonActionDB.GetRow mDB == null");
            return null;
        }

        // rowId is an int, so concatenating it into the selection gives a plain numeric match.
        Cursor userCursor = database.query(tableName, null, "id=" + rowId,
                null, null, null, null);
        FuncButtonAction notificationDBInfo = null;
        if(userCursor != null) {
            if (userCursor.moveToFirst()) {
                notificationDBInfo = parseRow(userCursor);
            }
            userCursor.close();
        }

        // null is returned both for a missing row and for a row that failed to parse.
        if(notificationDBInfo == null) {
            AppUtils.logError("FuncButtonActionDB.GetRow notificationDBInfo == null");
            return null;
        }

        return notificationDBInfo;
    }

    // Get list
    public static ArrayList<FuncButtonAction> getListByProfile(int profileId) {
        if(database == null) {
            AppUtils.logError("FuncButtonActionDB.GetList mDB == null");
            return null;
        }

        FuncButtonAction rowInfo;

        Cursor userCursor = database.query(tableName, null,
                "profile_id=" + profileId,
                null, null, null, null);
        ArrayList<FuncButtonAction> rowsList = new ArrayList<>();
        // An empty result gives an empty list, which is still cached. A row that fails to parse
        // makes the whole call return null and leaves the cache as it was.
        if(userCursor.moveToFirst()) {
            do {
                rowInfo = parseRow(userCursor);
                if(rowInfo == null) {
                    AppUtils.logError("FuncButtonActionDB.GetList rowInfo == null");
                    return null;
                }

                rowsList.add(rowInfo);
            } while (userCursor.moveToNext());
        }
        userCursor.close();

        // The cache holds only the last profile requested. Clearing cacheStale marks it current
        // until the next insert, update or remove.
        cachedRows = rowsList;
        cacheStale = false;

        return rowsList;
    }

    static FuncButtonAction parseRow(Cursor userCursor) {
        // The helper's error flag is shared, so it is cleared before parsing and checked after all
        // ten columns; any failed column makes the result null.
        MiBandDatabaseHelper.resetErrorFlag();

        int id = MiBandDatabaseHelper.parseInt(userCursor, "id");
        int profile_id = MiBandDatabaseHelper.parseInt(userCursor, "profile_id");
        int tap_count = MiBandDatabaseHelper.parseInt(userCursor, "tap_count");
        int action = MiBandDatabaseHelper.parseInt(userCursor, "action");
        int action_on_call = MiBandDatabaseHelper.parseInt(userCursor, "action_on_call");
        int timer_id = MiBandDatabaseHelper.parseInt(userCursor, "timer_id");
        int timer_state_on_screen = MiBandDatabaseHelper.parseInt(userCursor, "timer_state_on_screen");
        int vibration_time = MiBandDatabaseHelper.parseInt(userCursor, "vibration_time");
        int vibration_delay = MiBandDatabaseHelper.parseInt(userCursor, "vibration_delay");
        int vibration_count = MiBandDatabaseHelper.parseInt(userCursor, "vibration_count");

        if(MiBandDatabaseHelper.hasError()) {
            AppUtils.logError("FuncButtonActionDB.ParseRow error");
            return null;
        }

        return new FuncButtonAction(id, profile_id, tap_count, action, action_on_call, timer_id,
                timer_state_on_screen, vibration_time, vibration_delay, vibration_count);
    }

    /**
     * Opens a cursor over the whole table, moves it to the last row and closes it; no values are
     * read and no fields change.
     */
    static void fixList() {
        if(database == null) {
            AppUtils.logError("FuncButtonActionDB.FixList mDB == null");
            return;
        }

        Cursor userCursor = database.query(tableName, null, null,
                null, null, null, null);
        userCursor.moveToLast();
        userCursor.close();
    }

    public static void removeRow(int rowId) {
        if(database == null) {
            AppUtils.logError("FuncButtonActionDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM", "FuncButtonActionDB.RemoveRow mDB.delete");
        database.delete(tableName, "id = " + rowId, null);

        Log.d("MBM", "FuncButtonActionDB.RemoveRow row deleted, ID = " + rowId);

        cacheStale = true;
    }

    public static void updateRow(FuncButtonAction rowInfo) {
        ContentValues cv = FuncButtonActionDb.toContentValues(rowInfo);

        if(database == null) {
            AppUtils.logError("FuncButtonActionDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "FuncButtonActionDB.UpdateRow mDB.update");
        AppUtils.logContentValues(cv, "FuncButtonActionDB.UpdateRow");
        // The id is bound as a query argument. Since id is the primary key, one updated row is the
        // success case and 0 means no row has that id.
        int c = database.update(tableName, cv, "id = ?",
                new String[] { String.valueOf(rowInfo.id) });
        if(c ==  1)
            Log.d("MBM", "FuncButtonActionDB.UpdateRow updated");
        else
            AppUtils.logError("FuncButtonActionDB.UpdateRow error rows=" + c);

        // The cache is marked stale even when no row was updated.
        cacheStale = true;
    }

    /**
     * Reports whether any row in profile profId already has this tap count; a null handle or no
     * match gives false.
     */
    public static boolean isTapCountExists(int tapCount, int profId) {
        if(database == null) {
            AppUtils.logError("FuncButtonActionDB.IsTapCountExists mDB == null");
            return false;
        }

        Cursor userCursor = database.query(tableName, null,
                "tap_count=" + tapCount + " AND profile_id=" + profId,
                null, null, null, null);
        if(userCursor != null) {
            if (userCursor.moveToFirst()) {
                userCursor.close();
                return true;
            }
        }

        return false;
    }

}
