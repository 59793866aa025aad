/*
 * Stores per-minute activity samples in a SQLite table keyed by Unix time in seconds, through a
 * static database handle that initialize must set before any other method runs. insertData gives
 * each sample a timestamp 60 s after the one before it, drops samples already synced or with
 * negative fields, and writes the rest in one transaction. It then forwards them to DataSync when
 * that setting is on and passes heart rates in the accepted range to HeartrateDatabase. The read
 * methods select rows by time range, take the last row, or sum steps, and turn each row into an
 * ActivityData2 through ParseRow.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

public class StepsDB {

    public static String TABLE_NAME = "steps";

    static SQLiteDatabase database;

    /**
     * time is the timestamp just before the first sample, and the return value is the timestamp of
     * the last sample, so a caller can chain batches. Example: time=1000 with 3 samples gives
     * 1060, 1120 and 1180 and returns 1180.
     */
    public static int insertData(ArrayList<ActivityData> data, int time) {
        Log.d("MBM", "StepsDB.InsertData " + data.size());
        ArrayList<HeartrateRecord> heartrates = new ArrayList<>();
        ArrayList<ActivityData2> activityList = new ArrayList<>();
        database.beginTransaction();
        SQLiteStatement stmt = database.compileStatement(
                "INSERT INTO " + TABLE_NAME + " (time, intensity, steps, category) values (?, ?, ?, ?);");
        for (int i = 0; i < data.size(); i++) {
            // The time advances before the skip checks, so a skipped sample still uses up its
            // minute and later samples keep their correct times.
            time = time + 60;
            // Samples at or before the last sync time are treated as already stored and are not
            // inserted again.
            if (time <= MainService.settings.lastSyncTime) {
                continue;
            }
            ActivityData activity = data.get(i);
            if (activity.steps < 0 || activity.intensity < 0 || activity.category < 0) {
                continue;
            }
            stmt.bindLong(1, time);
            stmt.bindLong(2, activity.intensity);
            stmt.bindLong(3, activity.steps);
            stmt.bindLong(4, activity.category);
            activityList.add(new ActivityData2(time, activity.intensity, activity.steps, activity.category));
            // Values below 20 and the two values 0xFE and 0xFF are left out of the heart rate
            // list.
            if (activity.heartRate >= 20 && activity.heartRate != 0xFE && activity.heartRate != 0xFF) {
                heartrates.add(new HeartrateRecord(time, activity.heartRate));
            }
            Log.d("MBM", "StepsDB.InsertData time=" + AppUtils.formatDateTime(time) + ",category=" + activity.category + ",intensity=" + activity.intensity + ",steps=" + activity.steps + ",hr=" + activity.heartRate);
            // time is the primary key, so a repeated minute raises a constraint exception; it is
            // logged and the loop moves on to the next sample.
            try {
                stmt.executeInsert();
            } catch (SQLiteConstraintException e) {
                AppUtils.logError("StepsDB.InsertData exception=" + e.toString());
            }
            // Clearing the bindings lets the same compiled statement be reused for the next row.
            stmt.clearBindings();
        }
        // The transaction is always marked successful, so rows inserted around a logged constraint
        // failure are still committed.
        database.setTransactionSuccessful();
        database.endTransaction();

        // activityList holds every sample that passed the checks, including any whose insert
        // failed on a duplicate time.
        if (MainService.settings.gfSync == 1) {
            DataSync.syncStepsData(MainService.context, activityList, false);
        }

        Log.d("MBM", "StepsDB.InsertData sleep assist heartrate data insert...");
        HeartrateDatabase.insertData(heartrates);
        return time;
    }

    /**
     * Returns rows where startTime <= time < endTime. It returns null if the database is unset or
     * any row fails to parse, and an empty list if no rows match.
     */
    public static ArrayList<ActivityData2> getData(int startTime, int endTime) {
        if (database == null) {
            AppUtils.logError("StepsDB.GetData mDB == null");
            return null;
        }
        final Cursor cursor = database.query(TABLE_NAME, null, "time >= ? AND time < ?",
                new String[]{String.valueOf(startTime), String.valueOf(endTime)},
                null, null, null
        );
        ArrayList<ActivityData2> dataList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ActivityData2 rowInfo = ParseRow(cursor);
                if (rowInfo == null) {
                    AppUtils.logError("StepsDB.GetData rowInfo == null");
                    return null;
                }
                dataList.add(rowInfo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dataList;
    }

    public static ActivityData2 getLastValue() {
        if (database == null) {
            AppUtils.logError("StepsDB.GetLastValue mDB == null");
            return null;
        }
        // The query has no ORDER BY, so moveToLast takes whichever row the query happens to return
        // last.
        final Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, null);
        ActivityData2 rowInfo = null;
        if (cursor.moveToLast()) {
            rowInfo = ParseRow(cursor);
            if (rowInfo == null) {
                AppUtils.logError("StepsDB.GetLastValue rowInfo == null");
                return null;
            }
        }
        cursor.close();
        if (rowInfo == null) {
            return null;
        } else {
            return rowInfo;
        }
    }

    /**
     * The helper's error flag is reset first, so hasError reports only failures from these four
     * columns, and any failure makes this return null.
     */
    static ActivityData2 ParseRow(Cursor cursor) {
        MiBandDatabaseHelper.resetErrorFlag();
        int timestamp = MiBandDatabaseHelper.parseInt(cursor, "time");
        int intensity = MiBandDatabaseHelper.parseInt(cursor, "intensity");
        int steps = MiBandDatabaseHelper.parseInt(cursor, "steps");
        int category = MiBandDatabaseHelper.parseInt(cursor, "category");
        if (MiBandDatabaseHelper.hasError()) {
            AppUtils.logError("StepsDB.ParseRow error");
            return null;
        }
        ActivityData2 rowInfo = new ActivityData2(timestamp, intensity, steps, category);
        return rowInfo;
    }

    public static void initialize(SQLiteDatabase db) {
        database = db;
        // Because time is the primary key, the table can hold at most one row per second.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` " +
                "(`time` integer primary key,`intensity` integer,`steps` integer,`category` integer);"
        );
    }

    /**
     * Sums steps where start <= time < end, building the SQL directly from the two ints. It
     * returns -1 when the database is unset.
     */
    public static int getStepsInTimeRange(int start, int end) {
        if (database == null) {
            AppUtils.logError("StepsDB.GetStepsInTimeRange mDB == null");
            return -1;
        }
        Cursor cursor = database
                .rawQuery("SELECT SUM(steps) FROM " + StepsDB.TABLE_NAME + " WHERE time >=" + start + " AND time <" + end, null);
        // Stays -1 if the cursor returns no row.
        int steps = -1;
        if (cursor.moveToFirst()) {
            steps = cursor.getInt(0);
        }
        cursor.close();
        return steps;
    }
}
