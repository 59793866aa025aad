/*
 * Opens the app's database through MiBandDatabaseHelper and checks both the first-start path and
 * the upgrade path. On first start every table and default row is created, and opening again adds
 * no duplicate rows. For the upgrade, an older file is written by hand with version 60, one
 * settings column removed and a changed value, and opening must migrate it to version 61 without
 * losing the row.
 */
package unnamed;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import evmero.mibandmaster.MainService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database on first start and after an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MiBandDatabaseHelperTest {

    /**
     * MainService.context must be set first, because the helper and the table classes read it.
     */
    static SQLiteDatabase open() {
        MainService.context = RuntimeEnvironment.getApplication();
        return new MiBandDatabaseHelper(MainService.context).getWritableDatabase();
    }

    static File dbFile() {
        // The database lives on external storage, so the upgrade test can create the old file at
        // the same path before the helper opens it.
        return new File(Environment.getExternalStorageDirectory(), "mibandmaster/db.sqlite");
    }

    @Test
    public void firstStartCreatesEveryTableAndTheDefaultRows() {
        SQLiteDatabase db = open();
        assertTrue(dbFile().exists());
        for (String table : new String[]{"settings", "app_notification", "sms_notification", "call_notification",
                "event_notification", "alarm", "func_button_profile", "func_button_action", "sleep", "steps",
                "heartrate", "stats", "weight"})
            assertEquals(table, 1, DatabaseUtils.queryNumEntries(db, "sqlite_master", "type='table' AND name=?", new String[]{table}));
        SettingsInfo settings = SettingsDb.getSettings();
        assertEquals(AppSettingsDefaults.stepsGoal, settings.stepsGoal);
        assertEquals(AppSettingsDefaults.macAddressDefault, settings.macAddress);
        assertEquals(0, StatsDatabase.loadStats().alarmCount);
        assertEquals(1, ProfileDatabase.getList().size());
        // the next start finds the tables and adds no second default row
        open();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "settings"));
        assertEquals(1, ProfileDatabase.getList().size());
    }

    @Test
    public void upgradeKeepsRowsAndAddsTheNewColumns() {
        dbFile().getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(dbFile(), null);
        SettingsDb.createTable(old);
        SettingsDb.insertDefaultRow();
        // Dropping the column recreates an older schema that lacks it, so the upgrade has to add
        // it back.
        old.execSQL("ALTER TABLE settings DROP COLUMN dont_show_discount");
        old.execSQL("UPDATE settings SET steps_goal = 7777");
        // Version 60 against the helper's 61 makes getWritableDatabase run the upgrade path.
        old.setVersion(60);
        old.close();
        SQLiteDatabase db = open();
        assertEquals(61, db.getVersion());
        SettingsInfo settings = SettingsDb.getSettings();
        assertEquals(7777, settings.stepsGoal);
        // The re-added column gets its default value, while the changed steps goal of 7777
        // survives.
        assertEquals(AppSettingsDefaults.dontShowDiscount, settings.dontShowDiscount);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "settings"));
        assertNotNull(AlarmDatabase.getAllAlarms()); // tables the old file lacked are created
    }
}
