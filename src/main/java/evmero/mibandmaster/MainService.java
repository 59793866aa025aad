/*
 * Runs as the app's long-lived foreground service and keeps its shared state in static fields:
 * context, settings, the database helper, the band and weight controllers, and the custom status
 * bar notification. onCreate sets context first and loads settings. It then calls initUtils to
 * build the controllers, connects to the band when an address is stored, binds billing and
 * registers system broadcast receivers. Finally it shows the foreground notification and may open
 * one setup screen. The notification is always built in the same order: initStatusBarViews, then
 * updateStatusBarIcons, then buildNotification. Its three buttons send actions back to
 * onStartCommand. The static helpers read context, so they depend on onCreate having run, and only
 * some of them return early when it is null.
 */
package evmero.mibandmaster;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import evmero.mibandmaster.app_notification.AppNotificationService;
import evmero.mibandmaster.settings.AuthSettingsActivity;
import evmero.mibandmaster.settings.GoogleFitSyncActivity;
import evmero.mibandmaster.settings.SearchSettingsActivity;
import evmero.mibandmaster.settings.WelcomePageActivity;
import evmero.mibandmaster2.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import java.net.HttpURLConnection;

import unnamed.AppSettingsDefaults;
import unnamed.AppUtils;
import unnamed.AlarmUtil;
import unnamed.BandController;
import unnamed.CallNotificationListener;
import unnamed.CallStateListener;
import unnamed.CrashReporter;
import unnamed.DataSync;
import unnamed.EventProcessor;
import unnamed.HeadsetController;
import unnamed.HeartrateDatabase;
import unnamed.HeartrateUtil;
import unnamed.HomeFragment;
import unnamed.MiBandApi;
import unnamed.MiBandDatabaseHelper;
import unnamed.NotificationQueue;
import unnamed.PayloadEncoder;
import unnamed.ProBilling;
import unnamed.SettingsDb;
import unnamed.SettingsInfo;
import unnamed.StatsDatabase;
import unnamed.UserStats;
import unnamed.WeightApi;

/**
 * Основной сервис приложения. Обрабатывает системные сообщения
 */

public class MainService extends Service
{

    /**
     * Set to the service itself in onCreate and used by the static helpers for system services,
     * preferences and resources, so it stays null until the service has been created in this
     * process.
     */
    public static Context context;
    /**
     * The same id is used by startForeground and by notifyStatusBar, so each re-post replaces the
     * foreground notification instead of adding a second one.
     */
    public static int notificationId = 1;
    /**
     * Replaced by buildNotification on each rebuild; notifyStatusBar posts whichever instance is
     * current at that moment.
     */
    public static Notification notification;

    /**
     * Created in onCreate before the settings are read.
     */
    public static MiBandDatabaseHelper dataStore;

    /**
     * Loaded from SettingsDb in onCreate; many methods here null-check it, but checkProgramUpdate,
     * createNotificationChannel and the Bluetooth receiver read its fields directly.
     */
    public static SettingsInfo settings;
    /**
     * Built by initUtils, so it stays null when settings were missing or the database reported an
     * init error.
     */
    public static MiBandApi bandController;
    /**
     * Second device controller; startSyncIfNeeded connects it only when a weight address other
     * than the default is stored.
     */
    public static WeightApi secondaryController;
    public static UserStats userProfile;
    public static HeadsetController headsetController;
    public static NotificationQueue trackerHolder;

    /**
     * Recreated by initStatusBarViews. setTitleText and updateStatusBarIcons only edit this
     * object, so their changes reach the screen only after the notification is built or posted
     * again.
     */
    public static RemoteViews statusBarView;
    /**
     * A non-null value means the "default" channel was already created in this process, so the
     * next createNotificationChannel call deletes it before creating it with the current priority.
     */
    public static NotificationChannel notificationChannel;

    /**
     * Created by the phone-state receivers on the first broadcast and then registered with
     * TelephonyManager; the null check keeps a second listener from being added.
     */
    static CallNotificationListener phoneStateListener;
    static CallStateListener callStateListener;

