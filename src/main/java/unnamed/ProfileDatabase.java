/*
 * Stores function-button profiles in SQLite. initDatabase must run first; it reports whether the
 * table was missing, so the caller knows when to call createDefaultRow. id is autoincrement, and
 * toContentValues leaves it out, so inserts get new ids and updates find rows by the profile's id.
 * Each write sets cacheDirty; getList clears it and keeps the list it built in cachedProfiles.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class ProfileDatabase {
    public static String tableName = "func_button_profile";
    static SQLiteDatabase database;
    /**
     * Starts true, is set by every insert, update and remove, and is cleared only by a successful
     * getList.
     */
    static boolean cacheDirty = true;
    static ArrayList<FuncButtonProfile> cachedProfiles;

    /**
     * Returns the new autoincrement id, or -1 when there is no database; SQLiteDatabase.insert
     * also returns -1 when the insert fails.
     */
    public static int insertRow(FuncButtonProfile profileInfo)
    {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.InsertRow mDB == null");
            return -1;
        }

        Log.d("MBM","FuncButtonProfileDB.InsertRow mDB.insert");

        long rowID = database.insert(tableName, null, toContentValues(profileInfo));

        Log.d("MBM", "FuncButtonProfileDB.InsertRow row inserted, ID = " + rowID);

        cacheDirty = true;

        return (int)rowID;
    }

    /**
     * Returns null when there is no database or any row fails to parse; in that case the cache and
     * the flag keep their old state. A table with no rows gives an empty list.
     */
    public static ArrayList<FuncButtonProfile> getList()
    {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.GetList mDB == null");
            return null;
        }

        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        ArrayList<FuncButtonProfile> list = new ArrayList<>();

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (cursor.moveToFirst()) {
            do {
                FuncButtonProfile rowInfo = parseRow(cursor);

                if (rowInfo == null) {
                    AppUtils.logError("FuncButtonProfileDB.GetList rowInfo == null");
                    return null;
                }

                list.add(rowInfo);
            } while (cursor.moveToNext());
        }

        cursor.close();

        cachedProfiles = list;
        cacheDirty = false;

        return list;
    }

    /**
     * Returns the profile with the given id, or null when there is no database, no such row or a
     * parse error.
     */
    public static FuncButtonProfile getRow(int id)
    {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.GetRow mDB == null");
            return null;
        }

        Cursor cursor = database.query(tableName, null, "id=" + id, null, null, null, null);
        FuncButtonProfile notificationDBInfo = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                notificationDBInfo = parseRow(cursor);
            }

            cursor.close();
        }

        if (notificationDBInfo == null) {
            AppUtils.logError("FuncButtonProfileDB.GetRow notificationDBInfo == null");
            return null;
        }

        return notificationDBInfo;
    }

    static FuncButtonProfile parseRow(Cursor cursor)
    {
        // The shared error flag is reset before the columns are read and checked after, so any
        // failing column makes the row null. The column order follows the FuncButtonProfile
        // constructor.
        MiBandDatabaseHelper.resetErrorFlag();

        FuncButtonProfile rowInfo = new FuncButtonProfile(
                MiBandDatabaseHelper.parseInt(cursor, "id"),
                MiBandDatabaseHelper.parseString(cursor, "name"),
                MiBandDatabaseHelper.parseString(cursor, "player_package"),
                MiBandDatabaseHelper.parseInt(cursor, "time_interval"),
                MiBandDatabaseHelper.parseInt(cursor, "headset_connect"),
                MiBandDatabaseHelper.parseInt(cursor, "headset_disconnect"),
                MiBandDatabaseHelper.parseInt(cursor, "call_connect"),
                MiBandDatabaseHelper.parseInt(cursor, "low_latency_always"),
                MiBandDatabaseHelper.parseInt(cursor, "show_track_name"),
                MiBandDatabaseHelper.parseInt(cursor, "track_name_translit"),
                MiBandDatabaseHelper.parseInt(cursor, "long_tap_end_call"));

        if (MiBandDatabaseHelper.hasError()) {
            AppUtils.logError("FuncButtonProfileDB.ParseRow error");
            return null;
        }

        return rowInfo;
    }

    /**
     * @return Отсутствовала ли таблица до инициализации.
     */
    public static boolean initDatabase(SQLiteDatabase mDB)
    {
        // The probe query throws when the table does not exist, which leaves empty true; on a
        // first run the method therefore returns true, and the table is created afterwards.
        database = mDB;

        boolean empty = true;
        try {
            Cursor c = database.query(tableName, null, null, null, null,null,null);
            c.close();
            empty = false;
        } catch (Exception e) {
        }

        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`name` text," +
                "`player_package` text," +
                "`time_interval` integer," +
                "`headset_connect` integer," +
                "`headset_disconnect` integer," +
                "`call_connect` integer," +
                "`low_latency_always` integer," +
                "`show_track_name` integer," +
                "`track_name_translit` integer," +
                "`long_tap_end_call` integer" +
                ");");

        return empty;
    }

    /**
     * Matches the name exactly through a bound parameter; it returns false when there is no
     * database.
     */
    public static boolean isProfileNameExists(String profileName)
    {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.IsProfileNameExists mDB == null");
            return false;
        }

        Cursor cursor = database.query(tableName, null, "name = ?", new String[]{String.valueOf(profileName)}, null, null, null);
        if (cursor == null)
            return false;

        boolean exists = cursor.moveToFirst();
        cursor.close();

        return exists;
    }

    public static void createDefaultRow()
    {
        Log.d("MBM","FuncButtonProfileDB.CreateDefaultRow insert default row");
        // The -1 id is never written, because toContentValues leaves id out and the insert gets an
        // autoincrement id.
        insertRow(new FuncButtonProfile(-1, AppSettingsDefaults.defaultProfileName, AppSettingsDefaults.defaultPlayerPackage, AppSettingsDefaults.defaultTimeInterval, AppSettingsDefaults.defaultHeadsetConnect,
                AppSettingsDefaults.defaultHeadsetDisconnect, AppSettingsDefaults.defaultCallConnect, AppSettingsDefaults.defaultLowLatencyAlways,
                AppSettingsDefaults.defaultShowTrackName, AppSettingsDefaults.defaultTrackNameTranslit, AppSettingsDefaults.defaultLongTapEndCall));
    }

    public static void removeRow(int id)
    {
        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM","FuncButtonProfileDB.RemoveRow mDB.delete");

        // Deleting an id that does not exist changes no rows, but the cache is still marked dirty.
        database.delete(tableName, "id = " + id, null);

        Log.d("MBM", "FuncButtonProfileDB.RemoveRow row deleted, ID = " + id);

        cacheDirty = true;
    }

    public static void updateRow(FuncButtonProfile profileInfo)
    {
        // Building the values does not need the database, so it can run before the null check.
        ContentValues cv = toContentValues(profileInfo);

        if (database == null) {
            AppUtils.logError("FuncButtonProfileDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "FuncButtonProfileDB.UpdateRow mDB.update");

        AppUtils.logContentValues(cv, "FuncButtonProfileDB.UpdateRow");

        int updCount = database.update(tableName, cv, "id = ?", new String[]{String.valueOf(profileInfo.id)});

        // Any count other than 1 is logged as an error, including 0 when no profile has that id.
        if (updCount == 1)
            Log.d("MBM", "FuncButtonProfileDB.UpdateRow updated");
        else
            AppUtils.logError("FuncButtonProfileDB.UpdateRow error rows=" + updCount);

        cacheDirty = true;
    }

    static ContentValues toContentValues(FuncButtonProfile mObj)
    {
        // id is left out, so an update never changes a profile's id and an insert always gets a
        // new one.
        ContentValues cv = new ContentValues();

        cv.put("name", mObj.name);
        cv.put("player_package", mObj.playerPackage);
        cv.put("time_interval", mObj.timeInterval);
        cv.put("headset_connect", mObj.headsetConnect);
        cv.put("headset_disconnect", mObj.headsetDisconnect);
        cv.put("call_connect", mObj.callConnect);
        cv.put("low_latency_always", mObj.lowLatencyAlways);
        cv.put("show_track_name", mObj.showTrackName);
        cv.put("track_name_translit", mObj.trackNameTranslit);
        cv.put("long_tap_end_call", mObj.longTapEndCall);

        return cv;
    }
}
