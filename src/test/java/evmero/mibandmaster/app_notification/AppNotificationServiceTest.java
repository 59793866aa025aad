/*
 * Passes StatusBarNotification objects straight into AppNotificationService's callbacks and checks
 * what reaches a FakeMiBand2. rule inserts an AppNotificationDB row in which only the package,
 * icon, category filter, header include, content exclude and repeat count vary. post builds a
 * notification with the given title, text and category under the current user, as the listener
 * would receive it. The last test sends the check notification from
 * AppNotificationSettingsActivity through the service and expects the success toast.
 */
package evmero.mibandmaster.app_notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import evmero.mibandmaster.BandFixture;
import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;
import fakeband.FakeMiBand2;
import unnamed.AppNotificationDB;
import unnamed.AppNotificationInfo;
import unnamed.NotificationQueue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationServiceTest {
    /**
     * BandFixture.connect runs before the service is created, so the service starts with a band
     * already connected.
     */
    FakeMiBand2 band;
    AppNotificationService service;

    @Before public void setUp() {
        band = BandFixture.connect();
        service = Robolectric.buildService(AppNotificationService.class).create().get();
    }

    @After public void tearDown() { unnamed.HealthTestHost.reset(); }

    static void rule(String pkg, int icon, int category, String headerInclude, String contentExclude, int repeat) {
        AppNotificationDB.insert(new AppNotificationInfo(-1, pkg, icon, 0, 0, 300, 300, 2, 0, "", 0, 1, "",
                NotificationQueue.TYPE_ICON, 0, repeat, 1, headerInclude, "", "", contentExclude, category, MainService.settings.mibandVersion,
                0, 1, 1, 1, 1, 0, 0, 0, 1));
    }

    static StatusBarNotification post(String pkg, int id, String title, String text, String category) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).setCategory(category).build();
        // The package doubles as the op package. Tag and override group key are null; uid, pid and
        // post time are 0.
        return new StatusBarNotification(pkg, pkg, id, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    @Test public void postedNotificationMatchingARuleReachesTheBand() throws Exception {
        rule("com.chat", 11, 2, "", "", 3);   // 3 times, 1 s apart
        StatusBarNotification chat = post("com.chat", 5, "Ann", "Hi there", null);
        service.onNotificationPosted(chat);
        // This package has no rule and must add nothing to the band.
        service.onNotificationPosted(post("com.other", 6, "Bob", "Hello", null));
        // The pause gives the first of the three repeats time to reach the band before the removal
        // stops the rest.
        Thread.sleep(300);
        service.onNotificationRemoved(chat);   // its removal cancels the repeats
        // Exactly one icon and a counter of 1 show that the repeats, 1 s apart, were cancelled.
        assertEquals("[icon 11]", BandFixture.shown(band).toString());
        assertEquals(1, MainService.userProfile.appNotificationCount);
    }

    @Test public void filtersOfTheRule() throws Exception {
        rule("com.chat", 11, 0, "", "", 1);            // calls only
        rule("com.chat", 12, 2, "boss", "spam", 1);    // title must contain boss, content must not contain spam
        rule("all_apps", 13, 2, "", "", 1);
        service.onNotificationPosted(post("com.chat", 1, "Boss", "Buy spam", null));
        service.onNotificationPosted(post("com.chat", 2, "Boss", "Meeting", null));
        service.onNotificationPosted(post("com.chat", 3, "Ann", "Call", Notification.CATEGORY_CALL));
        // The app's own notification would match all_apps, yet it is not forwarded.
        service.onNotificationPosted(post(RuntimeEnvironment.getApplication().getPackageName(), 4, "Own", "x", null));
        // Traced in post order: id 1 matches boss but contains spam, so only all_apps gives icon
        // 13. Id 2 matches boss, giving icon 12 and not 13, so a specific rule wins over all_apps;
        // the match also ignores case. Id 3 is a call and takes icon 11. Id 4 adds nothing.
        assertEquals("[icon 13, icon 12, icon 11]", BandFixture.shown(band).toString());
    }

    @Test public void selfTestFromTheSettingsScreenReportsTheListenerWorks() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // With the listener registered, the settings screen runs the check instead of asking for
        // access.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                pkg + "/" + AppNotificationService.class.getName());
        AppNotificationSettingsActivity screen = Robolectric.buildActivity(AppNotificationSettingsActivity.class).setup().get();
        // The click posts notification 20. Robolectric delivers it to the service only through the
        // direct onNotificationPosted call below.
        screen.getContentFragment().findPreference("check_notification_service").performClick();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getNotification(20);
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 20, null, 0, 0, posted, Process.myUserHandle(), null, 0));
        // A one-second idle lets the delayed confirmation toast run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_service_ok), ShadowToast.getTextOfLatestToast());
        // After seeing its check notification, the service cancels it.
        assertNull(shadowOf(manager).getNotification(20));
    }
}
