/*
 * Runs the first launch end to end. Creating MainService with no context and no main activity
 * starts the welcome wizard, whose pages are then filled in one at a time through the shared Next
 * button. Each click posts the page change to the main looper, so the looper is idled before the
 * next page's views are touched. The last click finishes the wizard, opens the band search screen
 * and leaves every answer in the settings row, with height clamped and weight converted to
 * kilograms.
 */
package evmero.mibandmaster.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evmero.mibandmaster.BillingServiceStandIn;
import evmero.mibandmaster.LocalHttpServer;
import evmero.mibandmaster.MainActivity;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;
import unnamed.SettingsDb;
import unnamed.SettingsInfo;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageActivityTest {

    @Test
    public void firstRunWalksTheWizardStoresEachPageAndOpensTheSearch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStorageDirectory().mkdirs();
        BillingServiceStandIn.install();
        new LocalHttpServer().point("update_base_url");
        // Clearing both statics makes service creation take the first-run path, which the next
        // assertion sees as the wizard being started.
        MainService.context = null;
        MainActivity.instance = null;
        Robolectric.buildService(MainService.class).create();
        assertEquals(WelcomePageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        WelcomePageActivity wizard = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        TextView next = wizard.findViewById(R.id.next_button);
        // The first click leaves the opening page; the name page keeps Next disabled while the
        // name field is empty and enables it as soon as text is typed.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isEnabled()); // no name yet
        ((EditText) wizard.findViewById(R.id.name)).setText("Alex");
        assertTrue(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing female is stored as userInfoGender 1, checked at the end.
        wizard.findViewById(R.id.female_gender).performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePicker) wizard.findViewById(R.id.birthday)).updateDate(1990, 4, 17);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing miles is stored as distanceUnit 1, and the weight typed later is read in
        // pounds.
        wizard.findViewById(R.id.mile_unit).performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wizard.findViewById(R.id.height)).setText("20"); // below the 50 cm floor
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) wizard.findViewById(R.id.weight)).setText("150"); // lbs, stored in kg
        next.performClick();

        // Only the final Next finishes the wizard; it also starts SearchSettingsActivity as the
        // next activity.
        assertTrue(wizard.isFinishing());
        assertEquals(SearchSettingsActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        SettingsInfo stored = SettingsDb.getSettings();
        assertEquals("Alex", stored.name);
        assertEquals(1, stored.userInfoGender);
        assertEquals(1990, stored.userInfoYear);
        assertEquals(5, stored.userInfoMonth);
        assertEquals(17, stored.userInfoDay);
        assertEquals(1, stored.distanceUnit);
        // The typed 20 is raised to the 50 floor rather than refused, since the wizard still moved
        // on to the weight page.
        assertEquals(50, stored.userInfoHeight);
        // 150 lb × 0.4536 ≈ 68.04 kg, inside the 0.1 tolerance.
        assertEquals(68.0, stored.userInfoWeight, 0.1);
    }
}
