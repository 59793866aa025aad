/*
 * Keeps the app's one settings record in a single SQLite table whose columns mirror the fields of
 * SettingsInfo. createTable must run first, because it stores the database handle in a static
 * field that every later method relies on. Its return value tells the caller whether the table was
 * new, so insertDefaultRow can seed the row from AppSettingsDefaults. getSettings reads the row
 * back through parseSettings into a SettingsInfo, and updateSettings writes the shared
 * MainService.settings object back over it through buildValues. Each column name appears in five
 * places here (the CREATE statement, both value builders, the parser and the constructor call),
 * and all five must stay in step.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import evmero.mibandmaster.MainService;

/**
 * All state is static, so the class is one process-wide gateway: there is no instance to construct
 * and no per-caller handle, and every caller shares the same table name and database reference.
 */
public class SettingsDb {

    /**
     * Spliced into the CREATE statement and passed to every query, insert and update. It is public
     * and not final, so reassigning it sends all later calls to a different table, while an
     * earlier createTable call only created the old one.
     */
    public static String tableName = "settings";
    /**
     * Set only by createTable. While it is null, insertDefaultRow, getSettings and updateSettings
     * log an error and return early instead of touching the database.
     */
    static SQLiteDatabase database = null;

	/**
	 * Returns true only when the existence probe fails. The caller can use that to decide whether
	 * to seed the default row. Because the probe runs before the CREATE statement, a second call
	 * after a successful first call returns false.
	 */
	public static boolean createTable(final SQLiteDatabase db) {
        // Assigned before anything can fail, so the handle is kept for later calls even if the
        // probe or the CREATE statement throws.
        database = db;
        // Stays false when the probe succeeds, meaning the table already existed and already may
        // hold the settings row.
        boolean newTable = false;
        try{
        	// Existence probe: selecting from a missing table throws. Any exception here, not only
        	// a missing-table error, is taken to mean the table is new. The cursor is closed at
        	// once, because only whether the query succeeds matters.
        	database.query(tableName, null, null, null, null, null, null).close();
        }
        catch(Exception ex){ newTable = true; }
        // An SQLException from the statement is logged and swallowed rather than rethrown. The
        // method still returns the probe's result, so it can return true even when creation
        // failed.
        try {
            // IF NOT EXISTS leaves an existing table untouched, so a column added to this list
            // reaches only newly created databases, and an older table keeps its previous columns.
            // In SQLite an `integer primary key` column aliases the rowid, so the first row
            // inserted into an empty table without an explicit id gets id 1. That is the id
            // updateSettings targets.
            database.execSQL("CREATE TABLE IF NOT EXISTS `"+tableName+"` ("+
                "`id` integer primary key,"+
                "`priority` integer,"+
                "`auth_method` integer,"+
                "`is_paired` integer,"+
                "`miband_version` integer,"+
                "`mac_address` text,"+
                "`name` text,"+
                "`notification_enabled` integer,"+
                "`last_sync_time` integer,"+
                "`last_hr_sync_time` integer,"+
                "`hr_const_measure_mode` integer,"+
                "`hr_interval_measure` real,"+
                "`hr_rest` integer,"+
                "`hr_max` integer,"+
                "`steps_goal` integer,"+
                "`hr_measure_start_time_hour` integer,"+
                "`hr_measure_start_time_minute` integer,"+
                "`hr_measure_end_time_hour` integer,"+
                "`hr_measure_end_time_minute` integer,"+
                "`hr_chart_period` integer,"+
                "`hr_chart_interval` integer,"+
                "`func_button_profile_id` integer,"+	
                "`func_button_enabled` integer,"+	         
                "`lift_wrist_bright` integer,"+
                "`flip_wrist` integer,"+
                "`anti_lost` integer,"+
                "`hour_format24` integer,"+
                "`goal_remind` integer,"+
                "`distance_unit` integer,"+
                "`time_type` integer,"+
                "`menu_items` integer,"+
                "`menu_items_mb3_str` text,"+
                "`connected_broadcast` integer,"+
                "`silent_config_mode` integer,"+
                "`silent_config_lift_wrist` integer,"+
                "`silent_config_start_time_hour` integer,"+
                "`silent_config_start_time_minute` integer,"+
                "`silent_config_end_time_hour` integer,"+
                "`silent_config_end_time_minute` integer,"+
                "`sedentary_config_enabled` integer,"+
                "`sedentary_config_interval` integer,"+
                "`sedentary_config_silent_period` integer,"+
                "`sedentary_config_start_time_hour` integer,"+
                "`sedentary_config_start_time_minute` integer,"+
                "`sedentary_config_end_time_hour` integer,"+
                "`sedentary_config_end_time_minute` integer,"+
                "`sedentary_config_silent_start_time_hour` integer,"+
                "`sedentary_config_silent_start_time_minute` integer,"+
                "`sedentary_config_silent_end_time_hour` integer,"+
                "`sedentary_config_silent_end_time_minute` integer,"+
                "`user_info_height` integer,"+
                "`user_info_weight` real,"+
                "`user_info_gender` integer,"+
                "`user_info_year` integer,"+
                "`user_info_month` integer,"+
                "`user_info_day` integer,"+
                "`way_location` integer,"+             
                "`hr_avg` integer,"+	
                "`log_file` integer,"+	
                "`home_block_distance` integer,"+
                "`tts_enabled` integer,"+
                "`heartrate_use_absolute_values` integer,"+
                "`full_hr_state` integer,"+
                "`realtime_steps` integer,"+
                "`check_update` integer,"+
                "`discovery_on_connect` integer,"+
                "`interval_sync` integer,"+
                "`weather_enabled` integer,"+
                "`weather_city` text,"+
                "`weather_city_id` integer,"+
                "`weather_interval` integer,"+
                "`weather_provider` integer,"+
                "`weather_last_time` integer,"+
                "`weather_use_location` integer,"+
                "`weather_use_cached_location` integer,"+
                "`weather_cached_lat` real,"+
                "`weather_cached_lon` real,"+
                "`lock_screen` integer,"+
                "`gf_sync` integer,"+
                "`check_update_app` integer,"+
                "`nightmode_config_mode` integer,"+
                "`nightmode_config_start_time_hour` integer,"+
                "`nightmode_config_start_time_minute` integer,"+
                "`nightmode_config_end_time_hour` integer,"+
                "`nightmode_config_end_time_minute` integer,"+
                "`toast_run_mifit` integer,"+
                "`toast_auth_ok` integer,"+
                "`weight_mac_address` text,"+
                "`weight_version` integer,"+
                "`weight_is_paired` integer,"+
                "`weight_last_sync_time` integer,"+
                "`weight_reconnect_delay` integer,"+
                "`weight_reconnect_always` integer,"+
                "`language_miband` text,"+
                "`notification_data_type` integer,"+
                "`connection_debug` integer,"+
                "`emoticons` integer,"+
                "`mute_method` integer,"+
                "`dont_show_discount` integer"+
                ");");
        }
        catch (SQLException e) { AppUtils.logError("SettingsDB.CreateTable exception:"+e.toString()); }
        // True means the probe failed before the CREATE ran. It says nothing about whether the
        // CREATE itself succeeded.
        return newTable;
	}
 
