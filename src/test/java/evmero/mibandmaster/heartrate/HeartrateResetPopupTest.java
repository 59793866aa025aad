/*
 * Robolectric test that the upsell popup waits for the purchase screen's result before it closes.
 * The test connects the band through BandFixture and binds an in-process billing service. That
 * service answers requestBuyIntent with a PendingIntent, so clicking buy_pro launches an intent
 * sender. The test then checks that the popup is still open, returns a cancelled result under the
 * same request code, and checks that the popup now finishes. The billing binding must be in place
 * before the popup is built, because the popup reaches billing through MainService.
 */
package evmero.mibandmaster.heartrate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.BillingServiceStandIn;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BandController;

/** The upsell popup stays open while the store's purchase screen runs, so its result comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class HeartrateResetPopupTest {
    @After public void tearDown() { unnamed.HealthTestHost.reset(); }


    @Test
    public void buyingWaitsForThePurchaseResult() {
        BandFixture.connect();
        Application app = RuntimeEnvironment.getApplication();
        // requestBuyIntent returns a Bundle holding only BUY_INTENT, a PendingIntent around an
        // empty Intent. That gives the popup something to launch with startIntentSenderForResult,
        // and the test can read it back afterwards. FLAG_IMMUTABLE is passed because recent
        // Android versions reject a PendingIntent that has no mutability flag.
        BillingServiceStandIn store = new BillingServiceStandIn() {
            @Override
            public Bundle requestBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle b = new Bundle();
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }
        };
        // The shadow application binds any bindService call for this action and package to the
        // store object above, so MainService.bindBillingService reaches that anonymous class.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        MainService.bindBillingService();
        BandFixture.await(() -> true);

        HeartrateResetPopup popup = Robolectric.buildActivity(HeartrateResetPopup.class).setup().get();
        popup.findViewById(R.id.buy_pro).performClick();
        // The request code of the last intent sender launch is what the popup will receive again
        // in onActivityResult, so the result below is sent with the same 1001.
        assertEquals(1001, shadowOf(popup).getLastIntentSenderRequest().requestCode);
        assertFalse(popup.isFinishing());
        // A cancelled result is delivered directly with the request code seen above. Only after
        // this result is the popup expected to finish.
        popup.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertTrue(popup.isFinishing());
        assertFalse(BandController.authenticate());
    }
}
