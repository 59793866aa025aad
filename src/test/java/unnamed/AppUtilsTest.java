package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void stepsGiveDistanceAndCaloriesFromHeightAndWeight() {
        // 10000 steps of 0.415 * 176 cm = 7304 m; 7.304 km * 70 kg * 0.5 = 255 kcal.
        assertEquals(7304, AppUtils.stepsToDistance(10000, 176f));
        assertEquals(255, AppUtils.stepsToCalories(10000, 70f, 176));
        assertEquals(1.0f, AppUtils.metersToMiles(1609.344f), 1e-4f);
        assertEquals(0, AppUtils.stepsToCalories(0, 70f, 176));
    }

    @Test
    public void timeRangeMayCrossMidnight() {
        assertTrue(AppUtils.isTimeInRange(1, 30, 23, 0, 7, 0));
        assertTrue(AppUtils.isTimeInRange(23, 0, 23, 0, 7, 0));
        assertFalse(AppUtils.isTimeInRange(7, 0, 23, 0, 7, 0));
        assertFalse(AppUtils.isTimeInRange(12, 0, 23, 0, 7, 0));
        assertTrue(AppUtils.isTimeInRange(12, 0, 8, 0, 21, 0));
        assertFalse(AppUtils.isTimeInRange(22, 0, 8, 0, 21, 0));
        assertTrue("equal ends: the whole day", AppUtils.isTimeInRange(5, 0, 0, 0, 0, 0));
    }

    @Test
    public void authBlockIsOneAes128EcbBlockWithTheSixteenByteKey() {
        // FIPS-197 appendix C.1
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), AppUtils.encrypt(hex("00112233445566778899aabbccddeeff"), key));
        assertEquals(16, AppUtils.toKeyBytes("0123456789@ABCDE").length);
        assertNull(AppUtils.toKeyBytes("short"));
    }

    @Test
    public void preferencesAreReadWhateverTypeTheScreenStored() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        prefs.edit().putString("list", "2").putString("bad", "x").putBoolean("box", true).putString("weight", "72,5").commit();
        assertEquals(2, AppUtils.getIntPreference(prefs, "list", 0));
        assertEquals(7, AppUtils.getIntPreference(prefs, "bad", 7));
        assertEquals(9, AppUtils.getIntPreference(prefs, "missing", 9));
        assertEquals(1, AppUtils.getBooleanPreferenceAsInt(prefs, "box", 0));
        assertEquals(1, AppUtils.getBooleanPreferenceAsInt(prefs, "list", 0));
        assertEquals(72.5f, AppUtils.getFloatPref(prefs, "weight", 0f), 1e-6f);
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
