/*
 * Sends notification entries through NotificationQueue on a band connected by BandFixture and
 * checks what reaches the band. Each entry is added and the queue processed at once, so the band's
 * writes can be checked straight after. The first test turns on one filter at a time, the screen
 * state, the ringer mode and the global notification switch, and each of them alone must stop
 * delivery. The second checks the raw writes that each display type makes to the alert
 * characteristics.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.MainService;
import fakeband.FakeMiBand2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationQueueTest {
    FakeMiBand2 band;
    NotificationQueue queue;

    @Before public void setUp() {
        band = BandFixture.connect();
        // The queue under test is the app's own instance, as held in MainService.trackerHolder.
        queue = MainService.trackerHolder;
    }

    @After public void tearDown() { HealthTestHost.reset(); }

    /** A queue entry of the given display type with icon 5, sent once, filters passing. */
    static NotificationEntry entry(int id, int type) {
        return new NotificationEntry(id, 5, 6, 0, 300, 200, 2, 9, "user", 0, 1, "I(7)V(250)N()", type, 0, 1, 0,
                "title", "body", 1, 1, 1, 1, 0, "Test");
    }

    /**
     * Processing right after adding avoids waiting for the queue to run on its own, so the band's
     * writes can be read at once.
     */
    void send(NotificationEntry e) { queue.addNotification(e); queue.processQueue(); }

    @Test public void filtersDropByNotificationSwitchRingerModeAndScreen() throws Exception {
        NotificationEntry dark = entry(1, NotificationQueue.TYPE_ICON);
        // With notificationScreenOn at 0, an interactive screen must block the entry.
        dark.notificationScreenOn = 0;
        shadowOf((PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        send(dark);
        assertTrue(BandFixture.shown(band).isEmpty());
        // The screen goes back to non-interactive so that only the ringer filter can block the
        // next entry.
        shadowOf((PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ((AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        NotificationEntry loud = entry(2, NotificationQueue.TYPE_ICON);
        // With notificationSilentMode at 0, the silent ringer set above must block the entry.
        loud.notificationSilentMode = 0;
        send(loud);
        assertTrue(BandFixture.shown(band).isEmpty());
        // The ringer stays silent for the last two entries. Entry 4, with the default flags,
        // passes it, so only the global switch differs between entries 3 and 4.
        MainService.settings.notificationEnabled = 0;
        send(entry(3, NotificationQueue.TYPE_ICON));
        assertTrue(BandFixture.shown(band).isEmpty());
        MainService.settings.notificationEnabled = 1;
        send(entry(4, NotificationQueue.TYPE_ICON));
        // Icon 5 is the icon id that entry() gives every entry.
        assertEquals("[icon 5]", BandFixture.shown(band).toString());
    }

    @Test public void displayTypesAndTemplateReachTheAlertCharacteristics() throws Exception {
        send(entry(1, NotificationQueue.TYPE_VIBRATION));
        assertEquals("[2a06:002c01c80002]", BandFixture.alerts(band).toString());
        // Clearing the writes leaves only the template entry's writes for the next assertion.
        band.writes.clear();
        send(entry(2, NotificationQueue.TYPE_TEMPLATE));
        assertEquals("[2a46:fa0107, 2a06:00fa00000001, 2a06:00]", BandFixture.alerts(band).toString());
    }
}
