/*
 * Exercises alarm handling against a simulated Mi Band 2 under Robolectric. pairedBand builds the
 * in-memory tables and sets up a band that already counts as paired. It then waits until the band
 * controller has authenticated and finished its first sync, so the slot and smart-alarm tests
 * here, and other test classes, can start from it. Those tests drive the alarm screens and
 * RemindReceiver, then check the bytes the band got in its alarm slots or alert characteristic and
 * the rows AlarmDatabase stored. The reminder test needs only the tables and calls
 * AlarmUtil.nextRemindTime directly.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.alarm.AlarmEditActivity;
import evmero.mibandmaster.alarm.AlarmSettingsActivity;
import evmero.mibandmaster.alarm.RemindReceiver;
import fakeband.FakeMiBand2;

/** Alarms on the simulated Mi Band 2: band slots and the smart alarm's sleep check. */
@RunWith(RobolectricTestRunner.class)
public class AlarmUtilTest {

    /** The app's tables and a Mi Band 2 paired before, connected and authenticated. */
    public static FakeMiBand2 pairedBand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets statics left by earlier tests and opens fresh tables. Every setting below is
        // written onto the settings object this call loads, so it must come first.
        HealthTestHost.start();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The shadow adapter must report enabled before the controller connects; the simulated
        // band is then installed into it under the given address and advertised name.
        shadowOf(adapter).setEnabled(true);
        FakeMiBand2 band = new FakeMiBand2("C8:0F:10:12:34:56", FakeMiBand2.MI_BAND_2);
        band.install(adapter, "MI Band 2");
        // The simulated band's key is built with AppUtils.toKeyBytes from MiBandApi.tagPrefix; the
        // isAuthenticated wait below only passes once the controller and the band have completed
        // their handshake.
        band.key = AppUtils.toKeyBytes(MiBandApi.tagPrefix);
        // Settings as for a band paired before, written onto the settings object start loaded.
        MainService.settings.macAddress = band.mac;
        MainService.settings.isPaired = 1;
        MainService.settings.authMethod = 2;
        MainService.settings.mibandVersion = BaseProfileUtil.typeFour;
        MainService.trackerHolder = new NotificationQueue();
        // Cleared so the later null check on RemindReceiver.alarmInfo sees only what this test's
        // alarms set.
        RemindReceiver.alarmInfo = null;
        MainService.sessionState = new AlarmUtil();
        MainService.headsetController = new HeadsetController(app);
        // A new controller replaces the one start created. It is published as
        // MainService.bandController before connect, so code that reaches the controller through
        // MainService talks to this connection.
        MiBandApi api = new MiBandApi(app);
        MainService.bandController = api;
        api.pairing = true;
        api.connect(true);
        // Waits for authentication and for the first sync to end, so tests begin with no sync
        // running that could mix with their own writes.
        assertTrue(MiBandApiTest.await(() -> api.isAuthenticated() && !api.syncInProcess));
        return band;
    }

    /**
     * Casts each int to a byte, so values above 127 such as 0x81 keep their low 8 bits. Returns
     * the text AppUtils.bytesToHex gives, the same form as the band's recorded writes.
     */
    static String hex(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
        return AppUtils.bytesToHex(r);
    }

    @Test public void bandAlarmsLandInTheirSlotsAndAreDisabledAll() throws Exception {
        FakeMiBand2 band = pairedBand();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmEditActivity.class).putExtra("new_alarm_repeat_mode", 4);
        // Each setup and destroy of the editor leaves one new alarm, as the checks on slots 0 and
        // 1 below show.
        Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().destroy();
        Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().destroy();
        // Waits on slot 1, the second alarm's slot.
        assertTrue(MiBandApiTest.await(() -> band.alarms[1] != null));
        Alarm second = AlarmDatabase.getAlarmByIndex(1);
        // The expected slot bytes use the stored alarm's own hour and minute, so the check holds
        // whatever time the editor set by default.
        assertEquals(hex(2, 0x81, second.hour, second.minute, 127), AppUtils.bytesToHex(band.alarms[1]));
        // Masked with 0xff because Java bytes are signed: 0x80 would read back as -128 without it.
        assertEquals(0x80, band.alarms[0][1] & 0xff);
        assertEquals(0, second.errorOfWrite);
        // no band alarm gets a phone-side schedule
        assertNull(RemindReceiver.alarmInfo);
        // the settings screen clears every slot of the band and disables the rows
        AlarmSettingsActivity settings = Robolectric.buildActivity(AlarmSettingsActivity.class).setup().get();
        settings.getContentFragment().findPreference("disable_all_alarms").performClick();
        // Waits for slot 4 to be written and for row 1's enabled flag to drop, so the disable-all
        // sweep has reached the last slot checked here before slot 1 is compared.
        assertTrue(MiBandApiTest.await(() -> band.alarms[4] != null && AlarmDatabase.getAlarmByIndex(1).enabled == 0));
        assertEquals(hex(2, 1, 0, 0, 0), AppUtils.bytesToHex(band.alarms[1]));
    }

    @Test public void aReminderWhoseIntervalDoesNotDivideTheDayStartsAgainAtItsStartTime() {
        HealthTestHost.start();
        // every 23 hours from midnight until 2:00, every day
        Alarm reminder = new Alarm(-1, 1, "", 0, 0, 0, 10, 0, 0, 30, 0, 1, 23, 0, 127, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 5, 0, 0, 300, 300, 1, 0, "", 0, "", NotificationQueue.TYPE_ICON, 1, 0, BaseProfileUtil.typeFour);
        // today's midnight has passed: the next one, not the interval's step into the following days
        Calendar midnight = Calendar.getInstance();
        // Tomorrow at 00:00:00.000 local time, the reminder's start time on the next day.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        // Exact millisecond equality means the result has its seconds and milliseconds zeroed,
        // like the expected value built above.
        assertEquals(midnight.getTimeInMillis(), new AlarmUtil().nextRemindTime(reminder));
    }

    @Test public void smartAlarmFiresEarlyOnlyWhenTheBandSawLightSleep() throws Exception {
        FakeMiBand2 band = pairedBand();
        // An alarm time 20 minutes ahead, so the alarm has not reached its time when the receiver
        // runs.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 20);
        Alarm smart = new Alarm(-1, 3, "", 0, 0, 0, 10, 0, 0, 30, 0, 1, 1, 0, 127, 7, 0, 22, 0, 0, 0, 0, 0, 0, 0,
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 5, 0, 0, 300, 300, 1, 0, "", 0, "", NotificationQueue.TYPE_ICON, 1, 0,
                BaseProfileUtil.typeFour);
        // The new row id goes back onto the object, which alarmInfo then carries.
        smart.id = AlarmDatabase.insertAlarm(smart);
        String icon = "2a46";
        // deep sleep (low intensity): the alarm waits for its time
        band.activity.add(new int[]{1, 5, 0, 60});
        // The alarm is handed over through RemindReceiver.alarmInfo; the intent carries no extras.
        RemindReceiver.alarmInfo = smart;
        new RemindReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // Waits until the band's activity minute is stored in StepsDB with intensity 5 and the
        // sync has ended, so the receiver's sleep check has its data.
        assertTrue(MiBandApiTest.await(() -> StepsDB.getLastValue() != null && StepsDB.getLastValue().intensity == 5 && !MainService.bandController.syncInProcess));
        // A grace period in which an alert, had one been sent, would show up before the absence
        // check.
        Thread.sleep(300);
        assertTrue(band.writesTo(band.newAlert.getUuid()).isEmpty());
        // light sleep: it fires now and skips this occurrence next time
        band.activity.add(new int[]{1, 40, 0, 60});
        // Reloaded from the database so the second run sees what the first run stored on the row.
        RemindReceiver.alarmInfo = AlarmDatabase.getAllAlarms().get(0);
        new RemindReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertTrue(MiBandApiTest.await(() -> !band.writesTo(band.newAlert.getUuid()).isEmpty()));
        // A positive smartMinNextTime is what marks this occurrence as already handled.
        assertTrue(AlarmDatabase.getAllAlarms().get(0).smartMinNextTime > 0);
    }
}
