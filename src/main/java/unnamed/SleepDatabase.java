/*
 * Stores sleep periods in one SQLite table and rebuilds them from stored activity data. init must
 * run first, because it puts the database handle in a static field. Every other method except
 * updateSleepData checks that field first, and logs and returns null or nothing when it is unset.
 * Reads go through parseRow, which turns the current cursor row into a SleepPeriod, and writes put
 * the same eight data columns into ContentValues. updateSleepData ties these together: it runs
 * SleepAnalyzer over step data, removes stored rows from the first new period onward, and then
 * inserts each new period that overlaps nothing still stored.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;

public class SleepDatabase {
	/**
	 * Shared handle set by init. It stays null until then, which each public method except
	 * updateSleepData checks before touching the table.
	 */
	static SQLiteDatabase database;
	public static String tableName = "sleep";

	/**
	 * id is left out, so updateRow never rewrites the key; the row to change is picked by the id
	 * in its where clause instead.
	 */
	static ContentValues toContentValues(SleepPeriod row) {
		ContentValues values = new ContentValues();
		values.put("start_time", row.startTime);
		values.put("end_time", row.endTime);
		values.put("awake", row.awake);
		values.put("deep", row.deep);
		values.put("light", row.light);
		values.put("stages", row.stages);
		values.put("deleted", row.deleted);
		values.put("manually", row.manually);
		return values;
	}

	static SleepPeriod parseRow(Cursor c) {
		// Clears the helper's error flag so that the hasError check below reflects only the reads
		// of this row.
		MiBandDatabaseHelper.resetErrorFlag();

		int id = MiBandDatabaseHelper.parseInt(c, "id");
		int startTime = MiBandDatabaseHelper.parseInt(c, "start_time");
		int endTime = MiBandDatabaseHelper.parseInt(c, "end_time");
		int awake = MiBandDatabaseHelper.parseInt(c, "awake");
		int deep = MiBandDatabaseHelper.parseInt(c, "deep");
		int light = MiBandDatabaseHelper.parseInt(c, "light");
		String stages = MiBandDatabaseHelper.parseString(c, "stages");
		int deleted = MiBandDatabaseHelper.parseInt(c, "deleted");
		int manually = MiBandDatabaseHelper.parseInt(c, "manually");

		// A column that fails to read makes the whole row null rather than a partly filled
		// SleepPeriod, and every caller here treats null as a failure.
		if(MiBandDatabaseHelper.hasError()) {
			AppUtils.logError("SleepDB.ParseRow error");
			return null;
		}

		return new SleepPeriod(id, startTime, endTime, awake, deep, light, stages, deleted, manually);
	}

	/**
	 * IF NOT EXISTS keeps stored data when init runs again. Because id is an integer primary key,
	 * SQLite assigns it on insert.
	 */
	public static void init(SQLiteDatabase db) {
		database = db;
		database.execSQL("CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
				"`id` integer primary key," +
				"`start_time` integer," +
				"`end_time` integer," +
				"`awake` integer," +
				"`deep` integer," +
				"`light` integer," +
				"`stages` text," +
				"`deleted` integer," +
				"`manually` integer" +
				");");
	}

	public static void updateRow(SleepPeriod row) {
		ContentValues values = toContentValues(row);

		if(database == null) {
			AppUtils.logError("SleepDB.UpdateRow mDB == null");
			return;
		} else {
			Log.d("MBM", "SleepDB.UpdateRow mDB.update");
		}

		AppUtils.logContentValues(values, "SleepDB.UpdateRow");

		// Overwrites every data column of the row whose id equals row.id. A count other than one,
		// such as zero when that id no longer exists, is only logged.
		int rows = database.update(tableName, values, "id = ?", new String[]{String.valueOf(row.id)});

		if (rows == 1) {
			Log.d("MBM", "SleepDB.UpdateRow updated");
		} else {
			AppUtils.logError("SleepDB.UpdateRow error rows=" + rows);
		}
	}

	public static void addSleep(SleepPeriod row) {
		ContentValues cv = new ContentValues();
		cv.put("start_time", row.startTime);
		cv.put("end_time", row.endTime);
		cv.put("awake", row.awake);
		cv.put("deep", row.deep);
		cv.put("light", row.light);
		cv.put("stages", row.stages);
		cv.put("deleted", row.deleted);
		cv.put("manually", row.manually);
		if (database == null) {
			AppUtils.logError("SleepDB.AddSleep mDB == null");
			return;
		}

		// SQLite assigns the id, so row.id is ignored here. The insert result is not checked.
		database.insert(tableName, null, cv);

		Log.d("MBM", "SleepDB.AddSleep row inserted, start_time=" + row.startTime + ", end_time=" + row.endTime + ", stages=" + row.stages);
	}

	public static SleepPeriod getRow(int id) {
		if (database == null) {
			AppUtils.logError("SleepDB.GetRow mDB == null");
			return null;
		}

		// Returns null when no row has this id, as well as when parsing fails.
		Cursor userCursor = database.query(
				tableName, null, "id=" + id, null, null, null, null);
		SleepPeriod sleepDBInfo = null;
		if (userCursor != null) {
			if (userCursor.moveToFirst()) {
				sleepDBInfo = parseRow(userCursor);
			}
			userCursor.close();
		}

		if (sleepDBInfo == null) {
			AppUtils.logError("SleepDB.GetRow sleepDBInfo == null");
			return null;
		}

		return sleepDBInfo;
	}

	public static SleepPeriod getLastSleep(boolean excludeDeleted) {
		if (database == null) {
			AppUtils.logError("SleepDB.GetLastSleep mDB == null");
			return null;
		}

		// Sorting by end_time ascending and moving to the last row gives the period that ends
		// latest. With excludeDeleted false the selection is empty, so rows flagged deleted are
		// considered too.
		Cursor c = database.query(
				tableName, null, excludeDeleted ? ("deleted = 0") : "", null, null, null, "end_time ASC"); //последний

		if (c.moveToLast()) {
			SleepPeriod rowInfo = parseRow(c);
			if (rowInfo == null) {
				AppUtils.logError("SleepDB.GetLastSleep rowInfo == null");
				return null;
			} else {
				// The caller gets a copy of the parsed period.
				SleepPeriod period = new SleepPeriod(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake, rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually);
				c.close();
				return period;
			}
		}

		c.close();
		return null;
	}

	public static void removeSleepDataFrom(int startTime) {
		if (database == null) {
			AppUtils.logError("SleepDB.RemoveSleepDataFrom mDB == null");
			return;
		} else {
			Log.d("MBM", "SleepDB.RemoveSleepDataFrom mDB.delete");
		}

		// With startTime 0, every row starting at or after 0 is removed, including rows flagged
		// deleted or manual; any other value spares those two kinds. Example with 98500: an
		// automatic row starting at 99000 is removed, while a manual row at 99000 and any row
		// starting at 98000 stay.
		int deletedRows = database.delete(tableName, startTime == 0 ? (
				"(start_time >= " + startTime + ")"
		) : (
				"(deleted = 0) AND (manually = 0) AND (start_time >= " + startTime + ")"
		), null);
		Log.d("MBM", "SleepDB.RemoveSleepDataFrom " + deletedRows + " rows deleted, start_time = " + startTime);
	}

	public static ArrayList<SleepPeriod> getSleepPeriods(int startTime, int endTime) {
		if (database == null) {
			AppUtils.logError("SleepDB.GetData mDB == null");
			return null;
		}

		// Only periods lying wholly in the window match: start at or after startTime and end
		// strictly before endTime. For 1000..2000, a row 1200..2000 is left out. Rows flagged
		// deleted are included, so callers filter them.
		Cursor c = database.query(
				tableName, null, "start_time >= ? AND end_time < ?", new String[]{String.valueOf(startTime), String.valueOf(endTime)}, null, null, null);

		ArrayList<SleepPeriod> outArray = new ArrayList<SleepPeriod>();
		if (c.moveToFirst()) {
			do {
				SleepPeriod rowInfo = parseRow(c);
				if (rowInfo == null) {
					AppUtils.logError("SleepDB.GetData rowInfo == null");
					// One unreadable row makes the whole result null rather than a partial list.
					return null;
				} else {
					outArray.add(new SleepPeriod(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake, rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually));
				}
			} while (c.moveToNext());
		}

		c.close();
		return outArray;
	}

	public static void removeSleep(int id) {
		if (database == null) {
			AppUtils.logError("SleepDB.RemoveSleep mDB == null");
			return;
		} else {
			Log.d("MBM", "SleepDB.RemoveSleep mDB.delete");
		}

		int deletedRows = database.delete(tableName, ("id = " + id), null);
		Log.d("MBM", "SleepDB.RemoveSleep " + deletedRows + " rows deleted, id = " + id);
	}

	public static ArrayList<SleepPeriod> getDeletedRows() {
		if (database == null) {
			AppUtils.logError("SleepDB.GetDeleted mDB == null");
			return null;
		}

		// The parsed rows are returned as they are, without the copy the other list methods make.
		Cursor c = database.query(
				tableName, null, "(deleted = 1)", null, null, null, null);

		ArrayList<SleepPeriod> outArray = new ArrayList<SleepPeriod>();
		if (c.moveToFirst()) {
			do {
				SleepPeriod rowInfo = parseRow(c);
				if (rowInfo == null) {
					AppUtils.logError("SleepDB.GetDeleted rowInfo == null");
					return null;
				} else {
					outArray.add(rowInfo);
				}
			} while (c.moveToNext());
		}

		c.close();
		return outArray;
	}

	public static ArrayList<SleepPeriod> findSleep(int startTime, int endTime, int currentRow, boolean withDeleted) {
		if (database == null) {
			AppUtils.logError("SleepDB.FindSleep mDB == null");
			return null;
		}

		// Four clauses cover a row inside the range, covering it, starting inside it, and ending
		// inside it. The bounds are inclusive, so touching periods count: for 1000..2000, a row
		// 2000..3000 matches the third clause and a row 500..1000 matches the fourth. The
		// arguments follow the order of the placeholders, with currentRow first.
		Cursor c = database.query(
				tableName, null, "(id != ?) AND " + (withDeleted ? "" : "(deleted = 0) AND ")
						+ "("
						+ "(start_time >= ? AND end_time <= ?) OR "
						+ "(start_time <= ? AND end_time >= ?) OR "
						+ "(start_time >= ? AND end_time >= ? AND start_time <= ?) OR "
						+ "(start_time <= ? AND end_time <= ? AND end_time >= ?)"
						+ ")", new String[]{
				String.valueOf(currentRow),
				String.valueOf(startTime), String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime),
				String.valueOf(startTime), String.valueOf(endTime), String.valueOf(endTime),
				String.valueOf(startTime), String.valueOf(endTime), String.valueOf(startTime)
		}, null, null, null);

		ArrayList<SleepPeriod> outArray = new ArrayList<SleepPeriod>();
		if (c.moveToFirst()) {
			do {
				SleepPeriod rowInfo = parseRow(c);
				if (rowInfo == null) {
					AppUtils.logError("SleepDB.FindSleep rowInfo == null");
					return null;
				} else {
					outArray.add(new SleepPeriod(rowInfo.id, rowInfo.startTime, rowInfo.endTime, rowInfo.awake, rowInfo.deep, rowInfo.light, rowInfo.stages, rowInfo.deleted, rowInfo.manually));
				}
			} while (c.moveToNext());
		}

		c.close();
		return outArray;
	}

	/**
	 * With full true, analysis starts at time 0 and the table is cleared. Otherwise analysis
	 * restarts 30 minutes before the start of the latest stored period, counting periods flagged
	 * deleted. Example: a latest start of 100000 gives startTime 98200.
	 */
	public static void updateSleepData(boolean full) {
		int startTime = 0;
		SleepPeriod lastPeriod;
		if (!full && (lastPeriod = SleepDatabase.getLastSleep(false)) != null) {
			int endTime = lastPeriod.startTime;
			startTime = endTime - 30 * 60;
			if(startTime < 0) {
				startTime = 0;
			}
		}

		// Activity is read up to the last sync time. When there is nothing to analyze, the method
		// returns before any stored row is touched.
		ArrayList<ActivityData2> activityData = StepsDB.getData(startTime, MainService.settings.lastSyncTime);
		if (activityData == null || activityData.size() == 0) {
			AppUtils.logError("SleepDB.UpdateSleepData activityData == null || activityData.size() == 0");
			return;
		}

		// The analyzer steps are called in this order before getSleepPeriods reads the result.
		SleepAnalyzer sleepAnalyzer = new SleepAnalyzer(activityData, false);
		sleepAnalyzer.prepareData();
		sleepAnalyzer.detectPeriods();
		sleepAnalyzer.filterPeriods();
		sleepAnalyzer.computeStages();
		ArrayList<SleepPeriod> sleepPeriods = sleepAnalyzer.getSleepPeriods();
		if(sleepPeriods.size() == 0)
			return;

		//удаляем уже имеющиеся данные
		int dataRemoveTime = full ? 0 : sleepPeriods.get(0).startTime;
		SleepDatabase.removeSleepDataFrom(dataRemoveTime);

		for (int i = 0; i < sleepPeriods.size(); i++) {
			SleepPeriod p = sleepPeriods.get(i);

			//проверяем и удалённые данные, поэтому collision будет и тогда, когда на этот период наложены удалённые данные.
			ArrayList<SleepPeriod> collision = SleepDatabase.findSleep(p.startTime, p.endTime, -1, true);
			// A null result is handled the same as no collision.
			if(collision == null || collision.size() == 0) {
				ContentValues values = new ContentValues();
				values.put("start_time", p.startTime);
				values.put("end_time", p.endTime);
				values.put("awake", p.awake);
				values.put("deep", p.deep);
				values.put("light", p.light);
				values.put("stages", p.stages);
				values.put("deleted", p.deleted);
				values.put("manually", p.manually);

				if (database == null) {
					AppUtils.logError("SleepDB.UpdateSleepData mDB == null");
					return;
				}

				database.insert(SleepDatabase.tableName, null, values);

				Log.d("MBM", "SleepDB.UpdateSleepData row inserted, start_time=" + p.startTime + ", end_time=" + p.endTime + " " + AppUtils.formatTime(p.startTime) + "->" + AppUtils.formatTime(p.endTime) + ", stages=" + p.stages);
			} else {
				AppUtils.log("SleepDB.UpdateSleepData found collision for " + p.startTime + " " + p.endTime + " " + AppUtils.formatTime(p.startTime) + "->" + AppUtils.formatTime(p.endTime));
			}
		}
	}
}