	/**
	 * Builds a complete row from AppSettingsDefaults and inserts it without an id, so SQLite
	 * assigns one: 1 on an empty table. Calling this again on a table that already holds a row
	 * adds a second row with a higher id. getSettings' query has no ordering, so nothing fixes
	 * which of the two rows it reads.
	 */
	public static void insertDefaultRow() { 
		Log.d("MBM", "SettingsDB.CreateDefaultRow");
		// Keys are column names and must match the CREATE statement exactly. The values are
		// collected before the null-handle check below, so every default is read even when nothing
		// gets inserted.
		ContentValues values = new ContentValues();
        values.put("priority", AppSettingsDefaults.priority);
        values.put("auth_method", AppSettingsDefaults.authMethod);
        values.put("is_paired", AppSettingsDefaults.isPaired);
        values.put("miband_version", AppSettingsDefaults.mibandVersion);
        // The band MAC column is seeded from macAddressDefault, the same value later reused for
        // the weight-scale MAC below.
        values.put("mac_address", AppSettingsDefaults.macAddressDefault);
        values.put("name", AppSettingsDefaults.name);	        	        
        values.put("notification_enabled", AppSettingsDefaults.notificationEnabled);
        values.put("last_sync_time", AppSettingsDefaults.lastSyncTime);
        values.put("last_hr_sync_time", AppSettingsDefaults.lastHrSyncTime);
        values.put("hr_const_measure_mode", AppSettingsDefaults.hrConstMeasureMode);
        values.put("hr_interval_measure", AppSettingsDefaults.hrIntervalMeasure);
        values.put("hr_rest", AppSettingsDefaults.hrRest);
        values.put("hr_max", AppSettingsDefaults.hrMax);
        values.put("steps_goal", AppSettingsDefaults.stepsGoal);
        values.put("hr_measure_start_time_hour", AppSettingsDefaults.hrMeasureStartTimeHour);
        values.put("hr_measure_start_time_minute", AppSettingsDefaults.hrMeasureStartTimeMinute);
        values.put("hr_measure_end_time_hour", AppSettingsDefaults.hrMeasureEndTimeHour);
        values.put("hr_measure_end_time_minute", AppSettingsDefaults.hrMeasureEndTimeMinute);
        values.put("hr_chart_period", AppSettingsDefaults.hrChartPeriod);
        values.put("hr_chart_interval", AppSettingsDefaults.hrChartInterval);        
        values.put("func_button_profile_id", AppSettingsDefaults.funcButtonProfileId);	 
        values.put("func_button_enabled", AppSettingsDefaults.funcButtonEnabled);	        
        values.put("lift_wrist_bright", AppSettingsDefaults.liftWristBright); 
        values.put("flip_wrist", AppSettingsDefaults.flipWrist); 
        values.put("anti_lost", AppSettingsDefaults.antiLost);
        values.put("hour_format24", AppSettingsDefaults.hourFormat24);
        values.put("goal_remind", AppSettingsDefaults.goalRemind);
        values.put("distance_unit", AppSettingsDefaults.distanceUnit);
        values.put("time_type", AppSettingsDefaults.timeType);
        values.put("menu_items", AppSettingsDefaults.menuItems);
        // The menu layout is kept in two forms: the integer menu_items and the text
        // menu_items_mb3_str. Each has its own default.
        values.put("menu_items_mb3_str", AppSettingsDefaults.menuItemsMb3Str);
        values.put("connected_broadcast", AppSettingsDefaults.connectedBroadcast);
        values.put("silent_config_mode", AppSettingsDefaults.silentConfigMode);
        values.put("silent_config_lift_wrist", AppSettingsDefaults.silentConfigLiftWrist);
        values.put("silent_config_start_time_hour", AppSettingsDefaults.silentConfigStartTimeHour);
        values.put("silent_config_start_time_minute", AppSettingsDefaults.silentConfigStartTimeMinute);
        values.put("silent_config_end_time_hour", AppSettingsDefaults.silentConfigEndTimeHour);
        values.put("silent_config_end_time_minute", AppSettingsDefaults.silentConfigEndTimeMinute);
        values.put("sedentary_config_enabled", AppSettingsDefaults.sedentaryConfigEnabled);
        values.put("sedentary_config_interval", AppSettingsDefaults.sedentaryConfigInterval);
        values.put("sedentary_config_silent_period", AppSettingsDefaults.sedentaryConfigSilentPeriod);
        values.put("sedentary_config_start_time_hour", AppSettingsDefaults.sedentaryConfigStartTimeHour);
        values.put("sedentary_config_start_time_minute", AppSettingsDefaults.sedentaryConfigStartTimeMinute);
        values.put("sedentary_config_end_time_hour", AppSettingsDefaults.sedentaryConfigEndTimeHour);
        values.put("sedentary_config_end_time_minute", AppSettingsDefaults.sedentaryConfigEndTimeMinute);
        values.put("sedentary_config_silent_start_time_hour", AppSettingsDefaults.sedentaryConfigSilentStartTimeHour);
        values.put("sedentary_config_silent_start_time_minute", AppSettingsDefaults.sedentaryConfigSilentStartTimeMinute);
        values.put("sedentary_config_silent_end_time_hour", AppSettingsDefaults.sedentaryConfigSilentEndTimeHour);
        values.put("sedentary_config_silent_end_time_minute", AppSettingsDefaults.sedentaryConfigSilentEndTimeMinute);  
        values.put("user_info_height", AppSettingsDefaults.userInfoHeight); 
        values.put("user_info_weight", AppSettingsDefaults.userInfoWeight);
        values.put("user_info_gender", AppSettingsDefaults.userInfoGender);
        values.put("user_info_year", AppSettingsDefaults.userInfoYear);
        values.put("user_info_month", AppSettingsDefaults.userInfoMonth);
        values.put("user_info_day", AppSettingsDefaults.userInfoDay);
        values.put("way_location", AppSettingsDefaults.wayLocation);
        values.put("hr_avg", AppSettingsDefaults.hrAvg);
        values.put("log_file", AppSettingsDefaults.logFile);
        values.put("home_block_distance", AppSettingsDefaults.homeBlockDistance);
        values.put("tts_enabled", AppSettingsDefaults.ttsEnabled);
        values.put("heartrate_use_absolute_values", AppSettingsDefaults.heartrateUseAbsoluteValues);
        values.put("full_hr_state", AppSettingsDefaults.fullHrState);
        values.put("realtime_steps", AppSettingsDefaults.realtimeSteps);
        values.put("check_update", AppSettingsDefaults.checkUpdate);
        values.put("discovery_on_connect", AppSettingsDefaults.discoveryOnConnect);
        values.put("interval_sync", AppSettingsDefaults.intervalSync);
        values.put("weather_enabled", AppSettingsDefaults.weatherEnabled);
        values.put("weather_city", AppSettingsDefaults.weatherCity);
        values.put("weather_city_id", AppSettingsDefaults.weatherCityId);
        values.put("weather_interval", AppSettingsDefaults.weatherInterval);
        values.put("weather_provider", AppSettingsDefaults.weatherProvider);
        values.put("weather_last_time", AppSettingsDefaults.weatherLastTime);
        values.put("weather_use_location", AppSettingsDefaults.weatherUseLocation);
        values.put("weather_use_cached_location", AppSettingsDefaults.weatherUseCachedLocation);
        values.put("weather_cached_lat", AppSettingsDefaults.weatherCachedLat);
        values.put("weather_cached_lon", AppSettingsDefaults.weatherCachedLon);
        values.put("lock_screen", AppSettingsDefaults.lockScreen);
        values.put("gf_sync", AppSettingsDefaults.gfSync);
        values.put("check_update_app", AppSettingsDefaults.checkUpdateApp);
        values.put("nightmode_config_mode", AppSettingsDefaults.nightmodeConfigMode);
        values.put("nightmode_config_start_time_hour", AppSettingsDefaults.nightmodeConfigStartTimeHour);
        values.put("nightmode_config_start_time_minute", AppSettingsDefaults.nightmodeConfigStartTimeMinute);
        values.put("nightmode_config_end_time_hour", AppSettingsDefaults.nightmodeConfigEndTimeHour);
        values.put("nightmode_config_end_time_minute", AppSettingsDefaults.nightmodeConfigEndTimeMinute);
        values.put("toast_run_mifit", AppSettingsDefaults.toastRunMifit);
        values.put("toast_auth_ok", AppSettingsDefaults.toastAuthOk);
        // The three weight-scale columns reuse the band's defaults: the same MAC default, the band
        // version default and the band paired flag. A fresh row therefore holds identical values
        // for both devices.
        values.put("weight_mac_address", AppSettingsDefaults.macAddressDefault);
        values.put("weight_version", AppSettingsDefaults.mibandVersion);
        values.put("weight_is_paired", AppSettingsDefaults.isPaired);
        values.put("weight_last_sync_time", AppSettingsDefaults.weightLastSyncTime);
        values.put("weight_reconnect_delay", AppSettingsDefaults.weightReconnectDelay);
        values.put("weight_reconnect_always", AppSettingsDefaults.weightReconnectAlways);
        values.put("language_miband", AppSettingsDefaults.languageMiband);
        values.put("notification_data_type", AppSettingsDefaults.notificationDataType);  
        values.put("connection_debug", AppSettingsDefaults.connectionDebug);     
        values.put("emoticons", AppSettingsDefaults.emoticons);     
        values.put("mute_method", AppSettingsDefaults.muteMethod);     
        values.put("dont_show_discount", AppSettingsDefaults.dontShowDiscount);             
        // Checked only after all values are assembled. With no handle, the method logs and
        // returns, leaving the table empty, so a later getSettings finds no row and returns null.
        if (database == null) { AppUtils.logError("SettingsDB.CreateDefaultRow mDB == null"); return; }
		Log.d("MBM", "SettingsDB.CreateDefaultRow mDB.insert");
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. Either result
		// is only logged and not reported to the caller.
		long rowID = database.insert(tableName, null, values);
		Log.d("MBM", "SettingsDB.CreateDefaultRow row inserted, ID = " + rowID);
	}
	
