/*
 * Checks that the home screen and the heart-rate path agree with what the app stores, run inside
 * the shared HealthTestHost activity. The first test seeds a steps goal and one sleep row before
 * the fragment is shown, then pushes a step count and idles so the views refresh. The second feeds
 * one raw band notification through HeartrateCallback and expects the same value in four places:
 * the heartrate table, the home view, spoken text and the pulse widget.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.widgets.PulseWidget;
import evmero.mibandmaster2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Test public void homeShowsStepsGoalAndLastSleep() {
        AppCompatActivity a = HealthTestHost.start();
        // The goal must be set before the fragment is shown. 6000 of 8000 steps gives the asserted
        // 75 percent, and 8000 is shown as "8K".
        MainService.settings.stepsGoal = 8000;
        // The 115 and 300 minute figures add up to 415 minutes, which is the asserted 6 h 55 and
        // the 6 whole hours read back from bandController.sleepHours.
        SleepDatabase.addSleep(new SleepPeriod(0, 1_700_000_000, 1_700_027_000, 30, 115, 300, "1:300,2:115", 0, 0));
        HealthTestHost.show(a, new HomeFragment());
        HomeFragment.updateSteps(6000);
        // Idling the looper lets any posted view updates run before the text is read.
        HealthTestHost.idle();

        assertEquals(AppUtils.formatNumber(6000), HomeFragment.daySteps.getText().toString());
        assertEquals("75", HomeFragment.goalPercent.getText().toString());
        assertEquals("8K", HomeFragment.goal.getText().toString());
        assertEquals(a.getString(R.string.time_hm, 6, 55), HomeFragment.sleepTime.getText().toString());
        assertEquals(6, MainService.bandController.sleepHours);
    }

    @Test public void bandReadingLandsInTableHomeAndPulseWidgetAndIsSpoken() {
        AppCompatActivity a = HealthTestHost.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(a));
        // The widget is registered before the reading arrives, so the widget update has an
        // instance to draw into.
        int widget = widgets.createWidget(PulseWidget.class, R.layout.widget_pulse);
        HealthTestHost.show(a, new HomeFragment());
        MainService.settings.ttsEnabled = 1;
        // Speech only counts when ttsEnabled is set and a TextToSpeech is attached, because the
        // assertion reads the last spoken text from its shadow.
        MainService.bandController.heartrateUtil.tts = new TextToSpeech(a, null);

        // The second byte of the notification, 72, is the value that every assertion below
        // expects.
        new HeartrateCallback(MainService.bandController.heartrateUtil).onNotify(new byte[]{0, 72});
        HealthTestHost.idle();

        assertEquals(72, HeartrateDatabase.getLastValue());
        assertEquals("72", HomeFragment.lastHr.getText().toString());
        assertEquals("72", shadowOf(MainService.bandController.heartrateUtil.tts).getLastSpokenText());
        assertEquals("72", ((TextView) widgets.getViewFor(widget).findViewById(R.id.text)).getText().toString());
    }
}
