/*
 * Checks HeartrateFragment's pages. The first test stores three readings from the last hours and
 * reads the day page's statics: the min, average and max labels, the bar chart and the zone pie.
 * The second connects a simulated band through the controller that start created and shows the
 * fragment. It checks that the interval button starts interval measuring in HeartrateUtil and
 * switches the button's title to the stop text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

import android.support.v7.app.AppCompatActivity;

import com.github.mikephil.charting.data.PieEntry;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;
import fakeband.FakeMiBand2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartrateFragmentTest {
    @After public void tearDown() { HealthTestHost.reset(); }

    @Test public void dayPageShowsMinAvgMaxAndZones() {
        AppCompatActivity a = HealthTestHost.start();
        // Rest 60 and max 190 leave a reserve of 130; the zone bounds 125 and 177 noted below are
        // 50% and 90% of it above rest.
        settings().hrRest = 60;
        settings().hrMax = 190;
        // The current time in Unix seconds, floored to the whole hour, so the three readings fall
        // on hour starts 5, 3 and 2 hours back.
        int now = (int) (System.currentTimeMillis() / 1000) / 3600 * 3600;
        HeartrateDatabase.insertData(new java.util.ArrayList<>(java.util.Arrays.asList(new HeartrateRecord(now - 5 * 3600, 60),
                new HeartrateRecord(now - 3 * 3600, 100), new HeartrateRecord(now - 2 * 3600, 170))));
        HealthTestHost.show(a, new HeartrateFragment());

        assertEquals("60", HeartRateDayFragment.minHeartRate.getText().toString());
        // (60 + 100 + 170) / 3 = 110.
        assertEquals("110", HeartRateDayFragment.avgHeartRate.getText().toString());
        assertEquals("170", HeartRateDayFragment.maxHeartRate.getText().toString());
        // The bars together hold 330, the sum of the three readings.
        assertEquals(330f, HealthTestHost.sum(HeartRateDayFragment.barChart), 0f);
        // zones (bounds 125..177): 170 is zone 4, 60 and 100 zone 0; entries run zone 5 .. zone 0
        java.util.List<PieEntry> zones = HeartRateDayFragment.pieChart.getData().getDataSet().getValues();
        // Index 1 is zone 4, holding the 170 reading; index 5 is zone 0, holding 60 and 100.
        assertEquals(1f, zones.get(1).getValue(), 0f);
        assertEquals(2f, zones.get(5).getValue(), 0f);
    }

    @Test public void intervalButtonStartsTheIntervalMeasuring() throws Exception {
        AppCompatActivity a = HealthTestHost.start();
        BluetoothAdapter adapter = a.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        FakeMiBand2 band = new FakeMiBand2("C8:0F:10:12:34:56", FakeMiBand2.MI_BAND_2);
        band.install(adapter, "MI Band 2");
        band.key = AppUtils.toKeyBytes(MiBandApi.tagPrefix);
        settings().macAddress = band.mac;
        settings().isPaired = 1;
        settings().authMethod = 2;
        settings().mibandVersion = BaseProfileUtil.typeFour;
        MainService.sessionState = new AlarmUtil();
        // Reuses the controller that start created instead of making a new one.
        MiBandApi api = MainService.bandController;
        api.pairing = true;
        api.connect(true);
        // Only authentication is awaited; the fragment is shown while the first sync may still
        // run.
        assertTrue(MiBandApiTest.await(() -> api.isAuthenticated()));
        HealthTestHost.show(a, new HeartrateFragment());

        HeartrateFragment.intervalFab.performClick();
        assertTrue(api.heartrateUtil.intervalMeasuring);
        assertTrue(MiBandApiTest.await(() -> a.getString(R.string.interval_measure_stop).equals(HeartrateFragment.intervalFab.getTitle())));
        // Disconnects here; the tearDown reset also stops this client.
        api.disconnect(true);
    }

    static SettingsInfo settings() {
        return MainService.settings;
    }
}
