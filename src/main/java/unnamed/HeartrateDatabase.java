/*
 * Stores heart-rate readings in an SQLite table keyed by their integer timestamp. setDatabase must
 * run first; the read methods return 0, -1 or null when it has not. insertData writes a batch in
 * one transaction with REPLACE and drops readings below 20. insertHeartrateRow writes a single
 * reading and skips any that is not newer than the last one it wrote. Both forward the new data to
 * DataSync when settings.gfSync is 1.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

public class HeartrateDatabase {
    /**
     * Set only by setDatabase; insertData uses it without a null check, so it needs setDatabase to
     * have run.
     */
    static SQLiteDatabase database;
    public static String tableName = "heartrate";
    /**
     * Timestamp of the last reading accepted by insertHeartrateRow. It starts at 0, and insertData
     * does not update it.
     */
    static int lastInsertedTime;

    /**
     * Creates the table if it is missing. Because time is the primary key, the table holds one
     * reading per timestamp.
     */
    public static void setDatabase(SQLiteDatabase mDB)
    {
        database = mDB;

        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`time` integer primary key," +
                "`hr` integer" +
                ");");
    }

    /**
     * Returns the hr of the final row of an unordered full-table query. The result is 0 when there
     * is no database, the table is empty or that row fails to parse.
     */
    public static int getLastValue()
    {
        HeartrateRecord rowInfo = null;

        if (database != null) {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);

            if (cursor.moveToLast()) {
                rowInfo = parseRow(cursor);

                if (rowInfo == null) {
                    AppUtils.logError("HeartrateDB.GetLastValue rowInfo == null");
                    return 0;
                }
            }

            cursor.close();

            if (rowInfo == null)
                return 0;
        } else {
            AppUtils.logError("HeartrateDB.GetLastValue mDB == null");
            return 0;
        }

        return rowInfo.heartrate;
    }

    /**
     * The range is half-open: for 100 to 160, time 100 is included and 160 is not. The result is
     * null when there is no database or any row fails to parse, and an empty list when no row
     * matches.
     */
    public static ArrayList<HeartrateRecord> getDataInTimeRange(int startTime, int endTime)
    {
        if (database == null) {
            AppUtils.logError("HeartrateDB.GetDataInTimeRange mDB == null");
            return null;
        }

        Cursor cursor = database.query(tableName, null, "time >= ? AND time < ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)}, null, null, null);
        ArrayList<HeartrateRecord> list = new ArrayList<>();

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (cursor.moveToFirst()) {
            do {
                HeartrateRecord rowInfo = parseRow(cursor);

                if (rowInfo == null) {
                    AppUtils.logError("HeartrateDB.GetDataInTimeRange rowInfo == null");
                    return null;
                }

                list.add(rowInfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    /**
     * Returns every reading at or after timestamp. It has the same null and empty results as
     * getDataInTimeRange.
     */
    public static ArrayList<HeartrateRecord> getData(long timestamp)
    {
        if (database == null) {
            AppUtils.logError("HeartrateDB.GetData mDB == null");
            return null;
        }

        Cursor cursor = database.query(tableName, null, "time >= ?", new String[]{String.valueOf(timestamp)}, null, null, null);
        ArrayList<HeartrateRecord> list = new ArrayList<>();

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (cursor.moveToFirst()) {
            do {
                HeartrateRecord rowInfo = parseRow(cursor);

                if (rowInfo == null) {
                    AppUtils.logError("HeartrateDB.GetData rowInfo == null");
                    return null;
                }

                list.add(rowInfo);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    static HeartrateRecord parseRow(Cursor cursor)
    {
        // MiBandDatabaseHelper keeps an error flag. It is reset before both columns are read and
        // checked after, so a failure in either column makes the whole row null.
        MiBandDatabaseHelper.resetErrorFlag();

        HeartrateRecord rowInfo = new HeartrateRecord(
                MiBandDatabaseHelper.parseInt(cursor, "time"),
                MiBandDatabaseHelper.parseInt(cursor, "hr"));

        if (MiBandDatabaseHelper.hasError()) {
            AppUtils.logError("HeartrateDB.ParseRow error");
            return null;
        }

        return rowInfo;
    }

    /**
     * The caller's list is changed: readings below 20 are removed from it before the rows are
     * written. An empty list does nothing.
     */
    public static void insertData(ArrayList<HeartrateRecord> data)
    {
        if (data.size() > 0) {
            HeartrateRecord recordData;
            Log.d("MBM", "HeartrateDB.InsertData " + data.size());
            database.beginTransaction();

            // REPLACE overwrites any row that has the same time, so readings received again
            // replace the stored value and do not make the insert fail.
            final String stmtSql = "REPLACE INTO " + tableName + " (time, hr) values (?, ?);";
            final SQLiteStatement stmt = database.compileStatement(stmtSql);

            // отбрасываем значения пульса ниже 20
            for (int i = data.size() - 1; i >= 0; i--)
                if (data.get(i).heartrate < 20)
                    data.remove(i);

            for(int j = 0; j < data.size(); j++) {
                recordData = data.get(j);
                stmt.bindLong(1, recordData.time);
                stmt.bindLong(2, recordData.heartrate);
                Log.d("MBM", "HeartrateDB.InsertData time=" + AppUtils.formatTime(recordData.time) + ",hr=" + recordData.heartrate);
                stmt.executeInsert();
                // Clearing the bindings readies the compiled statement for the next record.
                stmt.clearBindings();
            }
            // The batch is committed only after every record has been executed.
            database.setTransactionSuccessful();
            database.endTransaction();

            // If every reading was below 20, the redraw and sync are skipped. Past readings from a
            // sync only redraw the charts; the current pulse is the band's live reading.
            if (data.size() > 0) {
                HeartrateFragment.refreshData();

                if (MainService.settings.gfSync == 1)
                    DataSync.syncHeartrateData(MainService.context, data, false);
            }
        }
    }

    /**
     * Returns the number of stored readings, 0 when there is no database, or -1 if the query gives
     * back no row.
     */
    public static int getCount()
    {
        if (database == null) {
            AppUtils.logError("HeartrateDB.GetCount mDB == null");
            return 0;
        }

        Cursor cursor = database.rawQuery("SELECT COUNT(time) FROM " + tableName,null);
        int count = -1;

        if (cursor.moveToFirst())
            count = cursor.getInt(0);

        cursor.close();

        return count;
    }

    /**
     * Averages hr over the half-open range [startTime, endTime); -1 means there is no database.
     * getInt reads the SQL average as an integer.
     */
    public static int getAverageHeartrate(int startTime, int endTime)
    {
        if (database == null) {
            AppUtils.logError("HeartrateDB.GetHeartrateInTimeRange mDB == null");
            return -1;
        }

        Cursor cursor = database.rawQuery(
                "SELECT AVG(hr) FROM " + tableName +
                        " WHERE time >=" + startTime +
                        " AND time <" + endTime, null);
        int avg = -1;

        if (cursor.moveToFirst()) {
            avg = cursor.getInt(0);
        }
        cursor.close();

        return avg;
    }

    /**
     * Lowest hr in [startTime, endTime), with -1 when there is no database.
     */
    public static int getMinHeartrate(int startTime, int endTime)
    {
        if (database == null) {
            AppUtils.logError("HeartrateDB.GetMinHeartrateInTimeRange mDB == null");
            return -1;
        }

        Cursor cursor = database.rawQuery(
                "SELECT MIN(hr) FROM " + tableName +
                        " WHERE time >=" + startTime +
                        " AND time <" + endTime, null);
        int min = -1;

        if (cursor.moveToFirst()) {
            min = cursor.getInt(0);
        }
        cursor.close();

        return min;
    }

    /**
     * Highest hr in [startTime, endTime), with -1 when there is no database.
     */
    public static int getMaxHeartrate(int startTime, int endTime)
    {
        if (database == null) {
            AppUtils.logError("HeartrateDB.GetMinHeartrateInTimeRange mDB == null");
            return -1;
        }

        Cursor cursor = database.rawQuery(
                "SELECT MAX(hr) FROM " + tableName +
                        " WHERE time >=" + startTime +
                        " AND time <" + endTime, null);
        int max = -1;

        if (cursor.moveToFirst()) {
            max = cursor.getInt(0);
        }
        cursor.close();

        return max;
    }

    /**
     * Вставляет в таблицу новую запись о пульсе
     * @param timestamp Метка времени
     * @param heartrate Пульс
     */
    public static void insertHeartrateRow(int timestamp, int heartrate)
    {
        // Only strictly increasing timestamps get through. Example: after 1000 is stored, 1000 and
        // 999 are ignored and 1001 is written.
        if (timestamp <= lastInsertedTime)
            return;

        lastInsertedTime = timestamp;

        ContentValues heartInfo = new ContentValues();
        heartInfo.put("time", timestamp);
        heartInfo.put("hr", heartrate);
        // insert in the database
        if(database != null) {
            // insert is used here, not REPLACE, and the guard above keeps repeated times out.
            // Because time is the integer primary key, it is also the rowid, so the logged rowID
            // equals timestamp on success.
            long rowID = database.insert(tableName, null, heartInfo);
            Log.d("MBM", "HeartrateDB.InsertHeartrateRow row inserted, time=" + rowID + ", hr=" + heartrate);

            // Only readings that reach the table are passed on to HeartrateUtil.onPulseReceived.
            HeartrateUtil.onPulseReceived(heartrate);

            if (MainService.settings.gfSync == 1) {
                DataSync.syncHeartrateRecord(MainService.context, new HeartrateRecord(timestamp, heartrate), false);
            }
        } else {
            AppUtils.logError("HeartrateDB.InsertHeartrateRow mDB == null");
        }
    }
}
