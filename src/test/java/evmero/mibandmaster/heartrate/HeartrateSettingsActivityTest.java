/*
 * Robolectric tests for the heart-rate settings screen, driven through its preference fragment.
 * Before each test the band is connected, the screen is set up and already-started activities are
 * drained. A free user who picks a PRO-only value has it replaced or ignored, and BuyProPopup is
 * started. The other options are checked where their values land: the live MainService.settings,
 * the stored row from SettingsDb and writes to the band's hrControl characteristic. Tests wait
 * with BandFixture.await because the changes are applied asynchronously.
 */
package evmero.mibandmaster.heartrate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.ListPreference;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fakeband.FakeMiBand2;
import unnamed.PreferenceHolder;
import unnamed.SettingsDb;

/** Heart-rate settings: the PRO-only options refuse a free user; the other options reach their readers. */
@RunWith(RobolectricTestRunner.class)
public class HeartrateSettingsActivityTest {
    /**
     * Each of these fields is rebuilt for every test by open().
     */
    private Application app;
    /**
     * The screen's content fragment, used to look up preferences by key.
     */
    private PreferenceHolder h;
    private FakeMiBand2 band;
    private ActivityController<HeartrateSettingsActivity> screen;

    @Before
    public void open() {
        app = RuntimeEnvironment.getApplication();
        band = BandFixture.connect();
        screen = Robolectric.buildActivity(HeartrateSettingsActivity.class).setup();
        // The fragment is kept for lookups by key. The loop that follows pops every activity
        // started while the screen was set up, so nextScreen() only sees activities started by the
        // test itself.
        h = screen.get().getContentFragment();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    @After
    public void close() {
        // The screen is driven through pause, stop and destroy before HealthTestHost.reset runs,
        // so the lifecycle ends in order.
        screen.pause().stop().destroy();
        unnamed.HealthTestHost.reset();
    }

    /**
     * getNextStartedActivity pops one intent per call, so each call consumes one start. If nothing
     * was started it returns null, and this method then fails with a NullPointerException rather
     * than an assertion.
     */
    private String nextScreen() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void shortIntervalAndSpeechRefuseAFreeUser() {
        ((EditTextPreference) h.findPreference("hr_interval_measure")).setText("2");
        // Entering 2 as the interval leaves a free user with 5: the test waits for the live
        // settings to hold 5, and checks that the stored row holds 5 and that BuyProPopup was
        // started.
        BandFixture.await(() -> MainService.settings.hrIntervalMeasure == 5);
        assertEquals(5f, SettingsDb.getSettings().hrIntervalMeasure, 0);
        assertEquals("evmero.mibandmaster.BuyProPopup", nextScreen());

        // The value is read before the click so the check below shows that clicking tts_enabled
        // changes nothing for a free user.
        int before = MainService.settings.ttsEnabled;
        h.findPreference("tts_enabled").performClick();
        assertEquals(before, MainService.settings.ttsEnabled);
        assertEquals("evmero.mibandmaster.BuyProPopup", nextScreen());
    }

    @Test
    public void zonesChartModeAndBandStateReachTheirReaders() {
        ((EditTextPreference) h.findPreference("hr_rest")).setText("55");
        // 55 must reach the live settings and the stored row. The summary must be the number, a
        // space and the bpm string.
        BandFixture.await(() -> MainService.settings.hrRest == 55);
        assertEquals(55, SettingsDb.getSettings().hrRest);
        assertEquals("55 " + app.getString(R.string.bpm), h.findPreference("hr_rest").getSummary().toString());

        h.findPreference("heartrate_use_absolute_values").performClick();
        // No wait is used here, so the click must update the stored row before performClick
        // returns.
        assertEquals(1, SettingsDb.getSettings().heartrateUseAbsoluteValues);

        // Writes to hrControl are counted before the change, so the final check only passes if
        // setting full_hr_state to 5 sends at least one new write.
        int from = band.writesTo(band.hrControl.getUuid()).size();
        ((ListPreference) h.findPreference("full_hr_state")).setValue("5");
        BandFixture.await(() -> SettingsDb.getSettings().fullHrState == 5);
        assertEquals(5, SettingsDb.getSettings().fullHrState);
        assertTrue(band.writesTo(band.hrControl.getUuid()).size() > from);
    }
}
