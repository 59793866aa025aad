/*
 * Receives status-bar notifications from other apps and turns those that match a user rule into
 * NotificationEntry objects queued on MainService.trackerHolder for the band. onNotificationPosted
 * drops this app's own notifications and returns early until the band controller and settings
 * exist. processNotification then extracts short texts for display and combined texts for
 * matching, walks the rule list from AppNotificationDB, and passes each candidate rule through
 * needIgnoreByCustomSettings, needIgnoreByFilter and needIgnoreByRepeat before saveNotification
 * queues the entry. A static flag and a delayed main-thread runnable let the settings screen post
 * a test notification and report one second later whether this listener saw it. Removal events are
 * forwarded to trackerHolder by status-bar id.
 */
package evmero.mibandmaster.app_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.widget.Toast;

import evmero.mibandmaster.MainService;
import evmero.mibandmaster2.R;

import java.util.ArrayList;

import android.support.v4.app.NotificationCompat;
import unnamed.AppUtils;
import unnamed.AppNotificationDB;
import unnamed.AppNotificationInfo;
import unnamed.Point;
import unnamed.NotificationEntry;
import unnamed.NotificationQueue;
import unnamed.StatsInfoFragment;
import unnamed.StatsDatabase;

public class AppNotificationService extends NotificationListenerService {
    Context context;
    /**
     * Last delivery time per rule: x holds the rule id and y the time in whole seconds since the
     * epoch. processNotification creates the list on first use, so needIgnoreByRepeat must only
     * run after that; the history lasts only as long as this service instance.
     */
    ArrayList<Point> repeatRecords = null;
    /**
     * Static so the static checkNotificationService and the listener instance share it: the check
     * resets it to false, onNotificationPosted sets it to true when the test notification arrives,
     * and toastRunnable reads it.
     */
    static boolean checkReceived = false;
    static boolean showSuccessToast = false;
    /**
     * Created once and reused so that removeCallbacks can find and cancel a still-pending report
     * from an earlier check.
     */
    static Runnable toastRunnable = null;
    static Handler mainHandler = null;

    /**
     * Id of the self-test notification; onNotificationPosted compares this app's own notifications
     * against it to detect that the listener is working.
     */
    static int notificationId = 20;

    // из настроек была нажата кнопка, отправляем уведомление
    @SuppressWarnings("deprecation")
    public static void checkNotificationService(boolean setShowSuccessToast) {
        // Reset before posting, so a true value left over from an earlier check cannot report
        // success for this one.
        checkReceived = false;
        showSuccessToast = setShowSuccessToast;

        NotificationManager notificationManager =
                (NotificationManager) MainService.context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        // Android O and later require a channel for the "default" id used by the builder below;
        // the channel's sound is cleared so the test is silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default", "Mi Band Master check notification channel", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Mi Band Master check notification channel");
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(MainService.context, "default");
        builder.setContentTitle("Mi Band Master check notification");

        Notification notification = builder.build();
        // Assigning flags replaces any flags the builder set with auto-cancel alone, and the icon
        // is written to the deprecated field because the builder is given no small icon.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.mipmap.ic_launcher;
        notificationManager.notify(notificationId, notification);

        // The runnable reads the static fields when it runs, not when it is created, so it reports
        // the state one second after the most recent call.
        if (toastRunnable == null) toastRunnable = new Runnable() {
            @Override
            public void run() {
                if (checkReceived == false) {
                    AppUtils.showToast(MainService.context, MainService.context.getString(R.string.notification_service_fail), Toast.LENGTH_LONG);
                } else {
                    if (showSuccessToast == false) return;
                    AppUtils.showToast(MainService.context, MainService.context.getString(R.string.notification_service_ok), Toast.LENGTH_LONG);
                }
            }
        };

        // Cancels a report still pending from a previous press, so pressing the check twice within
        // a second produces one toast instead of two.
        if (mainHandler != null) mainHandler.removeCallbacks(toastRunnable);
        mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(toastRunnable, 1000);
    }

