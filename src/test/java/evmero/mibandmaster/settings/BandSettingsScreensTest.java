/*
 * Robolectric tests that each band-writing settings screen sends the right bytes to the band and
 * stores the value. Every test starts with BandFixture.connect and keeps s, the live
 * MainService.settings. Screens are opened directly or from their caller's row so that the
 * launching intent is used. Because writes are asynchronous, each test records how many writes a
 * characteristic already has, makes one change, and uses sent() to wait for a matching new write.
 * BandFixture.await is also used to wait until the live settings or the stored SettingsDb row hold
 * the new value.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster.view.material_preference.MaterialMainActivity;
import evmero.mibandmaster.view.material_preference.TimePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import fakeband.FakeMiBand2;
import unnamed.MiBandDatabaseHelper;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;
import unnamed.SettingsInfo;

/** The screens that write to the band: a change reaches the band and the settings row. */
@RunWith(RobolectricTestRunner.class)
public class BandSettingsScreensTest {
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }

    private FakeMiBand2 band;
    /**
     * This is the same object as MainService.settings, so reads through s see changes as the
     * screens apply them.
     */
    private SettingsInfo s;

    @Before
    public void connect() {
        band = BandFixture.connect();
        s = MainService.settings;
    }

    private static PreferenceHolder open(Class<? extends MaterialMainActivity> screen) {
        // The activity is created, started and resumed with setup(), and only its content fragment
        // is returned for lookups by key.
        return Robolectric.buildActivity(screen).setup().get().getContentFragment();
    }

    /** Opens a screen as the user does: from the row of its caller's list. */
    private static PreferenceHolder openFrom(Class<? extends MaterialMainActivity> caller, String row,
                                             Class<? extends MaterialMainActivity> screen) {
        // The caller's row is clicked, the started intent must name the expected screen, and the
        // screen is built from that intent so that any extras it carries arrive.
        open(caller).findPreference(row).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get().getContentFragment();
    }

    /** Waits for a write to c (after the first `from`) that starts with prefix, and returns it. */
    private String sent(BluetoothGattCharacteristic c, int from, String prefix) {
        String[] found = new String[1];
        BandFixture.await(() -> {
            List<String> w = band.writesTo(c.getUuid());
            // found[0] is overwritten by each later match, so the loop ends holding the newest
            // one.
            for (int i = from; i < w.size(); i++) if (w.get(i).startsWith(prefix)) found[0] = w.get(i);
            return found[0] != null;
        });
        return found[0];
    }

    private int count(BluetoothGattCharacteristic c) {
        // Used as the from argument of sent(), so only writes made after this count are searched.
        return band.writesTo(c.getUuid()).size();
    }

    @Test
    public void sedentaryReminderGoesToTheBandInTheSameSlotsAsAfterPairing() {
        PreferenceHolder h = openFrom(MiBandSettingsActivity.class, "sedentary_config", SedentaryConfigSettingsActivity.class);
        ((TimePreference) h.findPreference("sedentary_config_start_time")).setTime(9, 0);
        BandFixture.await(() -> s.sedentaryConfigStartTimeHour == 9);
        ((TimePreference) h.findPreference("sedentary_config_end_time")).setTime(18, 30);
        BandFixture.await(() -> s.sedentaryConfigEndTimeHour == 18);
        // Counted after both times are set, so the write searched for is the one caused by the
        // interval change.
        int from = count(band.control);
        ((EditTextPreference) h.findPreference("sedentary_config_interval")).setText("90");
        // The expected command embeds the current sedentaryConfigEnabled flag as two hex digits.
        // 5a is 90 in hex, the interval entered above.
        String expected = String.format("08%02x5a000900121e00000000", s.sedentaryConfigEnabled);
        assertEquals(expected, sent(band.control, from, "08"));
        BandFixture.await(() -> SettingsDb.getSettings().sedentaryConfigInterval == 90);
        assertEquals(90, SettingsDb.getSettings().sedentaryConfigInterval);

        // The link is dropped and the band is marked unpaired with pairing on, so connect(true)
        // runs the pairing path. It must send exactly the same sedentary command as the screen
        // did.
        from = count(band.control);
        MainService.bandController.disconnect(false);
        s.isPaired = 0;
        MainService.bandController.pairing = true;
        MainService.bandController.connect(true);
        assertEquals(expected, sent(band.control, from, "08"));
    }

    @Test
    public void silentWindowGoesToTheBandAndStaysApartFromTheOtherWindows() {
        // The start hours of the sedentary quiet window and the heart-rate window are kept, so the
        // test can check that editing the silent window leaves both untouched.
        int sedentaryQuiet = s.sedentaryConfigSilentStartTimeHour, hrWindow = s.hrMeasureStartTimeHour;
        PreferenceHolder h = openFrom(MiBandSettingsActivity.class, "silent_config", SilentConfigSettingsActivity.class);
        ((ListPreference) h.findPreference("silent_config_mode")).setValue("2");
        BandFixture.await(() -> s.silentConfigMode == 2);
        int from = count(band.control);
        ((TimePreference) h.findPreference("silent_config_start_time")).setTime(23, 15);
        // 23:15 appears as 170f: 0x17 is 23 and 0x0f is 15.
        assertTrue(sent(band.control, from, "09").contains("170f"));
        BandFixture.await(() -> SettingsDb.getSettings().silentConfigStartTimeMinute == 15);
        assertEquals(23, SettingsDb.getSettings().silentConfigStartTimeHour);
        assertEquals(sedentaryQuiet, s.sedentaryConfigSilentStartTimeHour);
        assertEquals(hrWindow, s.hrMeasureStartTimeHour);
    }

    @Test
    public void nightModeGoesToTheBand() {
        PreferenceHolder h = open(NightModeConfigSettingsActivity.class);
        ((TimePreference) h.findPreference("nightmode_config_start_time")).setTime(21, 0);
        BandFixture.await(() -> s.nightmodeConfigStartTimeHour == 21);
        int from = count(band.control);
        ((ListPreference) h.findPreference("nightmode_config_mode")).setValue("1");
        // The start time set earlier, 21:00, is 15 00 in hex, right after the 1a01 prefix.
        assertTrue(sent(band.control, from, "1a01").startsWith("1a011500"));
        BandFixture.await(() -> s.nightmodeConfigMode == 1);
        // Once mode 1 is chosen, the end time preference is enabled.
        assertTrue(h.findPreference("nightmode_config_end_time").isEnabled());
    }

    @Test
    public void userInfoGoesToTheBandYearFirst() {
        PreferenceHolder h = openFrom(DataSettingsActivity.class, "user_info", UserInfoSettingsActivity.class);
        int from = count(band.userInfo);
        ((EditTextPreference) h.findPreference("user_info_height")).setText("180");
        String record = sent(band.userInfo, from, "4f");
        // Characters 6 to 10 of the record hold the year, low byte first, as in the time write.
        assertEquals(String.format("%02x%02x", s.userInfoYear & 0xff, s.userInfoYear >> 8), record.substring(6, 10));
        // Height 180 is 0xb4, so it is written as b4 then 00, low byte first.
        assertEquals("b400", record.substring(16, 20));
        BandFixture.await(() -> s.userInfoHeight == 180);
        assertEquals(180, SettingsDb.getSettings().userInfoHeight);
    }

    @Test
    public void distanceUnitGoesToTheBand() {
        PreferenceHolder h = open(DataSettingsActivity.class);
        int from = count(band.control);
        ((ListPreference) h.findPreference("distance_unit")).setValue("1");
        // The distance unit change must produce this exact command, not just one that starts with
        // the 0603 prefix.
        assertEquals("06030001", sent(band.control, from, "0603"));
        BandFixture.await(() -> s.distanceUnit == 1);
        assertEquals(1, SettingsDb.getSettings().distanceUnit);
    }

    @Test
    public void logFileSettingWritesTheLogToAFile() throws Exception {
        PreferenceHolder h = open(DataSettingsActivity.class);
        ((android.support.v7.preference.CheckBoxPreference) h.findPreference("log_file")).setChecked(true);
        // The stored row is read without waiting, so checking the box must save it before
        // setChecked returns.
        assertEquals(1, SettingsDb.getSettings().logFile);
        unnamed.AppUtils.log("a line for the file");
        // With log_file on, AppUtils.log appends to log.txt in the app's folder on external
        // storage.
        File log = new File(Environment.getExternalStorageDirectory(), MiBandDatabaseHelper.folderName + "/log.txt");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("a line for the file"));
    }

    @Test
    public void databaseIsSharedAndImported() throws Exception {
        Activity screen = Robolectric.buildActivity(DataSettingsActivity.class).setup().get();
        PreferenceHolder h = ((DataSettingsActivity) screen).getContentFragment();
        File db = new File(Environment.getExternalStorageDirectory(), MiBandDatabaseHelper.folderName + "/" + MiBandDatabaseHelper.databaseFileName);
        h.findPreference("export").performClick();
        // Export starts an activity whose EXTRA_INTENT extra holds the send intent. The stream it
        // shares must be the database file itself.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(db), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The order matters. 4321 is saved, the database file is copied to the cache as the
        // backup, and 9000 is saved over it. Importing the backup must then bring back 4321.
        s.stepsGoal = 4321;
        SettingsDb.updateSettings();
        File backup = new File(screen.getCacheDir(), "backup.sqlite");
        Files.copy(db.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        s.stepsGoal = 9000;
        SettingsDb.updateSettings();
        h.findPreference("import").performClick();
        // The picker result is delivered with the backup file's Uri as data, which is what the
        // import reads from.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(backup)));
        assertEquals(4321, MainService.settings.stepsGoal);
    }
}
