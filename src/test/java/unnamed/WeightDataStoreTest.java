package unnamed;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weight table: scale readings in, the weight chart's list out. */
@RunWith(RobolectricTestRunner.class)
public class WeightDataStoreTest {

    @Test
    public void finishedReadingsAreStoredOncePerTime() {
        assertTrue(WeightDataStore.createTable(SQLiteDatabase.create(null)));
        WeightData settling = new WeightData(0, 140f, 2000, false, false);
        WeightData done = new WeightData(0, 141f, 2010, true, true);
        WeightData older = new WeightData(1, 100f, 1000, true, true); // lbs, from the history
        WeightDataStore.save(new ArrayList<>(Arrays.asList(settling, done)));
        WeightDataStore.save(new ArrayList<>(Arrays.asList(done, older))); // done seen again
        WeightDataStore.save(null); // a failed history fetch
        ArrayList<WeightRecord> weights = WeightDataStore.getWeights(0L);
        assertEquals(2, weights.size());
        assertEquals(1000, weights.get(0).timestamp);
        assertEquals(45.36f, weights.get(0).weight, 0.01f);
        assertEquals(141f, weights.get(1).weight, 0f);
        assertEquals(1, WeightDataStore.getWeights(2000L).size());
    }
}
