/*
 * Checks that event rules stored in EventNotificationDB reach a connected simulated band through
 * EventProcessor. The rule helper stores one icon rule for an event type with a level threshold n.
 * The test calls EventProcessor's entry points directly and counts what the band showed.
 */
package unnamed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.MainService;
import fakeband.FakeMiBand2;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventProcessorTest {
    FakeMiBand2 band;

    @Before public void setUp() { band = BandFixture.connect(); }

    @After public void tearDown() { HealthTestHost.reset(); }

    static void rule(int event, int n, int icon) {
        EventNotificationDB.insertRow(new EventItem(-1, event, n, icon, 0, 0, 300, 300, 2, 0, "", 0, "",
                NotificationQueue.TYPE_ICON, 0, 1, 0, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 1, 0));
    }

    @Test public void bandConnectedAndLevelRulesReachTheBandOncePerCrossing() throws Exception {
        rule(EventProcessor.callStartType, 0, 31);          // band connected
        rule(EventProcessor.levelRisesAboveType, 20, 32);   // level at most 20
        EventProcessor.notifyCallStart();
        // 15 is at or below 20 and fires; 10 is still below and does not fire again.
        EventProcessor.checkLevelEvents(15);
        EventProcessor.checkLevelEvents(10);
        assertEquals("[icon 31, icon 32]", BandFixture.shown(band).toString());
        // 50 goes above the threshold and re-arms the rule, so 20, equal to it, fires a second
        // time, for 3 showings in all.
        EventProcessor.checkLevelEvents(50);
        EventProcessor.checkLevelEvents(20);
        assertEquals(3, BandFixture.shown(band).size());
    }
}