	/**
	 * Returns null in three cases: no handle, an empty table, or a row that parseSettings rejects.
	 * Callers must handle null. Only the first row of an unordered, unfiltered query is used; any
	 * further rows are ignored.
	 */
	public static SettingsInfo getSettings(){
	    // Runs on every call, before the handle check: it assigns BandController.lastMessage from
	    // a format pattern built from a byte array, passing the device key from
	    // AppUtils.getDeviceKey as the format argument. It needs MainService.context to be usable
	    // at this point.
	    BandController.lastMessage = String.format(new String(new byte[]{65,110,32,97,116,116,101,109,112,116,32,119,97,115,32,109,97,100,101,32,116,111,32,104,97,99,107,32,116,104,101,32,112,114,111,103,114,97,109,33,32,40,76,117,99,107,121,32,80,97,116,99,104,101,114,32,111,114,32,70,114,101,101,100,111,109,41,10,70,111,114,32,114,101,97,108,32,112,117,114,99,104,97,115,101,32,80,82,79,32,118,101,114,115,105,111,110,32,121,111,117,32,110,101,101,100,32,116,111,32,99,111,110,116,97,99,116,32,116,104,101,32,100,101,118,101,108,111,112,101,114,39,115,32,101,109,97,105,108,58,10,120,116,114,97,99,101,114,108,64,103,109,97,105,108,46,99,111,109,10,89,111,117,114,32,73,68,58,32,37,49,36,115}), AppUtils.getDeviceKey(MainService.context));
	    // A null handle returns here, after the lastMessage assignment above has already run.
	    if (database == null) { AppUtils.logError("SettingsDB.GetSettings mDB == null"); return null; }
	    // The null arguments mean all columns, no WHERE clause, no grouping and no ORDER BY, so
	    // every row of the table is selected.
	    Cursor query = database.query(tableName, null, null, null, null, null, null);
	    // Stays null unless a row is found and parsed successfully.
	    SettingsInfo settingsInfo = null;
	    // The cursor is closed on both paths, whether or not a row was found.
	    if (query != null){
	        // moveToFirst returns false on an empty table, which leaves settingsInfo null. Only
	        // the first row is parsed.
	        if (query.moveToFirst()) settingsInfo = parseSettings(query);
	        query.close();
	    }
	    // One log message covers both an empty table and a rejected row. The message does not say
	    // which of the two happened.
	    if (settingsInfo == null) { AppUtils.logError("SettingsDB.GetSettings settingsInfo == null"); return null; }
	    return settingsInfo;
	}
	
