/*
 * Drives MiBandApi through Robolectric against simulated bands installed on the shadow Bluetooth
 * adapter. Each test then checks what the app wrote to the band, what landed in the in-memory
 * tables and what changed in the static MainService fields. setUp builds one in-memory SQLite
 * database that the settings, steps and heart-rate stores share, and it names the fake Mi Band 2's
 * MAC in the settings before the API is built. Each test sets settings or band values first, then
 * connects, then polls with await, which idles the main looper so queued callbacks run between
 * checks.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.concurrent.Callable;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.home.BatteryPopup;
import evmero.mibandmaster.miband_api.IntervalSync;
import evmero.mibandmaster.miband_api.heartrate.HeartrateIntervalMeasure;
import evmero.mibandmaster.settings.UpdateFwActivity;
import evmero.mibandmaster2.R;
import fakeband.FakeMiBand1;
import fakeband.FakeMiBand2;
import fakeband.FirmwareServer;

/** The band over Bluetooth LE against the simulated Mi Band 2/3 (stubs/host/fakeband). */
@RunWith(RobolectricTestRunner.class)
public class MiBandApiTest {
    /**
     * Rebuilt in setUp for every test; tests read band's recorded writes and change its simulated
     * values directly.
     */
    Application app;
    BluetoothAdapter adapter;
    FakeMiBand2 band;
    MiBandApi api;

    @Before
    public void setUp() {
        // Called at the start of setUp and again in tearDown, so every test begins and ends
        // through the same reset.
        HealthTestHost.reset();
        app = RuntimeEnvironment.getApplication();
        // The static MainService fields are the state that the API, receivers and screens share,
        // so they are filled here before the API exists.
        MainService.context = app;
        // SQLiteDatabase.create(null) opens an in-memory database, so every test starts with empty
        // tables that the settings, steps and heart-rate stores share.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SettingsDb.createTable(db);
        SettingsDb.insertDefaultRow();
        StepsDB.initialize(db);
        HeartrateDatabase.setDatabase(db);
        MainService.settings = SettingsDb.getSettings();
        MainService.sessionState = new AlarmUtil();
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The shadow adapter is switched on before any band is installed or connected.
        shadowOf(adapter).setEnabled(true);
        band = new FakeMiBand2("C8:0F:10:12:34:56", FakeMiBand2.MI_BAND_2);
        band.install(adapter, "MI Band 2");
        // Copying the fake band's MAC into settings is what makes connect target it.
        MainService.settings.macAddress = band.mac;
        // Built only after the settings and the band are in place, then registered as
        // bandController so receivers and screens reach this same instance.
        api = new MiBandApi(app);
        MainService.bandController = api;
    }

    @After
    public void tearDown() {
        HealthTestHost.reset();
    }

