package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evmero.mibandmaster.MainService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationQueueTest {
    NotifyBand band;
    NotificationQueue queue;

    @Before public void setUp() {
        band = NotifyBand.install();
        queue = MainService.trackerHolder;
    }

    static String hex(int b) { return AppUtils.bytesToHex(new byte[]{(byte) b}); }

    void send(NotificationEntry e) { queue.addNotification(e); queue.processQueue(); }

    @Test public void filtersDropByNotificationSwitchRingerModeAndScreen() throws Exception {
        NotificationEntry dark = NotifyBand.entry(1, NotificationQueue.TYPE_ICON, "a");
        dark.notificationScreenOn = 0;
        shadowOf((PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        send(dark);
        assertTrue(band.sent().isEmpty());
        shadowOf((PowerManager) MainService.context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ((AudioManager) MainService.context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        NotificationEntry loud = NotifyBand.entry(2, NotificationQueue.TYPE_ICON, "b");
        loud.notificationSilentMode = 0;
        send(loud);
        assertTrue(band.sent().isEmpty());
        MainService.settings.notificationEnabled = 0;
        send(NotifyBand.entry(3, NotificationQueue.TYPE_ICON, "c"));
        assertTrue(band.sent().isEmpty());
        MainService.settings.notificationEnabled = 1;
        send(NotifyBand.entry(4, NotificationQueue.TYPE_ICON, "d"));
        assertEquals(1, band.sent().size());
    }

    @Test public void duplicatesAndRemovalCancelRepeats() throws Exception {
        NotificationEntry e = NotifyBand.entry(42, NotificationQueue.TYPE_ICON, "a");
        e.notificationRepeatCount = 5;
        e.notificationRepeatDelay = 1;
        send(e);
        Thread.sleep(300);
        assertTrue(NotificationQueue.isDuplicate(NotifyBand.entry(42, NotificationQueue.TYPE_ICON, "a")));
        assertFalse(NotificationQueue.isDuplicate(NotifyBand.entry(42, NotificationQueue.TYPE_ICON, "other")));
        queue.removeById(42);
        assertEquals(1, band.sent().size());
        assertFalse(NotificationQueue.isDuplicate(e));
    }

    @Test public void displayTypesAndTemplateReachTheAlertCharacteristics() throws Exception {
        send(NotifyBand.entry(1, NotificationQueue.TYPE_VIBRATION, "a"));
        assertEquals("[2a06 " + hex(AlertUtil.customAlertCounter) + "2C01C80002]", band.sent().toString());
        band.writes.clear();
        send(NotifyBand.entry(2, NotificationQueue.TYPE_TEMPLATE, "b"));
        assertEquals("[" + NotifyBand.icon(7) + ", 2a06 " + hex(AlertUtil.customAlertCounter) + "FA00000001, 2a06 " + hex(AlertUtil.callCounter) + "]",
                band.sent().toString());
    }
}