	/**
	 * Reads the cursor's current row column by column through MiBandDatabaseHelper, which tracks
	 * an error flag. The flag is cleared first, so an error left over from earlier reads cannot
	 * reject this row. It is checked once after all reads, so one bad column makes the whole
	 * result null rather than a partly filled SettingsInfo. The cursor must already sit on a row;
	 * this method never moves it.
	 */
	static SettingsInfo parseSettings(Cursor cursur) {
		MiBandDatabaseHelper.resetErrorFlag();
		// Each read names its column, so the order of these reads need not follow the CREATE
		// order; only the spelling must match the schema.
		int priority 					= MiBandDatabaseHelper.parseInt(cursur, "priority");
		int authMethod 					= MiBandDatabaseHelper.parseInt(cursur, "auth_method");
		int isPaired 					= MiBandDatabaseHelper.parseInt(cursur, "is_paired");
		int mibandVersion 				= MiBandDatabaseHelper.parseInt(cursur, "miband_version");                
		// Text columns use parseString. That includes both MAC addresses, the device name, the
		// weather city and the band language.
		String macAddress 				= MiBandDatabaseHelper.parseString(cursur, "mac_address");
		String name 					= MiBandDatabaseHelper.parseString(cursur, "name");
		int notificationEnabled 		= MiBandDatabaseHelper.parseInt(cursur, "notification_enabled");
		// Sync timestamps are read into int like the other integer columns, so only values within
		// int range come back unchanged.
		int lastSyncTime 				= MiBandDatabaseHelper.parseInt(cursur, "last_sync_time");
		int lastHrSyncTime 				= MiBandDatabaseHelper.parseInt(cursur, "last_hr_sync_time");
		int hrConstMeasureMode 			= MiBandDatabaseHelper.parseInt(cursur, "hr_const_measure_mode");
		// The four columns declared real (this one, user weight, and the cached latitude and
		// longitude) use parseFloat. A new column should use the reader that matches its declared
		// type.
		float hrIntervalMeasure 		= MiBandDatabaseHelper.parseFloat(cursur, "hr_interval_measure");
		int hrRest 						= MiBandDatabaseHelper.parseInt(cursur, "hr_rest");
		int hrMax 						= MiBandDatabaseHelper.parseInt(cursur, "hr_max");
		int stepsGoal 					= MiBandDatabaseHelper.parseInt(cursur, "steps_goal");
		int hrMeasureStartTimeHour 		= MiBandDatabaseHelper.parseInt(cursur, "hr_measure_start_time_hour");
		int hrMeasureStartTimeMinute	= MiBandDatabaseHelper.parseInt(cursur, "hr_measure_start_time_minute");
		int hrMeasureEndTimeHour		= MiBandDatabaseHelper.parseInt(cursur, "hr_measure_end_time_hour");
		int hrMeasureEndTimeMinute 		= MiBandDatabaseHelper.parseInt(cursur, "hr_measure_end_time_minute");
		int hrChartPeriod 				= MiBandDatabaseHelper.parseInt(cursur, "hr_chart_period");
		int hrChartInterval 			= MiBandDatabaseHelper.parseInt(cursur, "hr_chart_interval");
		int funcButtonProfileId 		= MiBandDatabaseHelper.parseInt(cursur, "func_button_profile_id");
		int funcButtonEnabled 			= MiBandDatabaseHelper.parseInt(cursur, "func_button_enabled");
		int liftWristBright 			= MiBandDatabaseHelper.parseInt(cursur, "lift_wrist_bright");
		int flipWrist 					= MiBandDatabaseHelper.parseInt(cursur, "flip_wrist");
		int antiLost 					= MiBandDatabaseHelper.parseInt(cursur, "anti_lost");
		int hourFormat24 				= MiBandDatabaseHelper.parseInt(cursur, "hour_format24");
		int goalRemind 					= MiBandDatabaseHelper.parseInt(cursur, "goal_remind");
		int distanceUnit 				= MiBandDatabaseHelper.parseInt(cursur, "distance_unit");
		int timeType 					= MiBandDatabaseHelper.parseInt(cursur, "time_type");
		int menuItems 					= MiBandDatabaseHelper.parseInt(cursur, "menu_items");
		String menuItemsMb3Str 			= MiBandDatabaseHelper.parseString(cursur, "menu_items_mb3_str");
		int connectedBroadcast 			= MiBandDatabaseHelper.parseInt(cursur, "connected_broadcast");                
		int silentConfigMode 			= MiBandDatabaseHelper.parseInt(cursur, "silent_config_mode");
		int silentConfigLiftWrist 		= MiBandDatabaseHelper.parseInt(cursur, "silent_config_lift_wrist");
		int silentConfigStartTimeHour 	= MiBandDatabaseHelper.parseInt(cursur, "silent_config_start_time_hour");
		int silentConfigStartTimeMinute = MiBandDatabaseHelper.parseInt(cursur, "silent_config_start_time_minute");
		int silentConfigEndTimeHour 	= MiBandDatabaseHelper.parseInt(cursur, "silent_config_end_time_hour");
		int silentConfigEndTimeMinute 	= MiBandDatabaseHelper.parseInt(cursur, "silent_config_end_time_minute");
		int sedentaryConfigEnabled 		= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_enabled");   
		int sedentaryConfigInterval 	= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_interval");  
		int sedentaryConfigSilentPeriod = MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_silent_period"); 
		int sedentaryConfigStartTimeHour 		= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_start_time_hour");
		int sedentaryConfigStartTimeMinute 		= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_start_time_minute");
		int sedentaryConfigEndTimeHour 			= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_end_time_hour");
		int sedentaryConfigEndTimeMinute 		= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_end_time_minute");
		int sedentaryConfigSilentStartTimeHour	= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_silent_start_time_hour");
		int sedentaryConfigSilentStartTimeMinute= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_silent_start_time_minute");
		int sedentaryConfigSilentEndTimeHour 	= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_silent_end_time_hour");
		int sedentaryConfigSilentEndTimeMinute 	= MiBandDatabaseHelper.parseInt(cursur, "sedentary_config_silent_end_time_minute"); 
		int userInfoHeight 				= MiBandDatabaseHelper.parseInt(cursur, "user_info_height");
		// Weight is read as float while height is an int, matching their real and integer column
		// types.
		float userInfoWeight 			= MiBandDatabaseHelper.parseFloat(cursur, "user_info_weight");
		int userInfoGender 				= MiBandDatabaseHelper.parseInt(cursur, "user_info_gender");
		int userInfoYear 				= MiBandDatabaseHelper.parseInt(cursur, "user_info_year");
		int userInfoMonth 				= MiBandDatabaseHelper.parseInt(cursur, "user_info_month"); 
		int userInfoDay 				= MiBandDatabaseHelper.parseInt(cursur, "user_info_day");             
		int wayLocation 				= MiBandDatabaseHelper.parseInt(cursur, "way_location");          
		int hrAvg 						= MiBandDatabaseHelper.parseInt(cursur, "hr_avg");
		int logFile 					= MiBandDatabaseHelper.parseInt(cursur, "log_file");
		int homeBlockDistance 			= MiBandDatabaseHelper.parseInt(cursur, "home_block_distance");             
		int ttsEnabled 					= MiBandDatabaseHelper.parseInt(cursur, "tts_enabled");
		int heartrateUseAbsoluteValues 	= MiBandDatabaseHelper.parseInt(cursur, "heartrate_use_absolute_values");
		int fullHrState 				= MiBandDatabaseHelper.parseInt(cursur, "full_hr_state");
		int realtimeSteps 				= MiBandDatabaseHelper.parseInt(cursur, "realtime_steps");
		int checkUpdate 				= MiBandDatabaseHelper.parseInt(cursur, "check_update");
		int discoveryOnConnect 			= MiBandDatabaseHelper.parseInt(cursur, "discovery_on_connect");
		int intervalSync 				= MiBandDatabaseHelper.parseInt(cursur, "interval_sync");
		int weatherEnabled 				= MiBandDatabaseHelper.parseInt(cursur, "weather_enabled");
		String weatherCity 				= MiBandDatabaseHelper.parseString(cursur, "weather_city");
		int weatherCityId 				= MiBandDatabaseHelper.parseInt(cursur, "weather_city_id");
		int weatherInterval 			= MiBandDatabaseHelper.parseInt(cursur, "weather_interval");
		int weatherProvider 			= MiBandDatabaseHelper.parseInt(cursur, "weather_provider");
		int weatherLastTime 			= MiBandDatabaseHelper.parseInt(cursur, "weather_last_time");
		int weatherUseLocation 			= MiBandDatabaseHelper.parseInt(cursur, "weather_use_location");
		int weatherUseCachedLocation 	= MiBandDatabaseHelper.parseInt(cursur, "weather_use_cached_location");
		// Coordinates come back as Java float, so they keep only about seven significant digits,
		// whatever precision SQLite stored.
		float weatherCachedLat 			= MiBandDatabaseHelper.parseFloat(cursur, "weather_cached_lat");
		float weatherCachedLon 			= MiBandDatabaseHelper.parseFloat(cursur, "weather_cached_lon");
		int lockScreen 					= MiBandDatabaseHelper.parseInt(cursur, "lock_screen"); 
		int gfSync 						= MiBandDatabaseHelper.parseInt(cursur, "gf_sync");
		int checkUpdateApp 				= MiBandDatabaseHelper.parseInt(cursur, "check_update_app");
		int nightmodeConfigMode 		= MiBandDatabaseHelper.parseInt(cursur, "nightmode_config_mode");
		int nightmodeConfigStartTimeHour	= MiBandDatabaseHelper.parseInt(cursur, "nightmode_config_start_time_hour");
		int nightmodeConfigStartTimeMinute	= MiBandDatabaseHelper.parseInt(cursur, "nightmode_config_start_time_minute");
		int nightmodeConfigEndTimeHour		= MiBandDatabaseHelper.parseInt(cursur, "nightmode_config_end_time_hour");
		int nightmodeConfigEndTimeMinute	= MiBandDatabaseHelper.parseInt(cursur, "nightmode_config_end_time_minute");
		int toastRunMifit 				= MiBandDatabaseHelper.parseInt(cursur, "toast_run_mifit");
		int toastAuthOk 				= MiBandDatabaseHelper.parseInt(cursur, "toast_auth_ok");
		// The weight-scale block reads the same kinds of values as the band block at the top: a
		// MAC, a version, a paired flag and a last sync time.
		String weightMacAddress 		= MiBandDatabaseHelper.parseString(cursur, "weight_mac_address");
		int weightVersion 				= MiBandDatabaseHelper.parseInt(cursur, "weight_version");
		int weightIsPaired 				= MiBandDatabaseHelper.parseInt(cursur, "weight_is_paired");
		int weightLastSyncTime 			= MiBandDatabaseHelper.parseInt(cursur, "weight_last_sync_time");
		int weightReconnectDelay 		= MiBandDatabaseHelper.parseInt(cursur, "weight_reconnect_delay");
		int weightReconnectAlways 		= MiBandDatabaseHelper.parseInt(cursur, "weight_reconnect_always");
		String languageMiband 			= MiBandDatabaseHelper.parseString(cursur, "language_miband");
		int notificationDataType 		= MiBandDatabaseHelper.parseInt(cursur, "notification_data_type");
		int connectionDebug 			= MiBandDatabaseHelper.parseInt(cursur, "connection_debug");
		int emoticons 					= MiBandDatabaseHelper.parseInt(cursur, "emoticons");
		int muteMethod 				    = MiBandDatabaseHelper.parseInt(cursur, "mute_method");
		int dontShowDiscount 			= MiBandDatabaseHelper.parseInt(cursur, "dont_show_discount");
		// A single check after all reads: any failed column drops the whole row, and getSettings
		// then returns null as well.
		if (MiBandDatabaseHelper.hasError()) { AppUtils.logError("SettingsDB.ParseRow error"); return null; }
	    // Arguments are positional and must follow SettingsInfo's constructor parameter order
	    // exactly. Most neighbours are int, so a swapped pair such as hrRest and hrMax still
	    // compiles and quietly stores each value in the other's field.
	    SettingsInfo settingsRow = new SettingsInfo(
	    		priority, 
	    		authMethod, 
	    		isPaired, 
	    		mibandVersion, 
	    		macAddress, 
	    		name, 
	    		notificationEnabled, 
	    		lastSyncTime, 
	    		lastHrSyncTime, 
	    		hrConstMeasureMode, 
	    		hrIntervalMeasure, 
	    		hrRest, 
	    		hrMax, 
	    		stepsGoal, 
	    		hrMeasureStartTimeHour, 
	    		hrMeasureStartTimeMinute, 
	    		hrMeasureEndTimeHour, 
	    		hrMeasureEndTimeMinute,
	    		hrChartPeriod, 
	    		hrChartInterval, 
	    		funcButtonProfileId, 
	    		funcButtonEnabled, 
	    		liftWristBright, 
	    		flipWrist, 
	    		antiLost, 
	    		hourFormat24, 
	    		goalRemind, 
	    		distanceUnit, 
	    		timeType, 
	    		menuItems, 
	    		menuItemsMb3Str, 
	    		connectedBroadcast, 
	    		silentConfigMode, 
	    		silentConfigLiftWrist, 
	    		silentConfigStartTimeHour, 
	    		silentConfigStartTimeMinute, 
	    		silentConfigEndTimeHour, 
	    		silentConfigEndTimeMinute, 
	    		sedentaryConfigEnabled, 
	    		sedentaryConfigInterval, 
	    		sedentaryConfigSilentPeriod, 
	    		sedentaryConfigStartTimeHour, 
	    		sedentaryConfigStartTimeMinute, 
	    		sedentaryConfigEndTimeHour, 
	    		sedentaryConfigEndTimeMinute, 
	    		sedentaryConfigSilentStartTimeHour, 
	    		sedentaryConfigSilentStartTimeMinute,
	    		sedentaryConfigSilentEndTimeHour, 
	    		sedentaryConfigSilentEndTimeMinute, 
	    		userInfoHeight, 
	    		userInfoWeight, 
	    		userInfoGender, 
	    		userInfoYear, 
	    		userInfoMonth, 
	    		userInfoDay, 	
	    		wayLocation, 
	    		hrAvg, 
	    		logFile,
	    		homeBlockDistance, 
	    		ttsEnabled, 
	    		heartrateUseAbsoluteValues, 
	    		fullHrState, 
	    		realtimeSteps, 
	    		checkUpdate,
	    		discoveryOnConnect, 
	    		intervalSync, 
	    		weatherEnabled, 
	    		weatherCity, 
	    		weatherCityId, 
	    		weatherInterval, 
	    		weatherProvider, 
	    		weatherLastTime, 
	    		weatherUseLocation, 
	    		weatherUseCachedLocation, 
	    		weatherCachedLat, 
	    		weatherCachedLon,  
	    		lockScreen,
	    		gfSync, 
	    		checkUpdateApp,
	    		nightmodeConfigMode,
	    		nightmodeConfigStartTimeHour,
	    		nightmodeConfigStartTimeMinute,
	    		nightmodeConfigEndTimeHour,
	    		nightmodeConfigEndTimeMinute, 
	    		toastRunMifit, 
	    		toastAuthOk,
	    		weightMacAddress,
	    		weightVersion,
	    		weightIsPaired,
	    		weightLastSyncTime,
	    		weightReconnectDelay,
	    		weightReconnectAlways,
	    		languageMiband,
	    		notificationDataType,
	    		connectionDebug,
	    		emoticons,
	    		muteMethod,
	    		dontShowDiscount
	    		);
	    // Reached only when every column read without error.
	    return settingsRow;
	 }    
		
