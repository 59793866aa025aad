/*
 * Opens the interface settings screen against the app's settings row and the "Settings" shared
 * preferences, then changes one preference per test and checks where the change lands. Setup
 * assigns the static service and activity fields before building the screen, and a fresh screen is
 * built for every test. Each change is traced to one of four places: the in-memory settings
 * object, the stored row, the shared preferences, or the next activity the application was asked
 * to start.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;

import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.MiBandDatabaseHelper;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

/** The interface screen: settings-row options, the "Settings" theme flags and the PRO-only light theme. */
@RunWith(RobolectricTestRunner.class)
public class UiSettingsActivityTest {
    private Application app;
    private PreferenceHolder holder;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        MainService.context = app;
        MainService.dataStore = new MiBandDatabaseHelper(app);
        MainService.settings = SettingsDb.getSettings();
        MainActivity.appContext = app;
        MainActivity.preferences = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // setup() runs the activity through its lifecycle, so the content fragment already holds
        // the inflated preferences that findPreference searches.
        holder = Robolectric.buildActivity(UiSettingsActivity.class).setup().get().getContentFragment();
    }

    @Test
    public void chartPeriodReachesTheSettingsRow() {
        ((ListPreference) holder.findPreference("hr_chart_period")).setValue("3");
        // The live object and a fresh read from SettingsDb are both checked, so the value must be
        // written through to the row and not only held in memory; the list value "3" arrives as
        // the integer 3.
        assertEquals(3, MainService.settings.hrChartPeriod);
        assertEquals(3, SettingsDb.getSettings().hrChartPeriod);
    }

    @Test
    public void statusBarColourIsKeptInSettingsAndRelaunchesTheMainScreen() {
        holder.findPreference("statusbar_change_color").performClick();
        // The box starts unchecked, so one click stores true under the same key in the "Settings"
        // preferences, and the screen then starts MainActivity.
        assertTrue(MainActivity.preferences.getBoolean("statusbar_change_color", false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lightThemeRefusesAFreeUser() {
        CheckBoxPreference light = (CheckBoxPreference) holder.findPreference("light_theme");
        light.performClick();
        // For a free user the click is undone: the box stays unchecked, nothing is written to the
        // preferences, and BuyProPopup is started instead.
        assertFalse(light.isChecked());
        assertFalse(MainActivity.preferences.getBoolean("light_theme", false));
        assertEquals("evmero.mibandmaster.BuyProPopup", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
