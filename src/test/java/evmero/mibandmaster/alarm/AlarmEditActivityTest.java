/*
 * Runs the alarm editor and RemindReceiver against a FakeMiBand2 connected through BandFixture,
 * with HealthTestHost reset after each test. The first test follows one reminder from
 * AlarmEditActivity into AlarmManager, fires its PendingIntent, then checks the band message, the
 * editor's test send and deletion. The second checks that recreating a new alarm's editor still
 * stores exactly one row. The third drives the repeat reminder that HeadsetController keeps on the
 * main looper until a band button press turns its active flag off.
 */
package evmero.mibandmaster.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.CheckBoxPreference;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;
import fakeband.FakeMiBand2;
import unnamed.Alarm;
import unnamed.AlarmDatabase;
import unnamed.HeadsetController;
import unnamed.NotificationQueue;

@RunWith(RobolectricTestRunner.class)
public class AlarmEditActivityTest {
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }

    @Test public void alarmMadeInTheEditorIsScheduledFiresOnceToTheBandIsTestedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeMiBand2 band = BandFixture.connect();
        // a one-shot reminder, made with the editor's defaults (5 minutes from now) and saved on leaving it
        Intent intent = new Intent(app, AlarmEditActivity.class).putExtra("new_alarm_repeat_mode", 0);
        // destroy is the step that stores the alarm. Without it, get(0) on the next line would
        // find an empty list.
        Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().destroy();
        Alarm stored = AlarmDatabase.getAllAlarms().get(0);
        assertEquals(1, stored.enabled);
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The AlarmManager trigger must equal sessionState.nextAlarmTime for the stored row, which
        // ties scheduling to that computation.
        assertEquals(MainService.sessionState.nextAlarmTime(stored), next.triggerAtTime);
        // the process lost the static: the broadcast finds the due alarm again, disables it and sends it
        RemindReceiver.alarmInfo = null;
        // Sending the PendingIntent delivers the broadcast as AlarmManager would at trigger time.
        // Idling then runs the band work posted to the main looper.
        PendingIntent operation = next.operation;
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-shot alarm that fires is disabled, leaves nothing scheduled and adds one to
        // userProfile.alarmCount.
        assertFalse(BandFixture.shown(band).isEmpty());
        assertEquals(0, AlarmDatabase.getAllAlarms().get(0).enabled);
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertEquals(1, MainService.userProfile.alarmCount);
        // the editor's test send, then delete
        band.shown.clear();
        ActivityController<AlarmEditActivity> editor = Robolectric.buildActivity(AlarmEditActivity.class,
                new Intent(app, AlarmEditActivity.class).putExtra("id", stored.id)).setup();
        // The check action sends the alarm to the band at once, without scheduling it.
        shadowOf(editor.get()).clickMenuItem(R.id.toolbar_action_check);
        assertFalse(BandFixture.shown(band).isEmpty());
        // re-reminding is a PRO option: a free user's choice falls back to off
        ((CheckBoxPreference) editor.get().getContentFragment().findPreference("alarm_repeat_enabled")).setChecked(true);
        // The value is read immediately after setChecked, so the fall back to 0 happens inside the
        // preference change handling.
        assertEquals(0, editor.get().alarmInfo.alarmRepeatEnabled);
        // Delete followed by destroy must leave the table empty, so leaving the editor after a
        // delete does not store the alarm again.
        shadowOf(editor.get()).clickMenuItem(R.id.toolbar_action_delete);
        editor.destroy();
        assertTrue(AlarmDatabase.getAllAlarms().isEmpty());
    }

    @Test public void aNewAlarmsEditorRecreatedByARotationStoresOneAlarm() {
        BandFixture.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmEditActivity.class).putExtra("new_alarm_repeat_mode", 0);
        // recreate tears down the first instance and builds a second, and destroy closes that one.
        // Both teardowns run the save on leaving, yet the result must be a single row.
        Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().recreate().destroy();
        assertEquals(1, AlarmDatabase.getAllAlarms().size());
    }

    @Test public void aRepeatingAlarmRemindsEveryIntervalUntilTheBandButtonIsTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeMiBand2 band = BandFixture.connect();
        // A fresh HeadsetController is installed because its remindCount, nextRemindTime and
        // active fields drive the repeat checks below.
        MainService.headsetController = new HeadsetController(app);
        // weekly, re-reminded every minute (the vibration: 300 ms, 200 ms apart, 2 times)
        RemindReceiver.alarmInfo = new Alarm(-1, 2, "", 0, 0, 1, 1, 0, 0, 0, 0, 1, 1, 0, 127, 7, 0, 22, 0, 0, 0, 0, 0, 0, 0,
                7, 0, 5, 0, 0, 300, 200, 2, 0, "", 0, "", NotificationQueue.TYPE_ICON, 1, 0, MainService.settings.mibandVersion);
        // The empty intent carries no alarm, so the receiver uses the preset static alarmInfo.
        new RemindReceiver().onReceive(app, new Intent());
        assertEquals("[icon 5]", BandFixture.shown(band).toString());
        MainService.headsetController.nextRemindTime = System.currentTimeMillis(); // its first 10 s have passed
        // idleFor moves Robolectric's clock forward 10 s and runs the controller's delayed check.
        // nextRemindTime is already due, so one repeat is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, MainService.headsetController.remindCount);
        // Entry 0 belongs to the initial reminder, and entry 1 is the repeat's vibration write,
        // compared as an exact string.
        assertEquals("2a06:002c01c80002", BandFixture.alerts(band).get(1));
        // The next repeat is booked at least 59 s ahead, which fits the one-minute interval and
        // allows for the time that has passed.
        assertTrue(MainService.headsetController.nextRemindTime >= System.currentTimeMillis() + 59000);
        band.pressButton(4);
        // The button press comes from the band side, so await polls until the controller has
        // cleared active.
        BandFixture.await(() -> !MainService.headsetController.active);
        MainService.headsetController.nextRemindTime = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // nextRemindTime 0 would make a repeat due at once. Still having only two alerts after 30
        // s proves the tap stopped the loop.
        assertEquals(2, BandFixture.alerts(band).size());
        assertFalse(MainService.headsetController.active);
    }
}
