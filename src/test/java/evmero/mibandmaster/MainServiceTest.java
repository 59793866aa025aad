/*
 * Covers three MainService reactions: the app update check, Bluetooth discovery when the adapter
 * turns on, and the PRO gate for a free user. setUp answers /discount with "inactive" from a
 * LocalHttpServer, points the update and discount base URLs at it and calls
 * LocalHttpServer.licenceServer. It also resets the static state kept by MainService, MainActivity
 * and ProBilling.restoreDone. Requests are answered on other threads, so waitForHits waits on the
 * server's hit counter before the main looper is idled to show the result.
 */
package evmero.mibandmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import evmero.mibandmaster.settings.AboutActivity;
import evmero.mibandmaster2.R;
import unnamed.BandController;
import unnamed.ProBilling;
import unnamed.SettingsDb;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    Application app;
    /**
     * Shared by setUp and the tests. Its hits counter tells waitForHits how many requests have
     * arrived.
     */
    LocalHttpServer web;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStorageDirectory().mkdirs();
        BillingServiceStandIn.install();
        web = new LocalHttpServer().answer("/discount", 200, "inactive");
        web.point("update_base_url").point("discount_base_url");
        LocalHttpServer.licenceServer();
        MainService.context = null;
        MainActivity.instance = null;
        MainActivity.appContext = null;
        ProBilling.restoreDone = false;
    }

    /**
     * Polls up to 100 times, 20 ms apart, so about 2 s at most, until n requests have been seen. A
     * timeout does not fail here; the assertions that follow report it.
     */
    void waitForHits(int n) throws InterruptedException {
        for (int i = 0; i < 100 && web.hits.get() < n; i++) Thread.sleep(20);
        // The extra 100 ms gives the response time to be read and posted to the main looper after
        // the hit is counted.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateCheckShowsTheDialogOnlyForANewerVersion() throws Exception {
        web.answer("/last_version.php", 200, "70");
        Robolectric.buildService(MainService.class).create();
        // The flag is cleared and written through SettingsDb, so AboutActivity's checkbox loads as
        // unchecked.
        MainService.settings.checkUpdateApp = 0;
        SettingsDb.updateSettings();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        CheckBox box = about.findViewById(R.id.check_update_app);
        assertFalse(box.isChecked());

        box.performClick(); // the same version: no dialog
        waitForHits(1);
        // Ticking the box stores 1 and makes the first request, which is answered with 70. Seeing
        // no dialog means 70 is not newer than the installed version, while 71 below is.
        assertEquals(1, SettingsDb.getSettings().checkUpdateApp);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        web.answer("/last_version.php", 200, "71");
        // Called directly with AboutActivity as the context the dialog attaches to. This is the
        // second request that waitForHits counts.
        MainService.checkProgramUpdate(about);
        waitForHits(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.new_version), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void switchingBluetoothOnSearchesForDevicesWhenTheSettingIsOn() {
        Robolectric.buildService(MainService.class).create();
        // Set after create, because the Bluetooth receiver reads the setting when the broadcast
        // arrives, not at startup.
        MainService.settings.discoveryOnConnect = 1;
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's adapter reports isDiscovering true after startDiscovery, so this proves
        // the receiver started a search.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void aFreeUsersProEntryRefusesAndOffersThePurchase() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is created from the exact start request that MainActivity queued.
        Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create();
        shadowOf(Looper.getMainLooper()).idle(); // the billing service connects and answers unpaid
        // restoreDone shows that the purchase restore ran. authenticate stays false because the
        // billing answer holds no purchase.
        assertTrue(ProBilling.restoreDone);
        assertFalse(BandController.authenticate());

        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(2), 2, 2); // Google Fit
        Intent offer = null;
        // Other activities can be started on the way, so the whole queue is drained and the
        // BuyProPopup intent is kept.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(BuyProPopup.class.getName())) offer = i;
        assertNotNull(offer);
        // The popup learns which limit was hit from the message extra, which holds a string
        // resource id.
        assertEquals(R.string.func_limit, offer.getIntExtra("message", 0));

        BuyProPopup popup = Robolectric.buildActivity(BuyProPopup.class, offer).setup().get();
        popup.findViewById(R.id.buy_button).performClick(); // the store declines: nothing is bought
        shadowOf(Looper.getMainLooper()).idle();
        // Only the start of the toast is compared against buy_error, so any text the app adds
        // after it is ignored.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.buy_error)));
        assertFalse(BandController.authenticate());
    }
}