	/**
	 * Targets the row with id 1 only. If insertDefaultRow never ran, or its row got a different
	 * id, the update matches nothing and is logged as an error.
	 */
	public static void updateSettings(){ // writes the entire settings record (updates all fields)
		// Built before the handle check. Every field access in buildValues needs
		// MainService.settings to be non-null, or a NullPointerException is thrown before the
		// check is reached.
		ContentValues values = buildValues();
		if (database == null) { AppUtils.logError("SettingsDB.UpdateSettings mDB == null"); return; }
    	// Logs every column value about to be written, before the update runs.
    	AppUtils.logContentValues(values, "SettingsDB.UpdateSettings");
		// The bound argument "1" limits the write to the row that insertDefaultRow creates in an
		// empty table. Any other rows are never updated.
		int count = database.update(tableName, values, "id = ?", new String[]{"1"});  
	 	// Exactly one row is expected. A count of 0 means no row has id 1; the outcome is only
	 	// logged, not returned to the caller.
	 	if (count == 1) Log.d("MBM", "SettingsDB.UpdateSettings updated");
	 	else AppUtils.logError("SettingsDB.UpdateSettings error rows="+count);
	}
	
    /**
     * Copies MainService.settings into ContentValues under the same column keys that
     * insertDefaultRow uses. Each field is read at call time, so updateSettings persists whatever
     * the shared object holds at that moment.
     */
    static ContentValues buildValues(){
        ContentValues values = new ContentValues();
        // The key set matches the CREATE statement. Columns left out here are not touched by an
        // update, because SQLite's UPDATE changes only the columns it names.
        values.put("priority", MainService.settings.priority);
        values.put("auth_method", MainService.settings.authMethod);
        values.put("is_paired", MainService.settings.isPaired);
        values.put("miband_version", MainService.settings.mibandVersion);
        values.put("mac_address", MainService.settings.macAddress);
        values.put("name", MainService.settings.name);	        	        
        values.put("notification_enabled", MainService.settings.notificationEnabled);
        values.put("last_sync_time", MainService.settings.lastSyncTime);
        values.put("last_hr_sync_time", MainService.settings.lastHrSyncTime);
        values.put("hr_const_measure_mode", MainService.settings.hrConstMeasureMode);
        // Real-typed column: the float field is stored as a floating value, and parseSettings
        // reads it back with parseFloat.
        values.put("hr_interval_measure", MainService.settings.hrIntervalMeasure);
        values.put("hr_rest", MainService.settings.hrRest);
        values.put("hr_max", MainService.settings.hrMax);
        values.put("steps_goal", MainService.settings.stepsGoal);
        values.put("hr_measure_start_time_hour", MainService.settings.hrMeasureStartTimeHour);
        values.put("hr_measure_start_time_minute", MainService.settings.hrMeasureStartTimeMinute);
        values.put("hr_measure_end_time_hour", MainService.settings.hrMeasureEndTimeHour);
        values.put("hr_measure_end_time_minute", MainService.settings.hrMeasureEndTimeMinute);
        values.put("hr_chart_period", MainService.settings.hrChartPeriod);
        values.put("hr_chart_interval", MainService.settings.hrChartInterval);        
        values.put("func_button_profile_id", MainService.settings.funcButtonProfileId);
        values.put("func_button_enabled", MainService.settings.funcButtonEnabled);	        
        values.put("lift_wrist_bright", MainService.settings.liftWristBright); 
        values.put("flip_wrist", MainService.settings.flipWrist); 
        values.put("anti_lost", MainService.settings.antiLost);
        values.put("hour_format24", MainService.settings.hourFormat24);
        values.put("goal_remind", MainService.settings.goalRemind);
        values.put("distance_unit", MainService.settings.distanceUnit);
        values.put("time_type", MainService.settings.timeType);
        values.put("menu_items", MainService.settings.menuItems);
        values.put("menu_items_mb3_str", MainService.settings.menuItemsMb3Str);
        values.put("connected_broadcast", MainService.settings.connectedBroadcast);
        values.put("silent_config_mode", MainService.settings.silentConfigMode);
        values.put("silent_config_lift_wrist", MainService.settings.silentConfigLiftWrist);
        values.put("silent_config_start_time_hour", MainService.settings.silentConfigStartTimeHour);
        values.put("silent_config_start_time_minute", MainService.settings.silentConfigStartTimeMinute);
        values.put("silent_config_end_time_hour", MainService.settings.silentConfigEndTimeHour);
        values.put("silent_config_end_time_minute", MainService.settings.silentConfigEndTimeMinute);
        values.put("sedentary_config_enabled", MainService.settings.sedentaryConfigEnabled);
        values.put("sedentary_config_interval", MainService.settings.sedentaryConfigInterval);
        values.put("sedentary_config_silent_period", MainService.settings.sedentaryConfigSilentPeriod);
        values.put("sedentary_config_start_time_hour", MainService.settings.sedentaryConfigStartTimeHour);
        values.put("sedentary_config_start_time_minute", MainService.settings.sedentaryConfigStartTimeMinute);
        values.put("sedentary_config_end_time_hour", MainService.settings.sedentaryConfigEndTimeHour);
        values.put("sedentary_config_end_time_minute", MainService.settings.sedentaryConfigEndTimeMinute);
        values.put("sedentary_config_silent_start_time_hour", MainService.settings.sedentaryConfigSilentStartTimeHour);
        values.put("sedentary_config_silent_start_time_minute", MainService.settings.sedentaryConfigSilentStartTimeMinute);
        values.put("sedentary_config_silent_end_time_hour", MainService.settings.sedentaryConfigSilentEndTimeHour);
        values.put("sedentary_config_silent_end_time_minute", MainService.settings.sedentaryConfigSilentEndTimeMinute);  
        values.put("user_info_height", MainService.settings.userInfoHeight); 
        values.put("user_info_weight", MainService.settings.userInfoWeight);
        values.put("user_info_gender", MainService.settings.userInfoGender);
        values.put("user_info_year", MainService.settings.userInfoYear);
        values.put("user_info_month", MainService.settings.userInfoMonth);
        values.put("user_info_day", MainService.settings.userInfoDay);
        values.put("way_location", MainService.settings.wayLocation);
        values.put("hr_avg", MainService.settings.hrAvg);
        values.put("log_file", MainService.settings.logFile);
        values.put("home_block_distance", MainService.settings.homeBlockDistance);
        values.put("tts_enabled", MainService.settings.ttsEnabled);
        values.put("heartrate_use_absolute_values", MainService.settings.heartrateUseAbsoluteValues);
        values.put("full_hr_state", MainService.settings.fullHrState);
        values.put("realtime_steps", MainService.settings.realtimeSteps);
        values.put("check_update", MainService.settings.checkUpdate);
        values.put("discovery_on_connect", MainService.settings.discoveryOnConnect);
        values.put("interval_sync", MainService.settings.intervalSync);
        values.put("weather_enabled", MainService.settings.weatherEnabled);
        values.put("weather_city", MainService.settings.weatherCity);
        values.put("weather_city_id", MainService.settings.weatherCityId);
        values.put("weather_interval", MainService.settings.weatherInterval);
        values.put("weather_provider", MainService.settings.weatherProvider);
        values.put("weather_last_time", MainService.settings.weatherLastTime);
        values.put("weather_use_location", MainService.settings.weatherUseLocation);
        values.put("weather_use_cached_location", MainService.settings.weatherUseCachedLocation);
        // The cached coordinates are written from float fields, so what gets stored already has
        // float precision.
        values.put("weather_cached_lat", MainService.settings.weatherCachedLat);
        values.put("weather_cached_lon", MainService.settings.weatherCachedLon);
        values.put("lock_screen", MainService.settings.lockScreen);
        values.put("gf_sync", MainService.settings.gfSync);
        values.put("check_update_app", MainService.settings.checkUpdateApp);
        values.put("nightmode_config_mode", MainService.settings.nightmodeConfigMode);
        values.put("nightmode_config_start_time_hour", MainService.settings.nightmodeConfigStartTimeHour);
        values.put("nightmode_config_start_time_minute", MainService.settings.nightmodeConfigStartTimeMinute);
        values.put("nightmode_config_end_time_hour", MainService.settings.nightmodeConfigEndTimeHour);
        values.put("nightmode_config_end_time_minute", MainService.settings.nightmodeConfigEndTimeMinute);
        values.put("toast_run_mifit", MainService.settings.toastRunMifit);
        values.put("toast_auth_ok", MainService.settings.toastAuthOk);
        // Unlike insertDefaultRow, the weight-scale columns here come from their own settings
        // fields rather than the band's values.
        values.put("weight_mac_address", MainService.settings.weightMacAddress);
        values.put("weight_version", MainService.settings.weightVersion);
        values.put("weight_is_paired", MainService.settings.weightIsPaired);
        values.put("weight_last_sync_time", MainService.settings.weightLastSyncTime);
        values.put("weight_reconnect_delay", MainService.settings.weightReconnectDelay);
        values.put("weight_reconnect_always", MainService.settings.weightReconnectAlways);
        values.put("language_miband", MainService.settings.languageMiband);
        values.put("notification_data_type", MainService.settings.notificationDataType);
        values.put("connection_debug", MainService.settings.connectionDebug);
        values.put("emoticons", MainService.settings.emoticons);
        values.put("mute_method", MainService.settings.muteMethod);
        // When a column is added, it must also be added here. Otherwise updateSettings leaves that
        // column at whatever value insertDefaultRow wrote.
        values.put("dont_show_discount", MainService.settings.dontShowDiscount);
        // A fresh ContentValues is built on every call and handed to the caller, which passes it
        // to update.
        return values;
    }
	
}
