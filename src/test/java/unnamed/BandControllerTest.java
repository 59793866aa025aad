package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import evmero.mibandmaster2.R;

@RunWith(RobolectricTestRunner.class)
public class BandControllerTest {

    @Test
    public void freeUserIsRefusedAndOfferedPro() {
        assertFalse(BandController.authenticate());
        // ProBilling falls back to the token "aaa" when a purchase carries none: never valid.
        assertFalse(BandController.checkProduct(BandController.limit, "aaa".length()));
        Application app = RuntimeEnvironment.getApplication();
        BandController.showBuyPopup(app, R.string.pro_week_limit);
        Intent started = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("evmero.mibandmaster.BuyProPopup", started.getComponent().getClassName());
        assertEquals(R.string.pro_week_limit, started.getIntExtra("message", 0));
        assertFalse(BandController.authenticate());
    }
}
