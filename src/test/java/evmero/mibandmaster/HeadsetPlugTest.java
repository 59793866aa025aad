/*
 * Checks that headset plug broadcasts switch the band's function button on and off through
 * MainService, under Robolectric. Static fields keep their values between tests in the same
 * sandbox, so MainService.context and headsetReceiverIntent are cleared first. A sticky plugged
 * broadcast is sent before the service exists. The service is then created and the headset
 * controller's connect and disconnect options are turned on. Every later broadcast is followed by
 * idling the main looper, where the receiver runs, before settings.funcButtonEnabled is read.
 */
package evmero.mibandmaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The function button follows the headset when the current profile says so. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetPlugTest {
    @Test public void unplugTurnsTheButtonOffAndPlugTurnsItOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Environment.getExternalStorageDirectory().mkdirs();
        BillingServiceStandIn.install();
        MainService.context = null;
        MainService.headsetReceiverIntent = null;
        app.sendStickyBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1)); // plugged at start: ignored
        Robolectric.buildService(MainService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Both options are set only after create and the first idle, so the sticky
        // plugged-at-start broadcast is handled while they still hold their defaults.
        MainService.headsetController.config.headsetConnect = 1;
        MainService.headsetController.config.headsetDisconnect = 1;
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Unplugging with headsetDisconnect set to 1 leaves funcButtonEnabled at 0. Plugging back
        // in below with headsetConnect set to 1 gives 1.
        assertEquals(0, MainService.settings.funcButtonEnabled);
        app.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MainService.settings.funcButtonEnabled);
    }
}
