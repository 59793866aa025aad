/*
 * Drives WeightApi and the scale settings screens against a simulated scale on the shadow
 * Bluetooth adapter. Each test checks rows in the in-memory weight table and the scale fields in
 * the static settings. setUp builds a fresh in-memory database for settings and weights, installs
 * the scale and registers the API as MainService.secondaryController. Tests reuse
 * MiBandApiTest.await to idle the main looper until an asynchronous result shows.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster.weight.SearchWeightSettingsActivity;
import evmero.mibandmaster.weight.WeightConnectionSettingsActivity;
import evmero.mibandmaster2.R;
import fakeband.FakeScale;

/** The scale over Bluetooth LE against the simulated body-composition scale. */
@RunWith(RobolectricTestRunner.class)
public class WeightApiTest {
    /**
     * Paired with the reset at the start of setUp, so each test starts and ends through the same
     * reset.
     */
    @After public void tearDown() { HealthTestHost.reset(); }

    Application app;
    BluetoothAdapter adapter;
    FakeScale scale;
    WeightApi api;

    @Before
    public void setUp() {
        HealthTestHost.reset();
        app = RuntimeEnvironment.getApplication();
        MainService.context = app;
        SQLiteDatabase db = SQLiteDatabase.create(null);
        SettingsDb.createTable(db);
        SettingsDb.insertDefaultRow();
        WeightDataStore.createTable(db);
        MainService.settings = SettingsDb.getSettings();
        adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // Built with type 6; the first test expects this scale to put the API in body-fat mode.
        scale = new FakeScale("88:0F:10:AB:CD:EF", 6);
        scale.install(adapter, "MI_SCALE");
        api = new WeightApi(app);
        // Registered as secondaryController so the search and settings screens act on this same
        // instance.
        MainService.secondaryController = api;
    }

    @Test
    public void pairedScaleSavesItsHistoryAndALiveMeasurement() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // One frame dated yesterday stands for history that the scale keeps until a sync confirms
        // it.
        scale.stored.add(FakeScale.frame(71.2f, 480, yesterday));
        MainService.settings.weightMacAddress = scale.mac;
        // Starting unpaired sends connect through pairing, which must set weightIsPaired to 1.
        MainService.settings.weightIsPaired = 0;
        api.connect();
        assertTrue(MiBandApiTest.await(() -> WeightDataStore.getWeights(0L).size() == 1));
        assertEquals(1, MainService.settings.weightIsPaired);
        assertTrue(api.isBodyFatMode());
        assertTrue(scale.stored.isEmpty()); // the sync confirmed the history
        scale.pushWeight(70.5f, 500);
        assertTrue(MiBandApiTest.await(() -> WeightDataStore.getWeights(0L).size() == 2));
        // History is saved before the live reading, so the stored 71.2 comes first and the pushed
        // 70.5 second.
        ArrayList<WeightRecord> weights = WeightDataStore.getWeights(0L);
        assertEquals(71.2f, weights.get(0).weight, 0.01f);
        assertEquals(70.5f, weights.get(1).weight, 0.01f);
    }

    @Test
    public void bluetoothSwitchedOffAndOnClosesTheScalesOldLinkBeforeTheNewOne() throws Exception {
        MainService.settings.weightMacAddress = scale.mac;
        // Set before connecting; after the adapter goes off and on, a new link must replace the
        // old one, and the old one must be closed.
        MainService.settings.weightReconnectAlways = 1;
        api.connect();
        assertTrue(MiBandApiTest.await(() -> MainService.settings.weightIsPaired == 1 && api.isConnected()));
        BluetoothGatt oldLink = api.gatt;
        api.onAdapterStateChanged(BluetoothAdapter.STATE_OFF);
        api.onAdapterStateChanged(BluetoothAdapter.STATE_ON);
        assertTrue(MiBandApiTest.await(() -> api.isConnected()));
        assertNotSame(oldLink, api.gatt);
        assertTrue(shadowOf(oldLink).isClosed());
    }

    @Test
    public void aLiveReadingWithoutAWeightIsNotSaved() {
        // A plain scale's 10-byte frame, finished and stable, whose weight bytes hold the no-value marker.
        api.weightUtil.weightApi = api;
        new WeightMeasureCallback(api.weightUtil).onNotify(new byte[]{(byte) 0xA0, (byte) 0xF0, (byte) 0xFF, (byte) 0xEA, 0x07, 12, 18, 10, 0, 0});
        assertTrue(WeightDataStore.getWeights(0L).isEmpty());
    }

    @Test
    public void aScaleFoundBySearchIsStoredAndConnected() throws Exception {
        SearchWeightSettingsActivity search = Robolectric.buildActivity(SearchWeightSettingsActivity.class).setup().get();
        // The search screen registers its LE scan callback asynchronously, so the test waits for
        // it before delivering a result.
        assertTrue(MiBandApiTest.await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()));
        // Delivers one scan result for the installed scale's MAC at -60 dBm with an empty scan
        // record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(scale.mac), -60, new byte[0]);
        ListView list = search.findViewById(R.id.list);
        assertTrue(MiBandApiTest.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // Selecting the single row and pressing next stores the MAC at once; pairing and
        // connecting follow asynchronously.
        shadowOf(list).performItemClick(0);
        search.findViewById(R.id.next_button).performClick();
        assertEquals(scale.mac, MainService.settings.weightMacAddress);
        assertTrue(MiBandApiTest.await(() -> MainService.settings.weightIsPaired == 1 && api.isConnected()));
    }

    @Test
    public void unpairingTheScaleForgetsItAndDropsTheLink() throws Exception {
        MainService.settings.weightMacAddress = scale.mac;
        MainService.settings.weightIsPaired = 0;
        api.connect();
        assertTrue(MiBandApiTest.await(() -> MainService.settings.weightIsPaired == 1));
        WeightConnectionSettingsActivity screen = Robolectric.buildActivity(WeightConnectionSettingsActivity.class).setup().get();
        // The unpair preference opens a confirm dialog; only after its positive button do the MAC
        // return to the default, the paired flag fall to 0 and the link drop.
        screen.getContentFragment().findPreference("unpair_weight").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MiBandApiTest.await(() -> AppSettingsDefaults.macAddressDefault.equals(MainService.settings.weightMacAddress)));
        assertEquals(0, MainService.settings.weightIsPaired);
        assertFalse(api.isConnected());
    }
}