    @Override
    public void onCreate() {
        Log.d("MBM", "AppNotificationService.onCreate");
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Later sources override earlier ones: tickerText, then EXTRA_TITLE, then EXTRA_TITLE_BIG on
     * API 21 and up. Example: ticker "New message", title "Bob", no big title gives "Bob". It
     * returns "" if none of them is present.
     */
    String getTitle(Notification notification) {
        String text = "";
        if (notification != null) {
            if (notification.tickerText != null) text = notification.tickerText.toString();
            // Notification.extras exists only from API 19, hence the check for a version above 18.
            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;
                if (extras != null) {
                    CharSequence charSequence;
                    charSequence = extras.getCharSequence("android.title"); // Notification.EXTRA_TITLE
                    if (charSequence != null) {
                        text = charSequence.toString();
                    }
                    if (Build.VERSION.SDK_INT > 20) {
                        charSequence = extras.getCharSequence("android.title.big"); // Notification.EXTRA_TITLE_BIG
                        if (charSequence != null) {
                            text = charSequence.toString();
                        }
                    }
                }
            }
        }
        return text;
    }

    /**
     * Same override scheme as getTitle: tickerText, then EXTRA_TEXT, then EXTRA_BIG_TEXT. Unlike
     * getTitle, the big text is read without an API 21 check.
     */
    String getContent(Notification notification) {
        String text = "";
        if (notification != null) {
            if (notification.tickerText != null) text = notification.tickerText.toString();
            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;
                if (extras != null) {
                    CharSequence charSequence;
                    charSequence = extras.getCharSequence("android.text"); // Notification.EXTRA_TEXT
                    if (charSequence != null) {
                        text = charSequence.toString();
                    }
                    charSequence = extras.getCharSequence("android.bigText"); //Notification.EXTRA_BIG_TEXT
                    if (charSequence != null) {
                        text = charSequence.toString();
                    }
                }
            }
        }
        return text;
    }

    /**
     * Unlike getTitle, every present piece is kept, each followed by a newline, and the result is
     * only used for rule matching. Example: ticker "Hi" and title "Bob" give "Hi\nBob\n". It
     * returns "" for a null notification.
     */
    String getTotalTitleText(Notification notification) {
        String text = "";
        if (notification != null) {
            if (notification.tickerText != null) {
                String tick = notification.tickerText.toString();
                text = text + tick + "\n";
                Log.d("MBM", "AppNotificationService.ParseTotalTitleText ticker = " + tick);
            }
            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;
                if (extras != null) {
                    CharSequence charSequence;
                    charSequence = extras.getCharSequence("android.title"); // Notification.EXTRA_TITLE
                    if (charSequence != null) {
                        String title = charSequence.toString();
                        text = text + title + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalTitleText title = " + title);
                    }
                    charSequence = extras.getCharSequence("android.title.big"); // Notification.EXTRA_TITLE_BIG
                    if (charSequence != null) {
                        String title_big = charSequence.toString();
                        text = text + title_big + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalTitleText title_big = " + title_big);
                    }
                }
                else {
                    AppUtils.logError("AppNotificationService.ParseTotalTitleText notification.extras == null");
                }
            }
        }
        return text;
    }

    /**
     * Concatenates ticker, text, subText, big text (API 21 and up only), summary text and then
     * every entry of EXTRA_TEXT_LINES, each followed by a newline. Filters therefore see every
     * text part of the notification, not only the one shown.
     */
    String getTotalContentText(Notification notification) {
        String text = "";
        if (notification != null) {
            if (notification.tickerText != null) {
                String tick = notification.tickerText.toString();
                text = text + tick + "\n";
                Log.d("MBM", "AppNotificationService.ParseTotalContentText ticker = " + tick);
            }
            if (Build.VERSION.SDK_INT > 18) {
                Bundle extras = notification.extras;
                if (extras != null) {
                    CharSequence charSequence;
                    charSequence = extras.getCharSequence("android.text"); // Notification.EXTRA_TEXT
                    if (charSequence != null) {
                        String notification_text = charSequence.toString();
                        text = text + notification_text + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalContentText text = " + notification_text);
                    }
                    charSequence = extras.getCharSequence("android.subText"); // Notification.EXTRA_SUB_TEXT
                    if (charSequence != null) {
                        String sub_text = charSequence.toString();
                        text = text + sub_text + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalContentText sub_text = " + sub_text);
                    }
                    if (Build.VERSION.SDK_INT > 20) {
                        charSequence = extras.getCharSequence("android.bigText"); // Notification.EXTRA_BIG_TEXT
                        if (charSequence != null) {
                            String big_text = charSequence.toString();
                            text = text + big_text + "\n";
                            Log.d("MBM", "AppNotificationService.ParseTotalContentText big_text = " + big_text);
                        }
                    }
                    charSequence = extras.getCharSequence("android.summaryText"); // Notification.EXTRA_SUMMARY_TEXT
                    if (charSequence != null) {
                        String summary_text = charSequence.toString();
                        text = text + summary_text + "\n";
                        Log.d("MBM", "AppNotificationService.ParseTotalContentText summary_text = " + summary_text);
                    }

                    CharSequence[] text_lines;
                    text_lines = extras.getCharSequenceArray("android.textLines"); // Notification.EXTRA_TEXT_LINES
                    if (text_lines != null) {
                        // An empty lines array adds nothing; otherwise each line is appended
                        // followed by a newline.
                        if (text_lines.length > 0) {
                            String text_lines_text = "";
                            for (int loop = 0; loop < text_lines.length; loop++) {
                                text_lines_text = text_lines_text + text_lines[loop] + "\n";
                            }
                            text = text + text_lines_text;
                            Log.d("MBM", "AppNotificationService.ParseTotalContentText text_lines = " + text_lines_text);
                        }
                    }
                }
                else {
                    AppUtils.logError("AppNotificationService.ParseTotalContentText notification.extras == null");
                }
            }
        }
        return text;
    }

    /**
     * Returns true when the notification must be dropped for this rule. It first classifies the
     * notification as a call: on API 21 and up by category call, alarm or reminder; below that,
     * any non-clearable notification counts as a call, except a com.viber.voip notification with
     * bit 0x20 set in its flags. The transport category is recorded only for the VK check below.
     */
    boolean needIgnoreByCustomSettings(StatusBarNotification sbn, AppNotificationInfo notification_info, String header, String content) {
        boolean isCall = false;
        boolean isTransport = false;

        int flags = sbn.getNotification().flags;
        if (Build.VERSION.SDK_INT >= 21){  //Android 5.0 - Lollipop
            String category = sbn.getNotification().category;
            if (category != null) {
                if (category.equals(Notification.CATEGORY_CALL) || category.equals(Notification.CATEGORY_ALARM) || category.equals(Notification.CATEGORY_REMINDER)) {
                    isCall = true;
                }
                isTransport = category.equals(Notification.CATEGORY_TRANSPORT);

            }
        }
        else { // Lollipop < api
            isCall = sbn.isClearable() ? false : true;

            if (sbn.getPackageName().equals("com.viber.voip") && ((flags & 0x00000020) == 0x00000020)) { // неудаляемое уведомление viber не считаем звонком
                isCall = false;
            }
        }

        // Only clearable notifications, calls, or notifications from the com.tencent.mm package
        // reach the per-rule checks; all others are dropped outright. Example: on API 21 and up, a
        // non-clearable notification with a null category is not a call, so it is dropped.
        if (sbn.isClearable() == true || isCall == true || sbn.getPackageName().equals("com.tencent.mm") == true) {
            // Rule category 0 keeps only calls and category 1 drops calls. Example: a clearable
            // chat message with no category under a category 0 rule is ignored. Any other category
            // value lets both kinds through.
            if (notification_info.category == 0 && isCall == false) { // 0 - show calls
                    AppUtils.log("AppNotificationService.NeedIgnoreByCustomSettings ignore not call");
                    return true;
            }
            else if (notification_info.category == 1 && isCall == true) { // skip call fo other app if this is message only app
                AppUtils.log("AppNotificationService.NeedIgnoreByCustomSettings ignore not message");
                return true;
            }
            else if (sbn.getPackageName().equals("com.vkontakte.android") && (header.isEmpty() || isTransport == true)) { // проигрыватель VK
                AppUtils.log("AppNotificationService.NeedIgnoreByCustomSettings ignore VK music player");
                return true;
            }
            else if (notification_info.ignoreGroup == 1 && NotificationCompat.isGroupSummary(sbn.getNotification()) == true) { // summary уведомления для группы не показываем
                AppUtils.log("AppNotificationService.NeedIgnoreByCustomSettings ignore group summary");
                return true;
            }
            else {
                // The text filters run last, so they only see notifications that passed every
                // check above.
                return needIgnoreByFilter(notification_info, header, content);
            }
        }
        else { // не показываем неудаляемые уведомления, если это не звонок
            AppUtils.log("AppNotificationService.NeedIgnoreByCustomSettings ignore not clearable and not call");
            return true;
        }
    }

    /**
     * Suppresses a rule that has already delivered within notificationIgnoreTime seconds; a value
     * of zero or less disables the check. Example: with an ignore time of 10 and a stored time of
     * 100, a notification at 105 gives a diff of 5 and is ignored without updating the record. At
     * 115 the diff is 15, so the record becomes 115 and the notification passes. The window
     * therefore counts from the last delivery, not from the last suppressed notification.
     */
    boolean needIgnoreByRepeat(AppNotificationInfo app_info) {
        if (app_info.notificationIgnoreTime > 0) {
            boolean add = true;
            int now = (int) (System.currentTimeMillis() / 1000);
            for (int loop = 0; loop < repeatRecords.size(); loop++) {
                Point repeatRecord = repeatRecords.get(loop);
                // Records are keyed by rule id, so the "all_apps" rule shares one record across
                // every package it handles.
                if (repeatRecord.x == app_info.id) {
                    int diff = now - repeatRecord.y;
                    if (diff <= app_info.notificationIgnoreTime) {
                        AppUtils.log("AppNotificationService.NeedIgnoreByRepeat repeatIgnore id=" + app_info.id + " diff=" + diff);
                        return true;
                    }
                    else {
                        // The time is stored here, before saveNotification runs, so a notification
                        // that saveNotification later rejects as a duplicate still restarts the
                        // window.
                        repeatRecord.y = now;
                        add = false;
                    }
                }
            }
            if (add == true) {
                Log.d("MBM", "AppNotificationService.NeedIgnoreByRepeat mAppNotificationRepeatLastTimeArrayList add");
                repeatRecords.add(new Point(app_info.id, now));
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order: header include, content include, header exclude, content
     * exclude. An empty filter string skips its check. An include filter drops the notification
     * when it does not match, and an exclude filter drops it when it does. The first check that
     * fails decides the result.
     */
    boolean needIgnoreByFilter(AppNotificationInfo app_info, String header, String content) {
        if (app_info.filterHeaderInclude.isEmpty() == false && AppUtils.matchesFilter(header, app_info.filterHeaderInclude) == false) {
            AppUtils.log("AppNotificationService.NeedIgnoreByFilter ignore filter_header_include");
            return true;
        }
        else if (app_info.filterContentInclude.isEmpty() == false && AppUtils.matchesFilter(content, app_info.filterContentInclude) == false) {
            AppUtils.log("AppNotificationService.NeedIgnoreByFilter ignore filter_content_include");
            return true;
        }
        else if (app_info.filterHeaderExclude.isEmpty() == false && AppUtils.matchesFilter(header, app_info.filterHeaderExclude) == true) {
            AppUtils.log("AppNotificationService.NeedIgnoreByFilter ignore filter_header_exclude");
            return true;
        }
        else if (app_info.filterContentExclude.isEmpty() == false && AppUtils.matchesFilter(content, app_info.filterContentExclude) == true) {
            AppUtils.log("AppNotificationService.NeedIgnoreByFilter ignore filter_content_exclude");
            return true;
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent mIntent) {
        IBinder mIBinder = super.onBind(mIntent);
        return mIBinder;
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        boolean mBoolean = super.bindService(service, conn, flags);
        return mBoolean;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) return;
        if (sbn.getPackageName() == null) return;

        // This app's own notifications are never forwarded to the band; only the one with the test
        // id marks the check as received and is cancelled so it does not remain in the shade.
        if (sbn.getPackageName().equals(getPackageName())) {
            if (sbn.getId() == notificationId) {
                checkReceived = true;

                NotificationManager notificationManager =
                        (NotificationManager) MainService.context.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) notificationManager.cancel(notificationId);
            }
            return;
        }

        // A value of -1 in the log means the record carried no Notification object.
        int flags = -1;
        String flags_text_sts = "";
        String category_text = "";
        Notification notification = sbn.getNotification();
        if (notification != null) {
            flags = notification.flags;
            // Notification.category exists only from API 21; on earlier versions the log shows an
            // empty category.
            if (Build.VERSION.SDK_INT >= 21) category_text = notification.category;
            if ((flags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL) flags_text_sts = flags_text_sts + "|FLAG_AUTO_CANCEL";
            if ((flags & Notification.FLAG_FOREGROUND_SERVICE) == Notification.FLAG_FOREGROUND_SERVICE) flags_text_sts = flags_text_sts + "|FLAG_FOREGROUND_SERVICE";
            if ((flags & Notification.FLAG_GROUP_SUMMARY) == Notification.FLAG_GROUP_SUMMARY) flags_text_sts = flags_text_sts + "|FLAG_GROUP_SUMMARY";
            if ((flags & Notification.FLAG_INSISTENT) == Notification.FLAG_INSISTENT) flags_text_sts = flags_text_sts + "|FLAG_INSISTENT";
            if ((flags & Notification.FLAG_LOCAL_ONLY) == Notification.FLAG_LOCAL_ONLY) flags_text_sts = flags_text_sts + "|FLAG_LOCAL_ONLY";
            if ((flags & Notification.FLAG_NO_CLEAR) == Notification.FLAG_NO_CLEAR) flags_text_sts = flags_text_sts + "|FLAG_NO_CLEAR";
            if ((flags & Notification.FLAG_ONGOING_EVENT) == Notification.FLAG_ONGOING_EVENT) flags_text_sts = flags_text_sts + "|FLAG_ONGOING_EVENT";
            if ((flags & Notification.FLAG_ONLY_ALERT_ONCE) == Notification.FLAG_ONLY_ALERT_ONCE) flags_text_sts = flags_text_sts + "|FLAG_ONLY_ALERT_ONCE";
            if ((flags & Notification.FLAG_SHOW_LIGHTS) == Notification.FLAG_SHOW_LIGHTS) flags_text_sts = flags_text_sts + "|FLAG_SHOW_LIGHTS";
            if ((flags & Notification.FLAG_HIGH_PRIORITY) == Notification.FLAG_HIGH_PRIORITY) flags_text_sts = flags_text_sts + "|FLAG_HIGH_PRIORITY";
        }
        Log.d("MBM", "AppNotificationService.onNotificationPosted package=" + sbn.getPackageName() + ", id=" + sbn.getId() + ", isClearable=" + sbn.isClearable() + ", flags=" + flags + flags_text_sts + ", category=" + category_text);

        // Nothing is forwarded until both the band controller and the settings exist;
        // processNotification reads settings.mibandVersion.
        if (MainService.bandController == null) return;

        // ничего не делаем, если настройки не загружены
        if (MainService.settings == null) {
            Log.d("MBM", "AppNotificationService.onNotificationPosted MainService.mSettingsInfo == null");
            return;
        }

        processNotification(sbn);
    }

    void processNotification(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Log.d("MBM", "AppNotificationService.ProcessNotification package_name = " + packageName);
        Notification notification = sbn.getNotification();

        ArrayList<AppNotificationInfo> notificationList;
        // The list is reloaded from storage only while the stale flag is set; otherwise the cached
        // list is used.
        if (AppNotificationDB.stale) notificationList = AppNotificationDB.loadList();
        else notificationList = AppNotificationDB.list;
        if (notificationList == null) {
            AppUtils.logError("AppNotificationService.ProcessNotification notificationList == null");
            return;
        }

        if (repeatRecords == null) repeatRecords = new ArrayList<>();

        // The short texts are what the band shows, while the combined texts feed the ignore and
        // filter checks.
        String header = getTitle(notification);
        String content = getContent(notification);
        String total_header = getTotalTitleText(notification);
        String total_content = getTotalContentText(notification);

        String app_name = AppUtils.getAppName(context, sbn.getPackageName());
        // A notification with no title falls back to the app name as its header.
        if (header.isEmpty()) header = app_name;
        // The status-bar id becomes the entry id, which lets onNotificationRemoved remove the
        // entry using the same id.
        int MyIconResId = sbn.getId();

        AppNotificationInfo end_notification_info = null;
        // Only enabled rules for the current band version are considered. The first
        // package-specific rule that passes every check delivers at once and ends the method. The
        // last passing "all_apps" rule in list order is kept as a fallback. A package rule
        // suppressed by the repeat check does not end the loop, so the fallback can still deliver
        // the notification.
        for (int loop = 0; loop < notificationList.size(); loop++) {
            AppNotificationInfo notification_info = notificationList.get(loop);
            // если приложение включено и подходит к текущим настройкам
            if (notification_info.enabled == 1 && notification_info.mibandVersion == MainService.settings.mibandVersion) {
                if (notification_info.packageName.equals("all_apps")) {
                    // use default notification if not other matches
                    if (needIgnoreByCustomSettings(sbn, notification_info, total_header, total_content) == false) {
                        end_notification_info = notification_info;
                    }
                }
                else if (notification_info.packageName.equals(packageName) == true) {
                    if (needIgnoreByCustomSettings(sbn, notification_info, total_header, total_content) == false) {
                        if (needIgnoreByRepeat(notification_info) == false) {
                            AppUtils.log("AppNotificationService.ProcessNotification add package_name=" + packageName);
                            saveNotification(MyIconResId, notification_info, header, content, app_name);
                            return;
                        }
                    }
                }
            }
        }
        // The fallback's repeat check runs only here, so its repeat record changes only when it is
        // actually chosen.
        if (end_notification_info != null) {
            if (needIgnoreByRepeat(end_notification_info) == false) {
                AppUtils.log("AppNotificationService.ProcessNotification use default notification package_name=" + packageName);
                saveNotification(MyIconResId, end_notification_info, header, content, app_name);
            }
        }
    }

    void saveNotification(int MyIconResId, AppNotificationInfo notification_info, String header, String content, String app_name) {
        // With showAppName set, the header becomes "AppName: title".
        if (notification_info.showAppName == 1) header = app_name + ": " + header;

        NotificationEntry notification = new NotificationEntry(MyIconResId, notification_info.notificationIcon, notification_info.notificationIcon2, notification_info.notificationIconSwapDelay,
                notification_info.vibrationTime, notification_info.vibrationDelay, notification_info.vibrationCount, notification_info.color, notification_info.userText, notification_info.textType, notification_info.textPieces,
                notification_info.notificationTemplate, notification_info.notificationType, notification_info.notificationDelay, notification_info.notificationRepeatCount, notification_info.notificationRepeatDelay, header,
                content, notification_info.notificationScreenOn, notification_info.notificationSilentMode, notification_info.notificationVibrateMode, notification_info.notificationNormalMode, notification_info.textTranslit, app_name);

        // Only entries that NotificationQueue does not report as duplicates are queued, counted in
        // the user profile and saved to stats.
        if (NotificationQueue.isDuplicate(notification) == false) {
            MainService.trackerHolder.addNotification(notification);
            MainService.trackerHolder.processQueue();
            MainService.userProfile.appNotificationCount++;
            StatsDatabase.updateSettings();
            // Counter widgets are touched on the main thread, and only while
            // StatsInfoFragment.appContext is set.
            if (StatsInfoFragment.appContext != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        StatsInfoFragment.updateCounters();
                    }
                });
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) return;
        Log.d("MBM", "AppNotificationService.onNotificationRemoved id=" + sbn.getId());

        if (MainService.trackerHolder == null) {
            Log.d("MBM", "AppNotificationService.onNotificationRemoved MainService.mNotificationProcessor == null");
            return;
        }
        // The entry is removed by the same status-bar id that processNotification stored as its
        // id.
        MainService.trackerHolder.removeById(sbn.getId());
    }

}
