package unnamed;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;

import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartrateFragmentTest {
    @Test public void dayPageShowsMinAvgMaxAndZones() {
        AppCompatActivity a = HealthTestHost.start();
        MainService().hrRest = 60;
        MainService().hrMax = 190;
        int now = (int) (System.currentTimeMillis() / 1000) / 3600 * 3600;
        HeartrateDatabase.insertData(new java.util.ArrayList<>(java.util.Arrays.asList(new HeartrateRecord(now - 5 * 3600, 60),
                new HeartrateRecord(now - 3 * 3600, 100), new HeartrateRecord(now - 2 * 3600, 170))));
        HealthTestHost.show(a, new HeartrateFragment());

        assertEquals("60", HeartRateDayFragment.minHeartRate.getText().toString());
        assertEquals("110", HeartRateDayFragment.avgHeartRate.getText().toString());
        assertEquals("170", HeartRateDayFragment.maxHeartRate.getText().toString());
        assertEquals(330f, HealthTestHost.sum(HeartRateDayFragment.barChart), 0f);
        // zones (bounds 125..177): 170 is zone 4, 60 and 100 zone 0; entries run zone 5 .. zone 0
        java.util.List<PieEntry> zones = HeartRateDayFragment.pieChart.getData().getDataSet().getValues();
        assertEquals(1f, zones.get(1).getValue(), 0f);
        assertEquals(2f, zones.get(5).getValue(), 0f);
    }

    static SettingsInfo MainService() {
        return evmero.mibandmaster.MainService.settings;
    }
}
