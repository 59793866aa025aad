/*
 * Keeps scale measurements in one SQLite table keyed by time. createTable stores the database in a
 * static field shared by the other methods. save inserts with replace-on-conflict, so a second
 * measurement at the same second overwrites the first. getWeights reads rows back in time order
 * into WeightRecord objects.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static access to the weight table: one row per finished scale measurement, keyed by its time
 * (Unix seconds), so a measurement seen live and again in the scale's history is stored once.
 * createTable must run first; until then every method logs an error and does nothing.
 */
public class WeightDataStore {

    public static String tableName = "weight";
    /**
     * One database for the whole process, set only by createTable and visible to the package.
     */
    static SQLiteDatabase database;

    /**
     * Binds the database and creates the table if needed. Returns true when it was missing.
     */
    public static boolean createTable(SQLiteDatabase db) {
        database = db;
        boolean isNewTable = false;
        try {
            // Probe query: a missing table makes it throw, which marks the table as new. The
            // returned cursor is closed at once.
            database.query(tableName, null, null, null, null, null, null).close();
        } catch (Exception e) {
            isNewTable = true;
        }
        // Runs even when the probe succeeded; IF NOT EXISTS makes it a no-op then.
        database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (`time` integer primary key,`weight` real);");
        return isNewTable;
    }

    /**
     * Stores the finished measurements of the list (live readings before the scale settles are
     * skipped). A null list, as a failed history fetch returns, stores nothing.
     */
    public static void save(ArrayList<WeightData> data) {
        if (database == null) {
            AppUtils.logError("WeightDB.Save mDB == null");
            return;
        }
        if (data == null) return;
        for (WeightData d : data) {
            // Zero and negative weights are skipped as well as unfinished readings.
            if (!d.isFinished() || d.getValueKg() <= 0.0f) continue;
            ContentValues cv = new ContentValues();
            cv.put("time", d.date);
            cv.put("weight", d.getValueKg());
            // Replace on the time key: with two readings in the same second, e.g. 72.4 then 72.6
            // kg, only 72.6 remains.
            database.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            Log.d("MBM", "WeightDB.Save time=" + d.date + ", weight=" + d.getValueKg());
        }
    }

    /**
     * Measurements taken at or after fromTime (Unix seconds), oldest first; null without a
     * database.
     */
    public static ArrayList<WeightRecord> getWeights(long fromTime) {
        if (database == null) {
            AppUtils.logError("WeightDB.GetWeights mDB == null");
            return null;
        }
        // fromTime is bound as a string. SQLite converts it to a number for the comparison because
        // the time column has integer affinity.
        Cursor cursor = database.query(tableName, null, "time >= ?", new String[]{String.valueOf(fromTime)}, null, null, "time ASC");
        ArrayList<WeightRecord> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // time is read as int and weight as float, the types WeightRecord holds.
            list.add(new WeightRecord(cursor.getInt(cursor.getColumnIndex("time")), cursor.getFloat(cursor.getColumnIndex("weight"))));
        }
        cursor.close();
        return list;
    }
}
