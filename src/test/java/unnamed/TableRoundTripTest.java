package unnamed;

import static org.junit.Assert.*;

import evmero.mibandmaster.MainService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Insert, list, update and delete through each table class the app's jobs use. */
@RunWith(RobolectricTestRunner.class)
public class TableRoundTripTest {

    @Before
    public void openDatabase() {
        MiBandDatabaseHelperTest.open();
        MainService.settings = SettingsDb.getSettings();
    }

    @Test
    public void notificationRules() {
        AppNotificationInfo app = new AppNotificationInfo(-1, "com.example.chat", 1, 2, 0, 300, 200, 2, 255, "", 0, 1, "T()", 0, 0, 0, 0, "", "", "", "", 2, 3, 3, 1, 1, 1, 1, 0, 1, 0, 1);
        app.id = AppNotificationDB.insert(app);
        app.filterContentInclude = "urgent";
        AppNotificationDB.updateRow(app);
        assertEquals("urgent", AppNotificationDB.loadList().get(0).filterContentInclude);
        AppNotificationDB.removeRow(app.id);
        assertTrue(AppNotificationDB.loadList().isEmpty());

        SmsNotification sms = new SmsNotification(-1, "all_contacts", 1, 2, 0, 300, 200, 2, 255, "", 0, 1, "T()", 0, 0, 0, 0, "", "spam", 3, 1, 1, 1, 1, 0, 1);
        sms.id = SmsNotificationDB.insertRow(sms);
        sms.enabled = 0;
        SmsNotificationDB.updateRow(sms);
        assertEquals("spam", SmsNotificationDB.getList().get(0).filterContentExclude);
        assertEquals(0, SmsNotificationDB.getRow(sms.id).enabled);
        SmsNotificationDB.removeRow(sms.id);
        assertTrue(SmsNotificationDB.getList().isEmpty());

        CallNotification call = new CallNotification(-1, "42", 1, 2, 0, 300, 200, 2, 255, "", 0, "C()", 0, 0, 0, 0, 3, 1, 1, 1, 1, 0, 1);
        call.id = CallNotificationDB.insertRow(call);
        call.vibrationCount = 5;
        CallNotificationDB.updateRow(call);
        assertEquals(5, CallNotificationDB.getList().get(0).vibrationCount);
        CallNotificationDB.removeRow(call.id);
        assertNull(CallNotificationDB.getRow(call.id));

        EventItem event = new EventItem(-1, 9, 10000, 1, 2, 0, 300, 200, 2, 255, "", 0, "T()", 0, 0, 0, 0, 3, 1, 1, 1, 1, 0, 1, 0);
        event.id = EventNotificationDB.insertRow(event);
        event.triggered = 1;
        EventNotificationDB.updateRow(event);
        assertEquals(1, EventNotificationDB.getList().get(0).triggered);
        EventNotificationDB.removeRow(event.id);
        assertTrue(EventNotificationDB.getList().isEmpty());
    }

    @Test
    public void alarmsAndFunctionButton() {
        Alarm alarm = new Alarm(-1, 4, "wake", 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 127, 0, 0, 0, 0, 0, 0, 300000, 0, 0, 0, 7, 30, 0, 0, 0, 300, 200, 2, 255, "", 0, "A()", 0, 0, 0, 3);
        alarm.id = AlarmDatabase.insertAlarm(alarm);
        alarm.hour = 8;
        AlarmDatabase.updateAlarm(alarm);
        assertEquals(8, AlarmDatabase.getAllAlarms().get(0).hour);
        assertEquals(alarm.id, AlarmDatabase.getAlarmByIndex(1).id); // band slot of a native alarm
        assertNull(AlarmDatabase.getAlarmByIndex(2));
        AlarmDatabase.removeAlarm(alarm.id);
        assertTrue(AlarmDatabase.getAllAlarms().isEmpty());

        FuncButtonProfile profile = new FuncButtonProfile(-1, "car", "", 5, 0, 0, 1, 1, 0, 0, 1);
        profile.id = ProfileDatabase.insertRow(profile);
        profile.name = "bike";
        ProfileDatabase.updateRow(profile);
        assertTrue(ProfileDatabase.isProfileNameExists("bike"));
        assertEquals(2, ProfileDatabase.getList().size()); // with the default profile
        FuncButtonAction action = new FuncButtonAction(-1, profile.id, 2, 1, 0, 0, 0, 300, 200, 1);
        action.id = FuncButtonActionDb.insertRow(action);
        action.tapCount = 3;
        FuncButtonActionDb.updateRow(action);
        assertTrue(FuncButtonActionDb.isTapCountExists(3, profile.id));
        assertEquals(1, FuncButtonActionDb.getListByProfile(profile.id).size());
        FuncButtonActionDb.removeRow(action.id);
        ProfileDatabase.removeRow(profile.id);
        assertTrue(FuncButtonActionDb.getListByProfile(profile.id).isEmpty());
        assertFalse(ProfileDatabase.isProfileNameExists("bike"));
    }

    @Test
    public void sleepStepsAndHeartRate() {
        SleepDatabase.addSleep(new SleepPeriod(-1, 1000, 4600, 5, 20, 35, "1:60", 0, 1));
        SleepPeriod sleep = SleepDatabase.getSleepPeriods(0, 5000).get(0);
        assertEquals(1, SleepDatabase.findSleep(4000, 8000, -1, false).size()); // overlaps
        sleep.deleted = 1;
        SleepDatabase.updateRow(sleep);
        assertTrue(SleepDatabase.findSleep(4000, 8000, -1, false).isEmpty());
        assertEquals(4600, SleepDatabase.getDeletedRows().get(0).endTime);
        SleepDatabase.removeSleep(sleep.id);
        assertNull(SleepDatabase.getLastSleep(false));

        int last = StepsDB.insertData(new ArrayList<>(Arrays.asList(new ActivityData(10, 30, 1, 70), new ActivityData(5, 12, 1))), 6000);
        assertEquals(6120, last);
        assertEquals(42, StepsDB.getStepsInTimeRange(6000, 7000));
        assertEquals(12, StepsDB.getLastValue().steps);
        assertEquals(1, StepsDB.getData(6100, 7000).size());
        assertEquals(1, HeartrateDatabase.getDataInTimeRange(6000, 7000).size()); // the minute with a pulse
        assertEquals(70, HeartrateDatabase.getAverageHeartrate(6000, 7000));
        assertEquals(70, HeartrateDatabase.getLastValue());
    }

    @Test
    public void stats() {
        MainService.userProfile = StatsDatabase.loadStats();
        MainService.userProfile.alarmCount++;
        StatsDatabase.updateSettings();
        assertEquals(1, StatsDatabase.loadStats().alarmCount);
    }
}
