/*
 * Hosts the app's screens and publishes shared UI state in static fields. onCreate first reads the
 * theme flags from the "Settings" preferences and resolves the colours, because setTheme and the
 * views depend on them. It then builds the toolbar, drawer and bottom navigation, starts either
 * the permission screen or the foreground MainService, and opens the screen named by the launching
 * intent. Every navigation path ends in showFragment, which swaps the fragment in
 * R.id.content_main and records selectedItemId; back, drawer and bottom navigation all read that
 * field.
 */
package evmero.mibandmaster;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import evmero.mibandmaster.home.BatteryPopup;
import evmero.mibandmaster.weight.WeightFragment;
import evmero.mibandmaster2.R;

import unnamed.AppNotificationFragment;
import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.BandController;
import unnamed.CallNotificationFragment;
import unnamed.EventNotificationFragment;
import unnamed.FuncButtonFragment;
import unnamed.HeartrateFragment;
import unnamed.HomeFragment;
import unnamed.ProBilling;
import unnamed.ProgressNotifier;
import unnamed.SettingsFragment;
import unnamed.SmsNotificationFragment;
import unnamed.StatsFragment;
import unnamed.StepsFragment;
import unnamed.TimerManager;

/**
 * The main screen: drawer, toolbar and bottom navigation around the fragment host R.id.content_main.
 * Its statics are read by the whole app: the theme flags of the "Settings" preferences and the colours
 * resolved from them.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no MainActivity is alive.
     */
    public static Context appContext;
    /**
     * Typed as Activity, so readers such as updateDrawerHeader check instanceof before casting.
     */
    public static Activity instance;
    /**
     * True between onPause and the next onResume.
     */
    public static boolean isPaused;
    public static SharedPreferences preferences;

    /**
     * These four flags are read from preferences only in onCreate. A changed setting takes effect
     * when the activity is created again.
     */
    public static boolean lightTheme;
    public static boolean lightNotification;
    public static boolean transparentNotification;
    public static boolean statusbarChangeColor;

    /**
     * toolbarColor to inactiveItemColor depend on lightTheme; the module colours below are the
     * same in both themes.
     */
    public static int toolbarColor;
    public static int colorLine;
    public static int textColor;
    public static int labelColor;
    public static int colorBackground;
    public static int colorBackgroundAlt;
    public static int inactiveItemColor;
    public static int moduleSteps;
    public static int moduleSleep;
    public static int moduleSleepDark;
    public static int awakeColor;
    public static int moduleHeartrate;
    public static int moduleWeight;
    public static int moduleWeightDark;

    public static ActionBar actionBar;
    public static DrawerLayout drawerLayout;
    /**
     * The menu id of the fragment last shown. Any id showFragment does not know is stored as
     * R.id.action_home.
     */
    public static int selectedItemId;

    BottomNavigationView bottomNavigation;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = getApplicationContext();
        instance = this;
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        lightTheme = preferences.getBoolean("light_theme", AppSettingsDefaults.lightTheme);
        lightNotification = preferences.getBoolean("light_notification", AppSettingsDefaults.lightNotification);
        transparentNotification = preferences.getBoolean("transparent_notification", AppSettingsDefaults.transparentNotification);
        statusbarChangeColor = preferences.getBoolean("statusbar_change_color", AppSettingsDefaults.statusbarChangeColor);
        // loadColors has to follow the lightTheme read, because its color helper picks the light
        // or dark resource by that flag.
        loadColors();

        // The theme is applied before super.onCreate so that the window and the layout inflated
        // next use it.
        setTheme(lightTheme ? R.style.AppThemeLight : R.style.AppThemeDark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two strings are the accessibility descriptions for opening and closing the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.settings, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                drawerLayout.closeDrawer(GravityCompat.START);
                if (item.getItemId() == R.id.nav_buy_pro) {
                    buyPro();
                    // Returning false leaves the buy item unchecked, so the current screen's item
                    // stays highlighted.
                    return false;
                }
                showFragment(item.getItemId());
                return true;
            }
        });

        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Reselecting the current item does nothing, so its fragment is not rebuilt and
                // loses no state.
                if (item.getItemId() != selectedItemId) showFragment(item.getItemId());
                return true;
            }
        });
        // HomeFragment switches fragments itself and only sets selectedItemId: the bottom
        // navigation follows each fragment that comes up.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                // findItem returns null for drawer-only ids such as nav_settings, and then no
                // bottom item is changed.
                MenuItem item = bottomNavigation.getMenu().findItem(selectedItemId);
                if (item != null) item.setChecked(true);
            }
        }, false);

        updateDrawerHeader();

        // Without storage permission the permission screen opens and the service is not started
        // here. Otherwise the service starts only when MainService.context is null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermissionsActivity.class));
        } else if (MainService.context == null) {
            ContextCompat.startForegroundService(this, new Intent(this, MainService.class));
        }

        // On re-creation the fragment manager restores the shown fragment itself, so the intent is
        // only acted on at the first creation.
        if (savedInstanceState == null) openFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent instead of the launching
        // one.
        setIntent(intent);
        openFromIntent(intent);
    }

    /** The widgets and the service notification name the screen to open by the intent action. */
    void openFromIntent(Intent intent) {
        // A null intent or action falls through to the home screen.
        String action = intent == null ? null : intent.getAction();
        if ("open_steps_fragment".equals(action)) showFragment(R.id.action_steps);
        else if ("open_heartrate_fragment".equals(action)) showFragment(R.id.action_heartrate);
        else if ("open_sleep_fragment".equals(action)) showFragment(R.id.action_sleep);
        else {
            showFragment(R.id.action_home);
            // The battery popup opens on top of the home screen.
            if ("open_battery_popup".equals(action)) startActivity(new Intent(this, BatteryPopup.class));
        }
    }

    /**
     * Maps a menu id to a new fragment instance and replaces the current one. There is no back
     * stack, so onBackPressed handles going back. For example R.id.action_sleep shows a
     * ProgressNotifier. An unknown id such as 0 shows HomeFragment and records R.id.action_home.
     */
    void showFragment(int itemId) {
        Fragment fragment;
        if (itemId == R.id.action_steps) fragment = new StepsFragment();
        else if (itemId == R.id.action_sleep) fragment = new ProgressNotifier();
        else if (itemId == R.id.action_heartrate) fragment = new HeartrateFragment();
        else if (itemId == R.id.action_weight) fragment = new WeightFragment();
        else if (itemId == R.id.nav_alarms) fragment = new TimerManager();
        else if (itemId == R.id.nav_apps) fragment = new AppNotificationFragment();
        else if (itemId == R.id.nav_calls) fragment = new CallNotificationFragment();
        else if (itemId == R.id.nav_sms) fragment = new SmsNotificationFragment();
        else if (itemId == R.id.nav_events) fragment = new EventNotificationFragment();
        else if (itemId == R.id.nav_func_button) fragment = new FuncButtonFragment();
        else if (itemId == R.id.nav_stats) fragment = new StatsFragment();
        else if (itemId == R.id.nav_settings) fragment = new SettingsFragment();
        else {
            itemId = R.id.action_home;
            fragment = new HomeFragment();
        }
        // Set before the commit, so onFragmentStarted checks the bottom item of the new screen.
        selectedItemId = itemId;
        // commit is asynchronous; the fragment starts later on the main thread.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
        if (itemId != R.id.action_home) showAdvertOnce();
    }

    /**
     * Uses the same purchase flow as the popup's Buy button; its result arrives in
     * onActivityResult under 1001.
     */
    void buyPro() {
        PendingIntent buyIntent = ProBilling.getBuyIntent();
        if (buyIntent == null) return;
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            AppUtils.logError("MainActivity.buyPro " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the purchase request code is handled; all other results are ignored here.
        if (requestCode == 1001) ProBilling.onPurchaseResult(data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Fragments without their own settings action hide this one in onPrepareOptionsMenu.
        getMenuInflater().inflate(R.menu.toolbar_menu_settings, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns to home, and only on home leaves the
        // activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else if (selectedItemId != R.id.action_home) showFragment(R.id.action_home);
        else super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Each return to the foreground asks the service to sync if it needs to.
        MainService.startSyncIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the statics when they still point at this activity, so a newer instance
        // keeps them.
        if (instance == this) {
            instance = null;
            appContext = null;
        }
    }

    /**
     * Fills the colour statics. It must run after lightTheme is set and is called only from
     * onCreate, so a theme change needs a new activity.
     */
    void loadColors() {
        toolbarColor = color(R.color.toolbar_ThemeLight, R.color.toolbar_ThemeDark);
        colorLine = color(R.color.colorLine_ThemeLight, R.color.colorLine_ThemeDark);
        textColor = color(R.color.text_ThemeLight, R.color.text_ThemeDark);
        labelColor = color(R.color.label_ThemeLight, R.color.label_ThemeDark);
        colorBackground = color(R.color.colorBackground_ThemeLight, R.color.colorBackground_ThemeDark);
        colorBackgroundAlt = color(R.color.colorBackgroundAlt_ThemeLight, R.color.colorBackgroundAlt_ThemeDark);
        inactiveItemColor = color(R.color.inactiveItem_ThemeLight, R.color.inactiveItem_ThemeDark);
        moduleSteps = ContextCompat.getColor(this, R.color.moduleSteps);
        moduleSleep = ContextCompat.getColor(this, R.color.moduleSleep);
        moduleSleepDark = ContextCompat.getColor(this, R.color.moduleSleepDark);
        awakeColor = ContextCompat.getColor(this, R.color.awakeColor);
        moduleHeartrate = ContextCompat.getColor(this, R.color.moduleHeartrate);
        moduleWeight = ContextCompat.getColor(this, R.color.moduleWeight);
        moduleWeightDark = ContextCompat.getColor(this, R.color.moduleWeightDark);
    }

    /**
     * Chooses by lightTheme: with the dark theme, color(R.color.text_ThemeLight,
     * R.color.text_ThemeDark) resolves text_ThemeDark.
     */
    int color(int lightRes, int darkRes) {
        return ContextCompat.getColor(this, lightTheme ? lightRes : darkRes);
    }

    /** Device, connection and PRO state in the drawer header; callable from any thread. */
    public static void updateDrawerHeader() {
        final Activity activity = instance;
        // instanceof is also false for null, so nothing happens while no MainActivity exists.
        if (!(activity instanceof MainActivity)) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NavigationView nav = ((MainActivity) activity).navigationView;
                // The header may not be inflated yet; then the update is skipped.
                if (nav == null || nav.getHeaderCount() == 0) return;
                View header = nav.getHeaderView(0);
                // The result of BandController.authenticate is used as the PRO state for the
                // header and the buy item.
                boolean pro = BandController.authenticate();
                String title = activity.getString(R.string.no_device);
                // A macAddress equal to the default counts as no paired band, and the title stays
                // R.string.no_device. Otherwise the title is the address, plus a second line with
                // the controller's status when one exists.
                if (MainService.settings != null && !MainService.settings.macAddress.equals(AppSettingsDefaults.macAddressDefault)) {
                    title = MainService.settings.macAddress;
                    if (MainService.bandController != null) title += "\n" + MainService.bandController.getStatusText();
                }
                ((TextView) header.findViewById(R.id.header_title)).setText(title);
                ((TextView) header.findViewById(R.id.header_status)).setText(pro ? R.string.pro_version : R.string.free_version);
                // The buy entry is hidden for PRO users and shown again when the state returns to
                // free.
                nav.getMenu().findItem(R.id.nav_buy_pro).setVisible(!pro);
            }
        });
    }

    public static void showAdvertOnce() {
        if (BandController.authenticate()) return; // no adverts for PRO users
        // free users: there is no advertising library, so nothing is shown
    }

    public static void loadAdvert() {
        if (BandController.authenticate()) return; // no adverts for PRO users
        // free users: there is no advertising library, so nothing is shown
    }

    public static void showAdvert() {
        if (BandController.authenticate()) return; // no adverts for PRO users
        // free users: there is no advertising library, so nothing is shown
    }
}
