/*
 * Checks the steps goal preference against a connected fake band. A typed goal is written to the
 * band's user-info characteristic, held in the live settings and stored in the row. A goal below
 * the minimum is raised to AppSettingsDefaults.minStepsGoal, and the field text is rewritten to
 * match.
 */
package evmero.mibandmaster.steps;

import static org.junit.Assert.*;

import android.support.v7.preference.EditTextPreference;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fakeband.FakeMiBand2;
import unnamed.AppSettingsDefaults;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

/** The steps goal is clamped, written to the band and kept in the settings row. */
@RunWith(RobolectricTestRunner.class)
public class StepsSettingsActivityTest {
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }


    @Test
    public void goalGoesToTheBandWithinItsBounds() {
        FakeMiBand2 band = BandFixture.connect();
        PreferenceHolder h = Robolectric.buildActivity(StepsSettingsActivity.class).setup().get().getContentFragment();
        EditTextPreference goal = (EditTextPreference) h.findPreference("steps_goal");
        goal.setText("12000");
        // The goal is applied after setText returns, so the test waits until the live settings
        // catch up.
        BandFixture.await(() -> MainService.settings.stepsGoal == 12000);
        // The expected frame holds 12000 = 0x2EE0 as the little-endian bytes e0 2e.
        assertTrue(band.writesTo(band.userInfo.getUuid()).contains("100000e02e0000"));
        assertEquals(12000, SettingsDb.getSettings().stepsGoal);

        goal.setText("5");
        BandFixture.await(() -> MainService.settings.stepsGoal == AppSettingsDefaults.minStepsGoal);
        // The preference text itself is replaced by the clamped value, not only the stored
        // setting.
        assertEquals(String.valueOf(AppSettingsDefaults.minStepsGoal), goal.getText());
    }
}
