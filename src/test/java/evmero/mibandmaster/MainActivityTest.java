/*
 * Runs MainActivity in Robolectric through the splash hand-off, the storage-permission gate, the
 * bottom and drawer navigation, and widget intents. setUp creates the external storage directory,
 * installs BillingServiceStandIn and points update_base_url at a LocalHttpServer. It also clears
 * the static context and instance fields, so every test starts cold. Robolectric records
 * startService calls without running them, so open creates MainService by hand from whatever start
 * request the activity made. shown idles the main looper and then reports the class of the
 * fragment sitting in R.id.content_main.
 */
package evmero.mibandmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evmero.mibandmaster.home.BatteryPopup;
import evmero.mibandmaster.settings.WelcomePageActivity;
import evmero.mibandmaster.weight.WeightFragment;
import evmero.mibandmaster2.R;
import unnamed.AppNotificationFragment;
import unnamed.CallNotificationFragment;
import unnamed.EventNotificationFragment;
import unnamed.FuncButtonFragment;
import unnamed.HeartrateFragment;
import unnamed.HomeFragment;
import unnamed.ProgressNotifier;
import unnamed.SettingsFragment;
import unnamed.SmsNotificationFragment;
import unnamed.StatsFragment;
import unnamed.StepsFragment;
import unnamed.TimerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Application app;

    /**
     * Static fields outlive a single test in the sandbox, so they are nulled here so that each
     * test's MainActivity and MainService initialise them again.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Environment.getExternalStorageDirectory().mkdirs();
        BillingServiceStandIn.install();
        new LocalHttpServer().point("update_base_url");
        MainService.context = null;
        MainActivity.instance = null;
        MainActivity.appContext = null;
    }

    Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Takes the service start that setup queued, if there was one.
        Intent service = shadowOf(app).getNextStartedService();
        // The service is built only when the activity asked for it. When the storage permission is
        // denied, no start is queued and this step is skipped.
        if (service != null) Robolectric.buildService(MainService.class, service).create();
        // Runs the work posted during create, such as fragment transactions, before the caller
        // looks at the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    Class<?> shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // findFragmentById returns null when no fragment is shown, and getClass would then throw,
        // so callers must expect a fragment to be present.
        return ((MainActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_main).getClass();
    }

    @Test
    public void splashReachesMainActivityAndServiceWithEveryController() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash finishes itself at once. Its only output is the MainActivity intent, which is
        // passed to open below.
        assertTrue(splash.isFinishing());
        assertEquals(1, ShadowToast.shownToastCount()); // shown on the first launch only
        Activity main = open(shadowOf(splash).getNextStartedActivity());
        assertEquals(HomeFragment.class, shown(main));
        assertNotNull(MainService.context);
        assertNotNull(MainService.bandController);
        assertNotNull(MainService.secondaryController);
        assertNotNull(MainService.trackerHolder);
        assertNotNull(MainService.userProfile);
        assertNotNull(MainService.headsetController);
        assertNotNull(MainService.sessionState);
        // a fresh install continues with the first-run wizard
        assertEquals(WelcomePageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        int toasts = ShadowToast.shownToastCount();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutStoragePermissionThePermissionScreenStartsTheService() {
        // Without storage permission, MainActivity redirects to PermissionsActivity and starts no
        // service, as the next two assertions check.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        permissions.findViewById(R.id.next_button).performClick();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        // The results array is all zeros, which means PERMISSION_GRANTED, yet the first call
        // starts nothing. The screen therefore decides from the permission state it reads, not
        // from this array. Only after grantPermissions does the same call start the service.
        permissions.onRequestPermissionsResult(456, asked, new int[asked.length]);
        assertNull(shadowOf(app).getNextStartedService()); // still denied: the screen stays
        shadowOf(app).grantPermissions(asked);
        permissions.onRequestPermissionsResult(456, asked, new int[asked.length]);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void eachNavigationEntryShowsItsFragment() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity main = open(new Intent(app, MainActivity.class));
        BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
        // Ids and fragment classes are paired by index. The sleep entry maps to ProgressNotifier.
        int[] bottomIds = {R.id.action_steps, R.id.action_sleep, R.id.action_heartrate, R.id.action_weight, R.id.action_home};
        Class<?>[] bottomFragments = {StepsFragment.class, ProgressNotifier.class, HeartrateFragment.class, WeightFragment.class, HomeFragment.class};
        for (int i = 0; i < bottomIds.length; i++) {
            // setSelectedItemId runs the bottom bar's selection listener, just as a tap would.
            bottom.setSelectedItemId(bottomIds[i]);
            assertEquals(bottomFragments[i], shown(main));
        }
        NavigationView drawer = main.findViewById(R.id.nav_view);
        int[] drawerIds = {R.id.nav_alarms, R.id.nav_apps, R.id.nav_calls, R.id.nav_sms, R.id.nav_events, R.id.nav_func_button, R.id.nav_stats, R.id.nav_settings};
        Class<?>[] drawerFragments = {TimerManager.class, AppNotificationFragment.class, CallNotificationFragment.class, SmsNotificationFragment.class,
                EventNotificationFragment.class, FuncButtonFragment.class, StatsFragment.class, SettingsFragment.class};
        for (int i = 0; i < drawerIds.length; i++) {
            // performIdentifierAction with flags 0 fires the drawer item as a tap, running the
            // navigation listener.
            drawer.getMenu().performIdentifierAction(drawerIds[i], 0);
            assertEquals(drawerFragments[i], shown(main));
        }
        // After eight drawer screens, back goes to HomeFragment rather than closing the activity
        // or returning to the previous drawer entry.
        main.onBackPressed();
        assertEquals(HomeFragment.class, shown(main));
    }

    @Test
    public void widgetActionsOpenTheirScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first widget action arrives as the action of the launch intent. Later actions go
        // through onNewIntent, as they would for an activity that is already running.
        Activity main = open(new Intent("open_steps_fragment").setClass(app, MainActivity.class));
        assertEquals(StepsFragment.class, shown(main));
        String[] actions = {"open_heartrate_fragment", "open_sleep_fragment", "open_battery_popup"};
        // open_battery_popup leaves HomeFragment in place and starts BatteryPopup as a separate
        // activity, which is checked after the loop.
        Class<?>[] screens = {HeartrateFragment.class, ProgressNotifier.class, HomeFragment.class};
        for (int i = 0; i < actions.length; i++) {
            ((MainActivity) main).onNewIntent(new Intent(actions[i]).setClass(app, MainActivity.class));
            assertEquals(screens[i], shown(main));
        }
        java.util.List<String> started = new java.util.ArrayList<>();
        // Every started activity is drained into a list, because others, such as the first-run
        // wizard, can sit in the queue ahead of BatteryPopup.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) started.add(i.getComponent().getClassName());
        assertTrue(started.contains(BatteryPopup.class.getName()));
    }
}
