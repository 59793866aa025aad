/*
 * Keeps per-app notification settings in the SQLite table app_notification, through static methods
 * that share one database handle. createTable must run first because it stores that handle; until
 * then, methods that use the handle log an error and return -1, null or nothing. toContentValues
 * and parseRow translate between AppNotificationInfo and the table's columns. Inserts, updates and
 * deletes set stale to true, and a successful loadList refreshes list and clears stale.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class AppNotificationDB
{
    /**
     * Assigned only by createTable and used by every query and write in this class.
     */
    static SQLiteDatabase database;
    
    /**
     * Starts true, is cleared by a successful loadList and is set again after each insert, update
     * or delete that reaches the database.
     */
    public static boolean stale = true;
    
    /**
     * The last list produced by loadList; it is null before the first successful load.
     */
    public static ArrayList<AppNotificationInfo> list;
    
    /**
     * Used in every query and in the CREATE and DROP statements, so changing it moves all reads
     * and writes to another table.
     */
    public static String tableName = "app_notification";
    
    /**
     * Inserts a new row and returns its id as an int. id is not among the content values, so
     * SQLite assigns it. -1 comes back both when no database is set and when SQLiteDatabase.insert
     * reports failure.
     */
    public static int insert(AppNotificationInfo appNotificationInfo)
    {
        int result = -1;
        
        if (database == null)
        {
            AppUtils.logError("AppNotificationDB.InsertRow mDB == null");
        }
        else
        {
            Log.d("MBM", "AppNotificationDB.InsertRow mDB.insert");
            result = (int)database.insert(tableName, null, toContentValues(appNotificationInfo));
            Log.d("MBM", "AppNotificationDB.InsertRow row inserted, ID = " + result);
            stale = true;
        }
        
        return result;
    }
    
    static void fixList()
    {
        if (database == null)
        {
            AppUtils.logError("AppNotificationDB.FixList mDB == null");
            return;
        }
        
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            
        cursor.moveToLast();

        cursor.close();
    }
    
    // Returns true when the table could not be queried before creation, i.e. it is new
    public static boolean createTable(SQLiteDatabase sqLiteDatabase)
    {
        // The handle is stored before anything else, so it is kept even if the probe or the CREATE
        // statement fails.
        database = sqLiteDatabase;
        
        boolean isNewTable = false;
        
        // The probe query is how a missing table is detected: querying an absent table throws,
        // which the CREATE TABLE IF NOT EXISTS below would not reveal.
        try
        {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);
            
            cursor.close();
        }
        catch (Exception e)
        {
            isNewTable = true;
        }
        
        // These column names must match the keys in toContentValues and the names read in
        // parseRow; id is an autoincrement key that neither of them writes.
        database.execSQL(
                "CREATE TABLE IF NOT EXISTS `" + tableName + "` (" +
                "`id` integer primary key autoincrement," +
                "`package_name` text," +
                "`notification_icon` integer," +
                "`notification_icon2` integer," +
                "`notification_icon_swap_delay` integer," +
                "`vibration_time` integer," +
                "`vibration_delay` integer," +
                "`vibration_count` integer," +
                "`color` integer," +
                "`user_text` text," +
                "`text_type` integer," +
                "`text_pieces` integer," +
                "`notification_template` text," +
                "`notification_type` integer," +
                "`notification_delay` integer," +
                "`notification_repeat_count` integer," +
                "`notification_repeat_delay` integer," +
                "`filter_header_include` text," +
                "`filter_content_include` text," +
                "`filter_header_exclude` text," +
                "`filter_content_exclude` text," +
                "`category` integer," +
                "`miband_version` integer," +
                "`notification_ignore_time` integer," +
                "`notification_screen_on` integer," +
                "`notification_silent_mode` integer," +
                "`notification_vibrate_mode` integer," +
                "`notification_normal_mode` integer," +
                "`text_translit` integer," +
                "`show_app_name` integer," +
                "`ignore_group` integer," +
                "`enabled` integer" +
                ");"
        );
        
        return isNewTable;
    }
    
    /**
     * Reads every row into a new list. On success the list is cached in list and stale is cleared;
     * an empty table gives an empty list, not null. A null database returns null, and a row that
     * fails to parse also returns null while leaving list and stale unchanged.
     */
    public static ArrayList<AppNotificationInfo> loadList()
    {
        ArrayList<AppNotificationInfo> result = null;
        
        if (database != null)
        {
            Cursor cursor = database.query(tableName, null, null, null, null, null, null);

            ArrayList<AppNotificationInfo> appNotificationInfoList = new ArrayList<>();

            // moveToFirst is false on an empty table, which skips the do-while so no row is read
            // that isn't there.
            if (cursor.moveToFirst())
            {
                do
                {
                    AppNotificationInfo appNotificationInfo = parseRow(cursor);

                    if (appNotificationInfo != null)
                    {
                        appNotificationInfoList.add(appNotificationInfo);
                    }
                    else
                    {
                        AppUtils.logError("AppNotificationDB.GetList rowInfo == null");
                        return null;
                    }
                }
                while (cursor.moveToNext());
            }

            cursor.close();
            
            list = appNotificationInfoList;
            stale = false;
            
            result = appNotificationInfoList;
        }
        else
        {
            AppUtils.logError("AppNotificationDB.GetList mDB == null");
        }
        
        return result;
    }
    
    /**
     * Returns the row with the given id, or null with an error logged when no database is set, no
     * row matches or the row fails to parse.
     */
    public static AppNotificationInfo getRowById(int appNotificationRowId)
    {
        AppNotificationInfo result = null;
        
        if (database == null)
        {
            AppUtils.logError("AppNotificationDB.GetRow mDB == null");
            return result;
        }

        Cursor cursor = database.query(tableName, null, "id=" + appNotificationRowId, null, null, null, null);
        
        AppNotificationInfo appNotificationInfo = null;
        
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                appNotificationInfo = parseRow(cursor);
            }
            cursor.close();
        }
        
        if (appNotificationInfo != null)
        {
            result = appNotificationInfo;
        }
        else
        {
            AppUtils.logError("AppNotificationDB.GetRow appNotificationDBInfo == null");
        }
        
        return result;
    }
    
    /**
     * Deletes the row with the given id and marks the cache stale; an id that matches nothing
     * deletes nothing and is not reported.
     */
    public static void removeRow(int appNotificationRowId)
    {
        if (database == null)
        {
            AppUtils.logError("AppNotificationDB.RemoveRow mDB == null");
            return;
        }

        Log.d("MBM", "AppNotificationDB.RemoveRow mDB.delete");
        
        database.delete(tableName, "id = " + appNotificationRowId, null);
        
        Log.d("MBM", "AppNotificationDB.RemoveRow row deleted, ID = " + appNotificationRowId);
        
        stale = true;
    }
    
    /**
     * Uses the handle passed in, not the stored one, so it works before createTable and leaves the
     * stored handle untouched; IF EXISTS makes dropping a missing table a no-op.
     */
    public static void dropTable(SQLiteDatabase sqLiteDatabase)
    {
        Log.d("MBM", "AppNotificationDB.DropTable");
        
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS `" + tableName + "`");
    }
    
    /**
     * Overwrites every column of the row whose id equals appNotificationInfo.id, logging the
     * values first. Any count other than exactly one affected row is logged as an error, yet stale
     * is still set. With no database nothing is written and stale is left as it was.
     */
    public static void updateRow(AppNotificationInfo appNotificationInfo)
    {
        ContentValues contentValues = toContentValues(appNotificationInfo);
        
        if (database == null)
        {
            AppUtils.logError("AppNotificationDB.UpdateRow mDB == null");
            return;
        }

        Log.d("MBM", "AppNotificationDB.UpdateRow mDB.update");
        
        AppUtils.logContentValues(contentValues, "AppNotificationDB.UpdateRow");
        
        // The id is bound as a selection argument, and since id is not among the values, the row's
        // id never changes.
        int rows = database.update(tableName, contentValues, "id = ?", new String[]{ String.valueOf(appNotificationInfo.id) });
        
        if (rows == 1)
        {
            Log.d("MBM", "AppNotificationDB.UpdateRow updated");
        }
        else
        {
            AppUtils.logError("AppNotificationDB.UpdateRow error rows=" + rows);
        }
        
        stale = true;
    }
    
    /**
     * Maps every field except id to its column. Leaving id out lets insert obtain an autoincrement
     * id and keeps updateRow from rewriting it. The keys must match the column names in
     * createTable.
     */
    static ContentValues toContentValues(AppNotificationInfo appNotificationInfo)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", appNotificationInfo.packageName);
        contentValues.put("notification_icon", appNotificationInfo.notificationIcon);
        contentValues.put("notification_icon2", appNotificationInfo.notificationIcon2);
        contentValues.put("notification_icon_swap_delay", appNotificationInfo.notificationIconSwapDelay);
        contentValues.put("vibration_time", appNotificationInfo.vibrationTime);
        contentValues.put("vibration_delay", appNotificationInfo.vibrationDelay);
        contentValues.put("vibration_count", appNotificationInfo.vibrationCount);
        contentValues.put("color", appNotificationInfo.color);
        contentValues.put("user_text", appNotificationInfo.userText);
        contentValues.put("text_type", appNotificationInfo.textType);
        contentValues.put("text_pieces", appNotificationInfo.textPieces);
        contentValues.put("notification_template", appNotificationInfo.notificationTemplate);
        contentValues.put("notification_type", appNotificationInfo.notificationType);
        contentValues.put("notification_delay", appNotificationInfo.notificationDelay);
        contentValues.put("notification_repeat_count", appNotificationInfo.notificationRepeatCount);
        contentValues.put("notification_repeat_delay", appNotificationInfo.notificationRepeatDelay);
        contentValues.put("filter_header_include", appNotificationInfo.filterHeaderInclude);
        contentValues.put("filter_content_include", appNotificationInfo.filterContentInclude);
        contentValues.put("filter_header_exclude", appNotificationInfo.filterHeaderExclude);
        contentValues.put("filter_content_exclude", appNotificationInfo.filterContentExclude);
        contentValues.put("category", appNotificationInfo.category);
        contentValues.put("miband_version", appNotificationInfo.mibandVersion);
        contentValues.put("notification_ignore_time", appNotificationInfo.notificationIgnoreTime);
        contentValues.put("notification_screen_on", appNotificationInfo.notificationScreenOn);
        contentValues.put("notification_silent_mode", appNotificationInfo.notificationSilentMode);
        contentValues.put("notification_vibrate_mode", appNotificationInfo.notificationVibrateMode);
        contentValues.put("notification_normal_mode", appNotificationInfo.notificationNormalMode);
        contentValues.put("text_translit", appNotificationInfo.textTranslit);
        contentValues.put("show_app_name", appNotificationInfo.showAppName);
        contentValues.put("ignore_group", appNotificationInfo.ignoreGroup);
        contentValues.put("enabled", appNotificationInfo.enabled);
        
        return contentValues;
    }
    
    /**
     * Builds one AppNotificationInfo from the cursor's current row, or logs and returns null when
     * any column read fails.
     */
    static AppNotificationInfo parseRow(Cursor cursor)
    {
        AppNotificationInfo appNotificationInfo = null;
        
        // Clearing the helper's error flag first lets hasError below reflect only the reads made
        // for this row.
        MiBandDatabaseHelper.resetErrorFlag();
        
        int id = MiBandDatabaseHelper.parseInt(cursor, "id");
        String packageName = MiBandDatabaseHelper.parseString(cursor, "package_name");
        int notificationIcon = MiBandDatabaseHelper.parseInt(cursor, "notification_icon");
        int notificationIcon2 = MiBandDatabaseHelper.parseInt(cursor, "notification_icon2");
        int notificationIconSwapDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_icon_swap_delay");
        int vibrationTime = MiBandDatabaseHelper.parseInt(cursor, "vibration_time");
        int vibrationDelay = MiBandDatabaseHelper.parseInt(cursor, "vibration_delay");
        int vibrationCount = MiBandDatabaseHelper.parseInt(cursor, "vibration_count");
        int color = MiBandDatabaseHelper.parseInt(cursor, "color");
        String userText = MiBandDatabaseHelper.parseString(cursor, "user_text");
        int textType = MiBandDatabaseHelper.parseInt(cursor, "text_type");
        int textPieces = MiBandDatabaseHelper.parseInt(cursor, "text_pieces");
        String notificationTemplate = MiBandDatabaseHelper.parseString(cursor, "notification_template");
        int notificationType = MiBandDatabaseHelper.parseInt(cursor, "notification_type");
        int notificationDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_delay");
        int notificationRepeatCount = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_count");
        int notificationRepeatDelay = MiBandDatabaseHelper.parseInt(cursor, "notification_repeat_delay");
        String filterHeaderInclude = MiBandDatabaseHelper.parseString(cursor, "filter_header_include");
        String filterContentInclude = MiBandDatabaseHelper.parseString(cursor, "filter_content_include");
        String filterHeaderExclude = MiBandDatabaseHelper.parseString(cursor, "filter_header_exclude");
        String filterContentExclude = MiBandDatabaseHelper.parseString(cursor, "filter_content_exclude");
        int category = MiBandDatabaseHelper.parseInt(cursor, "category");
        int mibandVersion = MiBandDatabaseHelper.parseInt(cursor, "miband_version");
        int notificationIgnoreTime = MiBandDatabaseHelper.parseInt(cursor, "notification_ignore_time");
        int notificationScreenOn = MiBandDatabaseHelper.parseInt(cursor, "notification_screen_on");
        int notificationSilentMode = MiBandDatabaseHelper.parseInt(cursor, "notification_silent_mode");
        int notificationVibrateMode = MiBandDatabaseHelper.parseInt(cursor, "notification_vibrate_mode");
        int notificationNormalMode = MiBandDatabaseHelper.parseInt(cursor, "notification_normal_mode");
        int textTranslit = MiBandDatabaseHelper.parseInt(cursor, "text_translit");
        int showAppName = MiBandDatabaseHelper.parseInt(cursor, "show_app_name");
        int ignoreGroup = MiBandDatabaseHelper.parseInt(cursor, "ignore_group");
        int enabled = MiBandDatabaseHelper.parseInt(cursor, "enabled");
        
        if (MiBandDatabaseHelper.hasError())
        {
            AppUtils.logError("AppNotificationDB.ParseRow error");
        }
        else
        {
            // The arguments are positional, so their order must follow the AppNotificationInfo
            // constructor's parameters; swapping two int or two String values would still compile
            // and mix up settings.
            appNotificationInfo = new AppNotificationInfo(
                id,
                packageName,
                notificationIcon,
                notificationIcon2,
                notificationIconSwapDelay,
                vibrationTime,
                vibrationDelay,
                vibrationCount,
                color,
                userText,
                textType,
                textPieces,
                notificationTemplate,
                notificationType,
                notificationDelay,
                notificationRepeatCount,
                notificationRepeatDelay,
                filterHeaderInclude,
                filterContentInclude,
                filterHeaderExclude,
                filterContentExclude,
                category,
                mibandVersion,
                notificationIgnoreTime,
                notificationScreenOn,
                notificationSilentMode,
                notificationVibrateMode,
                notificationNormalMode,
                textTranslit,
                showAppName,
                ignoreGroup,
                enabled
            );
        }
        
        return appNotificationInfo;
    }
}
