package unnamed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evmero.mibandmaster.MainService;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EventProcessorTest {
    NotifyBand band;

    @Before public void setUp() { band = NotifyBand.install(); }

    static void rule(int event, int n, int icon) {
        EventNotificationDB.insertRow(new EventItem(-1, event, n, icon, 0, 0, 300, 300, 2, 0, "", 0, "",
                NotificationQueue.TYPE_ICON, 0, 1, 0, MainService.settings.mibandVersion, 1, 1, 1, 1, 0, 1, 0));
    }

    @Test public void bandConnectedAndLevelRulesReachTheBandOncePerCrossing() throws Exception {
        rule(EventProcessor.callStartType, 0, 31);          // band connected
        rule(EventProcessor.levelRisesAboveType, 20, 32);   // level at most 20
        EventProcessor.notifyCallStart();
        EventProcessor.checkLevelEvents(15);
        EventProcessor.checkLevelEvents(10);
        assertEquals("[" + NotifyBand.icon(31) + ", " + NotifyBand.icon(32) + "]", band.sent().toString());
        EventProcessor.checkLevelEvents(50);
        EventProcessor.checkLevelEvents(20);
        assertEquals(3, band.sent().size());
    }
}
