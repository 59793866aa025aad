/*
 * Manages the app's single SQLite database, which lives in a folder under external storage rather
 * than in the app's private database directory. The constructor opens the database right away and
 * hands it to every per-table helper through createAllTables; if the file cannot be opened, it
 * shows a toast and ends the process. Schema changes are applied in onUpgrade one version at a
 * time through applyUpgrade, which mostly adds columns with defaults. The static parseInt,
 * parseFloat and parseString readers share one errorFlag, so callers reset it before a batch of
 * reads and check hasError afterwards.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class MiBandDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The constructor and copyDatabaseFile both join these names under the external storage root,
	 * so they must agree for a copied file to land where the helper opens it.
	 */
	public static String folderName = "mibandmaster", databaseFileName = "db.sqlite";
	/**
	 * Passed to SQLiteOpenHelper; raising it above the stored version makes onUpgrade step through
	 * every version in between, and each step needs its own branch in applyUpgrade or it changes
	 * nothing.
	 */
	static int version = 61;
	/**
	 * Shared by all instances and by every parse call; once set it stays true until resetErrorFlag
	 * is called.
	 */
	static boolean errorFlag = false;

	public MiBandDatabaseHelper(Context context) {
		// The name is an absolute path built from the external storage directory, so the file sits
		// at root/mibandmaster/db.sqlite.
		super(context, Environment.getExternalStorageDirectory() + "/" + folderName + "/" + databaseFileName, null , version);
		try {
			// Opening here runs onCreate, onUpgrade or onDowngrade first when needed, and it is
			// the call that throws when the file cannot be opened.
			SQLiteDatabase sql_db = getWritableDatabase();
			// Runs on every construction, even right after onCreate has already run it for a new
			// file, so each table helper is called on a database whose tables may already exist.
			createAllTables(sql_db);
		}
		catch (SQLiteCantOpenDatabaseException e) {
			// Only SQLiteCantOpenDatabaseException is caught; any other exception from opening
			// propagates to the caller.
			AppUtils.logError("SQLiteCantOpenDatabaseException " + e.getMessage());
			// Show the error, then close the app after a short delay
			Handler hCloseApp = new Handler(Looper.getMainLooper());
			// Posting to the main looper lets the toast show even when the helper is built on a
			// background thread.
			hCloseApp.post(new Runnable() {
				@Override
				public void run() {
					// Uses MainService.context rather than the constructor's context argument.
					Toast.makeText(MainService.context, R.string.db_open_error, Toast.LENGTH_LONG).show();
				}
			});
			// The 3000 ms delay leaves the long toast on screen for a while before the process is
			// ended.
			hCloseApp.postDelayed(new Runnable() {
				@Override
				public void run() {
					System.exit(0);
				}
			}, 3000);

		}
	};

	/**
	 * Helpers receive the same open database in a fixed order. For settings, profile and stats, a
	 * true result from the first call leads to a default-row insert that takes no database
	 * argument, so the insert must stay right after the call that was given db.
	 */
	static void createAllTables(SQLiteDatabase db) {
		AppNotificationDB.createTable(db);
		CallNotificationDB.createTable(db);
		SmsNotificationDB.createTable(db);
		EventNotificationDB.ensureTable(db);
		if (SettingsDb.createTable(db)) {
			SettingsDb.insertDefaultRow();
		}
		StepsDB.initialize(db);
		SleepDatabase.init(db);
		HeartrateDatabase.setDatabase(db);
		FuncButtonActionDb.createTable(db);
		AlarmDatabase.createTable(db);
		WeightDataStore.createTable(db);
		if (ProfileDatabase.initDatabase(db)) {
			ProfileDatabase.createDefaultRow();
		}
		if (StatsDatabase.openDatabase(db)) {
			StatsDatabase.insertDefaultRow();
		}
	}

	/**
	 * Overwrites the database file with a byte copy of sourceFile. Returns true only when external
	 * storage is writable and the copy finishes without an exception, and false otherwise.
	 */
	public boolean copyDatabaseFile(File sourceFile) {
		try {
			File sd = Environment.getExternalStorageDirectory();

			// When storage is not writable, the method falls through to return false without
			// logging anything.
			if (sd.canWrite()) {
				FileChannel src = new FileInputStream(sourceFile).getChannel();
				// A FileOutputStream opened without append truncates the existing database file
				// before any bytes are copied.
				FileChannel dst = new FileOutputStream(new File(sd, "/" + folderName + "/" + databaseFileName)).getChannel();
				// Copies src.size() bytes into dst starting at position 0, so the target ends up
				// the length of the source.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();
				return true;
			}
		} catch (Exception e) {
			AppUtils.logError(e.toString());
		}
		return false;
	}

	/**
	 * Read integer value from db.
	 *
	 * @param cursor    Database cursor
	 * @param fieldName Field name
	 * @return Value or -1 in case or error. See hasError() method.
	 */
	public static int parseInt(Cursor cursor, String fieldName) {
		// getColumnIndex gives -1 when the cursor has no column with that name.
		int idx = cursor.getColumnIndex(fieldName);
		if (idx == -1) {
			AppUtils.logError("DBHelper.ParseInt " + fieldName + " == -1");
			// The flag is only ever set here, never cleared, so one missing column stays visible
			// through hasError after later reads succeed.
			errorFlag = true;
			// A stored value of -1 looks the same as this error value, so hasError is the only way
			// to tell them apart.
			return -1;
		} else {
			return cursor.getInt(idx);
		}
	}

	/**
	 * Read float value from db.
	 *
	 * @param cursor    Database cursor
	 * @param fieldName Field name
	 * @return Value or -1.0f in case or error. See hasError() method.
	 */
	public static float parseFloat(Cursor cursor, String fieldName) {
		// Works the same way as parseInt, with -1.0f as the error value.
		int idx = cursor.getColumnIndex(fieldName);
		if (idx == -1) {
			AppUtils.logError("DBHelper.ParseInt " + fieldName + " == -1");
			errorFlag = true;
			return -1.0f;
		} else {
			return cursor.getFloat(idx);
		}
	}

	/**
	 * Read string value from db.
	 *
	 * @param cursor    Database cursor
	 * @param fieldName Field name
	 * @return Value or empty string in case or error. See hasError() method.
	 */
	public static String parseString(Cursor cursor, String fieldName) {
		// Works the same way as parseInt, but returns an empty string when the column is missing.
		int idx = cursor.getColumnIndex(fieldName);
		if (idx == -1) {
			AppUtils.logError("DBHelper.ParseString " + fieldName + " == -1");
			errorFlag = true;
			return "";
		} else {
			return cursor.getString(idx);
		}
	}

	/**
	 * Check last read by every parseXXX() method for error
	 *
	 * @return true in case of error, otherwise false.
	 */
	public static boolean hasError() {
		// Reports whether any parse call has hit a missing column since the last resetErrorFlag,
		// not only the most recent read.
		return errorFlag;
	}

	/**
	 * Set error flag to false.
	 */
	public static void resetErrorFlag() {
		// Call before a group of parse calls so that hasError reflects only that group.
		errorFlag = false;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is new. The stored version is then set straight to the current
		// one, so no applyUpgrade step ever runs for a fresh database, and createAllTables must
		// build the full current schema by itself.
		createAllTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppUtils.logInfo("DBHelper.onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
		// The counter is raised before each step, so oldVersion itself is not reapplied. For
		// example, oldVersion 58 and newVersion 61 apply steps 59, 60 and 61. This local variable
		// shadows the static version field.
		for (int version = oldVersion; version < newVersion; ) {
			version++;
			try {
				// Each step is tried on its own, so a failing ALTER, such as adding a column that
				// already exists, is logged and the later steps still run.
				applyUpgrade(db, version);
			}
			catch(SQLException e) {
				AppUtils.logError("DBHelper.onUpgrade SQLException " + e.getMessage());
			}
		}
	}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this replaces SQLiteOpenHelper's default downgrade behaviour, which throws;
        // here an older app version simply opens a newer file with the schema unchanged.
        AppUtils.logInfo("DBHelper.onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

	// Do update database to specified version, upgrading by 1 version.
	void applyUpgrade(SQLiteDatabase db, int version) {
		// Applies the change for exactly one target version. Steps that touch several columns run
		// all but the last statement directly and leave the last one in s for the shared execSQL
		// at the end.
		AppUtils.logInfo("DBHelper.DoUpdate version=" + version);
		// An empty s means there is no final statement. This is the case for versions with no
		// branch, such as 1, 13, 14 or anything above 61.
		String s = "";
		if (version == 2) {
			s = "ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `smart_native` integer DEFAULT 0;";
		} else if (version == 3) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `sleep_assist` integer DEFAULT 0;";
		} else if (version == 4) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `last_hr_sync_time` integer DEFAULT 0;";
		} else if (version == 5) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `hr_chart_period` integer DEFAULT 0;";
		} else if (version == 6) {
			// If one of these statements throws, the remaining statements of this step are
			// skipped, because the exception leaves the method and is caught in onUpgrade.
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
			db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;");
			s = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `miband_version` integer DEFAULT 3;";
		} else if (version == 7) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `way_location` integer DEFAULT 1;";
		} else if (version == 8) {
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `text_pieces` integer DEFAULT 1;");
			s = "ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `text_pieces` integer DEFAULT 1;";
		} else if (version == 9) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `notification_enabled` integer DEFAULT 1;";
		} else if (version == 10) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `func_button_enabled` integer DEFAULT 1;";
		} else if (version == 11) {
			db.execSQL("ALTER TABLE " + ProfileDatabase.tableName + " ADD COLUMN `headset_connect` integer DEFAULT 0;");
			s = "ALTER TABLE " + ProfileDatabase.tableName + " ADD COLUMN `headset_disconnect` integer DEFAULT 0;";
		} else if (version == 12) {
			s = "ALTER TABLE " + ProfileDatabase.tableName + " ADD COLUMN `call_connect` integer DEFAULT 1;";
		} else if (version == 15) {
			s = "ALTER TABLE " + ProfileDatabase.tableName + " ADD COLUMN `low_latency_always` integer DEFAULT 1;";
		} else if (version == 16) {
			// Step 16 adds the same screen and ringer-mode flags to the app, SMS and call
			// notification tables, with notification_ignore_time added only to the app table.
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `notification_ignore_time` integer DEFAULT 3;");
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_screen_on` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_silent_mode` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_vibrate_mode` integer DEFAULT 1;");
			s = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `notification_normal_mode` integer DEFAULT 1;";
		} else if (version == 17) {
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;");
			s = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `enabled` integer DEFAULT 1;";
		} else if (version == 18) {
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;");
			s = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `text_translit` integer DEFAULT 0;";
		} else if (version == 19) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `priority` integer DEFAULT 0;";
		} else if (version == 20) {
			db.execSQL("ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `color` integer DEFAULT 393728;");
			db.execSQL("ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `color` integer DEFAULT 393728;");
			db.execSQL("ALTER TABLE " + SmsNotificationDB.tableName + " ADD COLUMN `color` integer DEFAULT 393728;");
			s = "ALTER TABLE " + CallNotificationDB.tableName + " ADD COLUMN `color` integer DEFAULT 393728;";
		} else if (version == 21) {
			s = "ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `category` integer DEFAULT 2;";
		} else if (version == 22) {
			// Text columns take a quoted default, while integer and real columns take an unquoted
			// number.
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `name` text DEFAULT '';";
		} else if (version == 23) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `hr_chart_interval` integer DEFAULT 0;";
		} else if (version == 24) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `hr_avg` integer DEFAULT 0;";
		} else if (version == 25) {
			// Steps 25 and 26 add the deleted and manually columns to the sleep table, both
			// defaulting to 0.
			s = "ALTER TABLE " + SleepDatabase.tableName + " ADD COLUMN `deleted` integer DEFAULT 0;";
		} else if (version == 26) {
			s = "ALTER TABLE " + SleepDatabase.tableName + " ADD COLUMN `manually` integer DEFAULT 0;";
		} else if (version == 27) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `log_file` integer DEFAULT 1;";
		} else if (version == 28) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `home_block_distance` integer DEFAULT 0;";
		} else if (version == 29) {
			// This step creates a whole table through the event helper instead of altering one, so
			// it returns early with nothing left for the shared execSQL.
			EventNotificationDB.ensureTable(db);
			return;
		} else if (version == 30) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `tts_enabled` integer DEFAULT 0;";
		} else if (version == 31) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `heartrate_use_absolute_values` integer DEFAULT 0;";
		} else if (version == 32) {
			db.execSQL("ALTER TABLE " + ProfileDatabase.tableName + " ADD COLUMN `show_track_name` integer DEFAULT 0;");
			s = "ALTER TABLE " + ProfileDatabase.tableName + " ADD COLUMN `track_name_translit` integer DEFAULT 0;";
		} else if (version == 33) {
			s = "ALTER TABLE " + AlarmDatabase.tableName + " ADD COLUMN `timer_duration` integer DEFAULT 300000;";
		} else if (version == 34) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `full_hr_state` integer DEFAULT 0;";
		} else if (version == 35) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `realtime_steps` integer DEFAULT 1;";
		} else if (version == 36) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `check_update` integer DEFAULT 1;";
		} else if (version == 37) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `discovery_on_connect` integer DEFAULT 0;";
		} else if (version == 38) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `interval_sync` integer DEFAULT 0;";
		} else if (version == 39) {
			s = "ALTER TABLE " + ProfileDatabase.tableName + " ADD COLUMN `long_tap_end_call` integer DEFAULT 1;";
		} else if (version == 40) {
			// convert manually to int values
			s = "UPDATE " + SleepDatabase.tableName + " SET manually=0 WHERE manually != 0 and manually != 1;";
		} else if (version == 41) {
			// weather options
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_enabled` integer DEFAULT " + AppSettingsDefaults.weatherEnabled + ";");
			// Defaults from AppSettingsDefaults are concatenated into the SQL inside single
			// quotes, so a text default must not contain a single quote or the statement fails.
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_city` text DEFAULT '" + AppSettingsDefaults.weatherCity + "';");
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_interval` integer DEFAULT " + AppSettingsDefaults.weatherInterval + ";");
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_city_id` integer DEFAULT " + AppSettingsDefaults.weatherCityId + ";");
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_provider` integer DEFAULT " + AppSettingsDefaults.weatherProvider + ";");
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_last_time` integer DEFAULT " + AppSettingsDefaults.weatherLastTime + ";";
		} else if (version == 42) {
			// Version 42 brings no schema change; the early return simply skips the final execSQL.
			return;
		} else if (version == 43) {
			// lock screen option
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `lock_screen` integer DEFAULT " + AppSettingsDefaults.lockScreen + ";";
		} else if (version == 44) {
			// Integer defaults are placed into the SQL through string concatenation of the
			// AppSettingsDefaults values.
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `gf_sync` integer DEFAULT " + AppSettingsDefaults.gfSync + ";";
		} else if (version == 45) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `check_update_app` integer DEFAULT " + AppSettingsDefaults.checkUpdateApp + ";";
		} else if (version == 46) {
			// nightmode options
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `nightmode_config_mode` integer DEFAULT " + AppSettingsDefaults.nightmodeConfigMode + ";");
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `nightmode_config_start_time_hour` integer DEFAULT " + AppSettingsDefaults.nightmodeConfigStartTimeHour + ";");
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `nightmode_config_start_time_minute` integer DEFAULT " + AppSettingsDefaults.nightmodeConfigStartTimeMinute + ";");
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `nightmode_config_end_time_hour` integer DEFAULT " + AppSettingsDefaults.nightmodeConfigEndTimeHour + ";");
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `nightmode_config_end_time_minute` integer DEFAULT " + AppSettingsDefaults.nightmodeConfigEndTimeMinute + ";";
		} else if (version == 47) {
			// toast options
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `toast_run_mifit` integer DEFAULT " + AppSettingsDefaults.toastRunMifit + ";");
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `toast_auth_ok` integer DEFAULT " + AppSettingsDefaults.toastAuthOk + ";";
		} else if (version == 48) {
			// weight
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weight_mac_address` text DEFAULT '" + AppSettingsDefaults.macAddressDefault + "';");
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weight_version` integer DEFAULT " + AppSettingsDefaults.weightVersion + ";");
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weight_is_paired` integer DEFAULT " + AppSettingsDefaults.weightIsPaired + ";";
		} else if (version == 49) {
			// language for mibands
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `language_miband` text DEFAULT '" + AppSettingsDefaults.languageMiband + "';";
		} else if (version == 50) {
			// weight timer
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weight_last_sync_time` integer DEFAULT " + AppSettingsDefaults.weightLastSyncTime + ";";
		} else if (version == 51) {
			// weight settings
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weight_reconnect_delay` integer DEFAULT " + AppSettingsDefaults.weightReconnectDelay + ";");
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weight_reconnect_always` integer DEFAULT " + AppSettingsDefaults.weightReconnectAlways + ";";
		} else if (version == 52) {
			// notification data type
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `notification_data_type` integer DEFAULT " + AppSettingsDefaults.notificationDataType + ";";
		} else if (version == 53) {
			// connection debug
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `connection_debug` integer DEFAULT " + AppSettingsDefaults.connectionDebug + ";";
		} else if (version == 54) {
			// emoticons in notifications
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `emoticons` integer DEFAULT " + AppSettingsDefaults.emoticons + ";";
		} else if (version == 55) {
			// show app name
			s = "ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `show_app_name` integer DEFAULT " + AppSettingsDefaults.showAppName + ";";
		} else if (version == 56) {
			// Like step 55, this step adds a column only to the app notification table.
			s = "ALTER TABLE " + AppNotificationDB.tableName + " ADD COLUMN `ignore_group` integer DEFAULT " + AppSettingsDefaults.ignoreGroup + ";";
		} else if (version == 57) {
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_use_location` integer DEFAULT " + AppSettingsDefaults.weatherUseLocation + ";";
		} else if (version == 58) {
			// AppMenu Items MiBand3
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `menu_items_mb3_str` text DEFAULT '" + AppSettingsDefaults.menuItemsMb3Str + "';";
		} else if (version == 59) {
			// use cached location for weather
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_use_cached_location` integer DEFAULT " + AppSettingsDefaults.weatherUseCachedLocation + ";");
			// These columns are declared real, so the cached coordinates keep their fractional
			// part.
			db.execSQL("ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_cached_lat` real DEFAULT " + AppSettingsDefaults.weatherCachedLat + ";");
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `weather_cached_lon` real DEFAULT " + AppSettingsDefaults.weatherCachedLon + ";";
		} else if (version == 60) {
			// mute method for calls
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `mute_method` integer DEFAULT " + AppSettingsDefaults.muteMethod + ";";
		} else if (version == 61) {
			// discount show
			s = "ALTER TABLE " + SettingsDb.tableName + " ADD COLUMN `dont_show_discount` integer DEFAULT " + AppSettingsDefaults.dontShowDiscount + ";";
		}
		// Skips execSQL for steps that left s empty, so versions without a branch pass through
		// without error.
		if (!s.equals("")) {
			db.execSQL(s);
		}
	}

}
