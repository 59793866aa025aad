/*
 * Stores alarms in one SQLite table and converts between its rows and Alarm objects. createTable
 * must run first, because it is the only place the shared static mDB handle is set; every other
 * method logs an error and returns null, false, -1 or nothing when mDB is null. Reads go through
 * parseAlarm, which maps every column by name and yields null if any column failed to parse.
 * Writes go through toContentValues, which leaves out id so the database assigns it. Rows are
 * selected by id, timer_id or alarm_index, and a reorder in TimerManager rebuilds the table with
 * dropTable, createTable and insertAlarm.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class AlarmDatabase {

	/**
	 * Name of the table that every query here targets; changing it at runtime points all methods
	 * at a different table.
	 */
	public static String tableName = "alarm";
    /**
     * Shared handle set only by createTable; all reads and writes in this class go through it.
     */
    public static SQLiteDatabase mDB;



    // Returns true if the table did not exist before this call
    public static boolean createTable(SQLiteDatabase db) {
        mDB = db;
        boolean result = false;

        // The probe query throws when the table is missing, which sets result to true; CREATE
        // TABLE IF NOT EXISTS then leaves an existing table and its rows untouched. Example: the
        // first run on a new database returns true, and a later run on the same database returns
        // false.
        try {
            mDB.query (tableName, null, null, null, null, null, null).close();
        } catch (Exception e) {
            result = true;
        }

        // These column names must stay in step with parseAlarm and toContentValues, which address
        // columns by name; id is the only column that toContentValues does not write.
        mDB.execSQL("CREATE TABLE IF NOT EXISTS " + "`" + tableName + "`" + " ("
                + "`id`" + " integer primary key autoincrement,"
                + "`repeat_mode`" + " integer,"
                + "`label`" + " text,"
                + "`timer_id`" + " integer,"
                + "`alarm_index`" + " integer,"
                + "`alarm_repeat_enabled`" + " integer,"
                + "`alarm_repeat_interval`" + " integer,"
                + "`error_of_write`" + " integer,"
                + "`smart_native`" + " integer,"
                + "`smart_time`" + " integer,"
                + "`smart_min_next_time`" + " integer,"
                + "`enabled`" + " integer,"
                + "`repeat_interval_hour`" + " integer,"
                + "`repeat_interval_minute`" + " integer,"
                + "`repeat_days`" + " integer,"
                + "`repeat_start_time_hour`" + " integer,"
                + "`repeat_start_time_minute`" + " integer,"
                + "`repeat_end_time_hour`" + " integer,"
                + "`repeat_end_time_minute`" + " integer,"
                + "`timer_time_hour`" + " integer,"
                + "`timer_time_minute`" + " integer,"
                + "`timer_duration`" + " integer,"
                + "`timer_interval_hour`" + " integer,"
                + "`timer_interval_minute`" + " integer,"
                + "`timer_start_time`" + " integer,"
                + "`hour`" + " integer,"
                + "`minute`" + " integer,"
                + "`notification_icon`" + " integer,"
                + "`notification_icon2`" + " integer,"
                + "`notification_icon_swap_delay`" + " integer,"
                + "`vibration_time`" + " integer,"
                + "`vibration_delay`" + " integer,"
                + "`vibration_count`" + " integer,"
                + "`color`" + " integer,"
                + "`user_text`" + " text,"
                + "`text_type`" + " integer,"
                + "`notification_template`" + " text,"
                + "`notification_type`" + " integer,"
                + "`notification_repeat_count`" + " integer,"
                + "`notification_repeat_delay`" + " integer,"
                + "`miband_version`" + " integer"
                + ");");

        return result;
    }

    public static void dropTable(SQLiteDatabase db) {
        Log.d("MBM", "AlarmDB.DropTable");
        // Drops the table with all its rows; mDB is not cleared, so createTable on the same handle
        // can rebuild it, as TimerManager does after a reorder.
        db.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }
	
	/**
	 * Reads the cursor's current row without moving the cursor. The helper's error flag is reset
	 * first so an error from an earlier row cannot fail this one; each parse call may set the
	 * flag, and if any did, the whole row yields null rather than a partly filled Alarm.
	 */
	static Alarm parseAlarm(Cursor cursor) {
        Alarm r;

		MiBandDatabaseHelper.resetErrorFlag();

        int _id = MiBandDatabaseHelper.parseInt(cursor, "id");
		int _repeat_mode = MiBandDatabaseHelper.parseInt(cursor, "repeat_mode");
        String _label = MiBandDatabaseHelper.parseString(cursor, "label");
		int _timer_id = MiBandDatabaseHelper.parseInt(cursor, "timer_id");
		int _alarm_index = MiBandDatabaseHelper.parseInt(cursor, "alarm_index");

        int _alarm_repeat_enabled = MiBandDatabaseHelper.parseInt(cursor, "alarm_repeat_enabled");
        int _alarm_repeat_interval = MiBandDatabaseHelper.parseInt(cursor, "alarm_repeat_interval");
        int _error_of_write = MiBandDatabaseHelper.parseInt(cursor, "error_of_write");
        int _smart_native = MiBandDatabaseHelper.parseInt(cursor, "smart_native");
        int _smart_time = MiBandDatabaseHelper.parseInt(cursor, "smart_time");
        int _smart_min_next_time = MiBandDatabaseHelper.parseInt(cursor, "smart_min_next_time");


		int _enabled = MiBandDatabaseHelper.parseInt(cursor, "enabled");
        int _repeat_interval_hour = MiBandDatabaseHelper.parseInt(cursor, "repeat_interval_hour");
        int _repeat_interval_minute = MiBandDatabaseHelper.parseInt(cursor, "repeat_interval_minute");
        int _repeat_days = MiBandDatabaseHelper.parseInt(cursor, "repeat_days");

        int _repeat_start_time_hour = MiBandDatabaseHelper.parseInt(cursor, "repeat_start_time_hour");
        int _repeat_start_time_minute = MiBandDatabaseHelper.parseInt(cursor, "repeat_start_time_minute");

        int _repeat_end_time_hour = MiBandDatabaseHelper.parseInt(cursor, "repeat_end_time_hour");
        int _repeat_end_time_minute = MiBandDatabaseHelper.parseInt(cursor, "repeat_end_time_minute");

        int _timer_time_hour = MiBandDatabaseHelper.parseInt(cursor, "timer_time_hour");
        int _timer_time_minute = MiBandDatabaseHelper.parseInt(cursor, "timer_time_minute");

        int _timer_duration = MiBandDatabaseHelper.parseInt(cursor, "timer_duration");
        int _timer_interval_hour = MiBandDatabaseHelper.parseInt(cursor, "timer_interval_hour");
        int _timer_interval_minute = MiBandDatabaseHelper.parseInt(cursor, "timer_interval_minute");
        int _timer_start_time = MiBandDatabaseHelper.parseInt(cursor, "timer_start_time");

        int _hour = MiBandDatabaseHelper.parseInt(cursor, "hour");
        int _minute = MiBandDatabaseHelper.parseInt(cursor, "minute");

        int _notification_icon = MiBandDatabaseHelper.parseInt(cursor, "notification_icon");
        int _notification_icon2 = MiBandDatabaseHelper.parseInt(cursor, "notification_icon2");
        int _notification_icon_swap_delay = MiBandDatabaseHelper.parseInt(cursor, "notification_icon_swap_delay");
        int _vibration_time = MiBandDatabaseHelper.parseInt(cursor, "vibration_time");
        int _vibration_delay = MiBandDatabaseHelper.parseInt(cursor, "vibration_delay");
        int _vibration_count = MiBandDatabaseHelper.parseInt(cursor, "vibration_count");
        int _color = MiBandDatabaseHelper.parseInt(cursor, "color");
        String _user_text = MiBandDatabaseHelper.parseString(cursor, "user_text");
        int _text_type = MiBandDatabaseHelper.parseInt(cursor, "text_type");
        String _notification_template = MiBandDatabaseHelper.parseString(cursor, "notification_template");
        int _notification_type = MiBandDatabaseHelper.parseInt(cursor, "notification_type");
        int _notification_repeat_count = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_count");
        int _notification_repeat_delay = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_delay");

        int _miband_version = MiBandDatabaseHelper.parseInt(cursor, "miband_version");

		if (MiBandDatabaseHelper.hasError()) { 
			AppUtils.logError("AlarmDB.ParseRow error");
			r = null;
		} else r = new Alarm (
                _id, _repeat_mode, _label, _timer_id, _alarm_index,
                _alarm_repeat_enabled, _alarm_repeat_interval, _error_of_write, _smart_native, _smart_time, _smart_min_next_time,
                _enabled, _repeat_interval_hour, _repeat_interval_minute, _repeat_days,
                _repeat_start_time_hour, _repeat_start_time_minute, _repeat_end_time_hour, _repeat_end_time_minute,
                _timer_time_hour, _timer_time_minute,
                _timer_duration, _timer_interval_hour, _timer_interval_minute, _timer_start_time,
                _hour, _minute,
                _notification_icon, _notification_icon2, _notification_icon_swap_delay,
                _vibration_time, _vibration_delay, _vibration_count,
                _color,
                _user_text, _text_type,
                _notification_template,
                _notification_type, _notification_repeat_count, _notification_repeat_delay,
                _miband_version);

		return r;
	}

	
	/**
	 * Returns every row. An empty table gives an empty list, but a missing handle or any row that
	 * fails to parse gives null and discards the rows already read; TimerManager.updateListView
	 * logs that null and skips the refresh.
	 */
	public static ArrayList<Alarm> getAllAlarms()
	{
		ArrayList<Alarm> result = null;
		if (mDB == null) AppUtils.logError("AlarmDB.GetList mDB == null");
		else {
			// No ORDER BY is given, so rows come back in whatever order SQLite returns for a plain
			// scan of the table.
			Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);
			result = new ArrayList<>();
			if (cursor.moveToFirst()) do {
				Alarm rowInfo = parseAlarm(cursor);
				if (rowInfo == null) {
					AppUtils.logError("AlarmDB.GetList rowInfo == null");
					result = null;
					break;
				} else {
					result.add(rowInfo);
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns the first row whose given column equals id, or null when there is no match, the
	 * handle is missing or the row fails to parse; each of these null cases is logged as an error.
	 * column is put into the selection text as written, so it has to be one of the table's column
	 * names.
	 */
	public static Alarm getAlarmByColumn (int id, String column) {
		Alarm result = null;
		if (mDB == null) AppUtils.logError("AlarmDB.GetRow mDB == null");
		else {
			Cursor cursor = mDB.query(tableName, null, column + "=" + id, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = parseAlarm(cursor);
				}
				cursor.close();
			}
			 if (result == null) AppUtils.logError("AlarmDB.GetRow alarmDBInfo == null");
		}
		return result;
	}

    /**
     * Works like getAlarmByColumn on alarm_index but only matches repeat_mode 4 rows, and a
     * missing match is logged at debug level rather than as an error.
     */
    public static Alarm getAlarmByIndex (int id) {
        Alarm result = null;
        if (mDB == null) AppUtils.logError("AlarmDB.GetRowByIndex mDB == null");
        else {
            Cursor cursor = mDB.query(tableName, null, "alarm_index=" + id + " AND repeat_mode=4", null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = parseAlarm(cursor);
                }
                cursor.close();
            }
            if (result == null) Log.d("MBM", "AlarmDB.GetRowByIndex alarmDBInfo == null");
        }
        return result;
    }
	
	/**
	 * True when at least one row has this timer_id; a missing handle also gives false, so callers
	 * cannot tell that case apart from no match.
	 */
	public static boolean isTimerIdExists (int id) {
		boolean result = false;
		if (mDB == null) AppUtils.logError("AlarmDB.IsTimerIdExists mDB == null");
		else {
			Cursor cursor = mDB.query(tableName, null, "timer_id=" + id, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = true;
				}
				cursor.close();
			}
		}
		return result;
	} 

    /**
     * The same check against alarm_index across all repeat modes, unlike getAlarmByIndex, which
     * only looks at mode 4 rows.
     */
    public static boolean isAlarmIndexExists (int id) {
        boolean result = false;
        if (mDB == null) AppUtils.logError("AlarmDB.IsAlarmIndexExists mDB == null");
        else {
            Cursor cursor = mDB.query(tableName, null, "alarm_index=" + id, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = true;
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the new row id cast to int, or -1 when mDB is null; a -1 failure result from
     * SQLiteDatabase.insert passes through unchanged. The id field of the passed Alarm is neither
     * used nor updated.
     */
    public static int insertAlarm (Alarm alarmDbInfo) {
		int result = -1;
		ContentValues cv = toContentValues(alarmDbInfo);
		if (mDB == null) AppUtils.logError("AlarmDB.InsertRow mDB == null");
		else {
            Log.d("MBM", "AlarmDB.InsertRow mDB.insert");
			long id = mDB.insert(tableName, null, cv);
			result = (int) id;
			Log.d ("MBM", "AlarmDB.InsertRow row inserted, ID = " + result);
		}
		return result;
	}
	
	/**
	 * Builds the column map for both insert and update. id is left out, so an insert gets a fresh
	 * id and an update never changes the key; every other table column is written.
	 */
	static ContentValues toContentValues (Alarm alarmDbInfo) {
		ContentValues cv = new ContentValues();
		// no id
        cv.put("repeat_mode", alarmDbInfo.repeatMode);
		cv.put("label", alarmDbInfo.label);
		cv.put("timer_id", alarmDbInfo.timerId);

        cv.put("alarm_index", alarmDbInfo.alarmIndex);
        cv.put("alarm_repeat_enabled", alarmDbInfo.alarmRepeatEnabled);
        cv.put("alarm_repeat_interval", alarmDbInfo.alarmRepeatInterval);
        cv.put("error_of_write", alarmDbInfo.errorOfWrite);
        cv.put("smart_native", alarmDbInfo.smartNative);
        cv.put("smart_time", alarmDbInfo.smartTime);
        cv.put("smart_min_next_time", alarmDbInfo.smartMinNextTime);

		cv.put("enabled", alarmDbInfo.enabled);
        cv.put("repeat_interval_hour", alarmDbInfo.repeatIntervalHour);
        cv.put("repeat_interval_minute", alarmDbInfo.repeatIntervalMinute);
        cv.put("repeat_days", alarmDbInfo.repeatDays);

        cv.put("repeat_start_time_hour", alarmDbInfo.repeatStartTimeHour);
        cv.put("repeat_start_time_minute", alarmDbInfo.repeatStartTimeMinute);
        cv.put("repeat_end_time_hour", alarmDbInfo.repeatEndTimeHour);
        cv.put("repeat_end_time_minute", alarmDbInfo.repeatEndTimeMinute);

        cv.put("timer_time_hour", alarmDbInfo.timerTimeHour);
        cv.put("timer_time_minute", alarmDbInfo.timerTimeMinute);

        cv.put("timer_duration", alarmDbInfo.timerDuration);
        cv.put("timer_interval_hour", alarmDbInfo.timerIntervalHour);
        cv.put("timer_interval_minute", alarmDbInfo.timerIntervalMinute);
        cv.put("timer_start_time", alarmDbInfo.timerStartTime);

        cv.put("hour", alarmDbInfo.hour);
        cv.put("minute", alarmDbInfo.minute);

        cv.put("notification_icon", alarmDbInfo.notificationIcon);
        cv.put("notification_icon2", alarmDbInfo.notificationIcon2);
        cv.put("notification_icon_swap_delay", alarmDbInfo.notificationIconSwapDelay);
        cv.put("vibration_time", alarmDbInfo.vibrationTime);
        cv.put("vibration_delay", alarmDbInfo.vibrationDelay);
        cv.put("vibration_count", alarmDbInfo.vibrationCount);
        cv.put("color", alarmDbInfo.color);
        cv.put("user_text", alarmDbInfo.userText);
        cv.put("text_type", alarmDbInfo.textType);
        cv.put("notification_template", alarmDbInfo.notificationTemplate);
        cv.put("notification_type", alarmDbInfo.notificationType);
        cv.put("notification_repeat_count", alarmDbInfo.notificationRepeatCount);
        cv.put("notification_repeat_delay", alarmDbInfo.notificationRepeatDelay);

        cv.put("miband_version", alarmDbInfo.mibandVersion);
		return cv;
	}
	
	public static void updateAlarm (Alarm alarmDbInfo) {
		ContentValues cv = toContentValues(alarmDbInfo);
		if (mDB == null) AppUtils.logError("AlarmDB.UpdateRow mDB == null");
		else {
			Log.d ("MBM", "AlarmDB.UpdateRow mDB.update");
			AppUtils.logContentValues(cv, "AlarmDB.UpdateRow");
			// The row is matched by the Alarm's id, bound as a selection argument; 0 means no such
			// id, and any count other than exactly 1 is logged as an error but not reported to the
			// caller.
			int rows = mDB.update(tableName, cv, "id = ?",
					new String[] { String.valueOf(alarmDbInfo.id) });
			if (rows == 1) Log.d("MBM", "AlarmDB.UpdateRow updated"); else
				AppUtils.logError("AlarmDB.UpdateRow error rows=" + rows);
		}
	} 
	
	public static void removeAlarm (int id) {
		if (mDB == null) AppUtils.logError("AlarmDB.RemoveRow mDB == null");
		else {
			Log.d("MBM", "AlarmDB.RemoveRow mDB.delete");
			// The number of deleted rows is not checked, so an unknown id removes nothing without
			// any error being logged.
			mDB.delete(tableName, "id = " + id, null);
			Log.d ("MBM", "AlarmDB.RemoveRow row deleted, ID = " + id);
		}
	}
	

	/**
	 * Opens a cursor over the whole table, moves it to the last row and closes it; no row is read
	 * or changed. TimerManager calls this after reinserting all rows.
	 */
	static void fixList() {
		if (mDB == null) AppUtils.logError("AlarmDB.FixList mDB == null");
		else {
			Cursor cursor = mDB.query(tableName, null, null, null, null, null, null);
			cursor.moveToLast();
			cursor.close();
		}
	}
	
}
