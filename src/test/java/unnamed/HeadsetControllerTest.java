/*
 * Tests the band's function button end to end. setUp pairs a simulated band, gives the current
 * profile a player package and a 5 s tap interval, and stores a one-tap play/pause action and a
 * two-tap next action. It then waits for the button subscription. taps presses the button and
 * advances the main looper past the interval so HeadsetController acts on the count, and keys
 * reads the media-key broadcasts sent to the player. Tests check those keys, writes to the band's
 * alert and text characteristics, the usage counters, the reset popup and a timer started from a
 * tap.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.alarm.AlarmEditActivity;
import evmero.mibandmaster.func_button.FuncButtonActionEditActivity;
import evmero.mibandmaster.func_button.FuncButtonResetPopup;
import evmero.mibandmaster2.R;
import fakeband.FakeMiBand2;

/** The band's function button on the simulated Mi Band 2, counted and run by HeadsetController. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetControllerTest {
    Application app;
    FakeMiBand2 band;
    FuncButtonProfile profile;

    @Before public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        band = AlarmUtilTest.pairedBand();
        // This is the controller's own config object, so the changes below reach it directly and
        // are also saved to ProfileDatabase.
        profile = MainService.headsetController.config;
        profile.playerPackage = "com.player";
        profile.timeInterval = 5000;
        ProfileDatabase.updateRow(profile);
        FuncButtonActionDb.insertRow(new FuncButtonAction(-1, profile.id, 1, HeadsetController.ACTION_PLAY_PAUSE, 0, 0, 0, 300, 300, 1));
        FuncButtonActionDb.insertRow(new FuncButtonAction(-1, profile.id, 2, HeadsetController.ACTION_NEXT, 0, 0, 0, 400, 300, 2));
        // Presses only reach the controller once it has subscribed to the button characteristic.
        assertTrue(MiBandApiTest.await(() -> FakeMiBand2.subscribed(band.button)));
    }

    /** Presses the band's button n times and lets the tap interval pass; returns the media keys sent. */
    int[] taps(int n) throws Exception {
        for (int i = 0; i < n; i++) band.pressButton(4);
        // Waits until the presses are counted, or until a key or a started activity shows the
        // controller already reacted.
        assertTrue(MiBandApiTest.await(() -> MainService.headsetController.tapCount == n || keys().length > 0
                || shadowOf(app).peekNextStartedActivity() != null));
        // Advances the main looper by the profile's tap interval, after which the counted taps are
        // acted on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(profile.timeInterval));
        return keys();
    }

    int[] keys() {
        // Keeps only broadcasts addressed to com.player and maps each to its KeyEvent's key code.
        // Each action shows up as two broadcasts with the same code, as the expected arrays show.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "com.player".equals(i.getPackage()))
                .mapToInt(i -> ((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode()).toArray();
    }

    @Test public void twoTapsRunTheProfilesTwoTapActionWithItsFeedbackVibration() throws Exception {
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT}, taps(2));
        // The feedback vibration arrives as a write to the alert characteristic ending in the
        // bytes checked here.
        assertTrue(MiBandApiTest.await(() -> band.writesTo(band.alert.getUuid()).stream().anyMatch(w -> w.endsWith("90012c0102"))));
        // One action run counts as one use in the controller and one key in the user's statistics.
        assertEquals(1, MainService.headsetController.usageCount);
        assertEquals(1, MainService.userProfile.keyCount);
    }

    @Test public void freeUsesRunOutIntoTheResetPopupWhichResetsThem() throws Exception {
        // Starting at the free limit, the next tap runs no action.
        MainService.headsetController.usageCount = HeadsetController.freeUses;
        assertEquals(0, taps(1).length);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(FuncButtonResetPopup.class.getName(), popup.getComponent().getClassName());
        // The popup's reset button sets the usage count back to 0, after which a single tap plays
        // or pauses again.
        Robolectric.buildActivity(FuncButtonResetPopup.class, popup).setup().get().findViewById(R.id.reset_counter).performClick();
        assertEquals(0, MainService.headsetController.usageCount);
        assertArrayEquals(new int[]{KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE}, taps(1));
    }

    @Test public void aTrackChangeBroadcastShowsTheTrackOnTheBand() throws Exception {
        // Changed on the in-memory config only, not saved to the database.
        profile.showTrackName = 1;
        app.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("artist", "Band").putExtra("track", "Song"));
        // The track name goes out as text: some write to the band's piece characteristic contains
        // the bytes of Song.
        assertTrue(MiBandApiTest.await(() -> band.writesTo(band.piece.getUuid()).stream().anyMatch(w -> w.contains(FakeMiBand2.hex("Song".getBytes())))));
    }

    @Test public void aTapStartsTheTimerPickedInTheActionEditor() throws Exception {
        // Each editor cycle with repeat mode 5 leaves one timer. Two are made and then both
        // disabled, so the tap's effect shows.
        Intent timer = new Intent(app, AlarmEditActivity.class).putExtra("new_alarm_repeat_mode", 5);
        Robolectric.buildActivity(AlarmEditActivity.class, timer).setup().destroy();
        Robolectric.buildActivity(AlarmEditActivity.class, timer).setup().destroy();
        for (Alarm t : AlarmDatabase.getAllAlarms()) AlarmUtil.setAlarmEnabled(t, false);
        int one = FuncButtonActionDb.getListByProfile(profile.id).get(0).id;
        FuncButtonActionEditActivity editor = Robolectric.buildActivity(FuncButtonActionEditActivity.class,
                new Intent(app, FuncButtonActionEditActivity.class).putExtra("id", one)).setup().get();
        ((ListPreference) editor.getContentFragment().findPreference("action")).setValue("4");
        ListPreference timers = (ListPreference) editor.getContentFragment().findPreference("timer_id");
        timers.setValue(timers.getEntryValues()[1].toString());
        // The timer action sends no media keys; it enables the chosen timer and leaves the other
        // disabled.
        assertEquals(0, taps(1).length);
        assertEquals(0, AlarmDatabase.getAllAlarms().get(0).enabled);
        assertEquals(1, AlarmDatabase.getAllAlarms().get(1).enabled);
    }
}