    /** Idles the main looper until the condition holds (or 60 s pass). */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        // 1200 rounds with a 50 ms sleep give the 60 s limit; the looper is idled before each
        // check, so posted callbacks run before the condition is read.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        // Callers wrap the result in assertTrue, so a timeout fails the test instead of throwing.
        return false;
    }

    boolean pair(int authMethod) throws Exception {
        // The auth method and the pairing flag are set before connect(true); the result only says
        // whether authentication finished within await's limit.
        MainService.settings.authMethod = authMethod;
        api.pairing = true;
        api.connect(true);
        return await(() -> api.isAuthenticated());
    }

    /** The band was paired with this app before, holding key. */
    void pairedBefore(byte[] key) {
        // Marks the app as already paired with BaseProfileUtil.typeFour and gives the fake band a
        // key. The tests that pass AppUtils.toKeyBytes(MiBandApi.tagPrefix) authenticate; the one
        // that passes other bytes does not.
        MainService.settings.isPaired = 1;
        MainService.settings.mibandVersion = BaseProfileUtil.typeFour;
        band.key = key;
    }

    @Test
    public void methodOneReliesOnThePairingMadeByTheVendorApp() throws Exception {
        // With method 1 and no earlier pairing, authentication completes with nothing written to
        // auth and no key left on the band; the only control write checked is "03".
        MainService.settings.isPaired = 0;
        assertTrue(pair(1));
        assertTrue(band.writesTo(band.control.getUuid()).contains("03"));
        assertTrue(band.writesTo(band.auth.getUuid()).isEmpty());
        assertNull(band.key);
    }

    @Test
    public void refusedOrUnknownOrUnreachableBandStaysUnauthenticated() throws Exception {
        // A band paired with another key answers the challenge with "failed".
        pairedBefore("another-key-1234".getBytes());
        // The two auth writes are the challenge request and the answer; the 500 ms sleep gives a
        // late success time to appear before the test asserts it never came.
        MainService.settings.authMethod = 2;
        api.connect(true);
        assertTrue(await(() -> band.writesTo(band.auth.getUuid()).size() == 2)); // challenge asked, answer sent
        Thread.sleep(500);
        assertFalse(api.isAuthenticated());
        // A device that is no known band: identification stops before any authentication.
        FakeMiBand2 other = new FakeMiBand2("C8:0F:10:65:43:21", 99);
        other.install(adapter, "MI Band 9");
        MainService.settings.macAddress = other.mac;
        api.connect(false);
        assertTrue(await(() -> api.servicesDiscovered));
        Thread.sleep(500);
        assertFalse(api.isAuthenticated());
        assertTrue(other.writesTo(other.auth.getUuid()).isEmpty());
        // A band out of reach drops the connection attempt: the link is reported down.
        band.reachable = false;
        MainService.settings.macAddress = band.mac;
        api.connect(false);
        assertTrue(await(() -> api.connectionState == api.STATE_DISCONNECTED));
        assertFalse(api.isAuthenticated());
    }

    @Test
    public void syncWritesStepAndHeartRateRows() throws Exception {
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        // Start is one hour ago in epoch seconds, and both sync cursors point there so every
        // record pushed below is newer.
        int start = (int) (System.currentTimeMillis() / 1000) - 3600;
        MainService.settings.lastSyncTime = start;
        MainService.settings.lastHrSyncTime = start;
        for (int i = 0; i < 6; i++) band.activity.add(new int[]{1, 20, 10 + i, 70});
        band.hrSamples.add(new int[]{start + 600, 65});
        band.hrSamples.add(new int[]{start + 1200, 80});
        assertTrue(pair(2));
        // 6 minute records (steps 10..15, each with 70 bpm) and 2 heart-rate samples
        assertTrue(await(() -> HeartrateDatabase.getCount() == 8));
        // 10+11+12+13+14+15 = 75 steps.
        assertEquals(75, StepsDB.getStepsInTimeRange(start, start + 7200));
        // The cursor moves one minute per record: start + 6 × 60 = start + 360.
        assertEquals(start + 360, MainService.settings.lastSyncTime);
        // Waiting for syncInProcess to clear keeps the interval sync below from overlapping the
        // first one.
        assertTrue(await(() -> !api.syncInProcess));
        // The periodic sync: new records on the band reach the tables, and the next alarm is set.
        MainService.settings.intervalSync = 15;
        band.activity.add(new int[]{1, 20, 25, 90});
        new IntervalSync().onReceive(app, new Intent());
        assertTrue(await(() -> HeartrateDatabase.getCount() == 9));
        assertEquals(100, StepsDB.getStepsInTimeRange(start, start + 7200));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void manualIntervalAndContinuousHeartRateReadingsLandInTheHeartrateTable() throws Exception {
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        assertTrue(pair(2));
        band.heartRate = 77;
        // The manual measurement must report that it started; the fake band's 77 bpm then becomes
        // the last stored value.
        assertTrue(api.heartrateUtil.startManualMeasure());
        assertTrue(await(() -> HeartrateDatabase.getLastValue() == 77));
        // The interval measurement: the alarm starts one inside the day's window and sets the next.
        band.heartRate = 81;
        // The sleep keeps the 81 bpm reading out of the same second as the 77 one.
        Thread.sleep(1100); // one reading per second is kept
        api.heartrateUtil.intervalMeasuring = true;
        // The receiver is expected to measure now with both window hours at 0; otherwise 81 never
        // arrives and the wait fails after 60 s.
        MainService.settings.hrMeasureStartTimeHour = MainService.settings.hrMeasureEndTimeHour = 0;
        new HeartrateIntervalMeasure().onReceive(app, new Intent());
        assertTrue(await(() -> HeartrateDatabase.getLastValue() == 81));
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // Continuous measuring (free for 5 minutes, then the PRO gate stops it).
        band.heartRate = 93;
        Thread.sleep(1100);
        // Starting must succeed; the 93 bpm reading then arrives, and "150101" must be among the
        // hrControl writes.
        assertTrue(api.heartrateUtil.startContinuousMeasure());
        assertTrue(await(() -> HeartrateDatabase.getLastValue() == 93));
        assertTrue(band.writesTo(band.hrControl.getUuid()).contains("150101"));
    }

    @Test
    public void bluetoothSwitchedOffAndOnClosesTheOldLinkBeforeTheNewOne() throws Exception {
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        MainService.settings.authMethod = 2;
        api.connect(false); // as the service connects on start
        assertTrue(await(() -> api.isAuthenticated()));
        // The link is captured before the adapter goes off and on, so the test can prove that a
        // different gatt replaced it and that the old one was closed.
        BluetoothGatt oldLink = api.gatt;
        api.OnAdapterStateChanged(BluetoothAdapter.STATE_OFF);
        api.OnAdapterStateChanged(BluetoothAdapter.STATE_ON);
        assertTrue(await(() -> api.isAuthenticated()));
        assertNotSame(oldLink, api.gatt);
        assertTrue(shadowOf(oldLink).isClosed());
    }

    @Test
    public void batteryLevelComesFromNotificationsAndThePopupsRead() throws Exception {
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        assertTrue(pair(2));
        // 80 is the level the fake band gives on the first read; 42 arrives only as a notification
        // after the subscription is seen.
        assertTrue(await(() -> api.batteryLevel == 80)); // read after authorisation
        assertTrue(await(() -> FakeMiBand2.subscribed(band.batteryChar)));
        band.pushBattery(42);
        assertTrue(await(() -> api.batteryLevel == 42));
        // The battery popup reads the band again and shows the level.
        BatteryPopup popup = Robolectric.buildActivity(BatteryPopup.class).setup().get();
        TextView level = popup.findViewById(R.id.charge_level);
        // getText returns a CharSequence, hence contentEquals against "42".
        assertTrue(await(() -> "42".contentEquals(level.getText())));
    }

    @Test
    public void realtimeStepsAreReadThenFollowed() throws Exception {
        // Real-time steps are switched on before pairing; 1234 is read after authorisation, and
        // 2345 then arrives as a notification.
        MainService.settings.realtimeSteps = 1;
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        assertTrue(pair(2));
        assertTrue(await(() -> api.steps == 1234)); // read after authorisation
        assertTrue(await(() -> FakeMiBand2.subscribed(band.stepsChar)));
        band.pushSteps(2345);
        assertTrue(await(() -> api.steps == 2345));
    }

    @Test
    public void bandButtonRingsThePhoneAndTheBandIsAnswered() throws Exception {
        // The profile table and the headset controller exist before the button press, which must
        // end with headsetController.active set and "06140000" written to control.
        ProfileDatabase.initDatabase(SQLiteDatabase.create(null));
        ProfileDatabase.createDefaultRow();
        MainService.headsetController = new HeadsetController(app);
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        assertTrue(pair(2));
        assertTrue(await(() -> FakeMiBand2.subscribed(band.button)));
        band.pressButton(8); // "find phone"
        assertTrue(await(() -> MainService.headsetController.active));
        assertTrue(await(() -> band.writesTo(band.control.getUuid()).contains("06140000")));
    }

    @Test
    public void newerFirmwareOnTheUpdateServerIsOfferedDownloadedAndFlashed() throws Exception {
        byte[] data = new byte[2345];
        // Fills 2345 bytes with a repeating pattern; its CRC32 goes into the version file so the
        // flashed image can be checked against it.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        CRC32 crc = new CRC32();
        crc.update(data);
        try (FirmwareServer server = new FirmwareServer()) {
            server.files.put("Mili_pro.php", ("version=1.0.1.99\ncrc32=" + crc.getValue() + "\n").getBytes());
            server.files.put("Mili_pro_1.0.1.99.fw", data);
            // The base URL is stored in the Settings preferences before pairing, so the check that
            // follows connecting reaches the local server.
            app.getSharedPreferences("Settings", 0).edit().putString("update_base_url", server.url()).commit();
            MainService.settings.checkUpdate = 1;
            pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
            assertTrue(pair(2));
            // The band runs 1.0.1.81: the check after connecting opens the update screen.
            assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(UpdateFwActivity.class.getName(), open.getComponent().getClassName());
            UpdateFwActivity screen = Robolectric.buildActivity(UpdateFwActivity.class, open).setup().get();
            View update = screen.findViewById(R.id.update_button_fw);
            // Awaiting isEnabled keeps the click from landing before the screen allows an update.
            assertTrue(await(update::isEnabled));
            update.performClick();
            // firmwareCrcOk stays null until the band has judged the image; together with the
            // cleared in-process flag it marks the end of the transfer.
            assertTrue(await(() -> band.firmwareCrcOk != null && !api.firmwareUpdateInProcess));
            assertArrayEquals(data, band.firmware.toByteArray());
            assertEquals(Boolean.TRUE, band.firmwareCrcOk);
        }
    }

    @Test
    public void gSensorStreamReachesTheChart() throws Exception {
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        assertTrue(pair(2));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GSensorFragment fragment = new GSensorFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the click below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.start_button).performClick();
        // chart is a static field, so the test reads it without holding the fragment's view.
        assertTrue(await(() -> GSensorFragment.chart.getData() != null && GSensorFragment.chart.getData().getEntryCount() == 3));
        assertTrue(band.writesTo(band.sensorControl.getUuid()).contains("010119"));
    }

    @Test
    public void ppgStreamReachesTheChartWhileTheHeartRateSensorRuns() throws Exception {
        pairedBefore(AppUtils.toKeyBytes(MiBandApi.tagPrefix));
        assertTrue(pair(2));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PpgFragment fragment = new PpgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.getView().findViewById(R.id.start_button).performClick();
        assertTrue(await(() -> PpgFragment.chart.getData() != null && PpgFragment.chart.getData().getEntryCount() == 3));
        // The sensor control must receive "010219" and hrControl "150101", since this stream runs
        // while the heart-rate sensor runs.
        assertTrue(band.writesTo(band.sensorControl.getUuid()).contains("010219"));
        assertTrue(band.writesTo(band.hrControl.getUuid()).contains("150101"));
    }

    /** Connects a Mi Band 1 that pairs through its user-info packet and holds minute records. */
    FakeMiBand1 pairMiBand1() throws Exception {
        // Eight minute records of 5 to 12 steps are queued before install; with isPaired at 0,
        // pair goes through first pairing.
        FakeMiBand1 band1 = new FakeMiBand1("88:0F:10:11:22:33", 2, 0x02000700);
        for (int i = 0; i < 8; i++) band1.minuteSteps.add(5 + i);
        band1.install(adapter, "MI");
        MainService.settings.macAddress = band1.mac;
        MainService.settings.isPaired = 0;
        assertTrue(pair(2));
        return band1;
    }

    @Test
    public void miBand1PairsWithItsUserInfoPacketAndSyncsItsSteps() throws Exception {
        FakeMiBand1 band1 = pairMiBand1();
        assertTrue(api.isMiBand1());
        // The first user-info write is a hex string, so halving its length gives the 20-byte
        // packet size.
        assertEquals(20, band1.writesTo(band1.userInfo.getUuid()).get(0).length() / 2);
        assertTrue(await(() -> api.batteryLevel == 70));
        int now = (int) (System.currentTimeMillis() / 1000);
        // 5+6+7+8+9+10+11+12 = 68 steps, all expected within the last two hours.
        assertTrue(await(() -> StepsDB.getStepsInTimeRange(now - 7200, now) == 68));
    }

    @Test
    public void miBand1FirmwareIsSentInPiecesAndFinished() throws Exception {
        FakeMiBand1 band1 = pairMiBand1();
        byte[] data = new byte[1045];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        File file = new File(app.getCacheDir(), "mili.fw");
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(data); }
        // The test sets the flag itself before the call; the transfer is over once the flag is
        // cleared again.
        api.firmwareUpdateInProcess = true;
        api.runUpdateMiBand1Firmware(file.getPath());
        assertTrue(await(() -> !api.firmwareUpdateInProcess));
        assertArrayEquals(data, band1.firmware.toByteArray());
        assertTrue(band1.writesTo(band1.control.getUuid()).contains("0c"));
    }
}
