/*
 * Drives the call listeners the way the telephony service would, calling onCallStateChanged with
 * ringing, off-hook and idle states while a simulated band is connected. setUp grants contact
 * access and installs one contact, so an incoming number resolves to a name. Each test stores the
 * rules it needs, and tearDown resets the shared statics. Results are read from what the band
 * showed, the writes to its alert characteristic, the headset controller's call state and the ring
 * stream's mute flag.
 */
package unnamed;

import android.Manifest;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.ContactsProviderStandIn;
import evmero.mibandmaster.MainService;
import fakeband.FakeMiBand2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallNotificationListenerTest {
    FakeMiBand2 band;

    @Before public void setUp() {
        band = BandFixture.connect();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // One contact, id 7, named Ann. The number is stored with spaces, while the call below
        // arrives as +15551234567, so the lookup must ignore the formatting for the expected name
        // to appear.
        ContactsProviderStandIn.install(new String[]{"7", "Ann", "+1 555 123 4567"});
    }

    @After public void tearDown() { HealthTestHost.reset(); }

    @Test public void ringingAlertsTheBandAndPickUpStopsIt() throws Exception {
        // the caller's name as text, 3 times 1 s apart; a rule for all other callers shows an icon
        CallNotificationDB.insertRow(new CallNotification(-1, "all_contacts", 1, 0, 0, 300, 300, 2, 0, "", 0, "",
                NotificationQueue.TYPE_ICON, 0, 1, 0, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 1));
        // A rule for contact id 7 only. The all_contacts rule above covers other callers, and the
        // expected text shows that the contact's own rule wins for Ann.
        CallNotificationDB.insertRow(new CallNotification(-1, "7", 1, 0, 0, 300, 300, 2, 0, "", 1, "",
                NotificationQueue.TYPE_TEXT_PIECES, 0, 3, 1, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 1));
        CallNotificationListener listener = new CallNotificationListener();
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "+15551234567");
        // Lets the first alert go out before the call is picked up.
        Thread.sleep(400);
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // Only one showing is recorded, because the pick-up comes after 400 ms, within the 1 s
        // spacing of the rule's repeats.
        assertEquals("[call Ann]", BandFixture.shown(band).toString());
        assertEquals("[00]", band.writesTo(band.alert.getUuid()).toString()); // picked up: the alert ends
        // The call counts once in the user's statistics.
        assertEquals(1, MainService.userProfile.callNotificationCount);
    }

    @Test public void aCallAnnouncedToTheHeadsetEndsThereAndItsMutedRingSoundsAgain() throws Exception {
        MainService.headsetController = new HeadsetController(RuntimeEnvironment.getApplication());
        // With callConnect set, a ringing call puts the headset controller in its call state, as
        // the inCall check below confirms.
        MainService.headsetController.config.callConnect = 1;
        MainService.settings.muteMethod = 0;
        CallNotificationListener listener = new CallNotificationListener();
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "+15551234567");
        assertTrue(MainService.headsetController.inCall);
        MainService.headsetController.muteCall(); // the button's on-call action
        Thread.sleep(400);
        // Idle ends the call: the controller leaves its call state and the ring stream that
        // muteCall muted sounds again.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertFalse(MainService.headsetController.inCall);
        assertFalse(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class).isStreamMute(AudioManager.STREAM_RING));
    }

    @Test public void unansweredCallFiresTheMissedCallEvent() throws Exception {
        // icon 201: the band's own missed-call alert
        EventNotificationDB.insertRow(new EventItem(-1, EventProcessor.missedCallType, 0, 201, 0, 0, 300, 300, 2, 0, "", 0, "",
                NotificationQueue.TYPE_ICON, 0, 1, 0, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 1, 0));
        // CallStateListener, not CallNotificationListener, follows the state sequence that decides
        // a call was missed.
        CallStateListener listener = new CallStateListener();
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        // An answered call (ringing, off-hook, idle) shows nothing.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertTrue(BandFixture.shown(band).isEmpty());
        // Ringing straight to idle, with no off-hook between, counts as missed and shows the
        // rule's alert.
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
        assertEquals("[missed call]", BandFixture.shown(band).toString());
    }
}
