/*
 * Drives the sleep settings screen with a connected fake band. The recalculation preference first
 * asks for confirmation and only runs after the positive button, reporting with a "done" toast.
 * The queue of started activities is then drained, so the only activity found afterwards is the
 * one opened by the deleted-sleep preference.
 */
package evmero.mibandmaster.sleep;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceHolder;

/** Sleep settings: recalculation after a confirmation, and the way to the deleted sleep. */
@RunWith(RobolectricTestRunner.class)
public class SleepSettingsActivityTest {
    /**
     * Resets the shared test host so the next test does not inherit this connection.
     */
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }


    @Test
    public void recalculatesAfterConfirmingAndOpensDeletedSleep() {
        Application app = RuntimeEnvironment.getApplication();
        BandFixture.connect();
        PreferenceHolder h = Robolectric.buildActivity(SleepSettingsActivity.class).setup().get().getContentFragment();
        h.findPreference("recalc_sleep").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Recalculation finishes after the click returns; await polls until the latest toast reads
        // done.
        BandFixture.await(() -> app.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        while (shadowOf(app).getNextStartedActivity() != null) ;
        h.findPreference("restore_deleted_sleep").performClick();
        assertEquals(RestoreDeletedSleepActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