    /**
     * These hold what registerReceiver returned, and each register method registers its receiver
     * only while the matching field is null.
     */
    static Intent phoneStateReceiverIntent;
    static Intent phoneCallReceiverIntent;
    static Intent bluetoothStateReceiverIntent;
    static Intent timeTickReceiverIntent;
    static Intent batteryReceiverIntent;
    static Intent headsetReceiverIntent;

    /**
     * Actions put on the notification buttons' PendingIntents and matched in onStartCommand. All
     * three PendingIntents use request code 0 and flags 0, so only these strings tell them apart
     * and they must stay distinct.
     */
    public static String button1Action = "evmero.mibandmaster.button1";
    public static String button2Action = "evmero.mibandmaster.button2";
    public static String button3Action = "evmero.mibandmaster.button3";
    public static Activity currentActivity;
    public static Activity foregroundActivity;

    public static AlarmUtil sessionState;

    public static boolean isServiceStarted;
    public static boolean isBillingBound;

    /**
     * Returns the time of the last forced listener restart in milliseconds. It returns 0 when
     * context is unset or nothing was stored, which makes the next check due at once.
     */
    public static long getNotificationServiceCheckTime()
    {
        if (context == null) return 0;
        SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return sp.getLong("notification_service_check_time", 0);
    }
    /**
     * Saved asynchronously with apply; restartNotificationServiceIfNeed compares against it to
     * keep restarts at least 30 seconds apart.
     */
    public static void setNotificationServiceCheckTime(long time)
    {
        if (context == null) return;
        SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) return;
        editor.putLong("notification_service_check_time", time);
        editor.apply();
    }
    public static String mainAction = "evmero.mibandmaster.main";
    /**
     * Built in initStatusBarViews and wrapped by buildNotification, so initStatusBarViews must run
     * first.
     */
    static Intent notificationIntent;

    /**
     * Reads a version number over the network on a worker thread. When the number is above 70, it
     * shows a dialog on the main thread that leads to the store page. Nothing happens when the
     * activity is null or checkUpdateApp is 0.
     */
    public static void checkProgramUpdate(final Activity activity)
    {
        if (activity == null) return;
        if (settings.checkUpdateApp == 0) return;
        // The handler is bound to the main looper because the dialog must be shown on the UI
        // thread while the request runs on the worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String link = AppUtils.getBaseUrl(context, "update_base_url", "https://updates.example") + "/last_version.php";
                        URL url = new URL(link);
                        Log.d("MBM", "MainService.CheckProgramUpdate url="+link);
                        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                        // Any status other than 200 is logged and ends the check without a dialog.
                        if (connection.getResponseCode() != 200)
                        {
                            Log.e("MBM", "MainService.CheckProgramUpdate responseCode="+connection.getResponseCode());
                            return;
                        }

                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        // Only the first line of the reply is read, and an empty body ends the
                        // check.
                        String versionString = reader.readLine();
                        if (versionString == null) return;
                        // -1 marks a value that did not parse, so a non-numeric line leaves it at
                        // -1 and no dialog appears. Example: a reply of "72" parses to 72, which
                        // is above 70 and shows the dialog, while "70" does not.
                        int currentVersion = -1;

                        try
                        {
                            currentVersion = Integer.valueOf(versionString);
                        }
                        catch (NumberFormatException ex)
                        {
                            Log.e("MBM", ex.getMessage());
                        }

                        if (currentVersion != -1 && 70 < currentVersion)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // One listener serves both buttons; only the positive button
                                    // opens the store page, and the negative one just lets the
                                    // dialog close.
                                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (which == DialogInterface.BUTTON_POSITIVE)
                                            {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=evmero.mibandmaster"));
                                                // Запуск из контекста сервиса требует новой задачи
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        }
                                    };

                                    // The builder is given the activity rather than the service
                                    // context because a dialog needs an activity window.
                                    new AlertDialog.Builder(activity).setMessage(context.getString(R.string.new_version))
                                            .setPositiveButton(context.getString(R.string.go_to_gp), listener)
                                            .setNegativeButton(context.getString(R.string.close), listener).show();
                                }
                            });
                        }
                    }
                    catch (Exception ex)
                    {
                        // Network, I/O and URL errors end the check after logging, and nothing is
                        // retried.
                        Log.e("MBM", ex.getMessage());
                    }
                }
            }).start();
    }

    /**
     * Creates the "default" channel that buildNotification uses, and only on API 26 and later. The
     * importance is settings.priority plus 3, which maps notification priorities onto channel
     * importances. Example: priority 0 (default) gives 3 (IMPORTANCE_DEFAULT), and -2 (min) gives
     * 1 (IMPORTANCE_MIN).
     */
    public static void createNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // A channel created earlier in this process is deleted first, so the recreated one takes
        // the current importance; a failed delete is only printed.
        if (notificationChannel != null)
        {
            try
            {
                notificationManager.deleteNotificationChannel("default");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        notificationChannel = new NotificationChannel("default", "Mi Band Master channel", settings.priority + 3);
        notificationChannel.setDescription("Mi Band Master notification channel");
        // Clearing the sound keeps the frequent re-posts of the ongoing notification silent.
        notificationChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Searches the running services linearly for an exact class-name match. It returns false when
     * the list is null or empty.
     */
    public static boolean isServiceRunning(String serviceName)
    {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null && services.size() > 0)
        {
            for (ActivityManager.RunningServiceInfo service : services)
            {
                if (serviceName.equals(service.service.getClassName())) return true;
            }
        }
        return false;
    }

    /**
     * Forces the notification listener to rebind, called from the battery and time-tick receivers.
     * This happens only when more than 30 seconds have passed since the last restart, notification
     * access is granted and the listener is not running. Example: with a restart stored at 100000
     * ms, calls up to 130000 ms do nothing.
     */
    public static void restartNotificationServiceIfNeed()
    {
        if (context == null) return;
        if (System.currentTimeMillis() - getNotificationServiceCheckTime() > 30 * 1000)
        {
            if (AppUtils.hasNotificationAccess(context) && !isServiceRunning(AppNotificationService.class.getName()))
            {
                AppUtils.log("MainService.RestartNotificationServiceIfNeed restart");
                PackageManager pm = context.getPackageManager();
                // The disable must come before the enable; DONT_KILL_APP toggles the listener
                // component without stopping this process.
                pm.setComponentEnabledSetting(new ComponentName(context, AppNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context, AppNotificationService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                // The time is saved only when a restart actually happened. So once 30 seconds have
                // passed, each broadcast checks the running services again until one is needed.
                setNotificationServiceCheckTime(System.currentTimeMillis());
            }
        }
    }

    public static void setTitleText(String message)
    {
        // Edits only the RemoteViews; the new title shows once the notification is posted again.
        if (statusBarView != null) statusBarView.setTextViewText(R.id.app_title, message);
    }

    /**
     * Builds the controllers and stats from stored data, then pushes the last heart rate and
     * charts to the UI on the main thread. After that it may resume measuring or connect the
     * secondary device. It returns early without settings and exits the app when the database
     * reported an init error.
     */
    public static void initUtils()
    {
        Log.d("MBM", "MainService.InitUtils");

        if (settings == null) return;
        if (settings.dbInitError > 0) // Код ошибки инициализации БД
        {
            AppUtils.logError("db init failed!");
            BandController.exitApp();
            return;
        }

        userProfile = StatsDatabase.loadStats();
        headsetController = new HeadsetController(context);
        bandController = new MiBandApi(context);
        secondaryController = new WeightApi(context);
        trackerHolder = new NotificationQueue();
        sessionState = new AlarmUtil();

        // The stored heart rate is assigned before the posted UI refresh, so the refresh reads it
        // when it runs.
        bandController.heartRate = HeartrateDatabase.getLastValue();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    HeartrateUtil.updateHeartRate(bandController.heartRate);
                    HomeFragment.updateSleepChart();
                    HomeFragment.updateHeartRateChart();
                    HomeFragment.updateViews();
                }
            });

        BandController.loadConfig();

        if (settings.gfSync == 1 && !DataSync.hasFitPermissions(context)) // Разрешения Google Fit еще не были предоставлены
        {
            Intent intent = new Intent(context, GoogleFitSyncActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        MainActivity.updateDrawerHeader();

        // Measuring resumes only for a ready band, a mode other than idle and an authMethod other
        // than 3. That is the same value that makes onCreate open the auth settings screen.
        if (bandController != null && bandController.isReady()
                && settings.authMethod != 3
                && settings.hrConstMeasureMode != HeartrateUtil.MODE_IDLE)
        {
            bandController.heartrateUtil.resumeMeasure();
        }

        // && binds tighter than ||, so this reads as (activity context set and not paused) or
        // weightReconnectAlways is 1.
        if (MainActivity.appContext != null && !MainActivity.isPaused || settings.weightReconnectAlways == 1) startSyncIfNeeded();
    }

    /**
     * Connects only when a non-default weight address is stored, the adapter is on and the device
     * is not already connected, so a repeated call does not start a second connect.
     */
    public static void startSyncIfNeeded()
    {
        if (settings != null && secondaryController != null && !settings.weightMacAddress.equals(AppSettingsDefaults.macAddressDefault))
        {
            if (secondaryController.isAdapterEnabled() && !secondaryController.isConnected())
            {
                secondaryController.connect();
            }
        }
    }

    /**
     * Without MainActivity's context, for example when Startup launched the service, the theme
     * flags are read from the "Settings" preferences. Two flags choose one of four layouts: light
     * and transparent gives status_bar_light_transparent, while dark and opaque gives
     * status_bar_dark.
     */
    public static void initStatusBarViews() {
        if (MainActivity.appContext == null) {
            SharedPreferences sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            MainActivity.lightTheme = sp.getBoolean("light_theme", AppSettingsDefaults.lightTheme);
            MainActivity.lightNotification = sp.getBoolean("light_notification", AppSettingsDefaults.lightNotification);
            MainActivity.transparentNotification = sp.getBoolean("transparent_notification", AppSettingsDefaults.transparentNotification);
            MainActivity.statusbarChangeColor = sp.getBoolean("statusbar_change_color", AppSettingsDefaults.statusbarChangeColor);
        }

        if (MainActivity.lightNotification) {
            statusBarView = MainActivity.transparentNotification
                    ? new RemoteViews(context.getPackageName(), R.layout.status_bar_light_transparent)
                    : new RemoteViews(context.getPackageName(), R.layout.status_bar_light);
        } else {
            statusBarView = MainActivity.transparentNotification
                    ? new RemoteViews(context.getPackageName(), R.layout.status_bar_dark_transparent)
                    : new RemoteViews(context.getPackageName(), R.layout.status_bar_dark);
        }

        notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setAction(mainAction);
        // NEW_TASK with CLEAR_TASK replaces any existing task, so tapping the notification opens a
        // fresh MainActivity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        Intent pulseResumeIntent = new Intent(context, MainService.class);
        pulseResumeIntent.setAction(button1Action);
        // With request code 0 and flags 0, a matching PendingIntent that already exists is reused
        // as is; the distinct actions keep the three buttons apart.
        PendingIntent pulseResume = PendingIntent.getService(context, 0, pulseResumeIntent, 0);

        Intent toggleNotification = new Intent(context, MainService.class);
        toggleNotification.setAction(button2Action);
        PendingIntent toggleNotificationAction = PendingIntent.getService(context, 0, toggleNotification, 0);

        Intent funcButton = new Intent(context, MainService.class);
        funcButton.setAction(button3Action);
        PendingIntent funcButtonAction = PendingIntent.getService(context, 0, funcButton, 0);

        statusBarView.setOnClickPendingIntent(R.id.button1, pulseResume);
        statusBarView.setOnClickPendingIntent(R.id.button2, toggleNotificationAction);
        statusBarView.setOnClickPendingIntent(R.id.button3, funcButtonAction);
    }

    /**
     * Binds to the store billing service using ProBilling's connection object. It unbinds first
     * when a billing service is already set, so the same connection is not bound twice.
     */
    public static void bindBillingService()
    {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        if (ProBilling.billingService != null && ProBilling.billingConnection != null) context.unbindService(ProBilling.billingConnection);
        context.bindService(serviceIntent, ProBilling.billingConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Chooses button images from the measuring mode, the notification flag and the function-button
     * flag, using light variants for the light style. It does nothing until the view, settings and
     * band controller all exist.
     */
    public static void updateStatusBarIcons()
    {
        if (statusBarView != null && settings != null && bandController != null)
        {
            if (bandController.hasHeartrateSensor())
            {
                int pulseIcon = R.drawable.pulse_off;
                // Example: MODE_INTERVAL with the dark style gives pulse_interval, and any mode
                // other than interval or continuous gives pulse_off or pulse_off_light.
                if (settings.hrConstMeasureMode == HeartrateUtil.MODE_INTERVAL)
                    pulseIcon = MainActivity.lightNotification ? R.drawable.pulse_interval_light : R.drawable.pulse_interval;
                else if (settings.hrConstMeasureMode == HeartrateUtil.MODE_CONTINUOUS)
                    pulseIcon = MainActivity.lightNotification ? R.drawable.pulse_continuous_light : R.drawable.pulse_continuous;
                else
                    pulseIcon = MainActivity.lightNotification ? R.drawable.pulse_off_light : R.drawable.pulse_off;
                statusBarView.setImageViewResource(R.id.button1, pulseIcon);
                statusBarView.setViewVisibility(R.id.button1, View.VISIBLE);
            }
            else
            {
                // Without a heart-rate sensor the measuring button is removed from the layout
                // instead of showing an off icon.
                statusBarView.setViewVisibility(R.id.button1, View.GONE);
            }

            // Only the value 1 counts as enabled; any other stored value shows the off icon.
            int notIconId = (settings.notificationEnabled == 1)
                    ? (MainActivity.lightNotification ? R.drawable.notification_on_light : R.drawable.notification_on)
                    : (MainActivity.lightNotification ? R.drawable.notification_off_light : R.drawable.notification_off);

            statusBarView.setImageViewResource(R.id.button2, notIconId);

            // The function button appears only when isMiBand2Or3 holds and is removed otherwise.
            if (bandController.isMiBand2Or3())
            {
                int funcIcon = R.drawable.func_button_off;
                if (settings.funcButtonEnabled == 1) funcIcon = MainActivity.lightNotification ? R.drawable.func_button_on_light : R.drawable.func_button_on;
                else funcIcon = MainActivity.lightNotification ? R.drawable.func_button_off_light : R.drawable.func_button_off;
                statusBarView.setImageViewResource(R.id.button3, funcIcon);
                statusBarView.setViewVisibility(R.id.button3, View.VISIBLE);
            }
            else
            {
                statusBarView.setViewVisibility(R.id.button3, View.GONE);
            }
        }
    }

    /**
     * Recreates the channel first so it exists on API 26 and later, then builds a plain
     * notification and fills in the content view, flags, icon and tap intent. It reads
     * statusBarView and notificationIntent, so initStatusBarViews must have run.
     */
    public static void buildNotification()
    {
        createNotificationChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        if (settings != null) builder.setPriority(settings.priority);
        notification = builder.build();
        notification.contentView = statusBarView;
        // Assigning flags replaces whatever the builder set and leaves only FLAG_ONGOING_EVENT, so
        // the user cannot swipe the notification away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.logo;
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for the activity and refreshes its
        // intent on each rebuild.
        notification.contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Posts the current notification under notificationId, replacing the one shown; an exception
     * from the system is printed and ignored.
     */
    public static void notifyStatusBar()
    {
        NotificationManager manager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
        if (manager != null)
        {
            try
            {
                manager.notify(notificationId, notification);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds views, icons and the notification in the required order. Then, on the main thread,
     * it sets the title from the band status and posts the notification, skipping the post when
     * none was built.
     */
    public static void refreshStatusBar()
    {
        initStatusBarViews();
        updateStatusBarIcons();
        buildNotification();

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (notification != null)
                    {
                        setTitleText(bandController.getStatusText());
                        notifyStatusBar();
                    }
                }
            });
    }

    /**
     * Started service only; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Builds the notification the same way refreshStatusBar does and then promotes the service to
     * the foreground with it.
     */
    public void startForegroundNotification()
    {
        initStatusBarViews();
        updateStatusBarIcons();
        buildNotification();

        startForeground(notificationId, notification);
    }

    // region Receivers
    void registerHeadsetReceiver()
    {
        if (headsetReceiverIntent == null)
        {
            headsetReceiverIntent = registerReceiver(
                new BroadcastReceiver()
                {
                    // False until the first broadcast has been dropped; each receiver instance
                    // keeps its own flag.
                    boolean skipped;

                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        // ACTION_HEADSET_PLUG is sticky, so the last plug state arrives right
                        // after registration; the first delivery is dropped so that starting the
                        // service does not act on it.
                        if (!skipped)
                        {
                            skipped = true; // Пропускаем включение при инициализации сервиса
                            return;
                        }
                        if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG))
                        {
                            // state 0 means unplugged and 1 means plugged; -1 from a missing
                            // extra, or any other value, is ignored.
                            int state = intent.getIntExtra("state", -1);
                            Log.d("MBM", "mHeadsetReceiver.onReceive state=" + state);
                            if (state == 0)
                            {
                                if (headsetController != null && headsetController.config != null)
                                {
                                    if (headsetController.config.headsetDisconnect == 1) headsetController.turnOff();
                                }
                            }
                            else if (state == 1)
                            {
                                if (headsetController != null && headsetController.config != null)
                                {
                                    if (headsetController.config.headsetConnect == 1) headsetController.turnOn();
                                }
                            }
                        }
                    }
                },
            new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        }
    }

    void registerBatteryReceiver()
    {
        if (batteryReceiverIntent == null)
        {
            batteryReceiverIntent = registerReceiver(
                new BroadcastReceiver()
                {
                    // Starts at -1, so the first valid reading always differs and triggers the
                    // level events.
                    int lastLevel = -1;

                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        restartNotificationServiceIfNeed();
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        int mobileLevel = -1;
                        // Integer percent: level 45 on scale 50 gives 90. A negative level or a
                        // scale of zero or less leaves -1.
                        if (level >= 0 && scale > 0) mobileLevel = (level * 100) / scale;
                        // Level events fire only when the percent changes, since this broadcast
                        // also arrives when other battery values change at the same level.
                        if (mobileLevel != lastLevel)
                        {
                            EventProcessor.checkLevelEvents(mobileLevel);
                            lastLevel = mobileLevel;
                        }
                    }
                },
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered in
     * code, so it gives a regular point to check the notification listener.
     */
    void registerTimeTickReceiver()
    {
        if (timeTickReceiverIntent == null)
        {
            timeTickReceiverIntent = registerReceiver(
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        restartNotificationServiceIfNeed();
                    }
                },
            new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    /**
     * Passes adapter on and off changes to both device controllers. When discoveryOnConnect is 1,
     * it also starts a device scan as soon as the adapter turns on.
     */
    void registerBluetoothReceiver()
    {
        if (bluetoothStateReceiverIntent == null)
        {
            bluetoothStateReceiverIntent = registerReceiver(
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        String action = intent.getAction();
                        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
                        {
                            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                            Log.d("MBM", "mBluetoothStateReceiver onReceive state=" + state);
                            if (settings.discoveryOnConnect == 1 && state == BluetoothAdapter.STATE_ON) // Поиск устройств при включении Bluetooth
                            {
                                // A running scan is cancelled first so startDiscovery begins a
                                // fresh one.
                                if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                                BluetoothAdapter.getDefaultAdapter().startDiscovery();
                            }
                            if (bandController != null) bandController.OnAdapterStateChanged(state);
                            if (secondaryController != null) secondaryController.onAdapterStateChanged(state);
                        }
                    }
                },
            new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Both receivers take the same phone-state broadcast. Each only creates and registers its call
     * listener on the first broadcast; the calls themselves are handled by
     * CallNotificationListener and CallStateListener.
     */
    void registerPhoneReceivers()
    {
        if (phoneStateReceiverIntent == null)
        {
            phoneStateReceiverIntent = registerReceiver(
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if (intent == null) return;
                        AppUtils.log("mCallReceiver onReceive action="+intent.getAction());
                        // Only the first broadcast creates the listener; later ones just log.
                        if (phoneStateListener == null)
                        {
                            try
                            {
                                phoneStateListener = new CallNotificationListener();
                                TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                                // If listen throws, the exception is printed; the field was
                                // already assigned, so later broadcasts do not try again.
                                manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
            new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
        // Checked separately, so this receiver is registered even when the first one already
        // exists.
        if (phoneCallReceiverIntent == null)
        {
            phoneCallReceiverIntent = registerReceiver(
                new BroadcastReceiver()
                {
                    @Override
                    public void onReceive(Context context, Intent intent)
                    {
                        if (intent == null) return;
                        if (callStateListener == null)
                        {
                            try
                            {
                                callStateListener = new CallStateListener();
                                TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                                manager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                },
            new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        }
    }
    // endregion

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Assigned before anything else because the static helpers called below read it.
        context = this;
        CrashReporter.install();
        BandController.lastMessage = context.getString(R.string.sync_error);

        dataStore = new MiBandDatabaseHelper(context);
        settings = SettingsDb.getSettings();
        initUtils();
        // bandController is null when initUtils returned early, and connecting is skipped while
        // the band address is still the default.
        if (settings != null && bandController != null && !settings.macAddress.equals(AppSettingsDefaults.macAddressDefault))
            bandController.connect(false);

        bindBillingService();
        registerBluetoothReceiver();
        registerPhoneReceivers();
        registerHeadsetReceiver();
        registerBatteryReceiver();
        registerTimeTickReceiver();

        PayloadEncoder.initialize();

        Intent newIntent;
        // Nothing below runs when settings failed to load or BandController reports that it is
        // exiting.
        if (settings != null && !BandController.exiting) {
            startForegroundNotification();

            // At most one setup screen opens, checked in order: empty name first, then the default
            // band address, then authMethod 3.
            if (settings.name.isEmpty()) // Первый запуск
            {
                newIntent = new Intent(context, WelcomePageActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            } else if (settings.macAddress.equals(AppSettingsDefaults.macAddressDefault)) // Устройство не выбрано
            {
                newIntent = new Intent(context, SearchSettingsActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            } else if (settings.authMethod == 3)
            {
                // authMethod 3 opens the auth settings screen; the same value also keeps initUtils
                // from resuming measurement.
                newIntent = new Intent(context, AuthSettingsActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent);
            }

            // MainActivity.instance may be null, and checkProgramUpdate then returns at once.
            checkProgramUpdate(MainActivity.instance);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Handles the close request and the three notification button actions. Every path returns
     * START_STICKY, so the system restarts the service after killing it. The null intent delivered
     * on such a restart falls through to the return.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("MBM", "MainService.onStartCommand");
        // A true "close" extra stops the service and ends the whole process with System.exit, so
        // the return after it is never reached.
        if (intent != null && intent.getBooleanExtra("close", false))
        {
            Log.d("MBM", "MainService.onStartCommand stopSelf");
            stopSelf();
            System.exit(0);
            return START_STICKY;
        }

        if (intent != null && intent.getAction() != null)
        {
            if (intent.getAction().equals(button1Action)) // Продолжить измерение пульса
            {
                // Only resumes measuring; the mode itself is not changed here.
                if (bandController != null && bandController.heartrateUtil != null) bandController.heartrateUtil.resumeMeasure();
            }
            else if (intent.getAction().equals(button2Action)) // Переключить уведомления
            {
                if (settings != null)
                {
                    // Flips 1 to 0 and any other value to 1, saves it, then redraws only the icons
                    // and re-posts on the main thread.
                    settings.notificationEnabled = (settings.notificationEnabled == 1) ? 0 : 1;
                    SettingsDb.updateSettings();

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            MainService.updateStatusBarIcons();
                            MainService.notifyStatusBar();
                        }
                    });
                }
            }
            else if (intent.getAction().equals(button3Action) && headsetController != null) // Вкл/выкл кнопку
            {
                // The action is ignored when headsetController is null. Otherwise a tap calls
                // turnOff when funcButtonEnabled is 1 and turnOn in every other case.
                if (settings != null)
                {
                    if (settings.funcButtonEnabled == 1) headsetController.turnOff();
                    else headsetController.turnOn();
                }
            }
        }

        return START_STICKY;
    }

    /** The band search screen while it is open (SearchSettingsActivity sets and clears it). */
    public static Activity searchActivity;
}
