/*
 * Robolectric tests for the band screens: scanning and choosing a band, authorising it by pairing
 * with the app, changing a band setting, and unpairing. setUp builds everything shared: an
 * in-memory settings database with its default row loaded into MainService.settings, an enabled
 * Bluetooth adapter, a FakeMiBand2 installed on it, and a new MiBandApi as
 * MainService.bandController. The tests step through the screens' views and preferences, then wait
 * with MiBandApiTest.await for the asynchronous band traffic. They check MainService.settings and
 * the writes the band recorded on each characteristic.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.CheckBoxPreference;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;
import fakeband.FakeMiBand2;
import unnamed.AlarmUtil;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.BaseProfileUtil;
import unnamed.MiBandApi;
import unnamed.MiBandApiTest;
import unnamed.SettingsDb;

/** The band screens: search and authorisation (pairing), the band settings, unpairing. */
@RunWith(RobolectricTestRunner.class)
public class BandScreensTest {
    /**
     * JUnit runs this after every test, including failed ones.
     */
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }

    Application app;
    BluetoothAdapter adapter;
    /**
     * One band per test with a fixed MAC. The tests compare settings against band.mac.
     */
    FakeMiBand2 band;

    @Before
    public void setUp() {
        // reset is called before the setup as well as after each test, so the state built below
        // does not depend on which test ran before.
        unnamed.HealthTestHost.reset();
        app = RuntimeEnvironment.getApplication();
        MainService.context = app;
        // SQLiteDatabase.create(null) opens an in-memory database. The table and default row are
        // created before getSettings, because MainService.settings is read from that row.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SettingsDb.createTable(db);
        SettingsDb.insertDefaultRow();
        MainService.settings = SettingsDb.getSettings();
        MainService.sessionState = new AlarmUtil();
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is switched on before the band is installed and before the controller is
        // created, so scanning and connecting find an enabled adapter.
        shadowOf(adapter).setEnabled(true);
        band = new FakeMiBand2("C8:0F:10:12:34:56", FakeMiBand2.MI_BAND_2);
        band.install(adapter, "MI Band 2");
        // The controller is created last, after the band is reachable through the adapter.
        MainService.bandController = new MiBandApi(app);
    }

    @Test
    public void aScannedBandIsPickedAndHandedToTheAuthorisationScreen() throws Exception {
        SearchSettingsActivity search = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        // The scan result can only be delivered once the screen has registered its LE scan
        // callback, so the test waits for that registration.
        assertTrue(MiBandApiTest.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        // One result for the band's MAC is delivered, with RSSI -50 and an empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(band.mac), -50, new byte[0]);
        ListView list = search.findViewById(R.id.list);
        assertTrue(MiBandApiTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // Picking the only row and pressing next stores the band's MAC, sets authMethod to 3,
        // starts AuthSettingsActivity and finishes the search screen.
        shadowOf(list).performItemClick(0);
        search.findViewById(R.id.next_button).performClick();
        assertEquals(band.mac, MainService.settings.macAddress);
        assertEquals(3, MainService.settings.authMethod);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(search.isFinishing());
    }

    @Test
    public void pairingWithTheAppAuthorisesTheBandAndClosesTheScreen() throws Exception {
        // These two values are the state the search screen leaves behind.
        MainService.settings.macAddress = band.mac;
        MainService.settings.authMethod = 3;
        AuthSettingsActivity auth = Robolectric.buildActivity(AuthSettingsActivity.class).setup().get();
        ListView list = auth.findViewById(R.id.list);
        // Row 1 of the auth list is the pairing choice and switches authMethod to 2.
        shadowOf(list).performItemClick(1);
        assertEquals(2, MainService.settings.authMethod);
        assertTrue(MiBandApiTest.await(() -> MainService.bandController.isAuthenticated()));
        assertTrue(MiBandApiTest.await(auth::isFinishing));
        assertEquals(1, MainService.settings.isPaired);
        // the app's key on the band, the model read from it, the user settings and the time written
        assertArrayEquals(AppUtils.toKeyBytes(MiBandApi.tagPrefix), band.key);
        assertEquals(BaseProfileUtil.typeFour, MainService.settings.mibandVersion);
        assertTrue(MiBandApiTest.await(() -> !band.writesTo(band.time.getUuid()).isEmpty()));
        assertTrue(band.writesTo(band.userInfo.getUuid()).stream().anyMatch(w -> w.startsWith("4f0000")));
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // The year is written as two bytes, low byte first (year & 0xff, then year >> 8), at the
        // start of the first time write.
        assertTrue(band.writesTo(band.time.getUuid()).get(0).startsWith(String.format("%02x%02x", year & 0xff, year >> 8)));
    }

    /** A band paired before and now connected and authorised. */
    void connectPairedBand() throws Exception {
        MainService.settings.macAddress = band.mac;
        MainService.settings.authMethod = 2;
        MainService.settings.isPaired = 1;
        MainService.settings.mibandVersion = BaseProfileUtil.typeFour;
        band.key = AppUtils.toKeyBytes(MiBandApi.tagPrefix);
        MainService.bandController.connect(true);
        assertTrue(MiBandApiTest.await(() -> MainService.bandController.isAuthenticated()));
    }

    @Test
    public void aBandSettingChangedOnTheScreenIsWrittenToTheBandAndSaved() throws Exception {
        connectPairedBand();
        MiBandSettingsActivity screen = Robolectric.buildActivity(MiBandSettingsActivity.class).setup().get();
        // The check box is looked up by key in the screen's content fragment.
        CheckBoxPreference liftWrist = (CheckBoxPreference) screen.getContentFragment().findPreference("lift_wrist_bright");
        liftWrist.setChecked(true);
        // The wait is on the live settings. The band write is checked afterwards, as an exact
        // string among all control writes.
        assertTrue(MiBandApiTest.await(() -> MainService.settings.liftWristBright == 1));
        assertTrue(band.writesTo(band.control.getUuid()).contains("06050001"));
    }

    @Test
    public void unpairingForgetsTheBandAndDropsTheLink() throws Exception {
        connectPairedBand();
        ConnectionSettingsActivity screen = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();
        screen.getContentFragment().findPreference("unpair_miband").performClick();
        // Clicking unpair only opens a confirmation dialog. Nothing happens until its positive
        // button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After unpairing, the MAC returns to its default and authMethod returns to 3, the value
        // the search screen sets. The controller is no longer connected.
        assertTrue(MiBandApiTest.await(() -> AppSettingsDefaults.macAddressDefault.equals(MainService.settings.macAddress)));
        assertEquals(3, MainService.settings.authMethod);
        assertFalse(MainService.bandController.isConnected());
    }
}
